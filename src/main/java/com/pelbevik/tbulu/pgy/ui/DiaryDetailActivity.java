/*
 * Shows one travel diary in one of two views: a vertical list of its items under a header, or a
 * horizontally scrolling timeline. In the timeline, a sun, a moon, stars and four background
 * images follow the time of day of the item in view. onCreate reads the DiaryEntry from the
 * intent, builds both the pager adapter and the list adapter, and then shows the pager when the
 * entry's layout is 2 and the list otherwise. Items come from the local DiaryDB for the owner's or
 * unsent diaries and from the network for others, and items with a latitude are queued for Baidu
 * reverse geocoding to fill in their city. Timeline autoplay scrolls the pager in 80 ms steps
 * while SoundService plays music, and PlayHandler messages swap the title-bar buttons between
 * play, pause, mute and replay.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.logic.common.SendManager;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.logic.type.EvaluateType;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.adapter.DiaryAdapter;
import com.pelbevik.tbulu.pgy.ui.adapter.TimeLineDiaryItemAdapter;
import com.pelbevik.tbulu.pgy.ui.common.DialogViewContain;
import com.pelbevik.tbulu.pgy.ui.common.DiaryDetailTemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.HorizontalListView;
import com.pelbevik.tbulu.pgy.ui.wedget.ShareDialog;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.UserImageView;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.DiaryDetailBackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.DiaryDetailCenter;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.DiaryDetailRight;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.DiaryDetailTextButtonItem;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.BlurImgUtil;
import com.pelbevik.tbulu.pgy.utils.CustomProgressDialog;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;
import com.pelbevik.tbulu.pgy.utils.LocationUtil;
import com.pelbevik.tbulu.pgy.utils.MediaScanner;
import com.pelbevik.tbulu.pgy.utils.SoundService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Handles clicks from the header, panels and layout dialog in one onClick, and acts as the
 * AnimatorListener of the title-bar hide/show animations so their end can clear mIsAnim. mTitleBar
 * and helpers such as getManager, redirect, showLoading and inflate are used here without being
 * declared in this class.
 */
public class DiaryDetailActivity extends DiaryDetailTemplateActivity implements OnClickListener,AnimatorListener {

	/**
	 * 相机回调结果
	 */
	public static final int PHOTO_IMAGE_CODE = 2;
	/**
	 * Request code for CommentListActivity; its result carries the praise state and the comment
	 * total, which setGood applies.
	 */
	private static final int REQUEST_COMMENT_CODE = 11;
	/**
	 * 跳转到日志设置
	 */
	public static final int REQUEST_DIARY_SETTINGS = 13;
	/**
	 * 跳转到音乐 设置
	 */
	public static final int REQUEST_MUSIC_SETTINGS = 14;
	/**
	 * 跳转到编辑片刻
	 */
	public static final int REQUEST_EDITOR = 23;

