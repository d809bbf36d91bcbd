/*
 * Persists diaries in two tables: entries go through dao and their items through itemDao, and each
 * item points at its diary through the did column. Each entry carries dateForSearch, the day of
 * its createTime, which creat and save fill in and which the per-day lookups match on. Diaries
 * written under UNLOGIN_UID are moved to a real user by shareLocalDiary, updateGuestDiary or
 * updateLocalAndGuestDiary. Upload work is read back by item status, for example status 1 through
 * getItemByStatus.
 */
package com.pelbevik.tbulu.pgy.logic.database.table;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.pelbevik.tbulu.pgy.logic.database.DatabaseHelper;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.logic.entry.item.ImageItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.JunitUtils;
import com.pelbevik.tbulu.pgy.utils.ObjectToMap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * 日记
 * 
 */
public class DiaryDB extends TableBase<DiaryEntry> {

	public static final String ENTRY_TABLE_NAME = "t_diary_e";
	public static final String ITEN_TABLE_NAME = "t_diary_i";

	public static final String COLUMN_DID = "did";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_DIID = "diid";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_TID = "tid";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DATE_SEARCH = "date_search";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_IMAGE_COUNT = "image_count";
	public static final String COLUMN_IMAGES = "img";
	public static final String COLUMN_IMAGE_TEMP = "img_tmp";
	public static final String COLUMN_IMAGE_IDS = "img_ids";
	public static final String COLUMN_LAT = "lat";
	public static final String COLUMN_LON = "lon";
	public static final String COLUMN_AREA = "area";
	public static final String COLUMN_PRIVACY = "privacy";
	public static final String COLUMN_COVER = "cover";
	public static final String COLUMN_LAYOUT = "layout";
	public static final String COLUMN_ITEM_COUNT = "item_count";
	public static final String COLUMN_GOOD = "good";
	public static final String COLUMN_COMMENT = "comment";
	public static final String COLUMN_HASPRAISED = "haspraised";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_LOCAL_IMAGE = "local_image";
	public static final String COLUMN_TRIPNAME = "trip_name";
	public static final String COLUMN_TRIP_DATE = "trip_date";
	public static final String COLUMN_TRIP_TITLE = "trip_title";
	/** 背景音乐 */
	public static final String COLUMN_MUSIC = "music";
	public static final String COLUMN_REVIEW = "review";
	/**
	 * did is a second id apart from the local id and is what getEntryByDid looks up; date defaults
	 * to the local time at insert.
	 */
	public static final String SQL_CREATE_TABLE = "create table " + ENTRY_TABLE_NAME + "(id integer primary key,"
			+ COLUMN_DID + " long,"
			+ COLUMN_TID + " long,"
			+ COLUMN_UID + " long,"
			+ COLUMN_TITLE + " string,"
			+ COLUMN_AREA + " string,"
			+ COLUMN_COVER + " long,"
			+ COLUMN_PRIVACY + " integer,"
			+ COLUMN_DATE_SEARCH + " string,"
			+ COLUMN_GOOD + " integer,"
			+ COLUMN_STATUS + " integer,"
			+ COLUMN_COMMENT + " integer,"
			+ COLUMN_REVIEW + " integer,"
			+ COLUMN_HASPRAISED + " byte,"
			+ COLUMN_TRIPNAME + " string,"
			+ COLUMN_LAYOUT + " integer,"
			+ COLUMN_ITEM_COUNT + " integer,"
			+ COLUMN_IMAGE_COUNT + " integer,"
			+ COLUMN_LOCAL_IMAGE + " string,"
			+ COLUMN_TRIP_TITLE + " string,"
			+ COLUMN_TRIP_DATE + " long,"
			+ COLUMN_MUSIC + " long,"
			+ COLUMN_DATE + " timestamp DEFAULT (datetime('now','localtime'))" + ")";

