/*
 * Holds a wished-for item: id, name, an EvaluateType, good and want counts, an image id and a data
 * type, all marked @Expose for Gson.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;
import com.pelbevik.tbulu.pgy.logic.type.EvaluateType;

import java.io.Serializable;

public class WishItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public Long id;
    @Expose
    public String name;
    @Expose
    public EvaluateType type;
    @Expose
    public Integer good;
    @Expose
    public Integer want;
    @Expose
    public Long image;
    @Expose
    public Integer dataType;
}
