/*
 * Pairs a brief user record with a status code and a ScoreRole.UserInfoItem, each marked @Expose
 * for Gson; its fields match SocialItem's.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;
import com.pelbevik.tbulu.pgy.acount.entry.BriefUserInfo;
import com.pelbevik.tbulu.pgy.acount.entry.role.ScoreRole;

import java.io.Serializable;

public class TelPhoneItem implements Serializable {

    private static final long serialVersionUID = 1L;
    @Expose
    public BriefUserInfo user;
    @Expose
    public Integer status;
    @Expose
    public ScoreRole.UserInfoItem userExt;


}
