/*
 * An Event subtype that only adds a comment-sending action constant; the action passes straight to
 * Event.
 */
package com.pelbevik.tbulu.pgy.logic.event.item;

public class CommnetEvent extends Event {

    public final static String COMMENT_SENDED_EVENT = "sended.event"; // 评论是否结束

    public CommnetEvent(String action) {
        super(action);
    }
}
