/*
 * Holds a destination-related entry for Gson: numeric ids for its image and user icon, the user's
 * name, a title, an abstract, good and wants counts, tags, a type code, and two text fields,
 * lightspots and recommend.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class DestinationAboutItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public Long id;

    @Expose
    public Long img;

    @Expose
    public Long userIcon;

    @Expose
    public String userName;

    @Expose
    public String title;

    @Expose
    public String abstr;

    @Expose
    public Integer good;

    @Expose
    public Integer wants;

    @Expose
    public ArrayList<String> tags;

    @Expose
    public Integer type;

    @Expose
    public String lightspots;

    @Expose
    public String recommend;
}
