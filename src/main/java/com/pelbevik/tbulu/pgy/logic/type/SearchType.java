package com.pelbevik.tbulu.pgy.logic.type;

/**
 * <p/>
 * 搜索类型，参数:type
 */
public enum SearchType {

    /**
     * The values equal the ordinals 0 to 7; still send getValue() in case the constants are
     * reordered.
     */
    ALL(0), // 默认（全部）

    FANS(1), // 查询粉丝

    ATTENTION(2), // 查询关注

    PERFECT_DAY(3), // 完美日

    NEWS(4), // 资讯

    TRIP(5), // 世界元素

    DESTINATION(6), // 目的地

    MINE(7); // 查询我自己的所有内容

    private int value;

    SearchType(int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }
}
