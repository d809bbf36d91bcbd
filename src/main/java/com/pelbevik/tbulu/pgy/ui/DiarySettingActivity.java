/*
 * Lets the user edit a diary's settings (title, linked trip, privacy, layout, music and cover
 * image) and then save them. The DiaryEntry passed under the "diaryEntry" extra is the shared
 * state: picker screens started for a result change its fields in onActivityResult, and layout and
 * trip changes are also broadcast at once. Trip choices come from TripDB rows for the current
 * account, refreshed from the server's TRIP_LIST when logged in and again on a REFRESH_TRIPSETTING
 * broadcast. The title-bar button runs excuteFinish, which may upload a new cover, then
 * settingDiary either sends DIARY_UPDATE or saves locally and hands the entry back to the caller.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.database.table.TripDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.MusicEntry;
import com.pelbevik.tbulu.pgy.logic.entry.TripEntry;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.DialogViewContain;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.DiaryDetailTextButtonItem;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.pelbevik.tbulu.pgy.utils.SoundService;

import java.io.File;
import java.util.ArrayList;

/**
 * Request codes route results in onActivityResult; REQUEST_PRIVACY_CODE serves both the privacy
 * and the layout picker, which are told apart by the extra that comes back.
 */
public class DiarySettingActivity extends TemplateActivity implements View.OnClickListener {
	// 隐私设置请求码
	private static final int REQUEST_PRIVACY_CODE = 4;
	// 关联行程请求码
	private static final int REQUEST_TRIP_CODE = 23;
	// 相册请求码
	private static final int ALBUM_IMAGE_CODE = 1;
	// 拍照请求码
	private static final int PHOTO_IMAGE_CODE = 2;
	//音乐请求码
	private static final int REQUEST_MUSIC_CHOOSE = 3;
	/**
	 * Broadcast action sent as soon as a new layout is picked, with extras "layout" and "id".
	 */
	public static final String LAYOUT_CHANGE_KEY = "layout.change.key";
	/**
	 * Broadcast action sent when a trip is picked, with extras "id", "tid", "title" and
	 * "beginTime".
	 */
	public static final String TRIP_CHANGE_KEY = "trip.change.key";
	/**
	 * Action that makes this screen fetch the trip list again through syncDiary.
	 */
	public static final String REFRESH_TRIPSETTING = "reflsh.tripsetting";
	private ProtocolManager mPm;
	private CacheManager mCm;
	private DiaryDB diaryDB;
	private DiaryEntry mEntry;
	/**
	 * Trips offered for linking. Replaced by TripDB reads and by the server list in loadTrip, and
	 * handed to MineTripListActivity.
	 */
	private ArrayList<TripEntry> trips;
	private DialogViewContain iconDialog;
	/**
	 * Camera output file from AppHelper.captureImg, read back when the PHOTO_IMAGE_CODE result
	 * arrives.
	 */
	private File tempFile;
	private AccountManager mAm;
	/**
	 * Trip the diary links to. Null blocks finishing, and tid -1 marks a trip that settingDiary
	 * saves with status 4.
	 */
	private TripEntry linkTrip;
	private MusicEntry musicItemEntry;
	private TextView music_choose_name;
	
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(REFRESH_TRIPSETTING.equals(intent.getAction())){
				syncDiary();
			}
		}
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_setting);
		// Later code reads mEntry without null checks, so the caller must pass a DiaryEntry under
		// "diaryEntry".
		mEntry = (DiaryEntry) getIntent().getSerializableExtra("diaryEntry");
		mPm = getManager(ProtocolManager.class);
		mCm = getManager(CacheManager.class);
		mAm = getManager(AccountManager.class);
		diaryDB = DiaryDB.getInstance(this);
		// Must be set before the getOfflineRecord call below.
		tripDB = TripDB.getInstance(this);
		iniView();
		initIconDialog();
		mTitleBar.setTitle("日记设置");
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		mTitleBar.addItem(new DiaryDetailTextButtonItem(this, "完成",
				this), TitleBar.SIDE_TYPE.RIGHT);
		// Account id -1 is used when nobody is logged in.
		trips = tripDB.getOfflineRecord(mAm.isLogined() ? mAm.getAccountId() : -1l);
		// A diary with a non-null, non-zero tripId builds linkTrip from its own fields. Otherwise
		// loadTrip picks the first available trip.
		if (mEntry.tripId!=null&&mEntry.tripId.intValue() != 0) {
			linkTrip = new TripEntry();
			// Status 4 links the local TripDB row (tid -1, id = tripId) of a trip not on the server yet.
			linkTrip.tid = mEntry.status != null && mEntry.status == 4 ? -1l : mEntry.tripId;
			linkTrip.id = mEntry.tripId;
			linkTrip.title = mEntry.tripTitle;
			linkTrip.beginTime = mEntry.tripBeginTime;
			((TextView) findViewById(R.id.trip_txt)).setText(mEntry.tripTitle);
		} else {
			// loadTrip may notify this callback twice, first with the first cached trip and then
			// with the first server trip. Once tripId holds a non-zero value, later calls only
			// update the label.
			loadTrip(new Callback<TripEntry>(){
				@Override
				protected void onSucceed(TripEntry object) {
					if (mEntry.tripId == null||mEntry.tripId == 0) {
						mEntry.tripId = object.tid;
						mEntry.tripTitle = object.title;
						mEntry.tripBeginTime = object.beginTime;
						diaryDB.save(mEntry);
					}
					((TextView) findViewById(R.id.trip_txt)).setText(object.title);
				}
				
				@Override
				protected void onError(Object object) {
					((TextView) findViewById(R.id.trip_txt)).setText("没有进行中的旅程");
				}
			});
		}
		// loadView runs after iniView, so mEntry.music already has its default when the screen is
		// drawn.
		loadView();
		syncDiary();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_TRIPSETTING);
		registerReceiver(mReceiver, filter);
	}
	/**
	 * A missing or zero music id becomes 1, so 0 and 1 show the same default name, and unknown ids
	 * fall back to it too. The music picker result, by contrast, shows 无 for unknown ids.
	 */
	private void iniView() {
		music_choose_name = (TextView) findViewById(R.id.music_choose_name);
		if (mEntry.music==null||mEntry.music==0) {
			mEntry.music = 1l;
		}
		switch (mEntry.music.intValue()) {
		case -1:
			music_choose_name.setText("无");
			break;
		case 0:
			music_choose_name.setText("la la la la");
			break;
		case 1:
			music_choose_name.setText("la la la la");
			break;
		case 2:
			music_choose_name.setText("Chain Hang Low");
			break;
		case 3:
			music_choose_name.setText("some where only we know");
			break;
		case 4:
			music_choose_name.setText("free loop");
			break;
		default:
			music_choose_name.setText("la la la la");
			break;
		}
	}
	@Override
	protected String getPageTag() {
		return "日记设置界面";
	}
	/**
	 * Runs only when logged in. It fetches page 1 with up to 100 trips, stores them in TripDB and
	 * re-reads trips from the database so local and server rows appear together. linkTrip is left
	 * unchanged; an empty result keeps the old list and a failure is only logged.
	 */
	private void syncDiary(){
		if(mAm.isLogined()){
			showLoading("加载中");
			HttpAction action = new HttpAction(MethodType.TRIP_LIST,this);
			action.putJson("uid", mAm.getAccountId());
			action.setPageInfo(1, 100);
			action.setActionListener(new ActionListener<TripListActivity.TripListEntry>() {

				@Override
				public void onSuccess(TripListActivity.TripListEntry result, int pageNo) {
					dismissLoading();
					if(result.trips != null && result.trips.size()>0){
						TripDB.getInstance(DiarySettingActivity.this).saveTripEntryList(result.trips);
						trips = tripDB.getOfflineRecord(mAm.isLogined() ? mAm.getAccountId() : -1l);
					}
				}

				@Override
				public void onFailure(int resultCode, String error) {
					dismissLoading();
					Logger.e(error);
				}
			});
			ProtocolManager pm = getManager(ProtocolManager.class);
			pm.submit(action);
		}
	}
	/**
	 * Assigned in onCreate before any use.
	 */
	private TripDB tripDB;
	/**
	 * 加载视图
	 */
	private void loadView() {
		((TextView) findViewById(R.id.title)).setText(mEntry.title);
		findViewById(R.id.trip_txt).setOnClickListener(this);

		setType();

		// The tag starts as mEntry.cover, a Long id, and becomes a String path only when a new
		// image is picked. excuteFinish uploads only in the String case, so an unchanged cover is
		// never re-sent.
		mCm.loadImage(mEntry.cover, CacheManager.IMAGE_COMMENT,
				(ImageView) findViewById(R.id.add_diary_cover));
		findViewById(R.id.add_diary_cover).setTag(mEntry.cover);
	}

	/**
	 * A null layout is stored as 1. Values 1, 2 and 3 show traditional, timeline and album; any
	 * other value also shows traditional.
	 */
	private void setType() {
		// A missing privacy value shows as public, as excuteFinish saves it.
		((TextView) findViewById(R.id.privacy_txt))
				.setText(mEntry.privacy == null || mEntry.privacy == 0 ? "公开" : "不公开");
		String layoutType = "传统";
		if(mEntry.layout == null){
			//之前的为空默认是传统
			mEntry.layout = 1;
		}
		if (mEntry.layout == 3) {
			layoutType = "画册";
		} else if (mEntry.layout == 2) {
			layoutType = "时间轴";
		}
		((TextView) findViewById(R.id.layout_txt)).setText(layoutType);
	}

	/**
	 * Works in two stages. The first cached trip, if any, is reported at once. If logged in, the
	 * server list then replaces trips and its first entry is reported again. With no trips
	 * anywhere, linkTrip becomes a placeholder with tid -1 and no title, which excuteFinish
	 * rejects. A server failure keeps the cached choice.
	 */
	private void loadTrip(final Callback<TripEntry> callback) {
		if(trips.size() > 0){
			linkTrip = trips.get(0);
			callback.notify(linkTrip, true);
		}
		if (mAm.isLogined()) {
			HttpAction action = new HttpAction(MethodType.TRIP_LIST, this);
			action.putJson("uid", mAm.getAccountId());
			action.setPageInfo(1, 100);
			action.setActionListener(new ActionListener<TripListActivity.TripListEntry>() {

				@Override
				public void onSuccess(TripListActivity.TripListEntry result, int pageNo) {
					trips = result.trips;
					if(result.trips != null && result.trips.size()>0){
						linkTrip = result.trips.get(0);
						tripDB.saveTripEntryList(result.trips);
						callback.notify(linkTrip, true);
					}else if(linkTrip == null){
						linkTrip = new TripEntry();
						linkTrip.tid = -1l;
					}
				}

				@Override
				public void onFailure(int resultCode, String error) {

				}
			});
			mPm.submit(action);
		}
	}

	/**
	 * Cover chooser dialog; its photo, camera and cancel buttons are handled in onClick.
	 */
	private void initIconDialog() {
		iconDialog = new DialogViewContain(this,
				R.style.Translucent_Dialog_DimEnabled);
		View v = getLayoutInflater()
				.inflate(R.layout.view_photo_dialog, null);
		v.findViewById(R.id.photo).setOnClickListener(this);
		v.findViewById(R.id.camra).setOnClickListener(this);
		v.findViewById(R.id.cancel).setOnClickListener(this);
		iconDialog.setContentView(v);
		iconDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	/**
	 * Album results with no data return early. The music, privacy and trip cases return inside the
	 * switch, so only the album and camera cases reach the cover code below.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ALBUM_IMAGE_CODE && data == null) {
			return;
		}
		Uri originalUri = null;
		String path = null;
		switch (requestCode) {
		// originalUri stays null here, so the code after the switch reads the content Uri from
		// data.
		case ALBUM_IMAGE_CODE:

			break;
		case PHOTO_IMAGE_CODE:
			File file = AppHelper.captureImgOnActivityResult(this, resultCode, data, tempFile);
			if (file == null) {
				return;
			}
			// The camera case gives a file Uri, so the path is taken from it directly below.
			originalUri = Uri.fromFile(file);
			break;
		case REQUEST_MUSIC_CHOOSE:
			//停止试听
			Intent intent = new Intent(this, SoundService.class);
			stopService(intent);
			if (data != null) {
				musicItemEntry = (MusicEntry) data.getSerializableExtra("musicItem");
				switch (musicItemEntry.music_id) {
				case -1:
					music_choose_name.setText("无");
					break;
				case 0:
					music_choose_name.setText("la la la la");
					break;
				case 1:
					music_choose_name.setText("la la la la");
					break;
				case 2:
					music_choose_name.setText("Chain Hang Low");
					break;
				case 3:
					music_choose_name.setText("some where only we know");
					break;
				case 4:
					music_choose_name.setText("free loop");
					break;
				default:
					music_choose_name.setText("无");
					break;
				}
				// Music is kept only in mEntry until settingDiary sends or saves it.
				mEntry.music = Long.valueOf(musicItemEntry.music_id);		
			}
			return;
			
		case REQUEST_PRIVACY_CODE:
			if (data != null) {
				// -1 means the extra is absent, so privacy wins if both extras are present, and a
				// result with neither changes nothing. Privacy is written to DiaryDB right away.
				if(data.getIntExtra("privacy", -1) != -1){
					mEntry.privacy = data.getIntExtra("privacy", -1);
					((TextView) findViewById(R.id.privacy_txt))
					.setText(mEntry.privacy == 0 ? "公开" : "不公开");
					diaryDB.save(mEntry);
					return;
				}else 
				if(data.getIntExtra("layout", -1) != -1){
					//layout  1传统  2时间轴  3画册
					mEntry.layout = data.getIntExtra("layout", -1);
					setType();
					Intent i = new Intent(LAYOUT_CHANGE_KEY);
					i.putExtra("layout", mEntry.layout);
					i.putExtra("id", mEntry.id);
					sendBroadcast(i);
					return;
				}
				return;
			}
			return;
		case REQUEST_TRIP_CODE:
			if (data != null) {
				linkTrip = (TripEntry) data.getSerializableExtra("trip");
				if (linkTrip != null) {
					// Only mEntry changes here; DiaryDB is written when settingDiary finishes.
					mEntry.tripId = linkTrip.tid;
					mEntry.tripTitle = linkTrip.title;
					mEntry.tripBeginTime = linkTrip.beginTime;
					((TextView) findViewById(R.id.trip_txt)).setText(linkTrip.title);
					Intent i = new Intent(TRIP_CHANGE_KEY);
					i.putExtra("id", mEntry.id);
					i.putExtra("tid", linkTrip.tid);
					i.putExtra("title",linkTrip.title);
					i.putExtra("beginTime",linkTrip.beginTime);
					sendBroadcast(i);
				}
				return;
			}
			return;
		default:
			return;
		}

		// managedQuery ties the cursor to the activity lifecycle, so it is not closed here.
		if (originalUri == null) {
			originalUri = data.getData();
			String[] proj = { MediaStore.Audio.Media.DATA };
			Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			// -1 when a provider gives no cursor or no such column
			int column_index = cursor == null ? -1 : cursor
					.getColumnIndex(MediaStore.Audio.Media.DATA);
			path = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
			// Without a path (e.g. a document provider's image) a copy of the content is used.
			if (path == null)
				path = AppHelper.copyToTemp(this, originalUri);
			// content that can't be read gives no cover
			if (path == null)
				return;
		} else {
			path = originalUri.getPath();
		}
		// Storing the path as a String tag is what makes excuteFinish upload this image later.
		findViewById(R.id.add_diary_cover).setTag(path);
		mCm.loadImage(mCm.getFile2Uri(path),
				(ImageView) findViewById(R.id.add_diary_cover));
	}

	@Override
	public void onClick(View v) {
		// Privacy and layout both open PrivacySettingsActivity with type 1 or 2 and share one
		// request code.
		switch (v.getId()) {
		case R.id.trip_txt: // 关联行程
			redirectForResult(MineTripListActivity.class, REQUEST_TRIP_CODE,"trips",trips, 
					"tid",linkTrip != null ? linkTrip.tid : null);
			break;
		case R.id.privacy_row://隐私设置
			redirectForResult(PrivacySettingsActivity.class,
					REQUEST_PRIVACY_CODE, "type", 1,
					"privacy", mEntry.privacy);
			break;
		case R.id.layout_row://版式设置
			redirectForResult(PrivacySettingsActivity.class,
					REQUEST_PRIVACY_CODE, "type", 2,
					"layout", mEntry.layout);
			break;
		case R.id.music_choose://音乐设置
			redirectForResult(MusicListActivity.class,REQUEST_MUSIC_CHOOSE,"diaryEntry",mEntry,"musicFlag","1","PlayFlag",false);
			break;
		case R.id.add_diary_cover:
			iconDialog.show();
			break;
		case R.id.cancel:
			if (iconDialog != null) {
				iconDialog.dismiss();
			}
			break;
		case R.id.tb_text_btn:
			excuteFinish();
			break;
		case R.id.photo:
			iconDialog.dismiss();
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType("image/*");
			startActivityForResult(getAlbum, ALBUM_IMAGE_CODE);
			break;
		case R.id.camra:
			iconDialog.dismiss();
			// Kept so the PHOTO_IMAGE_CODE result can find the captured image.
			tempFile = AppHelper.captureImg(this, PHOTO_IMAGE_CODE);
			break;
		}
	}

	/**
	 * Blocks a second submit while a save is running. Only a DIARY_UPDATE failure resets it,
	 * because every success path finishes the activity.
	 */
	private boolean sending = false;

	/**
	 * Checks run in order: a linked trip, a trip title, no save in progress, then a non-blank
	 * diary title. Spaces are stripped first, so "  " is rejected. A null privacy is saved as 0,
	 * which is public.
	 */
	private void excuteFinish() {
		if(linkTrip == null){
			showToastInfo("没有关联旅程,请关联旅程");
		}else if(TextUtils.isEmpty(linkTrip.title)){
			showToastInfo("您现在还没有旅程，先创建一个吧");
		}else 
		if (!sending) {
			if (TextUtils.isEmpty(((TextView) findViewById(R.id.title)).getText())
					|| ((TextView) findViewById(R.id.title)).getText().toString().replaceAll(" ", "").isEmpty()) {
				showToastInfo("日记名称不能为空");
			}else {
				sending = true;
				if(mEntry.privacy == null){
					mEntry.privacy = 0;
				}
				mEntry.title = ((TextView) findViewById(R.id.title)).getText().toString();
				if(findViewById(R.id.add_diary_cover).getTag() instanceof String){
					showLoading("设置中");
					final String path = (String) findViewById(R.id.add_diary_cover).getTag();
					mEntry.tempCover = path;
					// Only diaries with a server did upload the new cover now; others keep the
					// path in tempCover. An upload failure still saves, keeping the old cover id.
					if(mEntry.did != null){
						mPm.sendImage(path, (ProgressBar) findViewById(R.id.pb),
								CacheManager.IMAGE_COMMENT_UPLOAD, new Callback<Long>() {
									@Override
									protected void onSucceed(Long object) {
										dismissLoading();
										mEntry.cover = object;
										settingDiary();
									}
									
									@Override
									protected void onError(Object object) {
										dismissLoading();
										settingDiary();
									}
								});
					}else {
						settingDiary();
					}
				}else {
					settingDiary();
				}
			}
		}
	}

	/**
	 * A non-null, non-zero did means the diary exists on the server, so DIARY_UPDATE is sent and,
	 * on success, the entry is saved with status 3 and returned. Otherwise the entry is only saved
	 * locally.
	 */
	private void settingDiary() {
		if (mEntry.did != null&&mEntry.did != 0) {
			//更新日记
			showLoading("设置中");
			HttpAction action = new HttpAction(MethodType.DIARY_UPDATE, this);
			action.putJson("did", mEntry.did);
			action.putJson("title", mEntry.title);
			action.putJson("tid", mEntry.tripId);
			action.putJson("layout", mEntry.layout);
			action.putJson("cover", mEntry.cover);
			action.putJson("privacy", mEntry.privacy);
			action.putJson("createTime", mEntry.createTime);
			action.putJson("music", mEntry.music);
			action.setActionListener(new ActionListener<Long>() {
				@Override
				public void onSuccess(Long did, int pageNo) {
					dismissLoading();
					// Status is set before diaryDB.save and putExtra so both the stored row and
					// the returned entry carry it.
					mEntry.status = (byte) 3;
					Intent intent = new Intent(DiarySettingActivity.this,
							DiaryDetailActivity.class);
					intent.putExtra("entry", mEntry);
					diaryDB.save(mEntry);
					setResult(RESULT_OK, intent);
					// Broadcasts refence.db.list after the save, in both branches.
					sendBroadcast(new Intent("refence.db.list"));
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}

				@Override
				public void onFailure(int resultCode, String error) {
					sending = false;
					dismissLoading();
					showToastInfo(error);
				}
			});
			mPm.submit(action);
		} else {
			//是否关联进行中的旅程
			if(linkTrip.tid == -1){
				//没有进行中的旅程
				mEntry.status = 4;
				// A local-only trip (tid -1) stores the TripDB row id as tripId with status 4,
				// which is how onCreate recognises it next time. With status 1, tripId keeps the
				// value already in mEntry.
				mEntry.tripId = linkTrip.id;
				mEntry.tripTitle = linkTrip.title;
				mEntry.tripBeginTime = linkTrip.beginTime;
			}else {
				//有进行中的旅程
				mEntry.status = 1;
			}
			Intent intent = new Intent(this, DiaryDetailActivity.class);
			intent.putExtra("entry", mEntry);
			diaryDB.save(mEntry);
			setResult(RESULT_OK, intent);
			sendBroadcast(new Intent("refence.db.list"));
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver was never registered, for example when
		// onCreate failed before registering it, so the exception is swallowed.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}
}
