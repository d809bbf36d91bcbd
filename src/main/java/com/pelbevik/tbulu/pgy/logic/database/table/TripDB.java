/*
 * Stores trip entries in t_trip_e, keyed locally by id and remotely by tid, through a single
 * lazily created DAO wrapper. saveTripEntryList merges a downloaded list by reusing the local id
 * of any row with the same tid, so the base save updates that row instead of adding a duplicate.
 * uploadGustTrip moves one trip to another user id, and getOfflineRecord lists a user's trips with
 * the latest start first.
 */
package com.pelbevik.tbulu.pgy.logic.database.table;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.pelbevik.tbulu.pgy.logic.database.DatabaseHelper;
import com.pelbevik.tbulu.pgy.logic.entry.TripEntry;
import com.pelbevik.tbulu.pgy.logic.log.Logger;

import java.sql.SQLException;
import java.util.ArrayList;

public class TripDB extends TableBase<TripEntry> {
	public static final String ENTRY_TABLE_NAME = "t_trip_e";
	public static final String COLUMN_TID = "tid";
	public static final String COLUMN_COVER = "cover";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_START_DATE = "start_time";
	public static final String COLUMN_END_DATE = "end_time";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_GOOD = "good";
	public static final String COLUMN_COMMENT = "comment";
	public static final String COLUMN_DIARY_COUNT = "diary_count";
	
	public static final String SQL_CREATE_TABLE = "create table "+ENTRY_TABLE_NAME+
			"("+TableBase.COLUMN_ID+" integer primary key,"+
			COLUMN_TID+" long,"+
			COLUMN_COVER+" long,"+
			COLUMN_TITLE+" string,"+
			COLUMN_START_DATE+" long,"+
			COLUMN_END_DATE+" long,"+
			COLUMN_UID+" long,"+
			COLUMN_GOOD+" integer,"+
			COLUMN_COMMENT+" integer,"+
			COLUMN_DIARY_COUNT+" integer"+
			")";
	
	private static TripDB instance;

	private TripDB(Context cxt) {
		try {
			dao = DatabaseHelper.getHelper(cxt).getDao(TripEntry.class);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	public static TripDB getInstance(Context cxt) {
		if (instance == null)
			instance = new TripDB(cxt);
		return instance;
	}
	
	/**
	 * The first row with this tid is returned, or null when there is none or the query fails.
	 */
	public TripEntry getEntryByTid(long tid)
	{
		TripEntry entry = null;
		try {
			QueryBuilder<TripEntry, Long> builder = dao.queryBuilder();
			builder.where().eq(COLUMN_TID, tid);
			entry = builder.queryForFirst();
		} catch (SQLException e) {
			Logger.e(e);
		}
		return entry;
	}
	
	/**
	 * 将指定行程的用户id更新为userId
	 * @param id
	 * @param userId
	 */
	public void uploadGustTrip(Long id, Long userId)
	{
		try {
			UpdateBuilder<TripEntry, Long> builder = dao.updateBuilder();
			// Only the uid column changes, and only on the row whose local id matches.
			builder.updateColumnValue(COLUMN_UID, userId);
			builder.where().eq(TableBase.COLUMN_ID, id);
			builder.update();
		} catch (Exception e) {
			Logger.e(e);
		} 
	}
	
	public void saveTripEntryList(ArrayList<TripEntry> list)
	{
		try {
			for(TripEntry e : list)
			{
				// Entries without a tid skip the merge and are saved as they are, so one with no
				// id is inserted as new.
				if (e.tid!=null)
				{
					// userId is taken from the nested user only when it is missing.
					if (e.userId==null&&e.user!=null)
					{
						e.userId = e.user.userId;
					}
					TripEntry existing = getEntryByTid(e.tid);
					if (existing!=null)
					{
						// Reusing the stored id sends save down its update path. For example, an
						// entry with tid 7 that already sits in row 12 overwrites row 12.
						e.id = existing.id;
					}
				}
				save(e);
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
	public ArrayList<TripEntry> getOfflineRecord(Long uid)
	{
		ArrayList<TripEntry> list = null;
		try {
			list = new ArrayList<TripEntry>();
			QueryBuilder<TripEntry, Long> builder = dao.queryBuilder();
			builder.where().eq(COLUMN_UID, uid);
			// false means descending, so the latest start time comes first.
			builder.orderBy(COLUMN_START_DATE, false);
			list.addAll(builder.query());
		} catch (SQLException e) {
			Logger.e(e);
			// null marks a query error, while an empty list means the user has no trips.
			list = null;
		}
		
		return list;
	}
	
}