	/**
	 * Created on the first share tap and reused for later taps, with fresh content set each time.
	 */
	private ShareDialog mShareDialog;
	/**
	 * Alpha fades built once in iniAnimator. Each has end and cancel listeners that pin the final
	 * alpha, so the later getAlpha checks for 0 or non-zero see a settled value.
	 */
	private ObjectAnimator animator_moon_disappear;
	private ObjectAnimator animator_star1_disappear;
	private ObjectAnimator animator_star2_disappear;
	private ObjectAnimator animator_sun_appear;
	private ObjectAnimator animator_sun_disappear;
	private ObjectAnimator animator_moon_appear;
	/**
	 * Fades the moon and both stars together over 1.5 s; it is started when an item with a daytime
	 * hour comes into view while the moon still shows.
	 */
	private AnimatorSet moon_disappear_set;
	/**
	 * Endless twinkle of the two stars. A new set is built each time the moon reappears, and it is
	 * ended when daytime returns.
	 */
	private AnimatorSet starAnimator_set;
	/**
	 * True while an autoplay tick is scrolling the pager. While it is false, a music change coming
	 * back from MusicListActivity stops SoundService at once instead of waiting.
	 */
	private boolean PlayFlag = false;
	/**
	 * Set when autoplay first starts; until then the centre play button that musicPause installs
	 * does nothing when tapped.
	 */
	private boolean FirstPlay = false;
	private boolean EndFlag = false;
	private MyOnTouchListener myOnTouchListener;
	/**
	 * Static, so it is shared by every instance of this activity. Each instance adds its own
	 * listener in initListener and removes it in onDestroy, and dispatchTouchEvent hands every
	 * event to all listeners in the list.
	 */
	private static ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);
	/**
	 * Entry returned by the music list screen. PlayHandler copies it into mEntry before handling
	 * each message, so the chosen track is used by later play and pause intents.
	 */
	private DiaryEntry musicListEntryTemp = null;
	/**
	 * Set on any return from the music list. The next pause message or pager back press stops
	 * SoundService instead of sending it a pause intent, and then clears the flag.
	 */
	private boolean musicStopFlag = false;
	/**
	 * Flipped by each musicMute call: true means the next call mutes the music stream, false means
	 * it unmutes it.
	 */
	private boolean SoundEnabled = true;
	private AudioManager audio;
	/**
	 * Last sun translation (X and Y). It is used as the from-value of the next move so the sun
	 * animates from where it stopped rather than from its layout position.
	 */
	private float startPosition_X=0;
	private float startPosition_Y=0;
	/**
	 * Minutes since midnight of the item last reported by the pager adapter; for example, "14:30"
	 * gives 14*60+30 = 870.
	 */
	private float totalMin;
	/**
	 * Last totalMin that an autoplay tick acted on. Ticks skip the sky update until the item in
	 * view reports a different time.
	 */
	private float totalMinCompare=0;
	/**
	 * Background type of the item in view and of the background currently faded in. Types 1 to 4
	 * index gallery_bg_ImageView at type-1, and 0 means no item has reported a type yet.
	 */
	private int CurrentTimeType = 0;
	private int LastTimeType = 0;
	/**
	 * True while the title bar and control panel are slid off screen by a swipe.
	 */
	private boolean mIsTitleHide = false;
	/**
	 * True from the start of a hide/show slide until onAnimationEnd. While it is set,
	 * dispathTouchEvent ignores touches, so a second slide cannot start mid-animation.
	 */
	private boolean mIsAnim = false;
	/**
	 * Coordinates of the previous touch event; vertical swipe detection compares each move with
	 * these.
	 */
	private float lastX = 0;
	private float lastY = 0;
	private ListView diary_list;
	private ImageView gallery_bg_morning;
	private ImageView gallery_bg_noon;
	private ImageView gallery_bg_afternoon;
	private ImageView gallery_bg_evening;
	/**
	 * Background images in morning, noon, afternoon, evening order, so a background type t is
	 * shown by element t-1.
	 */
	private ImageView[] gallery_bg_ImageView;
	private TextView textview_good_text;
	private TextView textview_comment_text;
	private TextView textview_share_text;
	private TextView textview_switch_model_text;
	private TextView textview_write_text;
	private TextView textview_immport_text;
	private TextView textview_upload_text;
	private TextView textview_model_text;
	private LinearLayout linear_btn_panel;
	private LinearLayout linear_layout_panel;
	private LinearLayout linear_control_panel;
	/**
	 * Keeps the header and entry in step with other screens: trip changes, item uploads, count
	 * updates and a request to close this screen arrive here.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A trip change replaces the trip title, id and start time. A missing id or start time
			// becomes -1, and the header's trip text shows the new title.
			if ("trip.change.key".equals(intent.getAction())) {
				mEntry.tripTitle = intent.getStringExtra("title");
				mEntry.tripId = intent.getLongExtra("tid", -1);
				mEntry.tripBeginTime = intent.getLongExtra("beginTime", -1);
				((TextView) mHeader.findViewById(R.id.trip_btn)).setText(mEntry.tripTitle);
			} else if ("upload.diary.item".equals(intent.getAction())) {
				loadItems();
			} else if ("refence.db.list".equals(intent.getAction())) {
				// Counts refresh only when the entry already had a value. A missing extra keeps
				// the current count, and a negative count is shown as 0.
				if (mEntry.imgCount != null) {
					mEntry.imgCount = intent.getIntExtra("imgCount", mEntry.imgCount);
					((TextView) mHeader.findViewById(R.id.image_count)).setText((mEntry.imgCount > 0 ? mEntry.imgCount
							: 0) + "张美图");
				}
				if (mEntry.itemCount != null) {
					mEntry.itemCount = intent.getIntExtra("itemCount", mEntry.itemCount);
					((TextView) mHeader.findViewById(R.id.item_count)).setText((mEntry.itemCount > 0 ? mEntry.itemCount
							: 0) + "个片刻");
				}
			} else if ("finish_diarydetail".equals(intent.getAction())) {
				finish();
			}
		}
	};
	/**
	 * Blurred cover built by settingHeader when blur is on; it is kept in a field after being set
	 * on iv_cover.
	 */
	private Drawable mDrawable;
	private DialogViewContain iconDialog;
	/**
	 * File handed to the camera by AppHelper.captureImg. It is read back in onActivityResult for
	 * PHOTO_IMAGE_CODE, so it must survive until the camera returns.
	 */
	private File tempFile;

	/**
	 * Hook through which dispatchTouchEvent passes every touch to the registered listeners before
	 * normal dispatch; the boolean each one returns is ignored.
	 */
	public interface MyOnTouchListener {
		public boolean dispatchTouchEvent(MotionEvent ev);
	}

	/**
	 * 声明页面展示元素
	 */
	private HorizontalListView pager;
	private ImageView time_cloud;
	private ImageView time_sun;
	private ImageView time_moon;
	private ImageView star1;
	private ImageView star2;

	private TimeLineDiaryItemAdapter pageAdapter;

	/**
	 * List header built by loadHeader. The receiver, settingHeader and betchImage write counts,
	 * the cover and the trip text into it, so it has to exist before any of them run.
	 */
	private View mHeader;
	private DiaryAdapter mAdapter;
	/**
	 * The diary shown. did is its server id and stays null until the diary is uploaded, while id
	 * is its local database id. The whole object is replaced by entries returned from the settings
	 * and music screens.
	 */
	private DiaryEntry mEntry;
	private SendManager mSm;
	private CacheManager mCm;
	private ProtocolManager mPm;
	private AccountManager mAm;
	private DiaryDB mDiaryDB;

	private boolean isDown = false;
	private boolean isUp = false;
	/**
	 * Blocks a second praise request while one is in flight; both the success and failure
	 * callbacks clear it.
	 */
	private boolean sending = false;

	@Override
	protected String getPageTag() {
		return "日记详情界面";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary);
		// Everything below dereferences mEntry, so the caller must pass a serialized DiaryEntry
		// under "diaryEntry".
		mEntry = (DiaryEntry) getIntent().getSerializableExtra("diaryEntry");
		isEvaluated = false;

		mAm = getManager(AccountManager.class);
		mPm = getManager(ProtocolManager.class);
		mCm = getManager(CacheManager.class);
		mSm = getManager(SendManager.class);
		mDiaryDB = DiaryDB.getInstance(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels. It drives the sun's path, the autoplay step size
		// (screenWidth/70) and the autoplay stop test.
		screenWidth = dm.widthPixels;
		// initSearch has to run before initView, because loading items in initView queues
		// geocoding requests on mSearch.
		initSearch();
		initView();
		// Unregistered in onDestroy; while the activity exists, these actions reach mReceiver.
		IntentFilter mFiter = new IntentFilter("layout.change.key");
		mFiter.addAction("trip.change.key");
		mFiter.addAction("upload.diary.item");
		mFiter.addAction("refence.db.list");
		mFiter.addAction("finish_diarydetail");
		registerReceiver(mReceiver, mFiter);
	}

	private GeoCoder mSearch;
	private ArrayList<DiaryItem> searchAreaItem;

	/**
	 * Creates the geocoder and its queue. Forward geocoding results are ignored; each reverse
	 * result fills in the city of one queued item.
	 */
	private void initSearch() {
		searchAreaItem = new ArrayList<DiaryItem>();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// Only the city of the first POI is used. A result with no POIs or an empty city
				// leaves the queue unchanged, so the next result is applied to the same item.
				if (result.getPoiList().size() > 0
						&& !TextUtils.isEmpty(result.getPoiList().get(0).city)) {
					// Takes the oldest queued item, drops it from the queue, stores the city on it
					// and saves it to DiaryDB.
					Iterator<DiaryItem> itr = searchAreaItem.iterator();
					if (itr.hasNext()) {
						DiaryItem item = itr.next();
						itr.remove();
						item.area = result.getPoiList().get(0).city;
						mDiaryDB.saveItem(item);
						// Refreshes whichever view shows the item: the list adapter unless layout
						// is 2, otherwise the pager adapter.
						if (mEntry.layout != 2 && mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						} else if (pageAdapter != null) {
							pageAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	/** Asks for the city of a queued item; the answers come back in queue order. */
	private void searchArea(DiaryItem item) {
		// Items store GPS coordinates, which LocationUtil converts to Baidu's coordinate system
		// before the request.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(LocationUtil.gps2Baidu(new LatLng(item.lat, item.lon))));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSearch != null) {
			mSearch.destroy();
		}
		// Removes this instance from the static list; otherwise the list would keep a listener
		// that refers to this activity and keep feeding it touches.
		unregisterMyOnTouchListener(myOnTouchListener);
		// audio is assigned only in musicMute, so it can still be null here, and the catch
		// swallows that; the receiver goes first so that it is unregistered either way. Unmuting
		// matters because setStreamMute acts on the whole music stream, not just this screen.
		try {
			unregisterReceiver(mReceiver);
			audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the timeline: pager and adapter, sky views, background images and animators, and the
	 * adapter callbacks that drive autoplay and sky updates. It runs once from initView, before
	 * either layout is chosen.
	 */
	private void initPages() {
		pager = (HorizontalListView) findViewById(R.id.pager);
		pageAdapter = new TimeLineDiaryItemAdapter(this, this);
		pager.setOnItemClickListener(pageAdapter);
		pageAdapter.setEntry(mEntry);
		pager.setAdapter(pageAdapter);

		// 设置太阳与月亮和星星移动区域
		time_cloud = (ImageView) findViewById(R.id.time_cloud);
		time_sun = (ImageView) findViewById(R.id.time_sun);
		// The sun gets a fixed 100x100 px size and a -50 px left margin, so its centre starts on
		// the left edge; translationX then moves it across the screen.
		RelativeLayout.LayoutParams lParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lParams.leftMargin=-50;
		lParams.height=100;
		lParams.width=100;
		time_sun.setLayoutParams(lParams);
		time_moon = (ImageView) findViewById(R.id.time_moon);
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);

		// 左右滑动背景切换
		gallery_bg_morning = (ImageView) findViewById(R.id.gallery_bg_morning);
		gallery_bg_noon = (ImageView) findViewById(R.id.gallery_bg_noon);
		gallery_bg_afternoon = (ImageView) findViewById(R.id.gallery_bg_afternoon);
		gallery_bg_evening = (ImageView) findViewById(R.id.gallery_bg_evening);
		gallery_bg_ImageView = new ImageView[] { gallery_bg_morning, gallery_bg_noon, gallery_bg_afternoon,
				gallery_bg_evening };

		iniAnimator();
		// The sun spins continuously, one turn every 3 s, separately from its translation moves.
		ObjectAnimator anim = ObjectAnimator.ofFloat(time_sun, "rotation", new float[] { 0f, 359f });
		anim.setDuration(3000);
		anim.setRepeatCount(-1);
		anim.setInterpolator(new LinearInterpolator());
		anim.start();

		// The adapter reports the starting background type. That image is shown at full alpha, and
		// lastType is stored so BackGroundAnimator can fade it out later.
		pageAdapter.setBackgroundListener(new TimeLineDiaryItemAdapter.SetBackGroundListener() {
			@Override
			public void setBackGround(int type, int lastType) {
				LastTimeType = lastType;
				if (gallery_bg_ImageView != null) {
					gallery_bg_ImageView[type - 1].setAlpha(1);
				}
			}
		});
		// Starts autoplay from step 1 with a step of screenWidth/70 px every 80 ms. Message 3
		// starts SoundService and adds the music button, and the centre button becomes pause.
		pageAdapter.setStartClickListener(new TimeLineDiaryItemAdapter.AutoShowListener() {
			@Override
			public void autoShow() {
				FirstPlay=true;
				autoShowAnimation(1, screenWidth / 70, pager, true);
				Message titleMessage = new Message();
				titleMessage.what = 3;
				PlayHandler.sendMessage(titleMessage);
				mTitleBar.removeBySide(TitleBar.SIDE_TYPE.CENTER);
				musicPlay();
			}

			@Override
			public boolean isAutoShow() {
				return false;
			}
		});
		pageAdapter.setScrollToBeginListener(new TimeLineDiaryItemAdapter.ScrollToBeginListener() {
			@Override
			public void ScrollToBegin() {
				pager.scrollTo(0);
			}
		});
		// The adapter reports the item in view with an "HH:mm" time, which becomes minutes since
		// midnight (for example "07:15" gives 435) along with its background type.
		pageAdapter.setScrollToDataListener(new TimeLineDiaryItemAdapter.ScrollToDataListener() {
			@Override
			public void ScrollToData(TimeLineDiaryItemAdapter.PagerItem item) {
				String[] dateSplit=item.date.split(":");
				int hour=Integer.parseInt(dateSplit[0]);
				int min=Integer.parseInt(dateSplit[1]);
				totalMin=hour*60+min;
				CurrentTimeType=item.type;
			}
		});
		pager.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
				switch (scrollState) {
				// Sky and background updates happen only when scrolling stops, not during the
				// scroll.
				case SCROLL_STATE_IDLE:
					/** 滑动结束 */
					// 滑动后星星和太阳的渐显渐隐
					float MinRate = (totalMin - 360) / 720;
					// Daytime is 360 to 1080 minutes, which maps linearly onto the screen width.
					// With width 1080 at 12:00 (720 min), MinRate is 0.5 and X is 540. Y is 100 at
					// either edge and 0 at mid-screen, so the sun is highest at noon.
					float MovePosition_X = MinRate * screenWidth;
					// Times before 360 minutes match neither branch, so only the background
					// changes.
					if (totalMin >= 360 && totalMin <= 1080) {
						float MovePosition_Y;
						if (MovePosition_X <= screenWidth / 2) {
							MovePosition_Y = 100 - MovePosition_X / (screenWidth / 2) * 100;
						} else {
							MovePosition_Y = 100 - (screenWidth - MovePosition_X) / (screenWidth / 2) * 100;
						}
						// On entering daytime while the moon still shows, moon and stars fade out
						// and the twinkle set is ended.
						if (time_moon != null && star1 != null && star2 != null) {
							if (time_moon.getAlpha() != 0) {
								moon_disappear_set.start();
								starAnimator_set.end();
							}
						}
						if (time_sun != null) {
							// The sun fades back in only when it is fully hidden, which happens
							// after a night-time item.
							if (time_sun.getAlpha() == 0) {
								animator_sun_appear.start();
							}
							// Each move starts from the last recorded position rather than reading
							// the view, and the new end point is stored for the next move.
							ObjectAnimator animator1 = ObjectAnimator.ofFloat(time_sun, "translationX",
									startPosition_X, MovePosition_X);
							ObjectAnimator animator2 = ObjectAnimator.ofFloat(time_sun, "translationY",
									startPosition_Y, MovePosition_Y);
							animator1.setInterpolator(new LinearInterpolator());
							animator2.setInterpolator(new LinearInterpolator());
							AnimatorSet sunAnimator_set = new AnimatorSet();
							sunAnimator_set.play(animator1).with(animator2);
							sunAnimator_set.setDuration(1000);
							sunAnimator_set.start();
							startPosition_X=MovePosition_X;
							startPosition_Y=MovePosition_Y;
						}
					} else if (totalMin > 1080) {
						if (time_sun != null) {
							if (time_sun.getAlpha() != 0) {
								animator_sun_disappear.start();
							}
						}
						if (time_moon != null && star1 != null && star2 != null) {
							// The moon and stars start only when the moon is fully hidden, so
							// repeated idle events at night do not restart them.
							if (time_moon.getAlpha() == 0) {
								animator_moon_appear.start();
								// star1 fades 0-1-0 and star2 fades 1-0-1, each over 2.5 s and
								// repeating forever, so the two blink out of phase.
								ObjectAnimator animator1 = ObjectAnimator.ofFloat(star1, "alpha", 0, 1, 0);
								animator1.setRepeatCount(-1);
								animator1.setInterpolator(new LinearInterpolator());
								animator1.setDuration(2500);
								ObjectAnimator animator2 = ObjectAnimator.ofFloat(star2, "alpha", 1, 0, 1);
								animator2.setRepeatCount(-1);
								animator1.setInterpolator(new LinearInterpolator());
								animator2.setDuration(2500);
								starAnimator_set = new AnimatorSet();
								starAnimator_set.play(animator1).with(animator2);
								starAnimator_set.start();
							}
						}
					}
					// 进到新的背景区域，取消上个区域的背景
					BackGroundAnimator();

					break;
				}
			}
		});
	}

	/**
	 * Crossfades over 1.5 s from the LastTimeType background to the CurrentTimeType one, then
	 * records the new type. Nothing happens before any item has reported a type (0) or when the
	 * type is unchanged; both types must be 1 to 4 to index the array.
	 */
	private void BackGroundAnimator() {
		if (CurrentTimeType != 0 && CurrentTimeType != LastTimeType) {
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(gallery_bg_ImageView[LastTimeType - 1], "alpha", 1, 0);
			ObjectAnimator animator2 = ObjectAnimator.ofFloat(gallery_bg_ImageView[CurrentTimeType - 1], "alpha", 0, 1);
			AnimatorSet BackGround_set = new AnimatorSet();
			BackGround_set.play(animator1).with(animator2);
			BackGround_set.setDuration(1500);
			BackGround_set.start();
			LastTimeType = CurrentTimeType;
		}
	}

	/**
	 * Must run after the sun, moon and star views are looked up, because each ObjectAnimator is
	 * bound to the target passed here.
	 */
	private void iniAnimator() {
		animator_moon_disappear = ObjectAnimator.ofFloat(time_moon, "alpha", 1, 0);
		animator_star1_disappear = ObjectAnimator.ofFloat(star1, "alpha", 1, 0);
		animator_star2_disappear = ObjectAnimator.ofFloat(star2, "alpha", 1, 0);
		moon_disappear_set = new AnimatorSet();
		moon_disappear_set.play(animator_moon_disappear).with(animator_star1_disappear).with(animator_star2_disappear);
		moon_disappear_set.setDuration(1500);
		moon_disappear_set.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Whether the fade ends or is cancelled, the views are left fully transparent, so
				// the alpha checks in the idle and autoplay code read exactly 0.
				time_moon.setAlpha(0);
				star1.setAlpha(0);
				star2.setAlpha(0);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				time_moon.setAlpha(0);
				star1.setAlpha(0);
				star2.setAlpha(0);
			}
		});
		animator_sun_appear = ObjectAnimator.ofFloat(time_sun, "alpha", 0, 1);
		animator_sun_appear.setDuration(1000);
		animator_sun_appear.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				time_sun.setAlpha(1);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				time_sun.setAlpha(1);
			}
		});
		animator_sun_disappear = ObjectAnimator.ofFloat(time_sun, "alpha", 1, 0);
		animator_sun_disappear.setDuration(1500);
		animator_sun_disappear.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				time_sun.setAlpha(0);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				time_sun.setAlpha(0);
			}
		});
		animator_moon_appear = ObjectAnimator.ofFloat(time_moon, "alpha", 0, 1);
		animator_moon_appear.setDuration(1500);
		animator_moon_appear.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				time_moon.setAlpha(1);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				time_moon.setAlpha(1);
			}
		});
	}

	/**
	 * Next autoplay step number. Resume passes it back in so playback continues where it paused.
	 */
	private int time_index;
	private int screenWidth;
	/**
	 * Last runnable posted by autoShowAnimation, either a scroll tick or the delayed share prompt.
	 */
	private Runnable mRunnable;
	/**
	 * Sum of the measured widths of all pager items. Message 6 computes it after loadPage, and
	 * autoplay ends when the next scroll would pass it.
	 */
	private int PagerWidth;

	// 在时间页面自动展示日记项目
	private void autoShowAnimation(final int index, final int screenWidthTemp, final HorizontalListView pager,
			final boolean scrollflag) {
		// Keeps stepping while index*step + screenWidth fits within PagerWidth minus step*70. For
		// width 1080 the step is 15 and the margin 1050, so with PagerWidth 5000 the last step is
		// 191, which scrolls to 3945. Stop requests pass step 0 and false: if the pager is at
		// least one screen wide they post a tick that clears PlayFlag, otherwise they take the end
		// branch.
		if (index * screenWidthTemp + screenWidth <= PagerWidth-screenWidthTemp*70) {
			// Each tick is a new runnable posted 80 ms later. It schedules the next tick right
			// after scrolling, then updates the sky.
			pager.postDelayed(mRunnable = new Runnable() {
				@Override
				public void run() {
					// Stored before scrolling, so a pause during this tick resumes from the
					// following step.
					time_index = index + 1;
					if (scrollflag) {
						PlayFlag = true;
						pager.scrollTo(index * screenWidthTemp + screenWidth);
						autoShowAnimation(index + 1, screenWidthTemp, pager, true);
					} else {
						PlayFlag=false;
						pager.removeCallbacks(mRunnable);
					}
					// Same sky logic as the idle scroll handler, run only when the item in view
					// reports a new time. Unlike the idle handler, it does not fade the sun back
					// in.
					if (totalMinCompare != totalMin) {
						totalMinCompare = totalMin;
						float MinRate = (totalMin - 360) / 720;
						float MovePosition_X = MinRate * screenWidth;
						if (totalMin >= 360 && totalMin <= 1080) {
							float MovePosition_Y;
							if (MovePosition_X <= screenWidth / 2) {
								MovePosition_Y = 100 - MovePosition_X / (screenWidth / 2) * 100;
							} else {
								MovePosition_Y = 100 - (screenWidth - MovePosition_X) / (screenWidth / 2) * 100;
							}
							if (time_moon != null && star1 != null && star2 != null) {
								if (time_moon.getAlpha() != 0) {
									moon_disappear_set.start();
									starAnimator_set.end();
								}
							}
							if (time_sun != null) {
								ObjectAnimator animator1 = ObjectAnimator.ofFloat(time_sun, "translationX",
										startPosition_X, MovePosition_X);
								ObjectAnimator animator2 = ObjectAnimator.ofFloat(time_sun, "translationY",
										startPosition_Y, MovePosition_Y);
								animator1.setInterpolator(new LinearInterpolator());
								animator2.setInterpolator(new LinearInterpolator());
								AnimatorSet sunAnimator_set = new AnimatorSet();
								sunAnimator_set.play(animator1).with(animator2);
								sunAnimator_set.setDuration(1000);
								sunAnimator_set.start();
								startPosition_X=MovePosition_X;
								startPosition_Y=MovePosition_Y;
							}
						} else if (totalMin > 1080) {
							if (time_sun != null) {
								if (time_sun.getAlpha()!=0) {
									animator_sun_disappear.start();
								}
							}
							if (time_moon != null && star1 != null && star2 != null) {
								if (time_moon.getAlpha() == 0) {
									animator_moon_appear.start();
									ObjectAnimator animator1 = ObjectAnimator.ofFloat(star1, "alpha", 0, 1, 0);
									animator1.setRepeatCount(-1);
									animator1.setInterpolator(new LinearInterpolator());
									animator1.setDuration(2500);
									ObjectAnimator animator2 = ObjectAnimator.ofFloat(star2, "alpha", 1, 0, 1);
									animator2.setRepeatCount(-1);
									animator1.setInterpolator(new LinearInterpolator());
									animator2.setDuration(2500);
									starAnimator_set = new AnimatorSet();
									starAnimator_set.play(animator1).with(animator2);
									starAnimator_set.start();
								}
							}
						}
						BackGroundAnimator();
					}
				}
			}, 80);
		} else {
			// End of autoplay: the adapter is set to state 2 and, for uploaded diaries only, shows
			// its share prompt 1 s later. SoundService is stopped and the centre button becomes a
			// replay button.
			PlayFlag=false;
			pageAdapter.setImage_Auto_Show(2);
			if (mEntry.did!=null) {
				pager.postDelayed(mRunnable = new Runnable() {
					@Override
					public void run() {
						pageAdapter.Auto_ShowShare();
					}
				}, 1000);
			}
			Intent intent = new Intent(this, SoundService.class);
			stopService(intent);
			mTitleBar.removeBySide(TitleBar.SIDE_TYPE.CENTER);
			musicToBegin();
		}
	}

	/**
	 * Switches the screen to the pager and refills pageAdapter. It then posts message 6, which
	 * measures the pager and closes the progress dialog.
	 */
	private void loadPage() {
		findViewById(R.id.diary_list).setVisibility(View.GONE);
		findViewById(R.id.pager_panel).setVisibility(View.VISIBLE);
		findViewById(R.id.pager_bg).setVisibility(View.VISIBLE);
		pageAdapter.clear();
		if (mEntry.layout == 2) {
			mTitleBar.removeBySide(TitleBar.SIDE_TYPE.CENTER);
			musicPause();
		}
		// Owners and unsent diaries read local rows by local id, each queued for geocoding when
		// its latitude is positive, followed by any rows stored under did. Other diaries reuse the
		// list adapter's network data, or the pager's own when the list has none.
		if (isMine() || mEntry.did == null) {
			ArrayList<DiaryItem> list = new ArrayList<DiaryItem>();
			list.addAll(mDiaryDB.getItemById(mEntry.id, true));
			for (int i = 0; i < list.size(); i++) {
				DiaryItem item = list.get(i);
				//获取城市
				if (item.lat!=null&&item.lat>0) {
					searchAreaItem.add(item);
					searchArea(item);
				}
			}
			if (mEntry.did != null) {
				list.addAll(mDiaryDB.getItemById(mEntry.did, false));
			}
			pageAdapter.loadListData(list);
		} else {
			pageAdapter.loadListData(mAdapter.getNetDatas() == null ? pageAdapter.getNetDatas() : mAdapter.getNetDatas());
		}
		pageAdapter.loadData();
		// Posted rather than done inline, so the measuring runs on a later turn of the main looper
		// after loadData.
		Message pagerWidth_message = new Message();
		pagerWidth_message.what = 6;
		PlayHandler.sendMessage(pagerWidth_message);
	}

	/**
	 * Binds the panels, builds both views and picks the starting one. initPages must come before
	 * setBottomColor(false), which needs time_cloud, and initListAdapter must come before
	 * setItemList, which needs mAdapter.
	 */
	private void initView() {
		linear_btn_panel = (LinearLayout) findViewById(R.id.btn_panel);
		linear_layout_panel = (LinearLayout) findViewById(R.id.layout_panel);
		textview_good_text = (TextView) findViewById(R.id.good_text);
		textview_comment_text = (TextView) findViewById(R.id.comment_text);
		textview_share_text = (TextView) findViewById(R.id.share_text);
		textview_switch_model_text = (TextView) findViewById(R.id.switch_model_text);
		textview_write_text = (TextView) findViewById(R.id.write_layout_txt);
		textview_immport_text = (TextView) findViewById(R.id.immport_layout_txt);
		textview_upload_text = (TextView) findViewById(R.id.upload_layout_txt);
		textview_model_text = (TextView) findViewById(R.id.model_layout_txt);
		linear_control_panel = (LinearLayout) findViewById(R.id.control_panel);
		if (mEntry.hasPraised!=null&&mEntry.hasPraised == 1) {
			textview_good_text.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_good_done), null, null);
		}

		// Uploaded diaries load items from the network, so a loading indicator is shown first.
		if (mEntry.did != null) {
			showLoading("加载中");
		}
		initPages();
		// Title bar and panels get the pager look for layout 2 and the list look for anything
		// else, including a null layout.
		if (mEntry.layout != null && mEntry.layout == 2) {
			setBottomColor(false);
		}else {
			setBottomColor(true);
		}
		initListAdapter();
		// Layout 2 opens on the pager behind a progress dialog that message 6 closes. Any other
		// layout, or a null layout for an uploaded diary, opens on the list.
		if (mEntry.did == null) {
			// 未上传成功
			if (mEntry.layout != null && mEntry.layout == 2) {
				/**
				 * 显示等待框，页面宽度计算完成后关闭
				 */
				startProgressDialog();
				loadPage();
			} else {
				setItemList();
			}
		} else {
			if (mEntry.did != null && mEntry.layout == null) {
				setItemList();
			} else if (mEntry.did != null && mEntry.layout.intValue() != 2) {
				setItemList();
			} else {
				startProgressDialog();
				loadPage();
			}
		}
		initTitle();

		if (mEntry.good != null && mEntry.good >= 0) {
			((TextView) findViewById(R.id.good_text)).setText(mEntry.good.toString());
		}
		if (mEntry.comment != null && mEntry.comment >= 0) {
			((TextView) findViewById(R.id.comment_text)).setText(mEntry.comment.toString());
		}
	}

	private void initTitle() {
		if (mEntry.did == null) {
			// 未上传成功
			if (mEntry.layout != 2) {
				mTitleBar.setTitle(TextUtils.isEmpty(mEntry.title) ? "未命名日记" : mEntry.title);
				linear_btn_panel.setVisibility(View.GONE);
				linear_layout_panel.setVisibility(View.VISIBLE);
			}
			// The yyyyMMdd strings are compared as integers, which compares calendar days. A diary
			// created today, or dated later, shows the write button; older ones hide it.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
			String currenttime = sdf1.format(new Date());
			// 创建时间
			String create = sdf1.format(new Date(mEntry.createTime));
			// 判读创建时间跟当前时间一样就显示有写一篇日记，否则隐藏
			if (Integer.parseInt(create) >= Integer.parseInt(currenttime)) {
				findViewById(R.id.write_layout).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.write_layout).setVisibility(View.GONE);
			}
			initModeDialog();
		} else {
			// 标题
			if (mEntry.layout != 2) {
				mTitleBar.setTitle(mEntry.title);
				linear_btn_panel.setVisibility(View.VISIBLE);
				linear_layout_panel.setVisibility(View.GONE);
				if (mAm.isLogined()) {
					// Only the author sees the import button. It opens the photo picker for the
					// span from the day value DateUtil derives from the creation time to
					// 86,400,000 ms (24 h) later, with status 1 because the diary is uploaded.
					if (getAuthorId().longValue() == mAm.getAccountId()) {
						findViewById(R.id.import_btn).setVisibility(View.VISIBLE);
						findViewById(R.id.import_btn).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								long minDate = DateUtil.getStringByYMD(DateUtil.getYMD(mEntry.createTime));
								redirectForResult(SelectImagesByTackTimeActivity.class, SelectImagesByTackTimeActivity.REQUEST_IMAGE_PATHS_CODE, "extra_time", minDate,
										"extra_max_time", minDate + 24 * 60 * 60 * 1000, "did",
										mEntry.did == null ? mEntry.id : mEntry.did, "status",
										mEntry.did == null ? 0 : 1);
							}
						});
					}
				}
			}
			initModeDialog();
		}
		// In the pager layout the back button returns to layout 1 instead of leaving, and the
		// centre becomes a play button.
		if (mEntry.layout == 2) {
			mTitleBar.addItem(new DiaryDetailBackItem(this, R.drawable.diarydetail_btn_back, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startProgressDialog();
					findViewById(R.id.diary_list).setVisibility(View.VISIBLE);
					findViewById(R.id.pager_panel).setVisibility(View.GONE);
					findViewById(R.id.pager_bg).setVisibility(View.GONE);
					changeLayout(mEntry.layout, 1);
				}
			}), TitleBar.SIDE_TYPE.LEFT);
			mTitleBar.removeBySide(TitleBar.SIDE_TYPE.CENTER);
			musicPause();
		} else {
			mTitleBar.addItem(new DiaryDetailBackItem(this, R.drawable.btn_back, null), TitleBar.SIDE_TYPE.LEFT);
		}
		// The settings button is offered only for unsent diaries or diaries owned by the logged-in
		// user.
		if (mEntry.did == null || isMine()) {
			mTitleBar.addItem(new DiaryDetailTextButtonItem(this, "设置", "white", this), TitleBar.SIDE_TYPE.RIGHT);
		}
	}

	/**
	 * Builds the three-choice layout dialog from a generic dialog layout. Its del, check and
	 * cancel buttons select layouts 1, 2 and 3 through onClick, and changeLayout dismisses it.
	 */
	private void initModeDialog() {
		iconDialog = new DialogViewContain(this, R.style.Translucent_Dialog_DimEnabled);
		View v = getLayoutInflater().inflate(R.layout.view_send_image_dialog, null);
		v.findViewById(R.id.del).setOnClickListener(this);
		v.findViewById(R.id.check).setOnClickListener(this);
		v.findViewById(R.id.cancel).setOnClickListener(this);
		((TextView) v.findViewById(R.id.del)).setText("传统");
		((TextView) v.findViewById(R.id.check)).setText("时间轴");
		((TextView) v.findViewById(R.id.cancel)).setText("画册");
		iconDialog.setContentView(v);
		WindowManager.LayoutParams params = iconDialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
	}

	private void setItemList() {
		loadItems();
	}

	/**
	 * Adds the header before setting the adapter, which ListView requires on older platform
	 * versions. It then registers the swipe listener.
	 */
	private void initListAdapter() {
		diary_list = (ListView) getViewById(R.id.diary_list);
		mAdapter = new DiaryAdapter(this);
		diary_list.addHeaderView(loadHeader());
		diary_list.setAdapter(mAdapter);
		mAdapter.setHeader(mHeader);

		initListener();
		// For an uploaded diary, a matching local row supplies the local id, so item lookups by
		// mEntry.id find its local rows.
		DiaryDB mDatabase = DiaryDB.getInstance(this);
		DiaryEntry dbEntry = mDatabase.getEntryByDid(mEntry.did);
		if (dbEntry != null) {
			mEntry.id = dbEntry.id;
		}
	}

	/**
	 * Hides or shows the title bar and control panel on a mostly vertical drag, meaning more than
	 * 8 px vertical and under 8 px horizontal between move events. Dragging up while they show
	 * slides the panel down and the title up by their heights; dragging down while hidden slides
	 * them back. Ignored in the pager layout and during a slide, and it always returns false so
	 * normal dispatch continues.
	 */
	private boolean dispathTouchEvent(MotionEvent event) {
		if (!IsTouchEvent&&!mIsAnim) {
			boolean down;
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				lastX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				float dY = Math.abs(y - lastY);
				float dX = Math.abs(x - lastX);
				if (y > lastY) {
					down = true;
				} else {
					down = false;
				}
				lastY = y;
				lastX = x;

				// The deltas are measured between consecutive move events, not from the down
				// point, so a slow drag made of small steps never triggers a slide.
				isUp = dX < 8 && dY > 8 && !mIsTitleHide && !down;
				isDown = dX < 8 && dY > 8 && mIsTitleHide && down;
				if (isUp) {
					float[] f = { 0, linear_control_panel.getHeight() };
					ObjectAnimator animator1 = ObjectAnimator.ofFloat(linear_control_panel, "translationY", f);
					animator1.setInterpolator(new AccelerateDecelerateInterpolator());
					animator1.setDuration(300);
					animator1.start();
					animator1.addListener(this);
					float[] f1 = { 0, -mTitleBar.getHeight() };
					ObjectAnimator animator2 = ObjectAnimator.ofFloat(mTitleBar, "translationY", f1);
					animator2.setInterpolator(new AccelerateDecelerateInterpolator());
					animator2.setDuration(300);
					animator2.start();
					animator2.addListener(this);
				} else if (isDown) {
					float[] f = { linear_control_panel.getHeight(), 0 };
					ObjectAnimator animator1 = ObjectAnimator.ofFloat(linear_control_panel, "translationY", f);
					animator1.setDuration(300);
					animator1.setInterpolator(new AccelerateDecelerateInterpolator());
					animator1.start();
					animator1.addListener(this);
					float[] f1 = { -mTitleBar.getHeight(), 0 };
					ObjectAnimator animator2 = ObjectAnimator.ofFloat(mTitleBar, "translationY", f1);
					animator2.setInterpolator(new AccelerateDecelerateInterpolator());
					animator2.setDuration(300);
					animator2.start();
					animator2.addListener(this);
				} else {
					// No qualifying swipe, so the hidden state and the animation flag stay as they
					// were.
					break;
				}
				// The state is flipped when the slide starts, and mIsAnim blocks further swipes
				// until onAnimationEnd.
				mIsTitleHide = !mIsTitleHide;
				mIsAnim = true;
				break;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Wraps dispathTouchEvent in a listener and adds it to the static list; onDestroy removes it
	 * again.
	 */
	private void initListener() {
		myOnTouchListener = new MyOnTouchListener() {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				return DiaryDetailActivity.this.dispathTouchEvent(ev);
			}
		};
		registerMyOnTouchListener(myOnTouchListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every registered listener sees each event, including those still registered by other
		// instances of this activity. Their results are discarded.
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Static, so it adds to the list shared by all instances.
	 */
	public static void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	/**
	 * Both the panel and the title animators report here; the first one to end clears the flag.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		mIsAnim = false;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	/**
	 * Rebuilds the list from local rows through loadCommonList, then loads items by did from the
	 * network for uploaded diaries. Before the list adapter exists, it reloads the pager instead.
	 */
	private void loadItems() {
		if (mAdapter != null) {
			mAdapter.clear();
			loadCommonList();
			mAdapter.setEntry(mEntry);
			if (mEntry.did != null) {
				showLoading("加载中");
				mAdapter.loadData(mEntry.did);
			}
		} else {
			pageAdapter.clear();
			loadPage();
		}
	}

	/**
	 * Also empties the pager adapter and gives the title bar the list look. Only owners and unsent
	 * diaries get local rows here; other diaries rely on the network load in loadItems.
	 */
	private void loadCommonList() {
		setBottomColor(true);
		mAdapter.clear();
		if (pageAdapter != null) {
			pageAdapter.clear();
			pageAdapter.removeAll();
		}
		if (isMine() || mEntry.did == null) {
			mAdapter.addItems(mDiaryDB.getItemById(mEntry.id, true));
			// At this point the adapter holds only rows by local id, so only those are geocoded;
			// rows under did are added afterwards.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				DiaryItem item = mAdapter.getItem(i);
				//获取城市
				if (item.lat!=null&&item.lat>0) {
					searchAreaItem.add(item);
					searchArea(item);
				}
			}
			if (mEntry.did != null) {
				mAdapter.addItems(mDiaryDB.getItemById(mEntry.did, false));
			}
		}
	}

	/**
	 * Prefers the id of the nested user object and falls back to the entry's userId.
	 */
	private Long getAuthorId() {
		return mEntry.user == null ? mEntry.userId : mEntry.user.userId;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.good:
			if (!mAm.isLogined()) {
				redirect(LoginActivity.class);
			} else {
				// hasPraised 1 means already praised, so the tap withdraws (type 2); any other
				// value, or none, praises (type 1).
				if (mEntry.hasPraised == null || mEntry.hasPraised != 1) {
					setEvaluate(1);
				} else {
					setEvaluate(2);
				}
			}
			break;
		case R.id.comment:
			if (!mAm.isLogined()) {
				redirect(LoginActivity.class);
			} else {
				// The comment screen gets the server id, the same dataType 41 that setEvaluate
				// sends, the author and the current praise state.
				redirectForResult(CommentListActivity.class, REQUEST_COMMENT_CODE, "dataId", mEntry.did, "dataType",
						41, "author", getAuthorId(), "hasPraised", mEntry.hasPraised);
			}
			break;
		case R.id.share:
			// The share text combines the quoted title with a link built from did.
			if (mShareDialog == null) {
				mShareDialog = new ShareDialog(this);
			}
			mShareDialog.setContent("我分享了一篇旅行日记" + String.format("%s%s", "\"" + mEntry.title + "\"",
					"http://www.travel-diary.example/trip/trip_phone_rj.htm?diaryId=" + mEntry.did));
			mShareDialog.show();
			MobclickAgent.onEvent(this, "event_diary_share");
			break;
		// Shows the pager panel and switches to layout 2; changeLayout closes this progress
		// dialog, and message 6 from loadPage closes any later one.
		case R.id.switch_model:
			startProgressDialog();
			findViewById(R.id.diary_list).setVisibility(View.GONE);
			findViewById(R.id.pager_panel).setVisibility(View.VISIBLE);
			findViewById(R.id.pager_bg).setVisibility(View.GONE);
			changeLayout(mEntry.layout, 2);
			break;
		// Unsent diary: imports photos from the creation day on, stored under the local id with
		// status 2 and no upper time bound.
		case R.id.import_layout:
			long minDate = DateUtil.getStringByYMD(DateUtil.getYMD(mEntry.createTime));
			redirectForResult(SelectImagesByTackTimeActivity.class, SelectImagesByTackTimeActivity.REQUEST_IMAGE_PATHS_CODE, "extra_time", minDate, "did",
					mEntry.id, "status", 2);
			break;
		case R.id.write_layout:
			redirect(SendActivity.class);
			break;
		case R.id.upload_layout:
			// Upload needs a title and a non-zero trip. The entry is then handed to SendManager
			// and this screen closes; users who are not logged in go to login instead.
			if (TextUtils.isEmpty(mEntry.title) || mEntry.tripId == null || mEntry.tripId == 0) {
				showToastInfo("发布前请先设置日记");
			} else {
				if (mAm.isLogined()) {
					mSm.uploadEntry(mEntry, mEntry.tripId);
					finish();
				} else {
					redirect(LoginActivity.class);
				}
			}
			break;
		case R.id.model_layout:
			findViewById(R.id.diary_list).setVisibility(View.GONE);
			findViewById(R.id.pager_panel).setVisibility(View.VISIBLE);
			findViewById(R.id.pager_bg).setVisibility(View.GONE);
			changeLayout(mEntry.layout, 2);
			break;
		// The dialog's third choice selects layout 3, which shows the list like layout 1.
		case R.id.cancel:
			findViewById(R.id.diary_list).setVisibility(View.VISIBLE);
			findViewById(R.id.pager_panel).setVisibility(View.GONE);
			findViewById(R.id.pager_bg).setVisibility(View.GONE);
			changeLayout(mEntry.layout, 3);
			break;
		// The author is told to use their own page; for anyone else the author's profile opens.
		case R.id.icon:
			if (mAm.isLogined() && getAuthorId().longValue() == mAm.getAccountId()) {
				showToastInfo("查看自己的空间请到我的页面");
			} else {
				redirect(UserInfoActivity.class, "uid", getAuthorId(), "userName",
						mEntry.user != null ? mEntry.user.nickName : null);
			}
			break;
		case R.id.diary_panel:
			redirect(SendActivity.class);
			break;
		// Stores the target file so onActivityResult can find the photo.
		case R.id.camra_panel:
			tempFile = AppHelper.captureImg(this, PHOTO_IMAGE_CODE);
			break;
		// With no trip title, the settings screen opens so a trip can be chosen. Status 4 with a
		// trip title does nothing; otherwise the trip's detail screen opens.
		case R.id.trip_btn:
			if (mEntry.status != null && mEntry.status == 4 || TextUtils.isEmpty(mEntry.tripTitle)) {
				if (TextUtils.isEmpty(mEntry.tripTitle)) {
					redirectForResult(DiarySettingActivity.class, REQUEST_DIARY_SETTINGS, "diaryEntry",
							mEntry);
				}
			} else {
				redirect(TripDetailActivity.class, "tid", mEntry.tripId);
			}
			break;
		// Title-bar settings button added by initTitle and setBottomColor.
		case R.id.tb_text_btn:
			redirectForResult(DiarySettingActivity.class, REQUEST_DIARY_SETTINGS, "diaryEntry",
					mEntry);
			break;
		case R.id.del:
			findViewById(R.id.diary_list).setVisibility(View.VISIBLE);
			findViewById(R.id.pager_panel).setVisibility(View.GONE);
			findViewById(R.id.pager_bg).setVisibility(View.GONE);
			changeLayout(mEntry.layout, 1);
			break;
		case R.id.check:
			findViewById(R.id.diary_list).setVisibility(View.GONE);
			findViewById(R.id.pager_panel).setVisibility(View.VISIBLE);
			findViewById(R.id.pager_bg).setVisibility(View.GONE);
			changeLayout(mEntry.layout, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests without the expected data are ignored, except for the camera and the music list,
	 * which act on a null result too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A finish flag closes this screen as well. Otherwise the returned entry replaces mEntry;
		// formerLayout is read before the swap so changeLayout can compare the old and new
		// layouts.
		if (requestCode == REQUEST_DIARY_SETTINGS && data != null) {
			if (data.getBooleanExtra("finish", false)) {
				finish();
			} else {
				if (data.getSerializableExtra("entry") != null) {
					int formerLayout = mEntry.layout;
					mEntry = (DiaryEntry) data.getSerializableExtra("entry");
					if (mEntry.layout==2) {
						pageAdapter.setEntry(mEntry);
						pageAdapter.notifyDataSetChanged();
					} else {
						findViewById(R.id.diary_list).setVisibility(View.VISIBLE);
						findViewById(R.id.pager_panel).setVisibility(View.GONE);
						findViewById(R.id.pager_bg).setVisibility(View.GONE);
						settingHeader();
					}
					if (mEntry.layout!=2) {
						mTitleBar.removeBySide(TitleBar.SIDE_TYPE.CENTER);
						mTitleBar.setTitle(mEntry.title);
					}
					// A layout of -1 is never switched to.
					if (mEntry.layout != -1 && formerLayout != mEntry.layout) {
						changeLayout(formerLayout, mEntry.layout);
					}
				}
			}
		} else if (requestCode == REQUEST_COMMENT_CODE && data != null) {
			setGood(data);
		} else if (requestCode == SelectImagesByTackTimeActivity.REQUEST_IMAGE_PATHS_CODE && data != null) {
			betchImage(data);
		} else if (requestCode == REQUEST_EDITOR && data != null) {
			// The edited item is swapped into the list adapter in place.
			DiaryItem item = (DiaryItem) data.getSerializableExtra("soe");
			mAdapter.refenceItem(item);
		} else if (requestCode == PHOTO_IMAGE_CODE) {
			// AppHelper turns the camera result into a file, returning null when there is no
			// photo.
			File file = AppHelper.captureImgOnActivityResult(this, resultCode, data, tempFile);
			if (file != null) {
				// The photo is passed to the app's MediaScanner as a JPEG and then opened in
				// SendActivity as a new item.
				MediaScanner.getInstace().scanFile(this, new MediaScanner.ScanFile(file.getPath(), "image/jpeg"));
				redirect(SendActivity.class, "image_camra", file.getPath());
			}
		} else if (requestCode == REQUEST_MUSIC_SETTINGS) {
			if (data != null && data.getSerializableExtra("entry") != null) {
				mEntry = (DiaryEntry) data.getSerializableExtra("entry");
				musicListEntryTemp = (DiaryEntry) data.getSerializableExtra("entry");
				musicStopFlag = true;
				if (!PlayFlag) {
					Intent intent = new Intent(this, SoundService.class);
					stopService(intent);
				}
			} else {
				musicStopFlag = true;
				if (!PlayFlag) {
					Intent intent = new Intent(this, SoundService.class);
					stopService(intent);
				}
			}
		}
	}

	/**
	 * Runs on the main looper, since it is created with the activity. Message codes: 1 pause, 2
	 * play, 3 start music and add the right-side music button, 4 mute and offer unmute, 5 unmute
	 * and offer mute, 6 measure the pager and close the progress dialog.
	 */
	public Handler PlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A track chosen in the music list overrides mEntry before any message is handled.
			if (musicListEntryTemp != null)
				mEntry = musicListEntryTemp;
			switch (msg.what) {
			/** 音乐暂停 ***/
			case 1: {
				// Pause: SoundService either stops after a music-list change or is told to pause
				// the current track, and the centre becomes a play button.
				mTitleBar.removeBySide(TitleBar.SIDE_TYPE.CENTER);
				if (musicStopFlag) {
					Intent intent = new Intent(DiaryDetailActivity.this, SoundService.class);
					stopService(intent);
					musicStopFlag = false;
				} else {
					Intent intent = new Intent(DiaryDetailActivity.this, SoundService.class);
					intent.putExtra("playing", false);
					intent.putExtra("MusicItem", mEntry.music.intValue());
					intent.putExtra("PauseItem", 1);
					startService(intent);
				}
				musicPause();
				break;
			}
			/** 音乐开始播放 ***/
			case 2: {
				mTitleBar.removeBySide(TitleBar.SIDE_TYPE.CENTER);
				Intent intent = new Intent(DiaryDetailActivity.this, SoundService.class);
				intent.putExtra("playing", true);
				intent.putExtra("MusicItem", mEntry.music.intValue());
				intent.putExtra("PauseItem", 1);
				startService(intent);
				musicPlay();
				break;
			}
			/** 音乐选择 ***/
			case 3: {
				mTitleBar.removeBySide(TitleBar.SIDE_TYPE.RIGHT);
				musicChoose();
				break;
			}
			/** 音乐关闭 ***/
			case 4: {
				mTitleBar.removeBySide(TitleBar.SIDE_TYPE.RIGHT);
				musicMute();
				musicClose();
				break;
			}
			/** 音乐开启 ***/
			case 5: {
				mTitleBar.removeBySide(TitleBar.SIDE_TYPE.RIGHT);
				musicMute();
				musicPlayNor();
				break;
			}
			// Measures only after loadPage has filled the adapter, which is why loadPage posts
			// this message last.
			case 6:{
				PagerWidth=getPagerWidth(pageAdapter,pager);
				stopProgressDialog();
				break;
			}
			}
		}
	};

	/** 音乐静音 */
	private void musicMute() {
		// Fetches the AudioManager and toggles the mute state of the whole music stream;
		// SoundEnabled tracks which way the next call goes.
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (SoundEnabled) {
			audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
		} else {
			audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
		SoundEnabled = !SoundEnabled;
	}

	/** 音乐播放 */
	private void musicPlay() {
		// Pause button: it stops autoplay with step 0 and sends message 1.
		mTitleBar.addItem(new DiaryDetailCenter(DiaryDetailActivity.this, R.drawable.time_pause, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoShowAnimation(time_index, 0, pager, false);
				Message music_play_message = new Message();
				music_play_message.what = 1;
				PlayHandler.sendMessage(music_play_message);
			}
		}), TitleBar.SIDE_TYPE.CENTER);
	}

	/** 音乐暂停 */
	private void musicPause() {
		mTitleBar.addItem(new DiaryDetailCenter(DiaryDetailActivity.this, R.drawable.time_play, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Play resumes from time_index only after autoplay has been started once;
				// otherwise the tap is ignored.
				if (FirstPlay) {
					autoShowAnimation(time_index, screenWidth / 70, pager, true);
					Message music_play_message = new Message();
					music_play_message.what = 2;
					PlayHandler.sendMessage(music_play_message);
				}
			}
		}), TitleBar.SIDE_TYPE.CENTER);
	}

	/** 有时间轴且有音乐时 */
	private void musicChoose() {
		// A missing or zero track becomes track 1 before SoundService starts.
		if ((null == mEntry.music) || (mEntry.music == 0)) {
			mEntry.music = 1l;
		}
		Intent intent = new Intent(this, SoundService.class);
		intent.putExtra("playing", true);
		intent.putExtra("MusicItem", mEntry.music.intValue());
		intent.putExtra("PauseItem", 1);
		startService(intent);
		// Owners get a button that opens the music list; other users get a mute toggle through
		// message 4.
		if (isMine()) {
			mTitleBar.addItem(new DiaryDetailRight(DiaryDetailActivity.this, R.drawable.music_play, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					redirectForResult(MusicListActivity.class, REQUEST_MUSIC_SETTINGS, "diaryEntry",
							mEntry, "musicFlag", "2",
							"PlayFlag", PlayFlag);

				}
			}), TitleBar.SIDE_TYPE.RIGHT);
		} else {
			mTitleBar.addItem(new DiaryDetailRight(DiaryDetailActivity.this, R.drawable.music_play, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message music_play_message = new Message();
					music_play_message.what = 4;
					PlayHandler.sendMessage(music_play_message);

				}
			}), TitleBar.SIDE_TYPE.RIGHT);
		}
	}

	/** 音乐关闭 ***/
	private void musicClose() {
		// Shown after muting; a tap sends message 5 to unmute.
		mTitleBar.addItem(new DiaryDetailCenter(DiaryDetailActivity.this, R.drawable.music_pause, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message music_close_message = new Message();
				music_close_message.what = 5;
				PlayHandler.sendMessage(music_close_message);
			}
		}), TitleBar.SIDE_TYPE.RIGHT);
	}

	/** 音乐开启 ***/
	private void musicPlayNor() {
		// Shown after unmuting; a tap sends message 4 to mute again.
		mTitleBar.addItem(new DiaryDetailCenter(DiaryDetailActivity.this, R.drawable.music_play, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message music_close_message = new Message();
				music_close_message.what = 4;
				PlayHandler.sendMessage(music_close_message);
			}
		}), TitleBar.SIDE_TYPE.RIGHT);
	}

	/** 获取日记list de总宽度 ***/
	private int getPagerWidth(TimeLineDiaryItemAdapter gAdapter, HorizontalListView diary_pager) {

		// Inflates every item once with no recycled view and measures it unconstrained (a spec of
		// 0 is UNSPECIFIED), summing the widths. The loop order does not change the sum.
		int totalWidth = 0;
		View listItem = null;
		for (int i = gAdapter.getCount() - 1; i >= 0; i--) {
			listItem = gAdapter.getView(i, null, diary_pager);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalWidth += listItem.getMeasuredWidth();
		}
		return totalWidth;
	}
	/** 音乐到最开始 ***/
	private void musicToBegin() {
		// Replay: scrolls back to the start, resets the adapter's state to 3 and restarts autoplay
		// and music from step 1.
		mTitleBar.addItem(new DiaryDetailCenter(DiaryDetailActivity.this, R.drawable.time_play, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.scrollTo(0);
				pageAdapter.setImage_Auto_Show(3);
				autoShowAnimation(1, screenWidth / 70, pager, true);
				Message titleMessage = new Message();
				titleMessage.what = 3;
				PlayHandler.sendMessage(titleMessage);
				mTitleBar.removeBySide(TitleBar.SIDE_TYPE.CENTER);
				musicPlay();
			}
		}), TitleBar.SIDE_TYPE.CENTER);
	}

	/** 改变底部下的颜色 ***/
	private void setBottomColor(boolean type) {
		// true gives the list look: plain title, standard back and settings buttons, and the panel
		// that matches the upload state. false gives the pager look: a drifting cloud, a play
		// button, a back button that stops autoplay and music and returns to layout 1, a
		// transparent title bar and both panels hidden.
		if (type) {
			mTitleBar.removeBySide(TitleBar.SIDE_TYPE.CENTER);
			mTitleBar.setTitle(TextUtils.isEmpty(mEntry.title) ? "未命名日记" : mEntry.title);
			mTitleBar.removeBySide(TitleBar.SIDE_TYPE.LEFT);
			mTitleBar.setBackgroundResource(R.drawable.bg_title_bar);
			mTitleBar.addItem(new DiaryDetailBackItem(this, R.drawable.btn_back, null), TitleBar.SIDE_TYPE.LEFT);
			mTitleBar.removeBySide(TitleBar.SIDE_TYPE.RIGHT);
			if (mEntry.did == null || isMine()) {
				mTitleBar.addItem(new DiaryDetailTextButtonItem(this, "设置", this), TitleBar.SIDE_TYPE.RIGHT);
			}
			if (mEntry.did == null) {
				linear_btn_panel.setVisibility(View.GONE);
				linear_layout_panel.setVisibility(View.VISIBLE);
			} else {
				linear_btn_panel.setVisibility(View.VISIBLE);
				linear_layout_panel.setVisibility(View.GONE);
			}
		} else {
			// 云层移动动画
			ObjectAnimator animator = ObjectAnimator.ofFloat(time_cloud, "translationX", 0, 50, 0);
			// The cloud drifts 50 px right and back every 4 s, forever; each call starts another
			// such animator.
			animator.setRepeatCount(-1);
			animator.setRepeatMode(ObjectAnimator.RESTART);
			animator.setDuration(4000).start();

			mTitleBar.removeBySide(TitleBar.SIDE_TYPE.CENTER);
			musicPause();
			mTitleBar.removeBySide(TitleBar.SIDE_TYPE.LEFT);
			mTitleBar.addItem(new DiaryDetailBackItem(this, R.drawable.diarydetail_btn_back, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startProgressDialog();
					findViewById(R.id.diary_list).setVisibility(View.VISIBLE);
					findViewById(R.id.pager_panel).setVisibility(View.GONE);
					findViewById(R.id.pager_bg).setVisibility(View.GONE);
					autoShowAnimation(time_index, 0, pager, false);
					mTitleBar.removeBySide(TitleBar.SIDE_TYPE.CENTER);
					// After a music-list change, leaving the pager stops the service; otherwise it
					// only pauses the track, defaulting to track 1.
					if (musicStopFlag) {
						Intent intent = new Intent(DiaryDetailActivity.this, SoundService.class);
						stopService(intent);
						musicStopFlag = false;
					} else {
						Intent intent = new Intent(DiaryDetailActivity.this, SoundService.class);
						intent.putExtra("playing", false);
						if (null == mEntry.music) {
							mEntry.music = 1l;
						}
						intent.putExtra("MusicItem", mEntry.music.intValue());
						intent.putExtra("PauseItem", 1);
						startService(intent);
					}
					musicPause();
					changeLayout(mEntry.layout, 1);
				}
			}), TitleBar.SIDE_TYPE.LEFT);
			mTitleBar.setBackgroundResource(0);
			if (linear_btn_panel.getVisibility() == View.VISIBLE) {
				linear_btn_panel.setVisibility(View.GONE);
			}
			if (linear_layout_panel.getVisibility() == View.VISIBLE) {
				linear_layout_panel.setVisibility(View.GONE);
			}
		}
	}

	/** 从相册里选出来的图片传到发布片刻里 */
	private void betchImage(Intent data) {
		// Each existing file becomes a new item. Its time is the file's modification time, its
		// imagePath a one-element JSON array, and its did and status are the values the picker
		// echoed back.
		@SuppressWarnings("unchecked")
		ArrayList<String> imgPaths = (ArrayList<String>) data.getSerializableExtra("result_image_paths");
		DiaryDB db = DiaryDB.getInstance(this);
		for (String item : imgPaths) {
			File imgPath = new File(item);
			if (imgPath.exists()) {
				DiaryItem diaryItem = new DiaryItem();
				diaryItem.createTime = imgPath.lastModified();
				diaryItem.imagePath = "[\"" + item + "\"]";
				diaryItem.did = data.getLongExtra("did", -1);
				diaryItem.status = data.getIntExtra("status", 0);
				db.saveItem(diaryItem);
			}
		}
		loadItems();
		if (mEntry.imgCount != null) {
			mEntry.imgCount += imgPaths.size();
			((TextView) mHeader.findViewById(R.id.image_count)).setText((mEntry.imgCount > 0 ? mEntry.imgCount : 0)
					+ "张美图");
		}
		if (mEntry.itemCount != null) {
			mEntry.itemCount += imgPaths.size();
			((TextView) mHeader.findViewById(R.id.item_count)).setText((mEntry.itemCount > 0 ? mEntry.itemCount : 0)
					+ "个片刻");
		}
		mDiaryDB.save(mEntry);
		// The broadcast carries no extras, so this screen's own receiver keeps the counts just
		// set.
		sendBroadcast(new Intent("refence.db.list"));
	}

	/**
	 * True in the pager layout, where swipes scroll the pager and must not hide the bars.
	 */
	private boolean IsTouchEvent = false;
	/**
	 * When type differs from formerLayout, stores it in mEntry.layout and reloads: 1 and 3 rebuild
	 * the list, while 2 switches to the pager look and calls loadPage. The dialog is dismissed and
	 * the progress dialog stopped either way.
	 */
	private void changeLayout(int formerLayout, int type) {
		if (formerLayout != type) {
			mEntry.layout = type;
			switch (type) {
			case 1:
				IsTouchEvent=false;
				loadCommonList();
				break;
			case 2:
				IsTouchEvent=true;
				setBottomColor(false);
				break;
			case 3:
				loadCommonList();
				break;
			}
			if (type == 2) {
				loadPage();
			} else {
				mAdapter.setEntry(mEntry);
			}
		}
		// initModeDialog may not have run yet, hence the null check.
		if (iconDialog != null) {
			iconDialog.dismiss();
		}
		stopProgressDialog();
	}

	// 判读是否为当前登录用户
	private boolean isMine() {
		// True only when logged in and either the nested user's id or the entry's userId equals
		// the account id.
		return mAm.isLogined() && ((mEntry.user != null && mEntry.user.userId.longValue() == mAm.getAccountId())
				|| (mEntry.userId != null && mEntry.userId.longValue() == mAm.getAccountId()));
	}

	private View mFooter;

	/**
	 * Builds the write and camera shortcut footer, with both panels handled by onClick.
	 */
	@SuppressWarnings("unused")
	private View loadFooter() {
		mFooter = inflate(R.layout.foot_dirary_detail);
		mFooter.findViewById(R.id.diary_panel).setOnClickListener(this);
		mFooter.findViewById(R.id.camra_panel).setOnClickListener(this);
		return mFooter;
	}

	/**
	 * Inflates the header and fills its counts, cover, trip text, date, name and avatar; the name
	 * field is hidden.
	 */
	private View loadHeader() {
		mHeader = inflate(R.layout.hearer_dirary_detail);
		mHeader.findViewById(R.id.icon).setOnClickListener(this);
		mHeader.findViewById(R.id.trip_btn).setOnClickListener(this);
		mHeader.findViewById(R.id.name).setVisibility(View.GONE);
		if (mEntry.imgCount != null) {
			((TextView) mHeader.findViewById(R.id.image_count)).setText((mEntry.imgCount > 0 ? mEntry.imgCount : 0)
					+ "张美图");
		}
		if (mEntry.itemCount != null) {
			((TextView) mHeader.findViewById(R.id.item_count)).setText((mEntry.itemCount > 0 ? mEntry.itemCount : 0)
					+ "个片刻");
		}
		settingHeader();
		((TextView) mHeader.findViewById(R.id.date)).setText(DateUtil.getMMDD(mEntry.createTime));
		((TextView) mHeader.findViewById(R.id.name)).setText(mEntry.user == null ? mAm.getAccountEntry().getShowName()
				: mEntry.user.nickName);
		// Uploaded diaries with a user show that user's avatar; otherwise the logged-in account's
		// avatar is shown.
		if (mEntry.did != null && mEntry.did != 0 && mEntry.user != null) {
			ImageUtil.loadIcon((UserImageView) mHeader.findViewById(R.id.icon), mEntry.user.picId,
					mEntry.user.gender);
		} else {
			ImageUtil.loadIcon((UserImageView) mHeader.findViewById(R.id.icon), mAm.getAccountEntry().userRole.avatar,
					mAm.getAccountEntry().userRole.sex.getValue());
		}
		return mHeader;
	}

	/**
	 * Cover order: server cover id, then the local temp cover file, then the rollCover resource.
	 * Failing all three, a rollCover is picked from the diary id (the local id when unsent) and
	 * stored on the entry. Each cover is blurred when Logger.BLUR_OPEN() is on.
	 */
	private void settingHeader() {
		iv_cover = (ImageView) mHeader.findViewById(R.id.cover);
		if (mEntry.cover != null && mEntry.cover > 0) {
			if (Logger.BLUR_OPEN()) {
				mDrawable = BlurImgUtil.executeBlurImg(mEntry.cover, 0, this, mCm);
				iv_cover.setImageDrawable(mDrawable);
			} else {
				mCm.loadImage(mEntry.cover, CacheManager.IMAGE_COMMENT,
						((ImageView) mHeader.findViewById(R.id.cover)));
			}
		} else if (!TextUtils.isEmpty(mEntry.tempCover)) {
			if (Logger.BLUR_OPEN()) {
				mDrawable = BlurImgUtil.executeBlurImg(mEntry.tempCover, 0, this);
				iv_cover.setImageDrawable(mDrawable);
			} else {
				mCm.loadImage(mCm.getFile2Uri(mEntry.tempCover), ((ImageView) mHeader.findViewById(R.id.cover)));
			}
		} else if (mEntry.rollCover != null && mEntry.rollCover > 0) {

			if (Logger.BLUR_OPEN()) {
				mDrawable = BlurImgUtil.executeBlurImg(mEntry.rollCover, 0, this);
				iv_cover.setImageDrawable(mDrawable);
			} else {
				((ImageView) mHeader.findViewById(R.id.cover)).setImageResource(mEntry.rollCover);
			}
		} else {
			mEntry.rollCover = ImageUtil.getRollCover((mEntry.did == null ? mEntry.id : mEntry.did).intValue());
			if (Logger.BLUR_OPEN()) {
				mDrawable = BlurImgUtil.executeBlurImg(mEntry.rollCover, 0, this);
				iv_cover.setImageDrawable(mDrawable);
			} else {
				((ImageView) mHeader.findViewById(R.id.cover)).setImageResource(mEntry.rollCover);
			}
		}
		// Shows the day number counted from the trip start to the diary's creation, with the trip
		// title coloured between the curly quotes located by indexOf.
		if (mEntry.tripBeginTime != null) {
			int dayCount = DateUtil.getDateMargin(new Date(mEntry.tripBeginTime),
					new Date(mEntry.createTime));
			String sb = String.format("第%d天, in“%s”" + " >>", dayCount, mEntry.tripTitle);
			SpannableString msp = new SpannableString(sb);
			msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_yellow)), sb.indexOf("“") + 1,
					sb.indexOf("”"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) mHeader.findViewById(R.id.trip_btn)).setText(msp);
		} else {
			((TextView) mHeader.findViewById(R.id.trip_btn)).setText("无关联旅程");
		}
	}

	/**
	 * Applies the praise state from the comment screen. 1 marks the diary praised and adds one, or
	 * shows 1 when the count was negative. A total extra, when present, replaces the comment
	 * count.
	 */
	private void setGood(Intent data) {
		if (data.getIntExtra("hasPraised", -1) == 1) {
			if (mEntry.good >= 0) {
				mEntry.hasPraised = 1;
				((TextView) findViewById(R.id.good_text)).setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.ic_good_done), null, null);
				((TextView) findViewById(R.id.good_text)).setText("" + (mEntry.good = mEntry.good + 1));
			} else {
				mEntry.hasPraised = 1;
				((TextView) findViewById(R.id.good_text)).setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.ic_good_done), null, null);
				((TextView) findViewById(R.id.good_text)).setText(1 + "");
			}
		} else if (data.getIntExtra("hasPraised", -1) == 2) {
			// 2 unmarks the praise and subtracts one, but only from a positive count, so the count
			// never goes below 0.
			if (mEntry.good > 0) {
				mEntry.hasPraised = 2;
				((TextView) findViewById(R.id.good_text)).setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.ic_good_nor), null, null);
				((TextView) findViewById(R.id.good_text)).setText("" + (mEntry.good = mEntry.good - 1));
			}
		}
		if (data.getIntExtra("total", -1) != -1) {
			mEntry.comment = data.getIntExtra("total", -1);
			((TextView) findViewById(R.id.comment_text)).setText("" + mEntry.comment);
		}
	}

	private boolean isEvaluated;
	private ImageView iv_cover;

	/**
	 * Sends one praise request at a time; count 1 adds a praise and 2 withdraws it. On success,
	 * the count and icon change only when the count allows it: adding needs a count of at least 0,
	 * withdrawing one above 0.
	 */
	private void setEvaluate(final int type) {
		if (sending)
			return;
		if (!mAm.isLogined()) {
			redirect(LoginActivity.class);
		} else {
			// Cleared in both callbacks, so a request that never calls back would keep blocking
			// taps.
			sending = true;
			HttpAction mEvaluateAction = new HttpAction(MethodType.USER_PRAISED, this);
			mEvaluateAction.putJson("uid", getAuthorId());
			mEvaluateAction.putJson("dataId", mEntry.did);
			mEvaluateAction.putJson("dataType", 41);
			mEvaluateAction.putJson("type", EvaluateType.GOOD);
			mEvaluateAction.putJson("count", type);
			mEvaluateAction.setActionListener(new ActionListener<Void>() {
				@Override
				public void onSuccess(Void result, int pageNo) {
					dismissLoading();
					sending = false;
					// A diary published from this device may have no count yet.
					if (mEntry.good == null) {
						mEntry.good = 0;
					}
					if (type == 1) {

						if (mEntry.good >= 0) {
							mEntry.hasPraised = 1;
							((TextView) findViewById(R.id.good_text))
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											getResources().getDrawable(
													R.drawable.ic_good_done),
											null, null);
							((TextView) findViewById(R.id.good_text))
									.setText(""
											+ (mEntry.good = mEntry.good + 1));
						}
					} else {
						if (mEntry.good > 0) {
							mEntry.hasPraised = 2;
							((TextView) findViewById(R.id.good_text))
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											getResources().getDrawable(
													R.drawable.ic_good_nor),
											null, null);
							((TextView) findViewById(R.id.good_text))
									.setText(""
											+ (mEntry.good = mEntry.good - 1));
						}
					}
				}

				@Override
				public void onFailure(int resultCode, String error) {
					dismissLoading();
					sending = false;
					// A result code of -200 shows the already-evaluated message; any other failure
					// shows the generic failure message.
					if (resultCode == -200) {
						showToastInfo(R.string.evaluate_already, false);
					} else {
						isEvaluated = false;
						showToastInfo(R.string.evaluate_failed, false);
					}
				}
			});
			mPm.submit(mEvaluateAction);
		}
	}

	/**
	 * Counts only the rows stored under the entry's local id.
	 */
	private int getLocalDiaryListSize(DiaryDB mDiaryDB, DiaryEntry mEntry) {
		ArrayList<DiaryItem> list = new ArrayList<DiaryItem>();
		list.addAll(mDiaryDB.getItemById(mEntry.id, true));
		return list.size();
	}

	private CustomProgressDialog progressDialog_custom;

	/**
	 * The dialog is created lazily and shown. Because stopProgressDialog discards it, each start
	 * after a stop builds a new dialog.
	 */
	public void startProgressDialog() {
		if (null == progressDialog_custom) {
			progressDialog_custom = CustomProgressDialog.createDialog(this);
			progressDialog_custom.setMessage("请稍等");
		}
		progressDialog_custom.show();
	}

	/**
	 * Safe to call repeatedly: a stop with no dialog showing does nothing.
	 */
	public void stopProgressDialog() {
		if (null != progressDialog_custom) {
			progressDialog_custom.dismiss();
			progressDialog_custom = null;
		}
	}
}
