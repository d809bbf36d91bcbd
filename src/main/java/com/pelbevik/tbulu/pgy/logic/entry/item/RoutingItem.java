/*
 * Holds one day of a route: the day number, its list of sights and an information text, each
 * marked @Expose for Gson.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class RoutingItem implements Serializable {

    private static final long serialVersionUID = 4589164118600806400L;

    @Expose
    public Integer day;

    @Expose
    public ArrayList<SightItem> viewItems;

    @Expose
    public String information;
}
