/*
 * Maps one diary entry to the t_diary_i table through ORMLite, and marks with @Expose the fields
 * that Gson should read and write. Some fields belong to only one of the two mappings, so a value
 * filled by one mapping is not carried by the other.
 */
package com.pelbevik.tbulu.pgy.logic.entry.item;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelbevik.tbulu.pgy.logic.entry.BaseEntry;

import java.util.ArrayList;

@DatabaseTable(tableName = "t_diary_i")
public class DiaryItem extends BaseEntry {

    private static final long serialVersionUID = 1L;

    @Expose
    @DatabaseField(columnName = "did")
    public Long did;

    @Expose
    @DatabaseField(columnName = "diid")
    public Long diid;

    @Expose
    @DatabaseField(columnName = "date")
    public Long createTime;

    @Expose
    @DatabaseField(columnName = "content")
    public String content;

    @Expose
    @DatabaseField(columnName = "area")
    public String area;

    @Expose
    @DatabaseField(columnName = "lon")
    public Double lon;

    @Expose
    @DatabaseField(columnName = "lat")
    public Double lat;

    @DatabaseField(columnName = "img")
    public String imagePath;

    @DatabaseField(columnName = "img_tmp")
    public String imageTemp;

    @DatabaseField(columnName = "img_ids")
    public String imageIds;

    @DatabaseField(columnName = "status")
    public Integer status;

    @Expose
    public ArrayList<ImageItem> imgs;

    /**
     * Neither stored nor exposed; these flags exist only in memory.
     */
    public Boolean isHead;
    public Boolean isFoot;
}
