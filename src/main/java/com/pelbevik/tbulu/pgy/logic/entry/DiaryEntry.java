/*
 * Describes a diary as a row of table t_diary_e and as a Gson-serialisable object. Most fields
 * carry both a DatabaseField column and an Expose mark; user and itemArray have no column, so they
 * are never stored in the table, while status, dateForSearch and tempCover have a column but no
 * Expose mark.
 */
package com.pelbevik.tbulu.pgy.logic.entry;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelbevik.tbulu.pgy.acount.entry.BriefUserInfo;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;

import java.util.ArrayList;

/**
 * @ClassName: DiaryEntry
 */
@DatabaseTable(tableName = "t_diary_e")
public class DiaryEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;

	@Expose
	@DatabaseField(columnName = "uid")
	public Long userId;
	/**
	 * status is stored locally but, unlike its neighbours, carries no Expose mark.
	 */
	@DatabaseField(columnName = "status")
	public Byte status;	
	@Expose
	@DatabaseField(columnName = "did")
	public Long did;
	@Expose
	@DatabaseField(columnName = "tid")
	public Long tripId;
	@Expose
	@DatabaseField(columnName = "title")
	public String title;
	@Expose
	@DatabaseField(columnName = "layout")
	public Integer layout;
	@Expose
	@DatabaseField(columnName = "privacy")
	public Integer privacy;
	@Expose
	@DatabaseField(columnName = "trip_date")
	public Long tripBeginTime;
	@Expose
	@DatabaseField(columnName = "cover")
	public Long cover;
	@Expose
	@DatabaseField(columnName = "music")
	public Long music;
	@Expose
	@DatabaseField(columnName = "date")
	public Long createTime;
	@Expose
	@DatabaseField(columnName = "area")
	public String area;
	@Expose
	@DatabaseField(columnName = "image_count")
	public Integer imgCount;
	@Expose
	@DatabaseField(columnName = "item_count")
	public Integer itemCount;
	@Expose
	@DatabaseField(columnName = "good")
	public Integer good;
	@Expose
	@DatabaseField(columnName = "comment")
	public Integer comment;	
	@Expose
	@DatabaseField(columnName = "trip_title")
	public String tripTitle;	
	@Expose
	@DatabaseField(columnName = "review")
	public Integer review;	
	@Expose
	@DatabaseField(columnName = "haspraised")
	public Byte hasPraised;
	/**
	 * user and itemArray have no DatabaseField, so a diary read back from t_diary_e has them null
	 * until filled from elsewhere.
	 */
	@Expose
	public BriefUserInfo user;
	@Expose
	public ArrayList<DiaryItem> itemArray;
	
	/**
	 * dateForSearch and tempCover are local columns without an Expose mark.
	 */
	@DatabaseField(columnName = "date_search")
	public String dateForSearch;
	@DatabaseField(columnName = "local_image")
	public String tempCover;//日记列表封面图片本地保存路径
	
	/**
	 * rollCover has no DatabaseField, so it is not stored and reads back null from the table.
	 */
	public Integer rollCover;
	
}
