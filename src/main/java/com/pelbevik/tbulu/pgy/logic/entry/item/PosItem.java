/*
 * Holds a position with lon, lat, name and two type codes, all marked @Expose; tag is unannotated
 * and holds any object.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PosItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public Double lon;
    @Expose
    public Double lat;
    @Expose
    public Integer atype;
    @Expose
    public String name;
    @Expose
    public Integer otype;

    public Object tag;
}
