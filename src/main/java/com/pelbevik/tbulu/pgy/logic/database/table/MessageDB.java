/*
 * Stores messages for an account in the t_message table through an ORMLite DAO that a single,
 * lazily created instance gets from DatabaseHelper. On the way in, save turns the attached user
 * object into JSON in userJson before the inherited save inserts or updates the row. On the way
 * out, queryAll filters by account uid, sorts newest first and rebuilds each user from that JSON.
 * saveList stamps the account uid on each item before saving it, and deleteMessage removes a row
 * by its id.
 */
package com.pelbevik.tbulu.pgy.logic.database.table;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pelbevik.tbulu.pgy.acount.entry.BriefUserInfo;
import com.pelbevik.tbulu.pgy.logic.database.DatabaseHelper;
import com.pelbevik.tbulu.pgy.logic.entry.item.MessageItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.utils.ObjectToMap;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 消息数据类
 */
public class MessageDB extends TableBase<MessageItem> {

	public static final String ENTRY_TABLE_NAME = "t_message";
	public static final String COLUMN_ACCOUNT_UID = "account_uid";
	public static final String COLUMN_DATA_ID = "data_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_MSG_TYPE = "msg_type";
	public static final String COLUMN_OBJECT = "obj";
	public static final String COLUMN_DATA_TYPE = "data_type";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_USER = "user";
	
	/**
	 * The date column defaults to the local time of the insert when the insert leaves it out, and
	 * queryAll sorts on this column.
	 */
	public static final String SQL_CREATE_TABLE = "create table "+ENTRY_TABLE_NAME+
			"("+COLUMN_ID+" integer primary key,"+
			COLUMN_DATA_ID+" long,"+
			COLUMN_ACCOUNT_UID+" long,"+
			COLUMN_USER+" string,"+
			COLUMN_MSG_TYPE+" integer,"+
			COLUMN_TITLE+" string,"+
			COLUMN_OBJECT+" string,"+
			COLUMN_DATA_TYPE+" integer,"+
			COLUMN_CONTENT+" string,"+
			COLUMN_DATE+" timestamp DEFAULT (datetime('now','localtime'))"+
			")";
	
	private Context mContext;
	private static MessageDB instance;
	
	/**
	 * If getting the DAO fails, the error is only printed and dao stays unset for every later
	 * call.
	 */
	private MessageDB(Context context) {
		try {
			dao = DatabaseHelper.getHelper(context).getDao(MessageItem.class);
			mContext = context;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the context from the first call is used; contexts passed later are ignored.
	 */
	public static MessageDB getInstance(Context context) {
		if (instance == null)
			instance = new MessageDB(context);
		return instance;
	}

	/**
	 * userJson is filled from user before the base save writes the row, and queryAll turns it back
	 * into a BriefUserInfo.
	 */
	public synchronized boolean save(MessageItem data)
	{
		data.userJson = ObjectToMap.objectToJSON(data.user).toString();
		return super.save(data);
	}

	/**
	 * 保存转为消息的列表
	 * @param list
	 * @param uid
	 */
	public void saveList(ArrayList<MessageItem> list, Long uid)
	{
		// Each item's aUid is overwritten with uid, and the result of each save is dropped, so a
		// failed item is skipped without notice. An empty list saves nothing.
		for(MessageItem item : list)
		{
			item.aUid = uid;
			save(item);
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<MessageItem> queryAll(Long uid)
	{
        ArrayList<MessageItem> list = new ArrayList<MessageItem>();
        QueryBuilder<MessageItem, Long> builder = dao.queryBuilder();
		try {
			builder.where().eq(COLUMN_ACCOUNT_UID, uid);
			// false sorts descending, so the newest message comes first.
			builder.orderBy(COLUMN_DATE, false);
			list.addAll(builder.query());
			if (list.size()>0)
			{
				for(MessageItem item : list)
				{
					// Rebuilds the user object that save stored as JSON, row by row.
					item.user = (BriefUserInfo) ProtocolManager.json2Object(item.userJson, BriefUserInfo.class);
				}
			}
		} catch (SQLException e) {
			// On a query error the list is still returned and is empty, because addAll never ran.
			Logger.e(e);
		}
		
		return list;
	}

	/**
	 * 删除消息
	 * @param messageItem
	 * @return
	 */
	public boolean deleteMessage(MessageItem messageItem) {
		boolean isDelete = false;
		try {
			DeleteBuilder<MessageItem, Long> deleteBuilder = dao.deleteBuilder();
			// Only the id column is matched, so the other fields of messageItem play no part. The
			// result is true when at least one row was removed.
			deleteBuilder.where().eq(TableBase.COLUMN_ID, messageItem.id);
			isDelete = deleteBuilder.delete() > 0;
		} catch (SQLException e) {
			Logger.e(e);
		}
		return isDelete;
	}
}
