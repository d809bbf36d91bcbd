/*
 * Holds one comment: its id, author, text, date as a Long, and the user being replied to, all
 * marked @Expose for Gson.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;
import com.pelbevik.tbulu.pgy.acount.entry.BriefUserInfo;

import java.io.Serializable;

public class CommentItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public Long cid;
    @Expose
    public BriefUserInfo user;
    @Expose
    public String content;
    @Expose
    public Long date;
    @Expose
    public BriefUserInfo repliedUser;
}
