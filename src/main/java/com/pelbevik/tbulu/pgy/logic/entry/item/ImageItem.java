/*
 * Describes one image by its file id and its pixel width and height, each marked @Expose for Gson.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ImageItem implements Serializable {
    @Expose
    public Long fid;
    @Expose
    public Integer width;
    @Expose
    public Integer height;

}
