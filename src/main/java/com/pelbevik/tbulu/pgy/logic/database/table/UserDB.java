/*
 * Keeps a local cache of user records in t_user. saveUser looks for an existing row with the same
 * uid, adopts its local id and rewrites the profile columns with updateUserInfo's raw UPDATE; a
 * user without a known uid goes through createOrUpdate instead. getUserByName matches on username
 * and account type together. The remark helpers set remark_name for one row or clear it for all
 * rows, and updateUserInfo never touches that column, so remarks survive profile updates.
 */
package com.pelbevik.tbulu.pgy.logic.database.table;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.tbulu.pgy.acount.entry.role.UserRole;
import com.pelbevik.tbulu.pgy.logic.database.DatabaseHelper;
import com.pelbevik.tbulu.pgy.logic.log.Logger;

import java.sql.SQLException;

public class UserDB extends TableBase<UserRole> {
	public static final String TABLE_NAME = "t_user";

	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_USERNAME = "username";
	public static final String COLUMN_NICKNAME = "nickname";
	public static final String COLUMN_AVATAR_ID = "avatar";
	public static final String COLUMN_AVATAR_URL = "avatar_url";
	public static final String COLUMN_SIGNATURE = "signature";
	public static final String COLUMN_SEX = "sex";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_AREA = "area";
	public static final String COLUMN_INTESTINE = "interest";
	public static final String COLUMN_VERSION = "version";
	public static final String COLUMN_LOCAL_VERSION= "local_version";
	public static final String COLUMN_ACCOUNTTYPE = "account_type";
	public static final String COLUMN_IS_LOCKED = "is_locked";
	public static final String COLUMN_CONFIRMSTATUS = "confirm_status";
	/**备注名称*/
	public static final String COLUMN_REMARK_NAME = "remark_name";
	/**名称的拼音字符串*/
	public static final String COLUMN_PY_NAME = "py_name";
	

	public static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME
			+ "(" + TableBase.COLUMN_ID + " integer primary key,"
			+ COLUMN_USERNAME + " varchar(128)," + COLUMN_NICKNAME
			+ " varchar(64)," + COLUMN_AVATAR_ID + " integer,"
			+ COLUMN_AVATAR_URL + " varchar(128)," + COLUMN_SIGNATURE
			+ " varchar(128)," + COLUMN_SEX + " byte," + COLUMN_EMAIL
			+ " varchar(128)," + COLUMN_PHONE + " varchar(64)," + COLUMN_AREA
			+ " string," + COLUMN_INTESTINE + " string," + COLUMN_VERSION
			+ " long," + COLUMN_LOCAL_VERSION + " long," + COLUMN_UID
			+ " long," + COLUMN_ACCOUNTTYPE + " byte," + COLUMN_IS_LOCKED
			+ " byte," + COLUMN_CONFIRMSTATUS + " byte,"+COLUMN_REMARK_NAME
			+ " varchar(64),"+COLUMN_PY_NAME+ " varchar(20)"+")";

	private static UserDB instance;