	/**
	 * These columns appear in this order in t1.* of getNeedUploadItem, which reads them by index,
	 * so adding or moving a column here shifts those indexes.
	 */
	public static final String SQL_ITEM_CREATE_TABLE = "create table " + ITEN_TABLE_NAME + "(id integer primary key,"
			+ COLUMN_DIID + " long,"
			+ COLUMN_DID + " long,"
			+ COLUMN_LON + " double,"
			+ COLUMN_LAT + " double,"
			+ COLUMN_IMAGES + " string,"
			+ COLUMN_IMAGE_TEMP + " string,"
			+ COLUMN_IMAGE_IDS + " string,"
			+ COLUMN_AREA + " string,"
			+ COLUMN_CONTENT + " string,"
			+ COLUMN_STATUS + " integer,"
			+ COLUMN_DATE + " timestamp DEFAULT (datetime('now','localtime'))" + ")";

	/** 未登陆的帐户 */
	public static final long UNLOGIN_UID = -1;

	/**
	 * Shared instance built on the first getInstance call; its Context is kept in mContext for the
	 * TripDB lookups made while merging guest diaries.
	 */
	private static DiaryDB instance = null;

	private Dao<DiaryItem, Long> itemDao;

	private Context mContext;

	private DiaryDB(Context context) {
		try {
			dao = DatabaseHelper.getHelper(context).getDao(DiaryEntry.class);
			// An exception from either getDao is printed and skips the mContext assignment that
			// follows.
			itemDao = DatabaseHelper.getHelper(context).getDao(DiaryItem.class);
			mContext = context;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DiaryDB getInstance(Context context) {
		if (instance == null) {
			instance = new DiaryDB(context);
		}

		return instance;
	}

	@Override
	public long creat(DiaryEntry data) {
		// Filling dateForSearch first keeps the row findable by getDiaryByDate and getOpenDiary,
		// which match on that column.
		data.dateForSearch = DateUtil.getYMD(data.createTime);
		return super.creat(data);
	}

	public synchronized boolean save(DiaryEntry data) {
		// Same day key as creat, for rows written through save; the method is synchronized on this
		// instance.
		data.dateForSearch = DateUtil.getYMD(data.createTime);
		return super.save(data);
	}

	/**
	 * Matches the day only, not the time, among uid's diaries. Returns the first row of that day, or
	 * null if there is none or on error.
	 */
	public DiaryEntry getDiaryByDate(long date, long uid) {
		DiaryEntry result = null;
		// Both the stored key and this one come from DateUtil.getYMD, so a string match on
		// date_search compares days: two times on the same day give the same key.
		String day = DateUtil.getYMD(date);
		try {
			QueryBuilder<DiaryEntry, Long> builder = dao.queryBuilder();
			Where<DiaryEntry, Long> where = builder.where();
			where.eq(COLUMN_DATE_SEARCH, day).and().eq(COLUMN_UID, uid);
			result = builder.queryForFirst();
		} catch (SQLException e) {
			JunitUtils.assertTrue(e.toString(), false);
			Logger.e(e);
		}

		return result;
	}

	/**
	 * 保存日记
	 * @param list 日记列表
	 * @param uid 用户ID
	 */
	public void saveDiaryEntryList(ArrayList<DiaryEntry> list, Long uid) {
		// An entry is matched by did first, then by uid's diary of the same day. A match reuses the
		// local row id, so save overwrites the row instead of adding a second diary for that day.
		for (DiaryEntry diaryEntry : list) {
			DiaryEntry existing = getEntryByDid(diaryEntry.did);
			if (existing == null) {
				existing = getDiaryByDate(diaryEntry.createTime, uid);
			}
			if (existing != null) {
				diaryEntry.id = existing.id;
				// A matched entry with no did becomes status 1 and one with a did becomes 3;
				// unmatched entries keep their own status.
				diaryEntry.status = (byte) (diaryEntry.did == null ? 1 : 3);
			}
			// Every entry, matched or not, is moved to uid, which is how shareLocalDiary reassigns
			// guest diaries.
			diaryEntry.userId = uid;
			save(diaryEntry);
		}
	}

	/**
	 * 保存日记条目
	 * @param list
	 */
	public void saveDiaryItemList(ArrayList<DiaryItem> list) {
		for (DiaryItem diaryItem : list) {
			// Items whose diid is already stored are skipped, not updated; a null diid never
			// matches, so such items are always inserted.
			DiaryItem existing = getEntryByDiid(diaryItem.diid);
			if (existing == null) {
				diaryItem.status = 3;
				// Each image is serialized as one JSON object in the array; with no images,
				// imageIds is left as it came.
				if (diaryItem.imgs != null && diaryItem.imgs.size() > 0) {
					JSONArray array = new JSONArray();
					for (ImageItem image : diaryItem.imgs) {
						array.put(ObjectToMap.objectToJSON(image));
					}
					diaryItem.imageIds = array.toString();
				}
				saveItem(diaryItem);
			}
		}
	}

	/**
	 * 根据天迹ID，获取日记条目信息
	 * @param diid
	 * @return
	 */
	public DiaryItem getEntryByDiid(Long diid) {
		DiaryItem result = null;
		if (diid == null) {
			return result;
		}
		try {
			QueryBuilder<DiaryItem, Long> builder = itemDao.queryBuilder();
			Where<DiaryItem, Long> where = builder.where();
			where.eq(COLUMN_DIID, diid);
			result = builder.queryForFirst();
		} catch (SQLException e) {
			JunitUtils.assertTrue(e.toString(), false);
			Logger.e(e);
		}
		return result;
	}

	/**
	 * 获取用户尚未上传完成的日记数量
	 * @param uid 用户ID
	 * @return 日记数量
	 */
	public int getLocalDiaryCount(long uid) {
		int count = 0;
		try {
			QueryBuilder<DiaryEntry, Long> builder = dao.queryBuilder();
			Where<DiaryEntry, Long> where = builder.where();
			where.eq(COLUMN_UID, uid).and().notIn(COLUMN_STATUS, 3);
			count = (int) builder.countOf();
		} catch (Exception e) {
			Logger.e(e);
		}
		return count;
	}

	/**
	 * 登陆用户一天之内只能拥有一个未关闭的日记
	 * @param uid 用户ID
	 * @return 未关闭的日记对象
	 */
	public DiaryEntry getOpenDiary(long uid, boolean createNew) {
		DiaryEntry entry = null;
		try {
			QueryBuilder<DiaryEntry, Long> builder = dao.queryBuilder();
			Where<DiaryEntry, Long> where = builder.where();
			where.eq(COLUMN_DATE_SEARCH, DateUtil.getYMD(System.currentTimeMillis())).and().eq(COLUMN_UID, uid);
			entry = builder.queryForFirst();
			if (entry == null && createNew) {
				entry = new DiaryEntry();
				entry.createTime = System.currentTimeMillis();
				entry.privacy = 0;
				entry.status = (byte) 1;// 待编辑
				entry.userId = uid;
				// creat returns the new local id, which is stored back so the caller gets an entry
				// that already has its row.
				entry.id = creat(entry);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// On SQLException null is returned, even if a row had already been found.
			entry = null;
		}
		return entry;
	}

	/**
	 * 删除日记条目
	 * @param id 主键
	 * @return 是否成功
	 */
	public boolean deleteItem(Long id) {
		boolean result = false;
		try {
			DeleteBuilder<DiaryItem, Long> delItem = itemDao.deleteBuilder();
			delItem.where().eq(COLUMN_ID, id);

			// True only when at least one item row with that id was removed.
			if (delItem.delete() > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除日记
	 * @param row
	 * @return
	 */
	public boolean delete(DiaryEntry row) {
		boolean success = false;
		try {
			// The entry is removed by its local id first; items are touched only when that
			// succeeded.
			boolean status = super.delete(row.id);
			if (status) {
				DeleteBuilder<DiaryItem, Long> delItem = itemDao.deleteBuilder();
				// Items may refer to the diary by its local id or by its did, so both are matched;
				// for example, id 12 and did 5003 remove items with did 12 or 5003.
				Where<DiaryItem, Long> where = delItem.where().eq(COLUMN_DID, row.id);

				if (row.did != null) {
					where.or().eq(COLUMN_DID, row.did);
				}

				// Success needs at least one removed item, so a diary that had no items is still
				// deleted but reports false.
				if (status && delItem.delete() > 0) {
					success = true;
				}
			}
		} catch (SQLException e) {
			Logger.e(e);
		}
		return success;
	}

	/**
	 * 更新日记下面条目的状态
	 * @param status 状态
	 * @param did 日记ID
	 */
	public void updateDiaryItemStatus(int status, long did) {
		try {
			UpdateBuilder<DiaryItem, Long> updateBuilder = itemDao.updateBuilder();
			// Sets the status of every item whose did matches; errors are printed and nothing is
			// returned.
			updateBuilder.updateColumnValue(COLUMN_STATUS, status);
			// 有关联的
			updateBuilder.where().eq(COLUMN_DID, did);
			updateBuilder.update(); // 执行更新方法
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取需要上传的日记条目
	 * @return
	 */
	public ArrayList<DiaryItem> getNeedUploadItem() {
		GenericRawResults<String[]> rawResults;
		String[] values;

		ArrayList<DiaryItem> list = new ArrayList<DiaryItem>();
		try {
			// Returns items whose diary has a positive did, and whose own status is neither 3 nor 1
			// (getItemByStatus gives those).
			// values[0] is t2.did, and the t1 columns follow from index 1 in table order.
			rawResults = dao.queryRaw("select t2." + COLUMN_DID + ", t1.* from " + ITEN_TABLE_NAME + " t1," + ENTRY_TABLE_NAME + " t2" + " where t1." + COLUMN_DID + " = t2." + COLUMN_DID + " and " + "t2." + COLUMN_DID + " is not null and t2." + COLUMN_DID + " > 0 and t1." + COLUMN_STATUS + " not in (1, 3)");

			Iterator<String[]> itr = rawResults.iterator();
			while (itr.hasNext()) {
				DiaryItem item = new DiaryItem();
				values = itr.next();

				// The join makes t1.did equal t2.did, so values[0] is also the item's own did;
				// values[2], the diid, is not read.
				item.did = new Long(values[0]);
				item.id = new Long(values[1]);
				// A null longitude skips lat and area as well, leaving those fields unset.
				if (values[4] != null) {
					item.lon = new Double(values[4]);
					item.lat = new Double(values[5]);
					item.area = values[9];
				}
				item.imagePath = values[6];
				item.imageTemp = values[7];
				item.imageIds = values[8];
				item.content = values[10];
				// values[11] and values[12] are the item's status and date columns.
				item.status = new Integer(values[11]);
				item.createTime = new Long(values[12]);
				list.add(item);
			}
		} catch (SQLException e) {
			JunitUtils.assertTrue(e.toString(), false);
			Logger.e(e);
		}
		return list;
	}

	/**
	 * 获取需要上传的日记条目
	 * @return
	 */
	public ArrayList<DiaryItem> getItemByStatus() {
		ArrayList<DiaryItem> list = new ArrayList<DiaryItem>();
		try {
			QueryBuilder<DiaryItem, Long> builder = itemDao.queryBuilder();
			Where<DiaryItem, Long> where = builder.where();
			where.eq(COLUMN_STATUS, 1);
			list.addAll(builder.query());
		} catch (SQLException e) {
			JunitUtils.assertTrue(e.toString(), false);
			Logger.e(e);
		}

		return list;
	}

	/**
	 * 根据用户ID，获取日记列表
	 * 
	 * @param uid 用户ID
	 * @return
	 */
	public ArrayList<DiaryEntry> getEntryByUid(long uid) {
		ArrayList<DiaryEntry> resoult = new ArrayList<DiaryEntry>();
		try {
			QueryBuilder<DiaryEntry, Long> builder = dao.queryBuilder();
			Where<DiaryEntry, Long> where = builder.where();
			where.eq(COLUMN_UID, uid);
			// Newest date first; an error leaves the list empty.
			builder.orderBy(COLUMN_DATE, false);
			resoult.addAll(builder.query());
		} catch (SQLException e) {
			JunitUtils.assertTrue(e.toString(), false);
			Logger.e(e);
		}

		return resoult;
	}

	/**
	 * 把未登录时的本地日记保存到指定用户下
	 * @param uid 用户ID
	 */
	public void shareLocalDiary(long uid) {
		try {
			// Guest diaries go to saveDiaryEntryList, which matches each one by did or by uid's
			// diary of the same day and then sets its uid.
			ArrayList<DiaryEntry> locallist = getEntryByUid(UNLOGIN_UID);
			if (locallist.size() != 0) {
				saveDiaryEntryList(locallist, uid);
			}
		} catch (Exception e) {
			JunitUtils.assertTrue(e.toString(), false);
			Logger.e(e);
		}

	}

	/**
	 * 把未登录时的日记合并到指定用户下
	 * @param uid 用户ID
	 */
	public void updateGuestDiary(long uid) {
		try {
			ArrayList<DiaryEntry> locallist = getEntryByUid(UNLOGIN_UID);
			if (locallist.size() != 0) {
				// Indexes the user's diaries by day. uidList is newest first, so on a duplicate
				// day the last put, the oldest entry, wins.
				ArrayList<DiaryEntry> uidList = getEntryByUid(uid);
				HashMap<String, DiaryEntry> diaryEntryMap = new HashMap<String, DiaryEntry>();
				TripDB tripDB = TripDB.getInstance(mContext);
				for (DiaryEntry entry : uidList) {
					diaryEntryMap.put(entry.dateForSearch, entry);
				}

				for (DiaryEntry localentry : locallist) {

					// On a day clash the guest's items move under the user's diary through its
					// local id, and are marked status 1 for upload when that diary has a did; the
					// guest entry row itself is not changed. Otherwise the whole guest entry is
					// reassigned to uid.
					if (diaryEntryMap.containsKey(localentry.dateForSearch)) { // 如果包含日期
						DiaryEntry uidDiaryEntry = diaryEntryMap.get(localentry.dateForSearch);
						UpdateBuilder<DiaryItem, Long> updateBuilderItem = itemDao.updateBuilder();
						updateBuilderItem.updateColumnValue(COLUMN_DID, uidDiaryEntry.id);
						if (uidDiaryEntry.did != null) {
							updateBuilderItem.updateColumnValue(COLUMN_STATUS, 1);
						}
						// Only the items of this guest entry, found by its local id, are moved.
						updateBuilderItem.where().eq(COLUMN_DID, localentry.id);
						updateBuilderItem.update();
					}
					else {
						UpdateBuilder<DiaryEntry, Long> updateBuilder = dao.updateBuilder();
						updateBuilder.updateColumnValue(COLUMN_UID, uid);
						updateBuilder.where().eq(COLUMN_ID, localentry.id);
						updateBuilder.update();
					}
					/** 需要上传 */
					if (localentry.status == 4) {
						tripDB.uploadGustTrip(localentry.tripId, uid);
					}
				}
			}

		} catch (Exception e) {
			Logger.e(e);
		}

	}

	/**
	 * Runs the same steps as updateGuestDiary: it merges guest items into the user's same-day
	 * diary or moves the guest entry, then hands trips of status 4 diaries to TripDB.
	 */
	public void updateLocalAndGuestDiary(long uid) {
		try {

			ArrayList<DiaryEntry> locallist = getEntryByUid(UNLOGIN_UID);
			if (locallist.size() != 0) {
				ArrayList<DiaryEntry> uidList = getEntryByUid(uid);
				HashMap<String, DiaryEntry> diaryEntryMap = new HashMap<String, DiaryEntry>();
				TripDB tripDB = TripDB.getInstance(mContext);
				for (DiaryEntry entry : uidList) {
					diaryEntryMap.put(entry.dateForSearch, entry);
				}

				for (DiaryEntry localentry : locallist) {

					if (diaryEntryMap.containsKey(localentry.dateForSearch)) { // 如果包含日期
						DiaryEntry uidDiaryEntry = diaryEntryMap.get(localentry.dateForSearch);
						UpdateBuilder<DiaryItem, Long> updateBuilderItem = itemDao.updateBuilder();
						updateBuilderItem.updateColumnValue(COLUMN_DID, uidDiaryEntry.id);
						if (uidDiaryEntry.did != null) {
							updateBuilderItem.updateColumnValue(COLUMN_STATUS, 1);
						}
						updateBuilderItem.where().eq(COLUMN_DID, localentry.id);
						updateBuilderItem.update();
					}
					else {
						UpdateBuilder<DiaryEntry, Long> updateBuilder = dao.updateBuilder();
						updateBuilder.updateColumnValue(COLUMN_UID, uid);
						updateBuilder.where().eq(COLUMN_ID, localentry.id);
						updateBuilder.update();
					}
					/** 需要上传 */
					if (localentry.status == 4) {
						tripDB.uploadGustTrip(localentry.tripId, uid);
					}
				}

			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * 根据天寄ID获取日记信息
	 * @param did 天寄ID
	 * @return
	 */
	public DiaryEntry getEntryByDid(Long did) {
		DiaryEntry result = null;
		// A null did returns null without querying.
		if (did == null) {
			return result;
		}
		try {
			QueryBuilder<DiaryEntry, Long> builder = dao.queryBuilder();
			Where<DiaryEntry, Long> where = builder.where();
			where.eq(COLUMN_DID, did);
			result = builder.queryForFirst();
		} catch (SQLException e) {
			JunitUtils.assertTrue(e.toString(), false);
			Logger.e(e);
		}

		return result;
	}

	/**
	 * 根据天寄ID获取日记条目
	 * @param did
	 * @return
	 */
	public ArrayList<DiaryItem> getItemById(Long did, boolean needLocalDraft) {
		ArrayList<DiaryItem> result = new ArrayList<DiaryItem>();
		if (did == null) {
			return result;
		}
		try {
			QueryBuilder<DiaryItem, Long> builder = itemDao.queryBuilder();
			Where<DiaryItem, Long> where = builder.where().eq(COLUMN_DID, did);
			// needLocalDraft drops status 3 items, and null-status ones too, since NOT IN fails on
			// null. Results come newest first, and a null did or an error gives an empty list.
			if (needLocalDraft) {
				where.and().notIn(COLUMN_STATUS, 3);
			}
			builder.orderBy(COLUMN_DATE, false);
			result.addAll(builder.query());
		} catch (SQLException e) {
			Logger.e(e);
		}
		return result;
	}

	/**
	 * 保存条目
	 * @param row 条目
	 * @return
	 */
	public boolean saveItem(DiaryItem row) {
		boolean success = false;
		try {
			// A positive id goes through createOrUpdate. Anything else is a fresh insert, with
			// status defaulting to 0; create writes the generated key into row.id.
			if (row.id != null && row.id > 0) {
				Dao.CreateOrUpdateStatus status = itemDao.createOrUpdate(row);
				// Counts as success when createOrUpdate either inserted a row or changed one.
				if (status.isCreated() || status.isUpdated()) {
					success = true;
				}
				else {
					success = false;
				}
			}
			else {
				if (row.status == null) {
					row.status = 0;
				}
				itemDao.create(row);
				long id = row.id;
				if (id > 0) {
					success = true;
				}
				else {
					success = false;
				}
			}
		} catch (SQLException e) {
			Logger.e(e);
		}

		return success;
	}

}
