/*
 * Reads area records from table t_area through an ORMLite dao: by aid for a name, the first 50
 * rows, or by name prefix with the parent's name joined in. One lazily created instance is shared.
 */
package com.pelbevik.tbulu.pgy.logic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pelbevik.tbulu.pgy.logic.database.table.TableBase;
import com.pelbevik.tbulu.pgy.logic.entry.item.AreaItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AreaDB extends TableBase<AreaItem> {

	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "t_area";
	public static final String COLUMN_AID = "aid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_PID = "pid";
	
	private static AreaDB instance;

	public static AreaDB getInstance() {
		if (instance == null) {
			instance = new AreaDB();
		}
		return instance;
	}

	/**
	 * Returns the name of the first row with this aid, or "" when nothing matches or the query
	 * fails.
	 */
	public String getAreaNameByAid(long aid) {
		try {
			QueryBuilder<AreaItem, Long> qb = dao.queryBuilder();
			qb.where().eq(COLUMN_AID, aid);
			AreaItem item = qb.queryForFirst();
			if (item != null) {
				return item.name;
			}
		} catch (SQLException e) {
			Logger.e(e);
		}
		return "";
	}

	public void loadData(Context cxt) {
	}

	/**
	 * Returns at most 50 rows; any exception yields the empty list.
	 */
	public List<AreaItem> getList() {
		List<AreaItem> list = new ArrayList<AreaItem>();
		try {
			QueryBuilder<AreaItem, Long> qb = dao.queryBuilder();
			qb.limit(50l);
			list = qb.query();
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * A self-join gives each match its parent's name in pname. The LEFT OUTER JOIN keeps areas
	 * whose pid matches no aid, and for those pname is null. The key is a prefix because "%" is
	 * appended, so any "%" or "_" inside key also acts as a wildcard.
	 */
	public ArrayList<AreaItem> getListByKey(String key) {
		ArrayList<AreaItem> list = new ArrayList<AreaItem>();
		try {
			String sql = "SELECT a1.pid, a1.aid, a1.name, a2.name FROM "
					+ TABLE_NAME + " a1 "
					+ "LEFT OUTER JOIN " + TABLE_NAME + " a2 " +
					"ON (a1.pid = a2.aid) "
					+ "where a1." + COLUMN_NAME + " like ?";
			GenericRawResults<String[]> raw = dao.queryRaw(sql, key + "%");
			Iterator<String[]> itr = raw.iterator();
			while (itr.hasNext()) {
				String[] row = itr.next();
				AreaItem item = new AreaItem();
				// Columns come back as strings in SELECT order: pid, aid, own name, parent name.
				item.pid = new Long(row[0]);
				item.aid = new Long(row[1]);
				item.name = row[2];
				item.pname = row[3];
				list.add(item);
			}
		} catch (SQLException e) {
			Logger.e(e);
		}
		return list;
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE_NAME + "(id long primary key,pid long,aid long,name string)");
	}

	private AreaDB() {
	}
}
