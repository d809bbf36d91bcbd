/*
 * Holds a guide's id, title, level and source, each marked @Expose for Gson, in a
 * Java-serializable object.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GuideItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public Long id;

    @Expose
    public String title;

    @Expose
    public Integer level;

    @Expose
    public String source;
}
