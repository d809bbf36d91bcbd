/*
 * Carries an action string that listeners match on, plus an optional tag payload; for broadcast
 * delivery the tag must be Serializable.
 */
package com.pelbevik.tbulu.pgy.logic.event.item;

public class Event {

    public final static String ERROR_ACTION = "error.action";

    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    protected String mAction; // 事件ID

    public Event(String action) {
        this.mAction = action;
    }

    public String getAction() {
        return mAction;
    }
}
