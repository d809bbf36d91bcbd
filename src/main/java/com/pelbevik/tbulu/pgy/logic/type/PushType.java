package com.pelbevik.tbulu.pgy.logic.type;

/**
 * <p/>
 * 推送消息类型
 */
public class PushType {

    /**
     * The codes run from 1 to 6; a value of 0 matches no push type.
     */
    public final static int GOOD = 1; // 点赞

    public final static int COMMENT = 2; // 评论

    public final static int REDRICT_TIP = 3; // 接收到站内信

    public final static int REDRICT_NEWS = 4; // 接收到资讯

    public final static int ATTRATION = 5; // 关注

    public final static int SYSTEM_PUSH = 6; // 系统推送
}
