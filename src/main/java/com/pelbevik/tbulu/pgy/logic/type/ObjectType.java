package com.pelbevik.tbulu.pgy.logic.type;

/**
 * <p/>
 * 对象的类型
 */
public class ObjectType {

    /**
     * The codes are not sequential; compare against these constants, never by their order.
     */
    public static final int USER = 0; // 用户

    public static final int DIARY = 41; // 日记

    public static final int DIARY_ITEM = 42; // 日记条目

    public static final int TRIP = 23; // 旅行

    public static final int PHOTO = 9; // 图集

    public static final int COMMENT = 4; // 评论，当评论和点赞混合使用时使用，只有删除才会用到
}
