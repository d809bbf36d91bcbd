package com.pelbevik.android.util;

/**
 * 序列号生成器.
 */
public class SequenceUtil {

    private static short sequence = 0;

    /**
     * 获取序列号.
     *
     * @return 返回 序列, 超出short范围后回绕.
     */
    public synchronized static short getSequence() {
        return sequence++;
    }

}
