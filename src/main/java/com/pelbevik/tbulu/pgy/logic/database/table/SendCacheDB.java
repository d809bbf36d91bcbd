/*
 * Keeps a per-user queue of cached uploads in t_send_cache, accessed through a single lazily
 * created DAO wrapper. The status column marks a row as ready to upload (1), and new rows start at
 * 1 by default. getFristUpload takes the oldest ready row of a user by createTime, and
 * updateStatus puts every status-0 row back to 1. The other queries list rows waiting on a parent
 * id and type, or all rows of a user newest first. SQL errors are logged, and the method then
 * returns null.
 */
package com.pelbevik.tbulu.pgy.logic.database.table;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.pelbevik.tbulu.pgy.logic.database.DatabaseHelper;
import com.pelbevik.tbulu.pgy.logic.entry.SendCacheEntry;
import com.pelbevik.tbulu.pgy.logic.log.Logger;

import java.sql.SQLException;
import java.util.List;

public class SendCacheDB extends TableBase<SendCacheEntry> {

	public static final String TABLE_NAME = "t_send_cache";
	
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_IMAGES_ID = "iconId";
	public static final String COLUMN_IMAGES_PATH = "imgs";
	public static final String COLUMN_IMAGES_PATH_TEMP = "imgsTemp";
	public static final String COLUMN_DATA_ID = "dataId";
	public static final String COLUMN_PARENT_ID = "parentId";
	public static final String COLUMN_CLASS_NAME = "className";
	public static final String COLUMN_JSON = "json";
	public static final String COLUMN_EVENT = "event";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_ONLY_WIFI = "iswifi";
	public static final String COLUMN_DATE = "createTime";
	
	/**
	 * status defaults to 1, so a fresh row is ready to upload at once; iswifi defaults to 0.
	 */
	public static final String SQL_CREATE_TABLE = "create table "+TABLE_NAME+"("+
			TableBase.COLUMN_ID+" integer primary key,"+
			COLUMN_UID+" long,"+
			COLUMN_TYPE+" integer,"+
			COLUMN_IMAGES_ID+" string,"+
			COLUMN_IMAGES_PATH+" string,"+
			COLUMN_IMAGES_PATH_TEMP+" string,"+
			COLUMN_PARENT_ID+" long,"+
			COLUMN_DATA_ID+" long,"+
			COLUMN_CLASS_NAME+" string,"+
			COLUMN_JSON+" string,"+
			COLUMN_EVENT+" string,"+
			COLUMN_ONLY_WIFI+" integer DEFAULT 0,"+
			COLUMN_STATUS+" integer DEFAULT 1,"+
			COLUMN_DATE+" timestamp DEFAULT (datetime('now','localtime'))"+
			")";
	
	
	private static SendCacheDB instance;
	
	private SendCacheDB(Context cxt) {
		try {
			dao = DatabaseHelper.getHelper(cxt).getDao(SendCacheEntry.class);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	public static SendCacheDB getInstance(Context cxt) {
		if (instance == null)
			instance = new SendCacheDB(cxt);
		return instance;
	}
	
	/**
	 * Only rows with status 1 are considered. Sorting ascending by createTime makes queryForFirst
	 * return the oldest one, or null when none is ready or the query fails.
	 */
	public SendCacheEntry getFristUpload(Long uid)
	{
		SendCacheEntry entry = null;
		 try {
			QueryBuilder<SendCacheEntry, Long> builder = dao.queryBuilder();
			builder.where().eq(COLUMN_UID, uid).and().eq(COLUMN_STATUS, 1);
			builder.orderBy(COLUMN_DATE, true);
			entry = builder.queryForFirst();
		} catch (SQLException e) {
			Logger.e(e);
		}
		return entry;
	}
	
	/**
	 * 将状态为0的记录改回可上传的状态1
	 */
	public void updateStatus()
	{
		try {
			// The update has no uid filter, so it resets status-0 rows of every user.
			UpdateBuilder<SendCacheEntry, Long> builder = dao.updateBuilder();
			builder.updateColumnValue(COLUMN_STATUS, 1);
			builder.where().eq(COLUMN_STATUS, 0);
			builder.update();
		} catch (SQLException e) {
			Logger.e(e);
		}
	}
	
	public List<SendCacheEntry> getWaitParentId(Long parentId, Integer type)
	{
		List<SendCacheEntry> list = null;
		 try {
			QueryBuilder<SendCacheEntry, Long> builder = dao.queryBuilder();
			// Neither status nor order is applied here; every row matching both parentId and type
			// is returned.
			list = builder.where().eq(COLUMN_PARENT_ID, parentId).and().eq(COLUMN_TYPE, type).query();
		} catch (SQLException e) {
			Logger.e(e);
		}
		return list;
	}
	
	public List<SendCacheEntry> getWaitUpload(Long uid)
	{
		List<SendCacheEntry> list = null;
		 try {
			QueryBuilder<SendCacheEntry, Long> builder = dao.queryBuilder();
			// Rows of every status are included. An empty table gives an empty list, while a query
			// error gives null.
			builder.where().eq(COLUMN_UID, uid);
			builder.orderBy(COLUMN_DATE, false);
			list = builder.query();
		} catch (SQLException e) {
			Logger.e(e);
		}
		return list;
	}
}
