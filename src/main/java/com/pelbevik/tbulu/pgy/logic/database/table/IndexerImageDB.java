/*
 * Keeps a table that maps file ids to local file paths, through one shared instance.
 * getItemByFileId returns a mapping only while its path names an existing file, and deletes the
 * row otherwise, so stale rows are pruned as they are read. getAllIndex streams every row.
 */
package com.pelbevik.tbulu.pgy.logic.database.table;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pelbevik.tbulu.pgy.logic.database.DatabaseHelper;
import com.pelbevik.tbulu.pgy.logic.entry.item.IndexerImageItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;

import java.io.File;
import java.sql.SQLException;

/**
 * 文件索引图片
 * 
 */
public class IndexerImageDB extends TableBase<IndexerImageItem> {

	public static final String TABLE_NAME = "t_indexer_map";
	
	public static final String COLUMN_FILE_ID = "file_id";
	public static final String COLUMN_PATH = "path";
	public static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME + "(id integer primary key,"
			+ COLUMN_FILE_ID + " long," + COLUMN_PATH + " String" + ")";

	private static IndexerImageDB instance = null;

	private IndexerImageDB(Context context) {
		try {
			dao = DatabaseHelper.getHelper(context).getDao(IndexerImageItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static IndexerImageDB getInstance(Context context) {
		if (instance == null) {
			instance = new IndexerImageDB(context);
		}

		return instance;
	}

	/**
	 * The iterator keeps database results open until it is closed, so callers must close it; a
	 * failure logs a warning and returns null.
	 */
	public CloseableIterator<IndexerImageItem> getAllIndex() {
		CloseableIterator<IndexerImageItem> res = null;

		try {
			QueryBuilder<IndexerImageItem, Long> ub = dao.queryBuilder();
			res = ub.iterator();
		} catch (Exception e) {
			Logger.w(e);
		}
		return res;
	}

	public IndexerImageItem getItemByFileId(long fileId) {
		try {
			QueryBuilder<IndexerImageItem, Long> ub = dao.queryBuilder();
			ub.where().eq(COLUMN_FILE_ID, fileId);
			IndexerImageItem res = ub.queryForFirst();
			if (res != null) {
				// A row with an empty path or a missing file is deleted and null is returned, so a
				// later call for that id also yields null.
				if (!TextUtils.isEmpty(res.path) && new File(res.path).exists()) {
					return res;
				}
				else {
					delete(res.id);
				}
			}
		} catch (SQLException e) {
			Logger.e(e);
		}

		return null;
	}
	

}
