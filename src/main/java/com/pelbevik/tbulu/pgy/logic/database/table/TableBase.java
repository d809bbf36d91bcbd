/*
 * Supplies the shared storage operations for the table classes, which put their DAO into dao in
 * their constructors. save picks between a plain insert and createOrUpdate based on whether the
 * entry already has an id. Failures are logged, then reported as false, -1 or null instead of
 * being thrown.
 */
package com.pelbevik.tbulu.pgy.logic.database.table;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pelbevik.tbulu.pgy.logic.entry.BaseEntry;
import com.pelbevik.tbulu.pgy.logic.log.Logger;

import java.sql.SQLException;

public abstract class TableBase<T> {
	
	public final static String COLUMN_ID = "id";
	/**
	 * Keyed by Long ids and assigned by each subclass constructor; every method here depends on
	 * it.
	 */
	protected Dao<T, Long> dao;

	/**
	 * 更新数据库表，此方法会调用dao.createOrUpdate(data)方法
	 * @param data
	 * @return
	 */
	public boolean update(T data)
	{
		boolean iSuccess = false;
		try {
			// This counts as success only when a row was inserted or changed.
			Dao.CreateOrUpdateStatus status = dao.createOrUpdate(data);
			if (status.isCreated() || status.isUpdated()) 
				iSuccess = true;
		} catch (SQLException e) {
			Logger.e(e);
		}
		return iSuccess;
	}
	
	/**
	 * 保存数据库表，需要考虑有id和没id（0）的情况
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public synchronized boolean save(BaseEntry data)
	{
		boolean iSuccess = false;
		try {
			// An id above 0 goes through createOrUpdate, while a null or 0 id makes a new row.
			// After create, the DAO writes the generated id back into the entry, so an id above 0
			// shows the insert worked.
			if (data.id!=null&&data.id>0)
			{
				iSuccess = update((T)data);
			}
			else
			{
				// 没有id时，直接新建
				dao.create((T)data);
				if (data.id>0) 
					iSuccess = true;
			}
			
		} catch (SQLException e) {
			Logger.e(e);
		}
		return iSuccess;
	}

	public long creat(T data)
	{
		long id = -1;
		try {
			dao.create(data);
			// The key is read back from the object after create; -1 means the insert failed.
			id = dao.extractId(data);
		} catch (SQLException e) {
			Logger.e(e);
		}
		return id;
	}
	
	public T getDataById(long localId)
	{
		T data = null;
		try {	
			// An id of 0 counts as absent and gives null without a query.
			if (0!=localId)
				data = dao.queryForId(localId);
		} catch (SQLException e) {
			Logger.e(e);
		}
		return data;
	}
	
	public boolean isEmpty()
	{
		boolean isEmpty = false;
		try {
			// Loads every row just to test emptiness. On an error the result stays false, so the
			// table then reads as not empty.
			isEmpty = dao.queryForAll().isEmpty();
		} catch (SQLException e) {
			Logger.e(e);
		}
		return isEmpty;
	}
	
	public boolean isExite(long objectId)
	{
		boolean isExite = false;
		try {
			QueryBuilder<T, Long> builder = dao.queryBuilder();
			// This is a raw query by primary key, and any returned row means the id exists.
			CloseableIterator<String[]> iterator = builder.where().idEq(objectId).queryRaw().closeableIterator();
			if (iterator.hasNext())
			{
				isExite = true;
			}
		} catch (SQLException e) {
			Logger.e(e);
		}
		return isExite;
	}
	
	/**
	 * 通过传入的ID，删除
	 * @param id
	 * @return
	 */
	public boolean delete(Long id) {
		boolean isSuccess = false;
		try {
			// The result is true only when a row with that id was deleted.
			if (dao.deleteById(id)>0)
				isSuccess = true;
		} catch (SQLException e) {
			Logger.e(e);
		} 
		return isSuccess;
	}
	
	public void clear()
	{
		try {
			// With no where clause this deletes every row of the table.
			dao.deleteBuilder().delete();
		} catch (SQLException e) {
			Logger.e(e);
		}
	}
	
	public static void createTable(SQLiteDatabase db, String sql) {
		try {
			// A plain create table fails if the table already exists, and that error is printed
			// and swallowed here.
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
