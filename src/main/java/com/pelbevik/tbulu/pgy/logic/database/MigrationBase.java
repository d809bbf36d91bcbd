/*
 * Holds the schema. createTables issues one CREATE TABLE per table through TableBase.createTable,
 * and excute chooses upgrade or downgrade by comparing versions. A downgrade rebuilds by calling
 * dropTables and then createTables, so the two must cover the same tables. SQLite assigns column
 * affinity from substrings of the declared type: varchar and TEXT columns are text, double is real
 * and integer is integer, while long, byte, string and timestamp fall to numeric affinity.
 */
package com.pelbevik.tbulu.pgy.logic.database;

import android.database.sqlite.SQLiteDatabase;

import com.pelbevik.tbulu.pgy.logic.database.table.TableBase;

public class MigrationBase {
    public static final String TAG = "MigrationBase";

    /**
     * Prefixes for ALTER and DROP statements; DROP_BASE includes "if exists", so dropping an
     * absent table raises no error.
     */
    public static final String ALERT_BASE = "ALTER TABLE ";
    public static final String DROP_BASE = "DROP TABLE if exists ";

    /**
     * Equal versions do nothing; a higher new version goes to onUpgrade and a lower one to
     * onDowngrade.
     */
    public static void excute(SQLiteDatabase db, int newVersion, int oldVersion) {
        if (newVersion > oldVersion)
            onUpgrade(db, newVersion, oldVersion);
        else if (newVersion < oldVersion)
            onDowngrade(db, oldVersion);
    }

    /**
     * 数据库升级
     *
     * @param db
     * @param newVersion  新版本
     * @param oldVersion  老版本
     */
    public static void onUpgrade(SQLiteDatabase db, int newVersion, int oldVersion) {
    }

    public static void onDowngrade(SQLiteDatabase db, int oldVersion) {
        dropTables(db);
        createTables(db);
    }

    /**
     * Each "id integer primary key" column is an alias of SQLite's rowid, so an insert without an
     * id gets one assigned.
     */
    public static void createTables(SQLiteDatabase database) {
        TableBase.createTable(database, "create table t_account(" +
                "id integer primary key," +
                "uid long," +
                "user_name TEXT," +
                "authorize_time long," +
                "password TEXT," +
                "expire_in TEXT," +
                "accesstoken TEXT," +
                "open_id TEXT," +
                "auth_code String," +
                "account_type byte," +
                "last_loggin_time long," +
                "last_update_time long)");
        TableBase.createTable(database, "create table t_user(" +
                "id integer primary key," +
                "username varchar(128)," +
                "nickname varchar(64)," +
                "avatar integer," +
                "avatar_url varchar(128)," +
                "signature varchar(128)," +
                "sex byte," +
                "email varchar(128)," +
                "phone varchar(64)," +
                "area string," +
                "interest string," +
                "version long," +
                "local_version long," +
                "uid long," +
                "account_type byte," +
                "is_locked byte," +
                "confirm_status byte," +
                "remark_name varchar(64)," +
                "py_name varchar(20))");
        TableBase.createTable(database, "create table t_trip_e(" +
                "id integer primary key," +
                "tid long," +
                "cover long," +
                "title string," +
                "start_time long," +
                "end_time long," +
                "uid long," +
                "good integer," +
                "comment integer," +
                "diary_count integer)");
        // The date column defaults to datetime('now','localtime'), which is local wall-clock text
        // of the form YYYY-MM-DD HH:MM:SS, filled at insert when no value is given.
        TableBase.createTable(database, "create table t_diary_e(" +
                "id integer primary key," +
                "did long," +
                "tid long," +
                "uid long," +
                "title string," +
                "area string," +
                "cover long," +
                "privacy integer," +
                "date_search string," +
                "good integer," +
                "status integer," +
                "comment integer," +
                "review integer," +
                "haspraised byte," +
                "trip_name string," +
                "layout integer," +
                "item_count integer," +
                "image_count integer," +
                "local_image string," +
                "trip_title string," +
                "trip_date long," +
                "music long," +
                "date timestamp DEFAULT (datetime('now','localtime')))");
        // Diary items point to their diary through did; the status column is the one SendManager
        // sets to 3 after an item upload.
        TableBase.createTable(database, "create table t_diary_i(" +
                "id integer primary key," +
                "diid long," +
                "did long," +
                "lon double," +
                "lat double," +
                "img string," +
                "img_tmp string," +
                "img_ids string," +
                "area string," +
                "content string," +
                "status integer," +
                "date timestamp DEFAULT (datetime('now','localtime')))");
        TableBase.createTable(database, "create table t_message(" +
                "id integer primary key," +
                "data_id long," +
                "account_uid long," +
                "user string," +
                "msg_type integer," +
                "title string," +
                "obj string," +
                "data_type integer," +
                "content string," +
                "date timestamp DEFAULT (datetime('now','localtime')))");
        // When an insert omits them, iswifi defaults to 0 and status to 1.
        TableBase.createTable(database, "create table t_send_cache(" +
                "id integer primary key," +
                "uid long," +
                "type integer," +
                "iconId string," +
                "imgs string," +
                "imgsTemp string," +
                "parentId long," +
                "dataId long," +
                "className string," +
                "json string," +
                "event string," +
                "iswifi integer DEFAULT 0," +
                "status integer DEFAULT 1," +
                "createTime timestamp DEFAULT (datetime('now','localtime')))");
        // Maps a file_id to a path.
        TableBase.createTable(database, "create table t_indexer_map(" +
                "id integer primary key," +
                "file_id long," +
                "path String)");
    }

    public static void dropTables(SQLiteDatabase database) {
    }

}
