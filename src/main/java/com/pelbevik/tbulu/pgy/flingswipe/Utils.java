package com.pelbevik.tbulu.pgy.flingswipe;

public class Utils {
    /**
     * 计算 InputPos 与 (InputMax - InputMin) 之差相对于 (InputMax - InputMin) 的比例的绝对值
     *
     * @param InputMax  最大Input值
     * @param InputMin  最小Input值
     * @param InputPos  Input值
     * @return 规范的浮点值
     */
    public static float functionNormalize(int InputMax, int InputMin, int InputPos){
        // This subtracts the range, not InputMin. For example, max 10, min 2 and pos 4 give
        // |(4-8)/8| = 0.5. Equal max and min give Infinity or NaN.
        int intermediateValue = InputMax - InputMin;
        return Math.abs((float)(InputPos-intermediateValue)/intermediateValue);
    };
}
