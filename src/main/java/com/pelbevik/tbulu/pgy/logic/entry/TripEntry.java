/*
 * Describes a trip as a row of table t_trip_e, where tid is kept unique beside the inherited
 * generated id. Several fields have an Expose mark but no column, so they exist only in memory and
 * JSON.
 */
package com.pelbevik.tbulu.pgy.logic.entry;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelbevik.tbulu.pgy.acount.entry.BriefUserInfo;

@DatabaseTable(tableName = "t_trip_e")
public class TripEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;

	/**
	 * unique = true makes the table reject a second row with the same tid.
	 */
	@Expose
	@DatabaseField(columnName = "tid", unique = true)
	public Long tid;
	/**
	 * userId has a column but no Expose mark.
	 */
	@DatabaseField(columnName = "uid")
	public Long userId;
	@Expose
	@DatabaseField(columnName = "title")
	public String title;
	@Expose
	@DatabaseField(columnName = "cover")
	public Long cover;
	@Expose
	@DatabaseField(columnName = "start_time")
	public Long beginTime;
	@Expose
	@DatabaseField(columnName = "end_time")
	public Long endTime;
	@Expose
	@DatabaseField(columnName = "diary_count")
	public Integer diaryCount;
	@Expose
	@DatabaseField(columnName = "good")
	public Integer good;
	@Expose
	@DatabaseField(columnName = "comment")
	public Integer comment;
	/**
	 * review, hasPraised, user and state have no DatabaseField, so a trip read from the table has
	 * them null.
	 */
	@Expose
	public Integer review;
	@Expose
	public Byte hasPraised;
	@Expose
	public BriefUserInfo user;
	@Expose
	public Integer state;
	/**
	 * rollCover has neither annotation and is not stored.
	 */
	public Integer rollCover;
}
