/*
 * An Event subtype that only adds a login-finished action constant; the action passes straight to
 * Event.
 */
package com.pelbevik.tbulu.pgy.logic.event.item;

public class LoginEvent extends Event {

    public final static String LOGINED_EVENT = "logined.event"; // 登录完成

    public LoginEvent(String action) {
        super(action);
    }
}
