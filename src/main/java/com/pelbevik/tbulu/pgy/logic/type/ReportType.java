package com.pelbevik.tbulu.pgy.logic.type;

/**
 * <p/>
 * 举报类型：【参数】
 */
public class ReportType {

    /**
     * These codes differ from ObjectType: USER is 13 here but 0 there.
     */
    public final static int USER = 13; //用户

    public final static int PERFECT_DAY = 2; //完美日

    public final static int COMMENT = 9; //评论

    public final static int TALK = 5; //征个儿

    public final static int BLOG = 6; //日记

    public final static int TRIP = 15; //记录

    public final static int GALLARY = 10; //图册
}
