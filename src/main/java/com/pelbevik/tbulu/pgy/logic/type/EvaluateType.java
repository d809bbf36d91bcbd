package com.pelbevik.tbulu.pgy.logic.type;

/**
 * <p/>
 * 点赞的几种类型
 *
 */
public enum EvaluateType {
    // 点赞
    STARS(2), // 点赞收藏
    WANT(1003), // 想去
    BEEN(1002), // 去过
    GOOD(1016); // 推荐

    /**
     * The codes are sparse, so store and send getValue(), never ordinal().
     */
    private int value;

    EvaluateType(int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }
}