	private UserDB(Context context) {
		try {
			dao = DatabaseHelper.getHelper(context).getDao(UserRole.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static UserDB getInstance(Context context) {
		if (instance == null)
			instance = new UserDB(context);
		return instance;
	}

	public boolean saveUser(UserRole user) {
		boolean iSuccess = false;
		try {
			// Users with a null or non-positive uid, or with a uid not found yet, fall through to
			// createOrUpdate. When several rows share a uid, the first one's id is used.
			if (user.uid != null && 0 < user.uid && !dao.queryForEq(COLUMN_UID, user.uid).isEmpty()) {
				user.id = dao.queryForEq(COLUMN_UID, user.uid).get(0).id;
				iSuccess = updateUserInfo(user);
			} else {
				// createOrUpdate decides by user.id, so a new user whose id is unset is inserted.
				Dao.CreateOrUpdateStatus status = dao.createOrUpdate(user);
				if (status.isCreated() || status.isUpdated())
					iSuccess = true;
			}
		} catch (SQLException e) {
			Logger.e(e);
		}
		return iSuccess;
	}

	public UserRole getUserById(long uid) throws SQLException {
		// queryForId matches the primary key id column, not the uid column. Unlike the other
		// methods, this one passes SQLException on to the caller.
		return dao.queryForId(uid);
	}

	public UserRole getUserByName(String userName, AccountType accountType) {
		// A null or empty name returns null without querying.
		if (TextUtils.isEmpty(userName)) {
			return null;
		}
		QueryBuilder<UserRole, Long> builder = dao.queryBuilder();
		try {
			Where<UserRole, Long> where = builder.where().eq(COLUMN_USERNAME,
					userName).and().eq(COLUMN_ACCOUNTTYPE, accountType);
			// The first row matching both name and account type is returned, or null when none
			// does.
			return where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			// On an SQL error this returns a new, empty UserRole instead of null.
			return new UserRole();
		}

	}

	public boolean updateUserInfo(UserRole user) {
		// This starts as true and turns false only when no row is updated or an exception occurs.
		boolean requestOK = true;
		try {
			// The SET list leaves out uid, area, interest, is_locked and remark_name, so those
			// columns keep their stored values.
			String sql = "UPDATE " + TABLE_NAME + " SET " + COLUMN_AVATAR_ID
					+ "=?," + COLUMN_ACCOUNTTYPE+"=?," + COLUMN_AVATAR_URL + "=?,"
					+ COLUMN_CONFIRMSTATUS +"=?,"+ COLUMN_EMAIL  + "=?,"
					+ COLUMN_NICKNAME  + "=?," + COLUMN_PHONE  + "=?,"
					+ COLUMN_SEX  + "=?," + COLUMN_SIGNATURE  + "=?,"
					+ COLUMN_USERNAME  + "=?," + COLUMN_VERSION  + "=?,"
					+ COLUMN_LOCAL_VERSION  + "=?," + COLUMN_PY_NAME  + "=? "
					+ " WHERE " + COLUMN_ID + "=?";

			// Values are bound as strings in placeholder order, with id last for the WHERE clause.
			// account_type holds the ordinal, as the ENUM_INTEGER mapping reads it.
			// A null accountType or sex throws, and the catch turns that into false. It also
			// returns false when no row has user.id.
			if (0 >= dao.updateRaw(sql, user.avatar + "",
					user.accountType.ordinal() + "", user.avatar_url,
					user.confirmStatus + "", user.email, user.nickname,
					user.phone, user.sex.getValue() + "", user.signature,
					user.username, user.version + "", user.local_version + "",user.expandPYName,
					user.id + "")) {
				requestOK = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			requestOK = false;
		}
		return requestOK;
	}
	
	/**
	 * 更新用户备注信息
	 * @param remarkName 备注名称
	 * @param userId 被标记的好友id
	 * @return [true：成功]
	 */
	public boolean updateUserRemark(String remarkName, long userId){
		boolean success = false;
		try {
			UpdateBuilder<UserRole, Long> ub = dao.updateBuilder();
			// A null remark is stored as an empty string.
			ub.updateColumnValue(UserDB.COLUMN_REMARK_NAME, remarkName==null ? "":remarkName);
			// userId is compared with the local id column, not with uid.
			ub.where().eq(UserDB.COLUMN_ID, userId);
			if (ub.update() > 0)
				success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * 清空所有用户备注
	 * @return [true 成功]
	 */
	public boolean clearUserRemarks(){
		boolean success = false;
		try {
			UpdateBuilder<UserRole, Long> ub = dao.updateBuilder();
			// With no where clause every row is cleared. The result is false when the table is
			// empty, because then no row changes.
			ub.updateColumnValue(UserDB.COLUMN_REMARK_NAME, "");
			if (ub.update() > 0)
				success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
}
