/*
 * Shows one diary as an animated time axis: a card stack steps through the diary's items, and each
 * item's "HH:MM" time moves a sun or switches to moon and stars across the screen width, while its
 * type cross-fades one of four background images. Title-bar buttons post numbered messages to
 * PlayHandler, which swaps the centre play/pause item and the right music item and starts, pauses
 * or stops SoundService with the entry's music index. Items come from the adapter's network data
 * for other users' uploaded diaries, or otherwise from DiaryDB. Local items with a positive
 * latitude are reverse-geocoded, and their city is saved back. mEntry, the music flags and the
 * last sun position are shared by the handler, the listeners and the result callback.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.animator.TimeModelAnimator;
import com.pelbevik.tbulu.pgy.flingswipe.folderlayout.BaseFoldingLayout.ScrollToEndListener;
import com.pelbevik.tbulu.pgy.flingswipe.folderlayout.FoldingLayout;
import com.pelbevik.tbulu.pgy.flingswipe.folderlayout.LeftMenuFragment;
import com.pelbevik.tbulu.pgy.flingswipe.model.TimeItemModel;
import com.pelbevik.tbulu.pgy.flingswipe.view.CardContainer;
import com.pelbevik.tbulu.pgy.flingswipe.view.CardContainer.HandModelListener;
import com.pelbevik.tbulu.pgy.flingswipe.view.CardContainer.ScrollToDataListener;
import com.pelbevik.tbulu.pgy.flingswipe.view.CardContainer.TimeModelEndListener;
import com.pelbevik.tbulu.pgy.flingswipe.view.CardStackAdapter.SetBackGroundListener;
import com.pelbevik.tbulu.pgy.flingswipe.view.CardStackAdapter.UpdateAdapterListener;
import com.pelbevik.tbulu.pgy.flingswipe.view.SimpleCardStackAdapter;
import com.pelbevik.tbulu.pgy.logic.common.SendManager;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.adapter.DiaryAdapter;
import com.pelbevik.tbulu.pgy.ui.common.DiaryDetailTemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.ShareDialog;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar.SIDE_TYPE;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.DiaryDetailBackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.DiaryDetailCenter;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.DiaryDetailRight;
import com.pelbevik.tbulu.pgy.utils.LocationUtil;
import com.pelbevik.tbulu.pgy.utils.SoundService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 时间轴页面B
 */
public class DiaryTimeModelActivity extends DiaryDetailTemplateActivity implements OnClickListener {

    /** 选择音乐页面请求码 */
    public static final int REQUEST_MUSIC_SETTINGS = 14;

