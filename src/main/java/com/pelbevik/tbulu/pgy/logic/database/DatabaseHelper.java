/*
 * Opens the app's SQLite database through ORMLite and builds the schema on first creation through
 * MigrationBase. The file name embeds the schema version, so version 1 gives coolu_1.db, under the
 * directory from AppHelper.getDBPath.
 */
package com.pelbevik.tbulu.pgy.logic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.pelbevik.tbulu.pgy.utils.AppHelper;

@SuppressWarnings("ALL")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public final static String DATABASE_NAME = "coolu_%d.db";
	public final static int DATABASE_VERSION = 1;
	private static volatile DatabaseHelper mainHelper;

	public DatabaseHelper(Context context) {
		super(context, AppHelper.getDBPath(context, true, String.format(DATABASE_NAME, DATABASE_VERSION)), null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		MigrationBase.createTables(database);
	}

	/**
	 * Upgrades do nothing here; MigrationBase.excute is not called.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	/**
	 * Reuses the cached helper while it is open and otherwise asks OpenHelperManager for one; the
	 * field is volatile so other threads see the newest reference.
	 */
	public static DatabaseHelper getHelper(Context context) {
		if (mainHelper == null || !mainHelper.isOpen())
			mainHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		return mainHelper;
	}

}
