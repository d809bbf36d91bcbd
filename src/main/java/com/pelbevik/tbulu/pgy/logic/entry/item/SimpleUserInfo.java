/*
 * Holds a user's id, nickname, picture id, phone and gender, each marked @Expose; userName and
 * type carry no @Expose.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SimpleUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    @Expose
    public Long userId;
    @Expose
    public String nickName;
    @Expose
    public Long picId;
    @Expose
    public String phone;
    @Expose
    public Byte gender;

    public String userName;

    public Integer type;
}
