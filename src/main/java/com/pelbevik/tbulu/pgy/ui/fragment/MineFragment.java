/*
 * Shows a user's profile page as a pull-to-refresh list: a header with avatar, background,
 * signature and follow, fan, trip, message and diary counts sits above diary entries supplied by
 * FragmentAdapter. userId comes from the hosting activity's "uid" extra and falls back to the
 * logged-in account, with -1 meaning a guest; isMine() compares it with the account to choose
 * between the own-page and other-user layouts. Profile data is requested from the server into
 * mScoreRole and saved through CacheManager under the class name plus a user id, and that copy is
 * read back when the own page's request fails. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, keeps counts, list contents, upload progress and login state in step
 * with other screens. onCreate sets the managers and userId that onCreateView relies on when it
 * builds the header.
 */
package com.pelbevik.tbulu.pgy.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.acount.entry.role.ScoreRole;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.logic.common.SendManager;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.MessageItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.MessageActivity;
import com.pelbevik.tbulu.pgy.ui.SelectImagesByTackTimeActivity;
import com.pelbevik.tbulu.pgy.ui.SocialActivity;
import com.pelbevik.tbulu.pgy.ui.TripListActivity;
import com.pelbevik.tbulu.pgy.ui.UserSettingActivity;
import com.pelbevik.tbulu.pgy.ui.adapter.FragmentAdapter;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.TemplateFragment;
import com.pelbevik.tbulu.pgy.ui.wedget.LoadAlumeDialog;
import com.pelbevik.tbulu.pgy.ui.wedget.UserImageView;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;

import java.util.ArrayList;

/**
 * 个人主页
 */
public class MineFragment extends TemplateFragment implements View.OnClickListener {

    /**
     * Request code for the album picker. onActivityResult never compares it: any result other than
     * UPDATE_USER_DATA that carries data is handled as a picked image.
     */
    private static final int ALBUM_IMAGE_CODE = 1;
    /**
     * Broadcast action strings the receiver listens for. Senders must use these exact values to be
     * handled.
     */
    public static final String REFENCE_DB_LIST = "refence.db.list";
    public static final String ATTENTION_COUNT = "attention.count";
    public static final String FANS_COUNT = "fans.count";
    public static final String TRIP_COUNT_REF = "trip.count.ref";
    /**
     * Unlike the actions around it, this and UPDATE_COUNT are int extra keys. They carry the
     * signed delta to add to the trip count and to the follow or fan count.
     */
    public static final String TRIP_COUNT_REF_SIZE = "trip.count.ref.size";
    public static final String UPDATE_COUNT = "update.count";
    public static final String UPLOAD_DIARY_ITEM = "upload.diary.item";
    /**
     * The broadcast for this action carries a "process" int extra, a percentage shown in the
     * header as sync progress.
     */
    public static final String SEND_PROCESS = "send.process";

    private AccountManager mAm;
    private CacheManager mCm;
    private ProtocolManager mPm;
    private PullToRefreshListView mListView;
    private View mHeader;
    /**
     * Created in onCreateView after the header is first built, so it is still null during the
     * first initHeader call.
     */
    public FragmentAdapter mAdapter;
    /**
     * Last profile taken from the server, the cache or the settings screen. It stays null until
     * one of these arrives, and the count broadcasts below are ignored while it is null.
     */
    private ScoreRole mScoreRole;
    private DiaryDB mDiaryDB;
    /**
     * Id of the user whose page is shown; -1 marks a guest page with no account.
     */
    private long userId;
    private SendManager mSm;

    /**
     * Request code for UserSettingActivity, which returns the edited profile in the "scoreRole"
     * extra.
     */
    public static final int UPDATE_USER_DATA = 152;
    /**
     * Read from the intent's "userInfo" extra. When true, profile data is requested even without a
     * login, and taps on the counts show a toast instead of redirecting to login.
     */
    private boolean userInfo;

