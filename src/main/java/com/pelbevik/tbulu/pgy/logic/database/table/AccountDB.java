/*
 * Stores account records through one lazily created shared instance, whose dao is fetched from
 * DatabaseHelper when that instance is built. saveAccount upserts by uid, reusing the local id of
 * the row that already holds that uid, and getLastLoggedAccount reads back the row with the latest
 * last-login time.
 */
package com.pelbevik.tbulu.pgy.logic.database.table;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.pelbevik.tbulu.pgy.acount.entry.role.AccountRole;
import com.pelbevik.tbulu.pgy.logic.database.DatabaseHelper;
import com.pelbevik.tbulu.pgy.logic.log.Logger;

import java.sql.SQLException;

/**
 * 用户帐号数据库
 * 
 */
public class AccountDB extends TableBase<AccountRole> {

	public static final String TABLE_NAME = "t_account";

	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_USERNAME = "user_name";
	public static final String COLUMN_AUTHORIZE_TIME = "authorize_time";
	public static final String COLUMN_PASSWORD = "password";
	public static final String COLUMN_EXPIRE_IN = "expire_in";
	public static final String COLUMN_ACCESSTOKEN = "accesstoken";
	public static final String COLUMN_OPENID = "open_id";
	public static final String COLUMN_AUTH = "auth_code";
	public static final String COLUMN_ACCOUNTTYPE = "account_type";
	public static final String COLUMN_LAST_LOGIN_TIME = "last_loggin_time";
	public static final String COLUMN_LAST_UPDATE_TIME = "last_update_time";
	public static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME
			+ "(id integer primary key," +
			COLUMN_UID + " long," + COLUMN_USERNAME + " TEXT," + COLUMN_AUTHORIZE_TIME + " long," + COLUMN_PASSWORD + " TEXT," + COLUMN_EXPIRE_IN + " TEXT," + COLUMN_ACCESSTOKEN + " TEXT," + COLUMN_OPENID + " TEXT," + COLUMN_AUTH + " String," +
			COLUMN_ACCOUNTTYPE + " byte," + COLUMN_LAST_LOGIN_TIME + " long," + COLUMN_LAST_UPDATE_TIME + " long" + ")";

	/**
	 * Created by the first getInstance call and kept afterwards, so later calls ignore the Context
	 * they pass.
	 */
	private static AccountDB instance = null;

	private AccountDB(Context context) {
		try {
			dao = DatabaseHelper.getHelper(context).getDao(AccountRole.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static AccountDB getInstance(Context context) {
		if (instance == null) {
			instance = new AccountDB(context);
		}

		return instance;
	}

	/**
	 * Returns true when the update touched a row or the insert produced a positive id, and false
	 * otherwise or on SQLException. A null or non-positive uid always inserts a new row.
	 */
	public boolean saveAccount(AccountRole entry) {
		boolean reslut = false;
		try {

			if (entry.uid != null && entry.uid > 0 && !dao.queryForEq(COLUMN_UID, entry.uid).isEmpty()) {
				// Copying the stored id makes update target the existing row; for example, uid 42
				// stored under id 7 gives entry.id 7. With several rows for one uid, the first one
				// returned is used.
				entry.id = dao.queryForEq(COLUMN_UID, entry.uid).get(0).id;
				int status = dao.update(entry);
				if (status > 0) {
					reslut = true;
				} else {
					reslut = false;
				}
			} else {
				// create returns the row count and writes the generated key into entry.id.
				dao.create(entry);
				if (entry.id > 0) {
					reslut = true;
				} else {
					reslut = false;
				}
			}
		} catch (SQLException e) {
			Logger.e(e);
		}
		return reslut;
	}

	public AccountRole getLastLoggedAccount() {
		AccountRole last = null;
		QueryBuilder<AccountRole, Long> queryBuilder = dao.queryBuilder();
		// Descending order puts the newest login first, so queryForFirst yields it; an empty table
		// or a query error gives null.
		queryBuilder.orderBy(COLUMN_LAST_LOGIN_TIME, false);
		try {
			last = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			Logger.e(e);
		}
		return last;
	}
}
