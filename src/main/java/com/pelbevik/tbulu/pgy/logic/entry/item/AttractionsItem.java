/*
 * Holds an attraction's id, text content, lbs string and list of image strings, each marked
 * @Expose for Gson, and can be Java-serialized.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class AttractionsItem implements Serializable {

    private static final long serialVersionUID = -4166617765051999968L;

    @Expose
    public Long id;
    @Expose
    public String content;
    @Expose
    public String lbs;
    @Expose
    public ArrayList<String> imgs;
}