    /** 接收登录、退出、计数更新、同步进度等广播 */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A login only changes a guest page or the own page; another user's page keeps its
            // userId. isMine() is read after the login, so on a page whose userId matches the
            // account it is already true.
            if ("logined".equals(intent.getAction()) && (userId == -1 || isMine())) {
                // A guest page takes over the new account id, so later isMine() checks succeed.
                userId = (userId == -1) ? mAm.getAccountId() : userId;
                findViewById(R.id.login_view).setVisibility(View.GONE);
                // Runs before the list reload below, so whatever it changes in the diary table is
                // visible to getEntryByUid in refrenceAfterSended.
                mDiaryDB.updateGuestDiary(mAm.getAccountId());
                initHeader();
                mAdapter.setDid(mAm.getAccountId());
                mAdapter.setListView(mListView);
                refrenceAfterSended();
            } else if (ATTENTION_COUNT.equals(intent.getAction()) && mScoreRole != null) {
                // Count broadcasts are dropped while no profile is loaded. Adds the signed delta
                // to the follow count; a missing extra adds 0.
                int count = mScoreRole.extInfo.focusCount + intent.getIntExtra(UPDATE_COUNT, 0);
                // Example: focusCount 5 and an UPDATE_COUNT extra of -1 give 4, which is stored
                // and shown.
                mScoreRole.extInfo.focusCount = count;
                ((TextView) findViewById(R.id.attention)).setText(mScoreRole.extInfo.focusCount.toString());
            } else if (FANS_COUNT.equals(intent.getAction()) && mScoreRole != null) {
                // Same delta rule as the follow count, applied to fansCount.
                int count = mScoreRole.extInfo.fansCount + intent.getIntExtra(UPDATE_COUNT, 0);
                mScoreRole.extInfo.fansCount = count;
                ((TextView) findViewById(R.id.fans)).setText(mScoreRole.extInfo.fansCount.toString());
            } else if (REFENCE_DB_LIST.equals(intent.getAction())) {
                refrenceAfterSended();
            } else if (UPLOAD_DIARY_ITEM.equals(intent.getAction())) {
                autoUpload();
            } else if (SEND_PROCESS.equals(intent.getAction())) {
                // -1 stands for a missing extra; the header text is then left as it was.
                int process = intent.getIntExtra("process", -1);
                if (process != -1) {
                    ((TextView) mHeader.findViewById(R.id.process_count)).setText("同步中(" + process + "%)");
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Network changes trigger an upload only once the device is on Wi-Fi.
                if (AppHelper.isWifiNetwork(getActivity()))
                    autoUpload();
            } else if ("loginout".equals(intent.getAction())) {
                // A logout empties the list, moves the page back to guest (-1) and rebuilds the
                // header for that state.
                mAdapter.clear();
                mAdapter.setDid(-1L);
                userId = -1;
                clearHeader();
            } else if (TRIP_COUNT_REF.equals(intent.getAction()) && mScoreRole != null) {
                int count = intent.getIntExtra(TRIP_COUNT_REF_SIZE, 0);
                // A missing size extra adds 0 to the trip count, and a missing trip count counts as 0.
                mScoreRole.extInfo.tripCount = (mScoreRole.extInfo.tripCount == null ? 0 : mScoreRole.extInfo.tripCount) + count;
                ((Button) mHeader.findViewById(R.id.trip_btn)).setText("旅程 " + mScoreRole.extInfo.tripCount);
            } else if ("layout.change.key".equals(intent.getAction())) {
                // Changes the layout of the matching entry in place and stops at the first match.
                // The broadcast is ignored if either extra is missing.
                long id = intent.getLongExtra("id", -1);
                int layout = intent.getIntExtra("layout", -1);
                if (id == -1 || layout == -1) return;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    DiaryEntry e = mAdapter.getItem(i);
                    if (e.id == id) {
                        e.layout = layout;
                        return;
                    }
                }
            } else if ("trip.change.key".equals(intent.getAction())) {
                // Copies the trip title, id and begin time onto the matching entry. A missing
                // "tid" or "beginTime" extra stores -1, and a missing title stores null.
                long id = intent.getLongExtra("id", -1);
                if (id == -1) return;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    DiaryEntry e = mAdapter.getItem(i);
                    if (e.id == id) {
                        e.tripTitle = intent.getStringExtra("title");
                        e.tripId = intent.getLongExtra("tid", -1);
                        e.tripBeginTime = intent.getLongExtra("beginTime", -1);
                        return;
                    }
                }
            }
        }
    };

    /**
     * False whenever no one is logged in, so a guest page is never "mine" even though it lists
     * local diaries.
     */
    private boolean isMine() {
        return mAm.isLogined() && userId == mAm.getAccountId();
    }

    /**
     * The old header is dropped and set to null so initHeader inflates a fresh view instead of
     * reusing it. initHeader then reloads the header data and re-checks auto-upload for the
     * current userId.
     */
    private void clearHeader() {
        mListView.removeHeaderView(mHeader);
        mHeader = null;
        mListView.addHeader(initHeader());
    }

    /** 刷新发送完成的游记,并补上云端的计数 */
    private void refrenceAfterSended() {
        // Example: a server diaryCount of 3 and 2 local diaries give 5. With no profile loaded,
        // the server part counts as 0.
        int count = ((mScoreRole == null || mScoreRole.extInfo == null || mScoreRole.extInfo.diaryCount == null) ? 0 : mScoreRole.extInfo.diaryCount) + mDiaryDB.getLocalDiaryCount(userId);
        // The own page and the guest page reload the list from the database with the same title,
        // but each uses its own empty view. Another user's page is not touched here.
        if (isMine()) {
            ((TextView) mHeader.findViewById(R.id.diary_title)).setText(String.format("旅行日记 (%d)", (count)));
            mAdapter.setList(mDiaryDB.getEntryByUid(userId));
            // 无数据展示
            mHeader.findViewById(R.id.homepage_empty_view).setVisibility(View.GONE);
            // The empty view is chosen from the adapter's count right after setList, so it matches
            // the freshly loaded list.
            if (mAdapter.getCount() == 0)
                mHeader.findViewById(R.id.mine_homepage_empty_view).setVisibility(View.VISIBLE);
            else
                mHeader.findViewById(R.id.mine_homepage_empty_view).setVisibility(View.GONE);
        } else if (userId == -1) {
            ((TextView) mHeader.findViewById(R.id.diary_title)).setText(String.format("旅行日记 (%d)", (count)));
            // Loads the entries stored under -1, the diaries kept while no account was logged in.
            mAdapter.setList(mDiaryDB.getEntryByUid(userId));
            // 无数据展示
            mHeader.findViewById(R.id.mine_homepage_empty_view).setVisibility(View.GONE);
            // The guest empty view is shown only when no local diaries exist.
            if (mAdapter.getCount() == 0) {
                mHeader.findViewById(R.id.homepage_empty_view).setVisibility(View.VISIBLE);
            }
            else
                mHeader.findViewById(R.id.homepage_empty_view).setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the managers, resolves userId, registers the receiver and may show the album-loading
     * dialog, all before the view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAm = getManager(AccountManager.class);
        mCm = getManager(CacheManager.class);
        mPm = getManager(ProtocolManager.class);
        mSm = getManager(SendManager.class);
        mDiaryDB = DiaryDB.getInstance(getActivity());
        // -1 when the hosting activity passes no "uid".
        userId = getActivity().getIntent().getLongExtra("uid", -1);
        // With a login and no "uid", the page shows the logged-in account.
        if (mAm.isLogined())
            userId = (userId == -1) ? mAm.getAccountId() : userId;
        // Each action handled in the receiver is added here; an action missing from the filter is
        // never delivered.
        IntentFilter filter = new IntentFilter("logined");
        filter.addAction(ATTENTION_COUNT);
        filter.addAction(FANS_COUNT);
        filter.addAction(REFENCE_DB_LIST);
        filter.addAction(UPLOAD_DIARY_ITEM);
        filter.addAction(SEND_PROCESS);
        filter.addAction("loginout");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(TRIP_COUNT_REF);
        filter.addAction("layout.change.key");
        filter.addAction("trip.change.key");
        // From Android 13 on, registration must state whether other apps may send to the receiver.
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mBroadcastReceiver, filter);
        }
        // 显示引导
        ConfigurationManager cm = getManager(ConfigurationManager.class);
        // The dialog opens when the guide has not been shown yet, when the "auto.load.photo"
        // setting is on and the own page is shown, or on a guest page. Because of the last two
        // cases it can open again after "guided" is set.
        if (!cm.getShareBoolean("guided", false) || ((cm.getShareBoolean("auto.load.photo", false) && mAm.isLogined() && mAm.getAccountId() == userId)) || userId == -1) {
            cm.putShareBoolean("guided", true);
            // When the dialog succeeds, the diary list and count are reloaded; its errors are
            // ignored.
            new LoadAlumeDialog(getActivity(), new Callback<Void>() {
                @Override
                protected void onSucceed(Void object) {
                    refrenceAfterSended();
                }

                @Override
                protected void onError(Object object) {

                }
            }).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate on the same activity.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen returns the edited profile, which replaces mScoreRole; the avatar
        // and signature are then redrawn from it.
        if (requestCode == UPDATE_USER_DATA && data != null) {
            mScoreRole = (ScoreRole) data.getSerializableExtra("scoreRole");
            ((UserImageView)mHeader.findViewById(R.id.picon)).loadImage(mScoreRole.user.picId);
            ((TextView) mHeader.findViewById(R.id.sign)).setText(mScoreRole.user.signature);
        } else if (data != null) {
            // Every other result that carries data is handled as an image from the album picker.
            Uri originalUri = data.getData(); // 获得图片的uri
            if (originalUri != null) {
                // Asks the media provider for the file path column of the picked image.
                String[] proj = {MediaStore.Images.Media.DATA};
                // 查询多媒体数据库
                Cursor cursor = getActivity().managedQuery(originalUri, proj, null, null, null);
                // 图片路径所在列的索引 (-1 when a provider gives no cursor or no such column)
                int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // 将光标移至开头, 最后根据索引值获取图片路径
                String path = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
                // Without a path (e.g. a document provider's image) a copy of the content is used.
                if (path == null)
                    path = AppHelper.copyToTemp(getActivity(), originalUri);
                // content that can't be read gives no background
                if (path == null)
                    return;
                // The chosen file is shown in the header right away, before the upload finishes.
                ImageView iv_user_bg = (ImageView) mHeader.findViewById(R.id.user_bg);
                mCm.loadImage(mCm.getFile2Uri(path), iv_user_bg);
                // Uploads the file. callback stores the returned file id and sends it to the
                // server.
                mPm.sendImage(path, null, CacheManager.IMAGE_COMMENT_UPLOAD, callback);
            }
        }
    }


    /**
     * When the upload succeeds, the new file id is stored in the profile and sent to the server as
     * the "backPicId" user property. Upload errors are ignored, so the local image stays on
     * screen.
     */
    private Callback<Long> callback = new Callback<Long>() {
        @Override
        protected void onSucceed(Long fileId) {
            mScoreRole.user.userBg = fileId;
            HttpAction action = new HttpAction(MethodType.MODIFY_USER_PROPERTY, getActivity());
            action.putJson("backPicId", fileId);
            mPm.submit(action);
        }

        @Override
        protected void onError(Object object) {

        }
    };

    /**
     * Builds the list, adds the header, sets up the adapter and fills the list. The header must
     * exist before refrenceAfterSended runs, since that method writes into it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragments_mine);
        // Must be read before initHeader below, which calls loadHeaderData, and loadHeaderData
        // uses this flag to decide whether to request the profile.
        userInfo = getActivity().getIntent().getBooleanExtra("userInfo", false);
        mListView = findViewById(R.id.list);
        mListView.setVisibility(View.VISIBLE);
        // The first initHeader call happens while mAdapter is still null; autoUpload checks for
        // that before using it.
        mListView.addHeader(initHeader());
        mAdapter = new FragmentAdapter(getActivity());
        mAdapter.setType(FragmentAdapter.MINE_TYPE);
        // Passes the header view to the adapter.
        mAdapter.setSpaceHeader(mHeader);
        mAdapter.setMineFragment(MineFragment.this);
        // The login prompt starts hidden here and is hidden again by the receiver after a login.
        findViewById(R.id.login_view).setVisibility(View.GONE);
        // The adapter gets the page's user id, -1 on a guest page.
        mAdapter.setDid(userId);
        mAdapter.setListView(mListView);
        // First fill of the list and diary count from the database.
        refrenceAfterSended();
        // Uses the same empty-view rules as refrenceAfterSended, but only toggles the views based
        // on the adapter's current count, without reloading from the database.
        mAdapter.setShowEmptyTipsListener(new FragmentAdapter.ShowEmptyTipsListener() {
            @Override
            public void ShowEmptyTips() {
                if (isMine()) {
                    mHeader.findViewById(R.id.homepage_empty_view).setVisibility(View.GONE);
                    // 无数据展示
                    if (mAdapter.getCount() == 0)
                        mHeader.findViewById(R.id.mine_homepage_empty_view).setVisibility(View.VISIBLE);
                    else
                        mHeader.findViewById(R.id.mine_homepage_empty_view).setVisibility(View.GONE);

                } else if (userId == -1) {
                    // 无数据展示
                    mHeader.findViewById(R.id.mine_homepage_empty_view).setVisibility(View.GONE);
                    if (mAdapter.getCount() == 0)
                        mHeader.findViewById(R.id.homepage_empty_view).setVisibility(View.VISIBLE);
                    else
                        mHeader.findViewById(R.id.homepage_empty_view).setVisibility(View.GONE);
                }
            }
        });
        // Called when the adapter deletes a diary; keeps the header's diary count in line with the
        // list.
        mAdapter.setDeleteDiaryListener(new FragmentAdapter.DeleteDiaryListener() {
            @Override
            public void DeleteDiary(DiaryEntry item) {
                // An uploaded diary leaves the server's count too. Same count formula as refrenceAfterSended.
                if (item.did != null && mScoreRole != null && mScoreRole.extInfo != null && mScoreRole.extInfo.diaryCount != null)
                    mScoreRole.extInfo.diaryCount--;
                // Example: diaryCount 4 before an uploaded diary is deleted becomes 3, and with 2
                // local diaries the title reads "旅行日记 (5)".
                int count = ((mScoreRole == null || mScoreRole.extInfo == null || mScoreRole.extInfo.diaryCount == null) ? 0 : mScoreRole.extInfo.diaryCount) + mDiaryDB.getLocalDiaryCount(userId);
                ((TextView) mHeader.findViewById(R.id.diary_title)).setText(String.format("旅行日记 (%d)", (count)));
            }
        });
        return mContainer;
    }

    @Override
    protected String getPageTag() {
        // Tag passed to TemplateFragment for this page.
        return "我的界面";
    }

    /**
     * Inflates the header once and reuses it on later calls. Each call resets the panel visibility
     * and click handlers, reloads the header data and re-checks auto-upload, then returns the same
     * view.
     */
    private View initHeader() {
        if (mHeader == null)
            mHeader = View.inflate(getActivity(), R.layout.header_mine_fragment, null);
        // The null check comes first, so the id is not unboxed when no account exists.
        if (mAm.getAccountId() != null && mAm.getAccountId() == userId) {
            mHeader.findViewById(R.id.msg_panel).setVisibility(View.VISIBLE);
            mHeader.findViewById(R.id.msg_div).setVisibility(View.VISIBLE);
        } else {
            mHeader.findViewById(R.id.msg_panel).setVisibility(View.GONE);
            mHeader.findViewById(R.id.msg_div).setVisibility(View.GONE);
        }
        mHeader.findViewById(R.id.attention_panel).setOnClickListener(this);
        mHeader.findViewById(R.id.picon).setOnClickListener(this);
        mHeader.findViewById(R.id.msg_panel).setOnClickListener(this);
        mHeader.findViewById(R.id.fans_panel).setOnClickListener(this);
        mHeader.findViewById(R.id.trip_panel).setOnClickListener(this);
        mHeader.findViewById(R.id.user_bg).setOnClickListener(this);
        // This block overrides the message-panel visibility set just above. The panel and the
        // publish button are shown on the own page, or when there is neither a login nor any
        // stored account id.
        if (isMine() || !(mAm.isLogined() || mAm.getAccountId() != null)) {
            mHeader.findViewById(R.id.more_diary_btn).setVisibility(View.VISIBLE);
            mHeader.findViewById(R.id.more_diary_btn).setOnClickListener(this);
            mHeader.findViewById(R.id.msg_panel).setVisibility(View.VISIBLE);
            mHeader.findViewById(R.id.msg_div).setVisibility(View.VISIBLE);
        } else {
            mHeader.findViewById(R.id.msg_panel).setVisibility(View.GONE);
            mHeader.findViewById(R.id.msg_div).setVisibility(View.GONE);
            mHeader.findViewById(R.id.more_diary_btn).setVisibility(View.GONE);
        }
        // Every header build, including the rebuilds after login and logout, sends a new profile
        // request.
        loadHeaderData(mHeader);
        autoUpload();
        return mHeader;
    }

    /** 自动上传游记 */
    private void autoUpload() {
        // Uploads run only on the own page. The loading indicator stays visible until the send
        // manager calls back.
        if (mAm.isLogined() && mAm.getAccountId() == userId) {
            mHeader.findViewById(R.id.upload_loading).setVisibility(View.VISIBLE);
            mSm.autoDiaryItem(new Callback<Void>() {
                @Override
                protected void onSucceed(Void object) {
                    // On success the indicator is hidden and the adapter moves to its first item.
                    mHeader.findViewById(R.id.upload_loading).setVisibility(View.GONE);
                    // mAdapter is still null when the first initHeader call runs from
                    // onCreateView, before the adapter is created.
                    if (mAdapter != null) {
                        mAdapter.moveToFirst();
                    }
                }

                @Override
                protected void onError(Object object) {
                    mHeader.findViewById(R.id.upload_loading).setVisibility(View.GONE);
                }
            });
        } else {
            // The indicator is hidden on every other page, so it does not stay visible after a
            // logout.
            mHeader.findViewById(R.id.upload_loading).setVisibility(View.GONE);
        }
    }

    /**
     * Requests the profile of userId from the server when someone is logged in or userInfo is set.
     * A failed request on the own page falls back to the cached copy.
     */
    public void loadHeaderData(View header) {
        Logger.i("why_test=" + header);
        if (mAm.isLogined() || userInfo) {
            HttpAction action = new HttpAction(MethodType.USER_INFO, getActivity());
            // The request asks for the profile of userId.
            action.putJson("uid", userId);
            action.setActionListener(new ActionListener<ScoreRole>() {
                @Override
                public void onSuccess(ScoreRole result, int pageNo) {
                    // A result without focusCount is not used, and the previously shown data
                    // stays.
                    if (result != null && result.extInfo.focusCount != null) {
                        mScoreRole = result;
                        // Caches the profile under the viewed user's id.
                        mCm.saveObject(MineFragment.class.getName() + "_" + userId, result);
                        loadMyHeadData(header, result);
                        // Follow button is clickable only on another user's page that is not yet
                        // followed (isFans 0), also after an unfollow made elsewhere.
                        if (!isMine() && mScoreRole.extInfo.isFans == 0 && userId != -1) {
                            mHeader.findViewById(R.id.add_attention).setVisibility(View.VISIBLE);
                            ((Button) mHeader.findViewById(R.id.add_attention)).setText("加关注");
                            mHeader.findViewById(R.id.add_attention).setEnabled(true);
                            mHeader.findViewById(R.id.add_attention).setOnClickListener(MineFragment.this);
                        } else {
                            // Otherwise it reads "已关注" and can't be clicked, and it is hidden on
                            // the own page. Only the own profile is cached under the account's key
                            // as well.
                            mHeader.findViewById(R.id.add_attention).setVisibility(isMine() ? View.GONE : View.VISIBLE);
                            ((Button) mHeader.findViewById(R.id.add_attention)).setText("已关注");
                            mHeader.findViewById(R.id.add_attention).setClickable(false);
                            if (isMine())
                                mCm.saveObject(MineFragment.class.getName() + "_" + mAm.getAccountId(), result);
                        }
                    }
                }

                @Override
                public void onFailure(int resultCode, String error) {
                    // Only the own page falls back to the cache, and it reads the copy saved under
                    // the account id.
                    if (isMine())
                        mCm.readObject(MineFragment.class.getName() + "_" + mAm.getAccountId(), new Callback<ScoreRole>() {
                            @Override
                            protected void onSucceed(ScoreRole object) {
                                // Uses the same acceptance check as the server result above.
                                if (object != null && object.extInfo.focusCount != null) {
                                    mScoreRole = object;
                                    loadMyHeadData(header, object);
                                }
                            }

                            @Override
                            protected void onError(Object object) {

                            }
                        });
                }
            });
            mPm.submit(action);
        } else if (!mAm.isLogined() && isMine()) {
            findViewById(R.id.picon).setClickable(false);
            mCm.readObject(MineFragment.class.getName() + "_" + mAm.getAccountId(), new Callback<ScoreRole>() {
                @Override
                protected void onSucceed(ScoreRole object) {
                    if (object != null && object.extInfo.focusCount != null) {
                        mScoreRole = object;
                        loadMyHeadData(header, object);
                    }
                }

                @Override
                protected void onError(Object object) {

                }
            });
        }
    }

    /**
     * Trip and message counts are written only
     * when positive, otherwise the previous text stays. E.g. server diaryCount 3 and local 1 give
     * "旅行日记 (4)".
     */
    private void loadMyHeadData(View header, ScoreRole scoreRole) {
        ((TextView) header.findViewById(R.id.attention)).setText(scoreRole.extInfo.focusCount.toString());
        ((TextView) header.findViewById(R.id.fans)).setText(scoreRole.extInfo.fansCount.toString());
        ((TextView) header.findViewById(R.id.sign)).setText(scoreRole.user.signature);
        // The nickname line is shown only on the own page.
        if (isMine()) {
            TextView tv_user_nick_name = (TextView) header.findViewById(R.id.tv_user_nick_name);
            tv_user_nick_name.setVisibility(View.VISIBLE);
            tv_user_nick_name.setText(scoreRole.user.nickName);
        }
        if (scoreRole.extInfo.tripCount != null && scoreRole.extInfo.tripCount > 0)
            ((TextView) header.findViewById(R.id.trip_count)).setText(scoreRole.extInfo.tripCount.toString());
        // A missing server count counts as 0, as in refrenceAfterSended.
        ((TextView) header.findViewById(R.id.diary_title)).setText("旅行日记 (" + ((scoreRole.extInfo.diaryCount == null ? 0 : scoreRole.extInfo.diaryCount) + mDiaryDB.getLocalDiaryCount(userId)) + ")");

        if (scoreRole.extInfo.msgCount != null && scoreRole.extInfo.msgCount > 0)
            ((TextView) header.findViewById(R.id.msg_count)).setText(scoreRole.extInfo.msgCount.toString());

        ImageView iv_user_bg = (ImageView) mHeader.findViewById(R.id.user_bg);
        // Loads the background by its stored file id, then the avatar.
        mCm.loadImage(scoreRole.user.userBg, CacheManager.IMAGE_COMMENT, iv_user_bg);
        ((UserImageView)header.findViewById(R.id.picon)).loadImage(scoreRole.user.picId);
        // Makes the avatar clickable once profile data is shown.
        findViewById(R.id.picon).setClickable(true);
    }

    @Override
    public void onClick(View v) {
        // Each header control leads to a different screen. Most need a login, a loaded profile or
        // the userInfo flag.
        switch (v.getId()) {
            case R.id.picon: // 编辑资料
            	// Without a profile, or without both a login and userInfo, the tap goes to login.
            	// With userInfo set, the tap does nothing instead.
            	if((!mAm.isLogined() && !userInfo) || mScoreRole == null) {
            		if(!userInfo) ((BaseActivity) getActivity()).redirect(LoginActivity.class);
            		return;
                }
                ((BaseActivity) getActivity()).redirectForResult(UserSettingActivity.class, UPDATE_USER_DATA, "scoreRole", mScoreRole);
                break;
            case R.id.user_bg:
                //跳转到相册的操作
                if (mAm.isLogined() && mAm.getAccountId() == userId) {
                    // Only the logged-in owner of the page can open the picker to change the
                    // background.
                    Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                    getAlbum.setType("image/*");
                    startActivityForResult(getAlbum, ALBUM_IMAGE_CODE);
                }
                break;
            case R.id.add_attention: // 加入关注
                // Following someone requires a login; otherwise the tap goes to the login screen.
                if (!mAm.isLogined()) {
                    ((BaseActivity) getActivity()).redirect(LoginActivity.class);
                    return;
                }
                // Disabled so repeated taps can't send more requests. setAttention enables it
                // again if the request fails.
                mHeader.findViewById(R.id.add_attention).setEnabled(false);
                // 1 is the type value sent for a follow.
                setAttention(1);
                break;
            case R.id.fans_panel: // 粉丝列表
                // Needs a login and a loaded profile. The list screen gets the page's uid and the
                // profile's gender.
                if (mAm.isLogined() && mScoreRole != null) {
                    ((BaseActivity) getActivity()).redirect(SocialActivity.class, "type", 1, "uid", userId, "sexInteger", mScoreRole.user.gender);
                } else {
                    // With userInfo set, a toast is shown instead of the login redirect.
                    if (userInfo) {
                        ((BaseActivity) getActivity()).showToastInfo("需要登录才能查看别人的粉丝");
                    }
                    if (!userInfo) {
                        ((BaseActivity) getActivity()).redirect(LoginActivity.class);
                    }
                }
                break;
            case R.id.attention_panel: // 我关注的人
                // Same rules as the fans panel, but with type 2.
                if (mAm.isLogined() && mScoreRole != null) {
                    ((BaseActivity) getActivity()).redirect(SocialActivity.class, "type", 2, "uid", userId, "sexInteger", mScoreRole.user.gender);
                } else {
                    if (userInfo) {
                        ((BaseActivity) getActivity()).showToastInfo("需要登录才能查看别人的关注");
                    }
                    if (!userInfo) {
                        ((BaseActivity) getActivity()).redirect(LoginActivity.class);
                    }
                }
                break;
            case R.id.trip_panel: // 旅程列表
                // Evaluated as (no login and no userInfo) or no profile. For example, a logged-in
                // user whose profile has not loaded yet is still sent to login. On a guest page
                // the account id is passed instead of -1.
                if (!mAm.isLogined() && !userInfo || mScoreRole == null) {
                    ((BaseActivity) getActivity()).redirect(LoginActivity.class);
                    return;
                }
                ((BaseActivity) getActivity()).redirect(TripListActivity.class, "uid", userId == -1 ? mAm.getAccountId() : userId);
                break;
            case R.id.msg_panel: // 消息
                // The unread count is reset to "0" locally before the message screen opens.
                if (mAm.isLogined()) {
                    ((TextView) mHeader.findViewById(R.id.msg_count)).setText("0");
                    ((BaseActivity) getActivity()).redirect(MessageActivity.class);
                }
                break;
            case R.id.more_diary_btn://发表游记
                ((BaseActivity) getActivity()).redirect(SelectImagesByTackTimeActivity.class);
                break;
        }
    }

    /**
     * Sends the follow request for the profile's user with the given type. On success the type is
     * stored as isFans and the button reads "已关注". On failure the server's error is shown and the
     * button is enabled again.
     */
    private void setAttention(final int type) {
        HttpAction action = new HttpAction(MethodType.FOCUS_USER, getActivity());
        action.putJson("uid", mScoreRole.user.userId);
        action.putJson("type", type);
        action.setActionListener(new ActionListener<Object>() {
            @Override
            public void onSuccess(Object result, int pageNo) {
                // Only types 0 and 1 are copied into isFans.
                if (type == 0) {
                    mScoreRole.extInfo.isFans = type;
                } else if (type == 1) {
                    mScoreRole.extInfo.isFans = type;
                }
                showToastInfo("已关注");
                ((Button) mHeader.findViewById(R.id.add_attention)).setText("已关注");
            }

            @Override
            public void onFailure(int resultCode, String error) {
                showToastInfo(error);
                mHeader.findViewById(R.id.add_attention).setEnabled(true);
            }
        });
        mPm.submit(action);
    }

    public class MessageEntry {
        @Expose
        public ArrayList<MessageItem> msgs;
    }
}
