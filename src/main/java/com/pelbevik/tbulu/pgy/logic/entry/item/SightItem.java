/*
 * Holds a sight's id, name, area, coordinates, icon id, counters and information entries, all
 * marked @Expose for Gson. km has no @Expose and is kept alongside them. The nested Information
 * class is serializable but marks none of its fields with @Expose.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class SightItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public Long sid;

    @Expose
    public String name;

    @Expose
    public String area;

    @Expose
    public Double lon;

    @Expose
    public Double lat;

    @Expose
    public ArrayList<Information> content;

    @Expose
    public Long icon;

    @Expose
    public Integer good;

    @Expose
    public Integer want;

    @Expose
    public Integer comment;

    @Expose
    public Integer been;

    public Float km;

    public static class Information implements Serializable {
        private static final long serialVersionUID = 1L;
        public Long id;
        public Long parent_id;
        public String information;
        public String title;
    }
}
