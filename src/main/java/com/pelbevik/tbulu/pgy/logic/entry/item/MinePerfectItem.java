/*
 * Holds an item's id, title, image id and date for Gson; state carries no @Expose and is kept
 * alongside them.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MinePerfectItem implements Serializable {

    private static final long serialVersionUID = 1L;
    @Expose
    public Long id;
    @Expose
    public String title;
    @Expose
    public Long image;
    @Expose
    public Long date;
    public Integer state;
}
