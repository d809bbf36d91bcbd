/*
 * Holds an area's id, longitude, latitude, description and name, each marked @Expose for Gson, in
 * a Java-serializable object.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HotelArea implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public Long id;
    @Expose
    public Double longitude;
    @Expose
    public Double latitude;
    @Expose
    public String description;
    @Expose
    public String name;
}
