/*
 * Holds a gallery's id, name, count, cover id, privacy code and list of photos, with no mapping
 * annotations for Gson or ORMLite.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import java.io.Serializable;
import java.util.ArrayList;

public class GallaryItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public Long id;

    public String name;

    public Integer count;

    public Long cover_id;

    public Integer privacy;

    public ArrayList<PhotoItem> cList;

}
