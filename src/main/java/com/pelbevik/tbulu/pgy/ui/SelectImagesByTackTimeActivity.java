/*
 * Lets the user pick camera photos from the device media store, then either returns their paths or
 * turns them into diary entries. onCreate reads EXTRA_TIME. A nonzero value loads that one day's
 * photos and zero loads every photo, each on a pool thread. getImagesItems turns the cursor rows
 * into the adapter's two-photo rows, with a header at each new day, and the callback hands them to
 * the adapter on the UI thread. The title-bar action then uses the mode stored in type: it returns
 * the selected paths through setResult, or it writes them into DiaryDB with importDiary and
 * broadcasts a refresh.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.ui.adapter.ImageSelectAdapter;
import com.pelbevik.tbulu.pgy.ui.adapter.ImageSelectAdapter.ImageSltItem;
import com.pelbevik.tbulu.pgy.ui.adapter.ImageSelectAdapter.ImagesItem;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar.SIDE_TYPE;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.ImageButtonItem;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.Executable;
import com.pelbevik.tbulu.pgy.utils.ThreadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class SelectImagesByTackTimeActivity extends TemplateActivity implements OnClickListener {
	
	/**
	 * Start of the day to show, in milliseconds. When it is absent or 0, every photo is loaded and
	 * the page imports instead of returning paths.
	 */
	public static final String EXTRA_TIME = "extra_time";
	public static final String EXTRA_MAX_TIME = "extra_max_time";
	
	public static final int REQUEST_IMAGE_PATHS_CODE = 88;
	/**
	 * Key of the ArrayList of selected file paths that imageSelected puts into the result intent.
	 */
	public static final String RESULT_IMAGE_PATHS = "result_image_paths";

	private ImageSelectAdapter adapter;
	/**
	 * Milliseconds added to each DATE_TAKEN when it is stored in ImagesItem.date, and subtracted
	 * from the query bounds in loadSingleDate.
	 */
	private long tzOffset;
	private AccountManager mAm;
	/**
	 * 1 when opened for one day, so the selection is returned to the caller; 2 when opened for all
	 * photos, so the selection is imported into diaries. Set once in onCreate and read by onClick.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiple_image_picker_activity);
		mAm = getManager(AccountManager.class);
		mTitleBar.setTitle("选择照片");
		mTitleBar.addItem(new BackItem(this), SIDE_TYPE.LEFT);
		mTitleBar.addItem(new ImageButtonItem(this, R.drawable.btn_send, this), SIDE_TYPE.RIGHT);
		// difference between UTC+8 and the local time zone
		tzOffset = 28800000 - TimeZone.getDefault().getRawOffset();
		findViewById(R.id.slt_all_btn).setOnClickListener(this);
		adapter = new ImageSelectAdapter(this);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		long minTime = getIntent().getLongExtra(EXTRA_TIME, 0);
		// The loaders finish on a pool thread, so both outcomes post to the UI thread before
		// touching the loading dialog or the adapter. On error the list stays empty.
		Callback<ArrayList<ImagesItem>> callback = new Callback<ArrayList<ImagesItem>>() {
			@Override
			protected void onSucceed(final ArrayList<ImagesItem> object) {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissLoading();
						adapter.setList(object);
					}
				});
			}
			@Override
			protected void onError(Object object) {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissLoading();
					}
				});
			}
		};
		if(minTime!=0){
			type = 1;
			loadSingleDate(minTime, callback);
		}else{
			type = 2;
			loadAllDate(callback);
		};
	}

	@Override
	protected String getPageTag() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.slt_all_btn:
			adapter.setAllSlt();
			break;
		case R.id.tb_image_btn:
			// In the single-day mode the paths go straight back to the caller with no database
			// work.
			if(type==1){
				imageSelected(adapter.getImagePathList());
			}else if(type==2){
				showLoading("导入中");
				// The import runs off the UI thread because it writes to the database for every
				// selected row. The broadcast is sent only after importDiary returns without
				// throwing; any exception reaches onError, which keeps the page open.
				ThreadHelper.executeInQThreadPool(new Executable<Object>(){
					@Override
					public Object execute() throws Exception {
						importDiary();
						sendBroadcast(new Intent("refence.db.list"));
						return null;
					}
				}, new Callback<Object>(){
					@Override
					protected void onSucceed(Object object) {
						finish();
					}
					@Override
					protected void onError(Object object) {
						runOnUiThread(new Runnable() {
							public void run() {
								dismissLoading();
								showToastInfo("导入失败");
							}
						});
					}
				});
			}
			break;
		default:
		}
	}
	
	/**
	 * 导入日记
	 */
	private void importDiary() {
		DiaryDB db = DiaryDB.getInstance(this);
		// Walks every adapter row. A row holds up to two photos, and rows with neither selected
		// are skipped entirely.
		for (int i = 0; i < adapter.getCount(); i++) {
			ImagesItem item = adapter.getItem(i);
			boolean slt1 = item.item1 != null && item.item1.isSlt, slt2 = item.item2 != null && item.item2.isSlt;
			if (slt1 || slt2) {
				// There is one diary per day and account, keyed by item.date. A missing one is
				// created as privacy 0, status 1, with the user id, or -1 when not logged in.
				DiaryEntry diaryEntry = db.getDiaryByDate(item.date, mAm.isLogined()?mAm.getAccountId():-1);
				if (diaryEntry == null) {
					diaryEntry = new DiaryEntry();
					diaryEntry.createTime = item.date;
					diaryEntry.privacy = 0;
					diaryEntry.status = 1;
					diaryEntry.userId = mAm.isLogined()?mAm.getAccountId():-1;
					diaryEntry.id = db.creat(diaryEntry);
				}
				if (slt1) {
					saveDiaryItem(db, diaryEntry, new File(item.item1.path));
				}
				if(slt2){
					saveDiaryItem(db, diaryEntry, new File(item.item2.path));
				}
				// Saved once per row after both photos are added, so the counts and cover set by
				// saveDiaryItem are written together. A newly created entry is saved this way too,
				// after creat gave it an id.
				db.save(diaryEntry);
			}
		}
		
	}
	
	private void saveDiaryItem(DiaryDB db, DiaryEntry diaryEntry, File f) {
		// A file removed since loading is skipped without notice and leaves the counts untouched.
		if(f.exists()){
			DiaryItem diaryItem = new DiaryItem();
			// The item's time is the file's modification time, not the DATE_TAKEN used for
			// grouping.
			diaryItem.createTime = f.lastModified();
			// Stored as a one-element JSON-style array, so /sdcard/DCIM/a.jpg becomes
			// ["/sdcard/DCIM/a.jpg"].
			diaryItem.imagePath = "[\"" + f.getPath() + "\"]";
			diaryItem.did = diaryEntry.id;
			diaryItem.status = 2;
			db.saveItem(diaryItem);
			// counts and cover as LoadAlumeDialog gives its diaries; importDiary saves the entry
			diaryEntry.imgCount = diaryEntry.imgCount == null ? 1 : diaryEntry.imgCount + 1;
			diaryEntry.itemCount = diaryEntry.itemCount == null ? 1 : diaryEntry.itemCount + 1;
			// The first photo saved becomes the cover; later ones leave it unchanged.
			if (diaryEntry.tempCover == null)
				diaryEntry.tempCover = f.getPath();
		}
	}

	/**
	 * 加载本地所有照片信息
	 */
	private void loadAllDate(final Callback<ArrayList<ImagesItem>> listener) {
		ThreadHelper.executeInQThreadPool(new Executable<List<ImagesItem>>(){
			@Override
			public List<ImagesItem> execute() throws Exception {
				// Keeps only non-empty files whose path contains dcim. Sorting newest first keeps
				// photos of the same day next to each other for getImagesItems.
				String selection = MediaStore.Images.Media.SIZE + " > 0 and " +
						MediaStore.Images.ImageColumns.DATA + " LIKE '%dcim%'";
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME, ImageColumns.DATE_TAKEN}, 
                        selection, null, ImageColumns.DATE_TAKEN + " desc");
				return getImagesItems(cursor);
			}
		}, listener);
	}

	/**
	 * 加载一天的照片
	 * @param minTime 开始时间[00:00:00]
	 */
	private void loadSingleDate(final long minTime, final Callback<ArrayList<ImagesItem>> listener) {
		showLoading("搜索中");
		ThreadHelper.executeInQThreadPool(new Executable<List<ImagesItem>>(){
			@Override
			public List<ImagesItem> execute() throws Exception {
				// The window runs one day plus 30 seconds from minTime, and both ends are
				// inclusive. For a minTime at 00:00:00 it ends at 00:00:30 the next day.
				long maxTime = minTime + 86400000L + 30 * 1000;
				String selection = MediaStore.Images.Media.SIZE + " > 0 and " + ImageColumns.DATE_TAKEN + " >= ? and " +
						ImageColumns.DATE_TAKEN + " <= ? and " + MediaStore.Images.ImageColumns.DATA + " LIKE '%dcim%'";
				// Both bounds are shifted back by tzOffset, the shift getImagesItems adds to item.date,
				// so the window is the day in UTC+8. In a UTC+0 zone the shift is 28,800,000 ms; in a
				// UTC+8 zone it is 0.
				Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME, ImageColumns.DATE_TAKEN}, 
                        selection, new String[] {minTime - tzOffset + "", maxTime - tzOffset + ""}, null);
				return getImagesItems(cur);
			}
		}, listener);
	}

	/**
	 * 封装数据
	 */
	private List<ImagesItem> getImagesItems(Cursor cur) {
		// Each day starts with a header row, and each row fills item1 and then item2. For p1 and
		// p2 on day A and p3 on day B: p1 opens header row X, p2 fills X.item2, and a blank row Y
		// is appended at once. p3 starts a new day, and because Y.item1 is null, Y is reused as
		// B's header with p3 as item1. If p3 were also on day A, Y would stay a non-header row
		// holding p3.
		List<ImagesItem> images = new ArrayList<ImagesItem>();
		if (cur != null) {
			if (cur.moveToFirst()) {
				ImagesItem item = null;
				String lastDate = null;
				long date;
				String path;
				while (!cur.isAfterLast()) {
					date = cur.getLong(2);
					path = cur.getString(0);
					// The path is lowercased before the check, so dcim matches in any letter case;
					// rows without it are skipped.
					if(path.toLowerCase().indexOf("dcim")==-1){
						cur.moveToNext();
						continue;
					}
					File f = new File(path);
					// Missing files and files under 100 bytes are dropped before grouping, so they
					// never appear in the list.
					if(!f.exists() || f.length() < 100){
						cur.moveToNext();
						continue;
					}
					// Days are compared with DateUtil.getYMD on the raw DATE_TAKEN, while the
					// stored date has tzOffset added.
					if (!DateUtil.getYMD(date).equals(lastDate)) {
						ImagesItem temp = null;
						if (images.size() > 0) {
							temp = images.get(images.size() - 1);
						}
						if (temp == null || temp.item1 != null) {
							item = new ImagesItem();
							images.add(item);
						} else {
							item = temp;
						}
						item.date = tzOffset + date;
						item.isHeader = true;
						lastDate = DateUtil.getYMD(date);
					}
					ImageSltItem sltItem = new ImageSltItem();
					sltItem.path = cur.getString(0);
					if (item.item1 == null) {
						item.item1 = sltItem;
					} else {
						item.item2 = sltItem;
						item = new ImagesItem();
						item.date = tzOffset + date;
						images.add(item);
					}
					cur.moveToNext();
				}
			}
			// Removes the blank row left when the last photo filled an item2. With no usable rows
			// the list is returned empty.
			if (images.size() > 0) {
				ImagesItem temp = images.get(images.size() - 1);
				if (temp != null && temp.item1 == null) {
					images.remove(images.size() - 1);
				}
			}
			// The cursor is closed here only when the query returned one; a null cursor yields an
			// empty list.
			cur.close();
		}
		return images;
	}
	
	/**
	 * 返回选择的图片
	 */
	private void imageSelected(ArrayList<String> imgPaths) {
		Intent result = new Intent();
		result.putExtra(RESULT_IMAGE_PATHS, imgPaths);
		// The caller's did and status extras are passed back unchanged (defaults -1 and 0), so the
		// caller receives them along with the paths.
		result.putExtra("did", getIntent().getLongExtra("did", -1));
		result.putExtra("status", getIntent().getIntExtra("status", 0));
		setResult(Activity.RESULT_OK, result);
		finish();
	}

}
