/*
 * Holds a destination's id, name, abstract and numeric image id, each marked @Expose for Gson, in
 * a Java-serializable object.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DestinationItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public Integer id;

    @Expose
    public String name;

    @Expose
    public String abstr;

    @Expose
    public Long img;
}