    private View mHeader;
    private View mFooter;
    /** 共享数据 */
    private AccountManager mAm;
    private CacheManager mCm;
    private ProtocolManager mPm;
    private SendManager mSm;
    private DiaryDB mDiaryDB;
    /** 背景晴天 */
    private ImageView time_sun;
    /** 夜晚月亮 */
    private ImageView time_moon;
    /** 夜晚星星 */
    private ImageView star1, star2;
    /** 云朵 */
    private ImageView time_cloud;
    /** 背景图片 */
    private ImageView gallery_bg_morning, gallery_bg_noon, gallery_bg_afternoon, gallery_bg_evening;
    /** 滑出菜单 */
    private FoldingLayout mFoldLayout;
    /** 时间轴背景 */
    private RelativeLayout bg_time_shraw;
    /** 封面 */
    private ImageView iv_cover;
    /** 共享对象 */
    private ShareDialog mShareDialog;
    /** 数据适配器 */
    private DiaryAdapter mAdapter;
    /** 时间轴动画 */
    private TimeModelAnimator timemodelAnimator;
    /** 卡片View */
    private CardContainer mCardContainer;
    /** 卡片View适配器 */
    private SimpleCardStackAdapter mSimpleCardStackAdapter;
    /** 总的分钟数 */
    private float totalMin;
    /** 当前时间轴区间   0--未设置     1--早晨     2--正午       3--下午      4--夜晚 */
    private int CurrentTimeType = 0;
    /** 上一个时间轴区间   0--未设置     1--早晨     2--正午       3--下午      4--夜晚 */
    private int LastTimeType = 0;
    /** 上一个时间差 */
    private float totalMinCompare = 0;
    /** 上一个太阳位置X值 */
    private float startPosition_X = 0;
    /** 上一个太阳位置Y值 */
    private float startPosition_Y = 0;
    /** 是否第一次播放状态 */
    private boolean FirstPlay = true;
    /** 音乐控制工具 */
    private AudioManager audio;
    /** 判断音乐静音的标志 */
    private boolean SoundEnabled = true;
    /** 背景View */
    private ImageView[] gallery_bg_ImageView;
    /** 当前选中实体 */
    private DiaryEntry mEntry;
    /** 左侧菜单 */
    private Fragment mLeftMenu;
    /** 搜索周围地区 */
    private GeoCoder mSearch;
    /** 需要解析地址信息的时间轴数据 */
    private ArrayList<DiaryItem> searchAreaItem;
    /** 宽 */
    private int screenWidth;
    private Drawable mDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 防止进入锁屏状态
        setUnLockScreen();
        setContentView(R.layout.activity_diary_timemodel);
        // Later code dereferences mEntry without a null check (isMine, musicChoose,
        // iniTimeModelPage), so the starting intent must carry a DiaryEntry under "diaryEntry".
        mEntry = (DiaryEntry) getIntent().getSerializableExtra("diaryEntry");
        mAm = getManager(AccountManager.class);
        mPm = getManager(ProtocolManager.class);
        mCm = getManager(CacheManager.class);
        mSm = getManager(SendManager.class);
        mDiaryDB = DiaryDB.getInstance(this);
        // 获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width in pixels; MoveAnimator uses it as the sun's full horizontal span from 6:00 to
        // 18:00.
        screenWidth = dm.widthPixels;
        // Order matters here: iniTitle calls isMine, which needs mAm and mEntry. initView runs
        // last because iniTimeModelPage uses the adapter created in initSwipeFing and the queue
        // and GeoCoder created in initAreaSearch.
        iniTitle();
        initTimeAnimator();
        initAreaSearch();
        initSwipeFing();
        initView();
    }

    /**
     * Builds the title bar: a back item on the left, the play item in the centre via musicPause,
     * and a music item on the right. For the diary's owner the right item opens the music list for
     * a result. For anyone else it sends message 4, which mutes the stream.
     */
    private void iniTitle() {
        // 初始化标题栏
        mTitleBar.addItem(new DiaryDetailBackItem(this, R.drawable.diarydetail_btn_back, new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        }), SIDE_TYPE.LEFT);
        // 防止出现2个播放按钮
        mTitleBar.removeBySide(SIDE_TYPE.CENTER);
        // 添加播放按钮
        musicPause();
        if (isMine()) {
            mTitleBar.addItem(new DiaryDetailRight(this, R.drawable.music_play, new OnClickListener() {
                public void onClick(View v) {
                    // Extras are passed as key/value pairs. The returned entry is handled in
                    // onActivityResult under REQUEST_MUSIC_SETTINGS.
                    redirectForResult(MusicListActivity.class, REQUEST_MUSIC_SETTINGS, "diaryEntry", mEntry,
                            "musicFlag", "2", "PlayFlag", PlayFlag);
                }
            }), SIDE_TYPE.RIGHT);
        } else {
            mTitleBar.addItem(new DiaryDetailRight(this, R.drawable.music_play, new OnClickListener() {
                public void onClick(View v) {
                    Message music_play_message = new Message();
                    music_play_message.what = 4;
                    PlayHandler.sendMessage(music_play_message);
                }
            }), SIDE_TYPE.RIGHT);
        }
    }

    // 播放暂停按钮
    private void musicPause() {
        // The centre item shows the play icon. Its click acts only while FirstPlay is true: it
        // starts the card animation, then queues message 2, which swaps this item for the pause
        // item and starts the music.
        mTitleBar.addItem(new DiaryDetailCenter(this, R.drawable.time_play, new OnClickListener() {
            public void onClick(View v) {
                // 第一次播放按钮事件
                if (FirstPlay) {
                    mCardContainer.startAnimator();
                    Message music_play_message = new Message();
                    music_play_message.what = 2;
                    PlayHandler.sendMessage(music_play_message);
                }
            }
        }), SIDE_TYPE.CENTER);
    }

    // 播放按钮
    private void musicPlay() {
        // Pause item for the centre slot. Its click stops the card animation and queues message 1,
        // which pauses or stops the music and puts the play item back.
        mTitleBar.addItem(new DiaryDetailCenter(this, R.drawable.time_pause, new OnClickListener() {
            public void onClick(View v) {
                // 暂停事件
                mCardContainer.stopAnimator();
                Message music_play_message = new Message();
                music_play_message.what = 1;
                PlayHandler.sendMessage(music_play_message);
            }
        }), SIDE_TYPE.CENTER);
    }

    // 切换音乐
    private void musicChoose() {
        // A missing or zero music index falls back to 1 so that intValue() below has a value to
        // unbox.
        if (mEntry.music == null || mEntry.music == 0) {
            mEntry.music = 1L;
        }
        Intent intent = new Intent(this, SoundService.class);
        intent.putExtra("playing", true);
        intent.putExtra("MusicItem", mEntry.music.intValue());
        intent.putExtra("PauseItem", 1);
        // 准备播放音乐
        startService(intent);
        // 只能自己的日志可以操作音乐播放
        if (isMine()) {
            // The right item was removed by message 3 before this call, so it is re-added here
            // with the same owner/other split as in iniTitle.
            mTitleBar.addItem(new DiaryDetailRight(this, R.drawable.music_play, new OnClickListener() {
                public void onClick(View v) {
                    redirectForResult(MusicListActivity.class, REQUEST_MUSIC_SETTINGS, "diaryEntry", mEntry,
                            "musicFlag", "2", "PlayFlag", PlayFlag);
                }
            }), SIDE_TYPE.RIGHT);
        } else {
            mTitleBar.addItem(new DiaryDetailRight(this, R.drawable.music_play, new OnClickListener() {
                public void onClick(View v) {
                    Message music_play_message = new Message();
                    music_play_message.what = 4;
                    PlayHandler.sendMessage(music_play_message);
                }
            }), SIDE_TYPE.RIGHT);
        }
    }

    // 静音播放操作
    private void musicMute() {
        // Fetched on every toggle. onDestroy reads audio only when SoundEnabled is false, which
        // can only happen after this method has run, so audio is set by then.
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // SoundEnabled true means this activity has not muted the stream. The first call mutes and
        // the next call unmutes, flipping the flag each time.
        if (SoundEnabled == true) {
            audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
        } else {
            audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        SoundEnabled = !SoundEnabled;
    }

    private void musicClose() {
        // Right item shown while muted. Its click sends 5, whose musicMute call unmutes and puts
        // back the play icon via musicPlayNor.
        mTitleBar.addItem(new DiaryDetailCenter(this, R.drawable.music_pause, new OnClickListener() {
            public void onClick(View v) {
                Message music_close_message = new Message();
                music_close_message.what = 5;
                PlayHandler.sendMessage(music_close_message);
            }
        }), SIDE_TYPE.RIGHT);
    }

    private void musicPlayNor() {
        // Right item shown while unmuted. Its click sends 4, which mutes again, so the right
        // button alternates between messages 4 and 5.
        mTitleBar.addItem(new DiaryDetailCenter(this, R.drawable.music_play, new OnClickListener() {
            public void onClick(View v) {
                Message music_close_message = new Message();
                music_close_message.what = 4;
                PlayHandler.sendMessage(music_close_message);
            }
        }), SIDE_TYPE.RIGHT);
    }

    /** 音乐界面切换后需要对界面进行相应调整 */
    public Handler PlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 从音乐列表返回后使用新选择的日志实体
            if (musicListEntryTemp != null) {
                // Once onActivityResult has stored a chosen entry, every later message re-applies
                // it, so the music index used below is the newly chosen one.
                mEntry = musicListEntryTemp;
            }
            switch (msg.what) {
            // 播放暂停
            case 1:
                // 防止出现2个播放按钮
                mTitleBar.removeBySide(SIDE_TYPE.CENTER);
                // 停止音乐
                if (musicStopFlag) {
                    // After a return from the music list, the first pause stops the service
                    // outright instead of sending a pause intent. It then clears the flag, so
                    // later pauses send the intent again.
                    Intent intent = new Intent(DiaryTimeModelActivity.this, SoundService.class);
                    stopService(intent);
                    musicStopFlag = false;
                } else {
                    Intent intent = new Intent(DiaryTimeModelActivity.this, SoundService.class);
                    // Same extras as a play request, with "playing" false and the current music
                    // index.
                    intent.putExtra("playing", false);
                    intent.putExtra("MusicItem", mEntry.music.intValue());
                    intent.putExtra("PauseItem", 1);
                    startService(intent);
                }
                musicPause();
                break;

            // 第一次播放和恢复播放
            case 2:
                mTitleBar.removeBySide(SIDE_TYPE.CENTER);
                // Shows the time-axis overlay again, since HandModel hides it when the user takes
                // over the cards.
                bg_time_shraw.setVisibility(View.VISIBLE);
                if (mEntry.music == null || mEntry.music == 0) {
                    mEntry.music = 1L;
                }
                // 准备播放音乐
                Intent intent = new Intent(DiaryTimeModelActivity.this, SoundService.class);
                intent.putExtra("playing", true);
                intent.putExtra("MusicItem", mEntry.music.intValue());
                intent.putExtra("PauseItem", 1);
                startService(intent);
                musicPlay();
                break;
            // 切换音乐
            case 3:
                // 防止出现2个音乐按钮
                mTitleBar.removeBySide(SIDE_TYPE.RIGHT);
                musicChoose();
                break;
            // 静音暂停
            case 4:
                // 防止出现2个音乐按钮
                mTitleBar.removeBySide(SIDE_TYPE.RIGHT);
                musicMute();
                musicClose();
                break;
            // 静音播放
            case 5:
                // 防止出现2个音乐按钮
                mTitleBar.removeBySide(SIDE_TYPE.RIGHT);
                musicMute();
                musicPlayNor();
                break;
            }
        }
    };

    // 切换音乐后调整界面
    private DiaryEntry musicListEntryTemp = null;

    // 停止标志
    private boolean musicStopFlag = false;

    // 播放标志
    private boolean PlayFlag = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any result code, including a cancel. A null intent or a missing "entry" falls
        // into the else branch, which keeps mEntry unchanged but still sets the stop flag.
        if (requestCode == REQUEST_MUSIC_SETTINGS) {
            if (data != null && data.getSerializableExtra("entry") != null) {
                // 防止按原按钮无法启动音乐
                mEntry = (DiaryEntry) data.getSerializableExtra("entry");
                // Also kept separately so that PlayHandler keeps using this entry even after other
                // code replaces mEntry.
                musicListEntryTemp = (DiaryEntry) data.getSerializableExtra("entry");
                musicStopFlag = true;
                // 在播放状态下改变音乐时不修改按钮
                if (!PlayFlag) {
                    Intent intent = new Intent(DiaryTimeModelActivity.this, SoundService.class);
                    stopService(intent);
                }
            } else {
                musicStopFlag = true;
                // 在播放状态下改变音乐时不修改按钮
                if (!PlayFlag) {
                    Intent intent = new Intent(DiaryTimeModelActivity.this, SoundService.class);
                    stopService(intent);
                }
            }
        }
    }

    /** 附近地域搜索 */
    private void initAreaSearch() {
        // Queue of items waiting for a city. It is filled in iniTimeModelPage in the same order as
        // the reverse-geocode requests are sent.
        searchAreaItem = new ArrayList<DiaryItem>();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Results are matched to items by queue order, not by location. Each usable result
                // takes the head of the queue. A result with no POIs or an empty city removes
                // nothing.
                if (result.getPoiList().size() > 0 && !TextUtils.isEmpty(result.getPoiList().get(0).city)) {
                    Iterator<DiaryItem> itr = searchAreaItem.iterator();
                    if (itr.hasNext()) {
                        DiaryItem item = itr.next();
                        itr.remove();
                        item.area = result.getPoiList().get(0).city;
                        // The item is saved with its new area, and the adapter is refreshed so the
                        // card can show it. The adapter may still be null if a result arrives
                        // early.
                        mDiaryDB.saveItem(item);
                        if (mSimpleCardStackAdapter != null) {
                            mSimpleCardStackAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    // 初始化时间轴动画
    private void initTimeAnimator() {
        time_sun = (ImageView) findViewById(R.id.time_sun);
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        time_moon = (ImageView) findViewById(R.id.time_moon);
        time_cloud = (ImageView) findViewById(R.id.time_cloud);
        gallery_bg_morning = (ImageView) findViewById(R.id.gallery_bg_morning);
        gallery_bg_noon = (ImageView) findViewById(R.id.gallery_bg_noon);
        gallery_bg_afternoon = (ImageView) findViewById(R.id.gallery_bg_afternoon);
        gallery_bg_evening = (ImageView) findViewById(R.id.gallery_bg_evening);
        // Order must be morning, noon, afternoon, evening, so that a time type from 1 to 4 indexes
        // the array as type - 1.
        gallery_bg_ImageView = new ImageView[] { gallery_bg_morning, gallery_bg_noon, gallery_bg_afternoon,
                gallery_bg_evening };
        timemodelAnimator = new TimeModelAnimator(this, time_sun, star1, star2, time_moon, time_cloud);
        timemodelAnimator.iniAnimator();
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // A 100×100 px sun with a -50 left margin is centred on the left edge. translationX 0 in
        // MoveAnimator is therefore the 6:00 position.
        lParams.leftMargin = -50;
        lParams.height = 100;
        lParams.width = 100;
        time_sun.setLayoutParams(lParams);
        timemodelAnimator.SunRotation();
        timemodelAnimator.CloudAnimator();
    }

    private void initSwipeFing() {
        mCardContainer = (CardContainer) findViewById(R.id.layoutview);
        mCardContainer.SetContext(this);
        mCardContainer.iniAnimator();
        // 时间轴滑动时时间轴部分动画
        mCardContainer.setScrollToDataListener(new ScrollToDataListener() {
            @Override
            public void ScrollToData(TimeItemModel item) {
                // Expects "HH:MM". For example, "07:30" gives 7 * 60 + 30 = 450 minutes. A value
                // without a colon or with non-numeric parts throws from split indexing or
                // parseInt.
                String[] dateSplit = item.date.split(":");
                int hour = Integer.parseInt(dateSplit[0]);
                int min = Integer.parseInt(dateSplit[1]);
                totalMin = hour * 60 + min;
                // The item's type from 1 to 4 selects the background that BackGroundAnimator fades
                // in.
                CurrentTimeType = item.type;
                MoveAnimator();
            }
        });
        // 视图播放完成时触发事件
        mCardContainer.setTimeModelEndListener(new TimeModelEndListener() {
            @Override
            public void TimeModelEnd() {
                // 停止音乐
                Intent intent = new Intent(DiaryTimeModelActivity.this, SoundService.class);
                stopService(intent);
                // 防止出现2个播放按钮
                mTitleBar.removeBySide(SIDE_TYPE.CENTER);
                // 添加播放按钮
                musicPause();
            }
        });
        // 控制停止和播放音乐
        mCardContainer.setHandModelListener(new HandModelListener() {
            @Override
            public void HandModel() {
                // Runs when the user takes over the cards. It hides the overlay and queues a
                // pause, but only when the entry has a music index, because message 1 unboxes
                // mEntry.music.
                bg_time_shraw.setVisibility(View.GONE);
                if (mEntry != null && mEntry.music != null) {
                    Message music_play_message = new Message();
                    music_play_message.what = 1;
                    PlayHandler.sendMessage(music_play_message);
                }
            }
        });
        // 视图适配器加载数据
        mSimpleCardStackAdapter = new SimpleCardStackAdapter(this, this);
        mSimpleCardStackAdapter.setEntry(mEntry);
    }

    static void makeToast(Context ctx, String s) {
        Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected String getPageTag() {
        // Tag string returned to the base activity to name this page.
        return "时间轴界面";
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSearch is created in initAreaSearch, so the check only matters if onCreate did not
        // reach that call.
        if (mSearch != null) {
            // 释放地址解析
            mSearch.destroy();
        }
        // A mute set here acts on the whole music stream, so it is lifted on leaving.
        if (!SoundEnabled) {
            audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    private boolean isMine() {
        // True only for a logged-in account whose id equals either the embedded user's id or the
        // entry's userId. Ids are compared as long values, so two distinct Long objects with the
        // same value still match.
        return mAm.isLogined()
                && ((mEntry.user != null && mEntry.user.userId.longValue() == mAm.getAccountId().longValue()) || (mEntry.userId != null && mEntry.userId
                        .longValue() == mAm.getAccountId().longValue()));
    }

    private void initView() {
        bg_time_shraw = (RelativeLayout) findViewById(R.id.bg_time_shraw);
        mFoldLayout = (FoldingLayout) findViewById(R.id.id_drawerLayout);
        // 判断滑动点滑动时间轴是否需要退出
        mFoldLayout.setScrollToEndListener(new ScrollToEndListener() {
            @Override
            public void ScrollToEnd() {
                mFoldLayout.setVisibility(View.GONE);
            }
        });
        mLeftMenu = getSupportFragmentManager().findFragmentById(R.id.id_left_menu);
        // The left menu fragment is declared in the layout and must be a LeftMenuFragment, since
        // the cast is unchecked. It receives the entry to show as the cover.
        LeftMenuFragment leftMenu = (LeftMenuFragment) mLeftMenu;
        leftMenu.setTimeCover(mEntry);
        leftMenu.iv_auto_show.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting the call delays animateFold until the fold layout's message queue runs
                // it on the UI thread.
                mFoldLayout.post(new Runnable() {
                    @Override
                    @SuppressLint("NewApi")
                    public void run() {
                        animateFold();
                    }
                });
            }
        });
        iniTimeModelPage();
    }

    public void animateFold() {
        float foldFactor = mFoldLayout.getFoldFactor();
        // ObjectAnimator drives the "foldFactor" property through the layout's setter, from the
        // current value to 1 over 2.5 seconds at constant speed. Starting from the current value
        // avoids a jump if the user has already folded part of the way.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mFoldLayout, "foldFactor", foldFactor, 1);
        animator.setDuration(2500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When fully folded, the cover is hidden, the overlay is shown and the cards
                // start. FirstPlay is reset, and message 3 is queued so that musicChoose restarts
                // the music after this callback returns.
                bg_time_shraw.setVisibility(View.VISIBLE);
                mFoldLayout.setVisibility(View.GONE);
                // 开始卡片动画
                mCardContainer.startAnimator();
                // 重置第一次播放标志
                FirstPlay = true;
                // 切换音乐
                Message titleMessage = new Message();
                titleMessage.what = 3;
                PlayHandler.sendMessage(titleMessage);
                // 防止出现2个播放按钮
                mTitleBar.removeBySide(SIDE_TYPE.CENTER);
                // 播放时间轴
                musicPlay();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled fold only hides the cover. No cards or music are started.
                mFoldLayout.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    private void iniTimeModelPage() {
        // 他人已上传的日志使用网络数据，否则读取本地数据
        if (!isMine() && mEntry.did != null) {
            // Another user's uploaded diary takes its items from the adapter's network data
            // instead of the database.
            mSimpleCardStackAdapter.loadDiaryItemData(mSimpleCardStackAdapter.getNetDatas());
        } else {
            // Only the items read by id are queued for area lookup, and only those with a positive
            // latitude, each with its own request in queue order. Items added from did are not.
            ArrayList<DiaryItem> list = new ArrayList<DiaryItem>();
            // Items are first read under the entry's id with the true flag. Each one with a
            // positive latitude is queued and geocoded.
            list.addAll(mDiaryDB.getItemById(mEntry.id, true));
            for (int i = 0; i < list.size(); i++) {
                DiaryItem item = list.get(i);
                if (item.lat != null && item.lat > 0) {
                    searchAreaItem.add(item);
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(LocationUtil.gps2Baidu(new LatLng(item.lat, item.lon))));
                }
            }
            if (mEntry.did != null) {
                // Items stored under did are appended after the local ones, so the card order is
                // local items first.
                list.addAll(mDiaryDB.getItemById(mEntry.did, false));
            }
            mSimpleCardStackAdapter.loadDiaryItemData(list);
        }
        // Called in both branches after the items are loaded. The adapter is then attached to the
        // container.
        mSimpleCardStackAdapter.loadNetData();
        mCardContainer.setAdapter(mSimpleCardStackAdapter);
        //更新适配器监听
        mSimpleCardStackAdapter.setUpdateAdapterListener(new UpdateAdapterListener() {
            @Override
            public void UpdateAdapter() {
                // Re-attaching the adapter is how the container picks up changed adapter data.
                mCardContainer.setAdapter(mSimpleCardStackAdapter);
            }
        });
        //背景更新监听
        mSimpleCardStackAdapter.setBackgroundListener(new SetBackGroundListener() {
            @Override
            public void setBackGround(int type, int lastType) {
                // Records the last type so that the next BackGroundAnimator call fades from that
                // image. The type must be 1 to 4, or the array index is out of bounds.
                LastTimeType = lastType;
                if (gallery_bg_ImageView != null) {
                    gallery_bg_ImageView[type - 1].setAlpha(1.0f);
                }
            }
        });
    }

    // 移动动画
    private void MoveAnimator() {
        // 6:00 到 18:00 之间太阳从左到右移动
        float MinRate = (totalMin - 360) / 720;
        // Maps 360 to 1080 minutes onto 0 to 1. For example, 9:00 is 540 minutes, which gives rate
        // 0.25 and X = screenWidth / 4.
        float MovePosition_X = MinRate * screenWidth;
        float MovePosition_Y;
        if (totalMin >= 360 && totalMin <= 1080) {
            // The arc peaks at noon, because translationY grows downward. At 9:00, Y = 100 -
            // (w/4)/(w/2) * 100 = 50. At 12:00, X = w/2 and Y = 0. The halved width is truncated,
            // since the division is on an int.
            if (MovePosition_X <= screenWidth / 2) {
                MovePosition_Y = 100 - MovePosition_X / (screenWidth / 2) * 100;
            } else {
                MovePosition_Y = 100 - (screenWidth - MovePosition_X) / (screenWidth / 2) * 100;
            }
            // 月亮消失动画
            if (time_moon != null && star1 != null && star2 != null && time_moon.getAlpha() != 0.0f) {
                timemodelAnimator.moon_disappear_start();
                timemodelAnimator.nightAnimator_end();
            }
            if (time_sun != null) {
                // 黎明时动画
                if (time_sun.getAlpha() == 0.0f) {
                    timemodelAnimator.animator_sun_appear();
                }
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(time_sun, "translationX", startPosition_X,
                        MovePosition_X);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(time_sun, "translationY", startPosition_Y,
                        MovePosition_Y);
                animator1.setInterpolator(new LinearInterpolator());
                animator2.setInterpolator(new LinearInterpolator());
                AnimatorSet sunAnimator_set = new AnimatorSet();
                sunAnimator_set.play(animator1).with(animator2);
                sunAnimator_set.setDuration(1000);
                sunAnimator_set.start();
                // 给予数值改变
                startPosition_X = MovePosition_X;
                startPosition_Y = MovePosition_Y;
            }
        } else if (totalMin > 1080) {
            // 太阳消失动画
            if (time_sun != null && time_sun.getAlpha() != 0.0f) {
                timemodelAnimator.animator_sun_disappear();
            }
            // 进入黑夜动画
            if (time_moon != null && star1 != null && star2 != null && time_moon.getAlpha() == 0.0f) {
                timemodelAnimator.NightAnimator();
            }
        }
        BackGroundAnimator();
    }

    // 背景动画
    private void BackGroundAnimator() {
        // 时间轴区间改变时背景渐变
        if (CurrentTimeType != 0 && CurrentTimeType != LastTimeType) {
            // 尚无上一个区间时从早晨背景开始
            if (LastTimeType == 0) {
                // With no previous type yet, the fade starts from the morning image at index 0.
                LastTimeType = 1;
            }
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(gallery_bg_ImageView[LastTimeType - 1], "alpha", 1.0f,
                    0.0f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(gallery_bg_ImageView[CurrentTimeType - 1], "alpha", 0.0f,
                    1.0f);
            AnimatorSet BackGround_set = new AnimatorSet();
            BackGround_set.play(animator1).with(animator2);
            BackGround_set.setDuration(1500);
            BackGround_set.start();
            LastTimeType = CurrentTimeType;
        }
    }
}
