/*
 * Main screen hosting three tab fragments in tab_content and switching between them by hiding and
 * showing, so each fragment is created once and kept. On launch it shows MineFragment and loads
 * the user's trips into TripDB, either right away or after a "logined" broadcast. onResume,
 * onPause and unhandled activity results are forwarded to every created fragment. Vertical swipes
 * slide the bottom bar out and back through a touch listener kept in this activity's own list.
 * Back must be pressed twice within two seconds to exit.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.database.table.TripDB;
import com.pelbevik.tbulu.pgy.logic.event.EventManager;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.TemplateFragment;
import com.pelbevik.tbulu.pgy.ui.fragment.AttensionFragment;
import com.pelbevik.tbulu.pgy.ui.fragment.MineFragment;
import com.pelbevik.tbulu.pgy.ui.fragment.RecommendFragment;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.MediaScanner;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MainActivity extends BaseActivity implements View.OnClickListener, Animator.AnimatorListener {
    /**
     * Request code for the camera capture, handled in onActivityResult; all other codes are passed
     * on to the fragments.
     */
    public static final int PHOTO_IMAGE_CODE = 0x2;
    public final static String SWITCH_FRAGMENT = "switch.fragment";


    /**
     * Tab fragments keyed by class name. lastName holds the key of the one currently shown, or
     * null before the first switch.
     */
    private HashMap<String, TemplateFragment> mFramentMap;

    private FragmentManager mFm;

    /**
     * mIsTitleHide is true while the bottom bar is slid off-screen. mIsAnim is true while a slide
     * runs and blocks new swipe handling until onAnimationEnd.
     */
    private boolean mIsTitleHide = false;
    private boolean mIsAnim = false;
    private Handler mHandler;
    private AccountManager mAm;
    private EventManager mEm;
    /**
     * True during the two seconds after a first Back press; a second press in that window exits
     * the app.
     */
    private boolean isExiting;

    private String lastName;
    /**
     * File the camera writes to; set when the capture starts and read when its result arrives.
     */
    private File tempFile;

    @Override
    public void onBackPressed() {
        // When the Mine tab is shown and its adapter has a lastShowDel set, Back only clears it
        // and refreshes the list, without starting the exit countdown.
        if (mFramentMap.get(lastName) instanceof MineFragment && ((MineFragment) mFramentMap.get(lastName)).mAdapter != null && ((MineFragment) mFramentMap.get(lastName)).mAdapter.lastShowDel != null) {
            ((MineFragment) mFramentMap.get(lastName)).mAdapter.lastShowDel = null;
            ((MineFragment) mFramentMap.get(lastName)).mAdapter.notifyDataSetChanged();
        } else if (!isExiting) {
            isExiting = true;
            // Closes the double-press window after 2000 ms.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isExiting = false;
                }
            }, 2000);
            showToastInfo("再按一次退出程序！");
        } else
            mApp.exitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs' fragments are made anew below and tracked in mFramentMap, so none are restored
        // from a saved state; restored ones would lie under the new ones.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        mHandler = new Handler();
        mAm = getManager(AccountManager.class);
        mEm = getManager(EventManager.class);
        mFramentMap = new HashMap<String, TemplateFragment>();
        mFm = getSupportFragmentManager();
        // Must run before any touch handling or tab recolouring, because it sets
        // linear_bottom_bar, which both use.
        iniView();
        // 显示默认的Fragment
        doTabChanged(0, MineFragment.class.getName());

        //友盟更新
        UmengUpdateAgent.setUpdateCheckConfig(true);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        // 开启自动更新
        UmengUpdateAgent.update(this);
        // The receiver is registered only when not yet logged in. onDestroy's unregister then
        // throws IllegalArgumentException in the logged-in case, which its empty catch absorbs.
        if (mAm.isLogined()) {
            loadTrips();
        } else {
            registerReceiver(mReceiver, new IntentFilter("logined"));
        }
    }

    private void iniView() {
        findViewById(R.id.push).setOnClickListener(this);
        findViewById(R.id.attention).setOnClickListener(this);
        findViewById(R.id.mine).setOnClickListener(this);
        findViewById(R.id.add_trip_deliy).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        linear_bottom_bar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
        initListener();
    }

    @Override
    protected String getPageTag() {
        return "主界面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Also rechecks the login state, so a "logined" broadcast without an actual login
            // loads nothing.
            if ("logined".equals(intent.getAction()) && mAm.isLogined()) {
                loadTrips();
            }
        }
    };

    /**
     * Requests the account's trip list with page info 1 and 100. A non-empty result is saved to
     * TripDB; a failure is only logged.
     */
    private void loadTrips() {
        HttpAction action = new HttpAction(MethodType.TRIP_LIST, this);
        action.putJson("uid", mAm.getAccountId());
        action.setPageInfo(1, 100);
        action.setActionListener(new ActionListener<TripListActivity.TripListEntry>() {

            @Override
            public void onSuccess(TripListActivity.TripListEntry result, int pageNo) {
                // A null or empty list leaves the database untouched.
                if (result.trips != null && result.trips.size() > 0)
                    TripDB.getInstance(MainActivity.this).saveTripEntryList(result.trips);
            }

            @Override
            public void onFailure(int resultCode, String error) {
                Logger.e(error);
            }
        });
        ProtocolManager pm = getManager(ProtocolManager.class);
        pm.submit(action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_IMAGE_CODE:

                // A null outFile means no image was captured; nothing is scanned or sent.
                File outFile = AppHelper.captureImgOnActivityResult(this, resultCode, data, tempFile);
                if (outFile != null) {
                    // Scans the new file as a JPEG so other apps can find it, then opens
                    // SendActivity with its path under "image_camra".
                    MediaScanner.getInstace().scanFile(this, new MediaScanner.ScanFile(outFile.getPath(), "image/jpeg"));
                    redirect(SendActivity.class, "image_camra", outFile.getPath());
                }
                break;
            default:
                // Results the activity does not handle go to every created fragment, hidden ones
                // included.
                Iterator<TemplateFragment> itr = mFramentMap.values().iterator();
                while (itr.hasNext())
                    itr.next().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEm.getEventData(SWITCH_FRAGMENT);
        // 获取所有的frament，并调用onResume方法
        Iterator<TemplateFragment> itr = mFramentMap.values().iterator();
        while (itr.hasNext())
            itr.next().onResume();
    }

    /**
     * 切换当前Fragment
     */
    private void doTabChanged(int index, String name) {
        // Switching to the tab already shown does nothing. On the first call lastName is null, the
        // map returns null for it, and nothing is hidden. For example, tapping push from Mine
        // hides Mine and adds a new RecommendFragment; tapping mine afterwards shows the existing
        // Mine again.
        if (name.equals(lastName))
            return;
        TemplateFragment newTabSpc = mFramentMap.get(name);
        TemplateFragment oldTabSpc = mFramentMap.get(lastName);
        FragmentTransaction ft = mFm.beginTransaction();
        if (oldTabSpc != null) {
            ft.hide(oldTabSpc); // 隐藏掉当前的fragment
        }

        if (newTabSpc == null) {
            // The name must be a TemplateFragment subclass with a public no-argument constructor,
            // since Fragment.instantiate creates it by reflection.
            newTabSpc = (TemplateFragment) Fragment.instantiate(this, name);
            ft.add(R.id.tab_content, newTabSpc, name);
            mFramentMap.put(name, newTabSpc);
        } else {
            ft.show(newTabSpc); // 显示之前隐藏的fragment
        }
        // commit schedules the transaction rather than running it at once; lastName is updated
        // right away regardless.
        ft.commit();
        lastName = name;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 获取所有的frament，并调用onPause方法
        Iterator<TemplateFragment> itr = mFramentMap.values().iterator();
        while (itr.hasNext())
            itr.next().onPause();
    }

    @Override
    public void onClick(View view) {
        // Tab buttons recolour the labels and switch fragments. setting and add_trip_deliy open
        // activities, and camra_btn starts a camera capture whose result arrives with
        // PHOTO_IMAGE_CODE.
        switch (view.getId()) {
            case R.id.mine:
                changeTabColor(view.getId());
                doTabChanged(2, MineFragment.class.getName());
                break;
            case R.id.push:
                changeTabColor(view.getId());
                doTabChanged(0, RecommendFragment.class.getName());
                break;
            case R.id.attention:
                changeTabColor(view.getId());
                doTabChanged(1, AttensionFragment.class.getName());
                break;
            case R.id.setting:
                redirect(SettingActivity.class);
                break;
            case R.id.add_trip_deliy:
                redirect(SendActivity.class);
                break;
            case R.id.camra_btn:
                tempFile = AppHelper.captureImg(this, PHOTO_IMAGE_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * Resets all three tab labels to the normal colour, then marks the clicked one green. The
     * clicked id is looked up inside linear_bottom_bar, so it must belong to the bar.
     */
    private void changeTabColor(int be_click_id) {
        ((TextView) findViewById(R.id.push)).setTextColor(getResources().getColor(R.color.text_nor));
        // The bar's own views: MineFragment's header, which comes first, also has an "attention" view.
        ((TextView) linear_bottom_bar.findViewById(R.id.attention)).setTextColor(getResources().getColor(R.color.text_nor));
        ((TextView) findViewById(R.id.mine)).setTextColor(getResources().getColor(R.color.text_nor));

        ((TextView) linear_bottom_bar.findViewById(be_click_id)).setTextColor(getResources().getColor(R.color.text_green));
    }

    /**
     * Position of the previous DOWN or MOVE event; each MOVE measures its delta from here, not
     * from where the finger went down.
     */
    private float lastX = 0, lastY = 0;
    private LinearLayout linear_bottom_bar;

    /**
     * Runs for every touch event through the registered listener; its return value is ignored. A
     * MOVE step counts as vertical when X changes by less than 8 and Y by more than 8. For
     * example, lastY 500 to currentY 480 with deltaX 3 gives deltaY 20 and isDirectUp false, so a
     * visible bar slides from translationY 0 to its height. A downward step of the same size
     * brings a hidden bar back.
     */
    private boolean dispathTouchEvent(MotionEvent ev) {
        // During a slide every event is ignored, DOWN included, so lastX and lastY keep their
        // older values.
        if (mIsAnim)
            return false;
        int action = ev.getAction();
        float currentX = ev.getX();
        float currentY = ev.getY();
        float deltaY = 0;
        float deltaX = 0;
        boolean isDirectUp = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastY = currentY;
                lastX = currentX;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                deltaY = Math.abs(currentY - lastY);
                deltaX = Math.abs(currentX - lastX);
                isDirectUp = currentY > lastY;
                // Positions update on every MOVE, so a slow drag whose steps never exceed 8 px
                // never moves the bar.
                lastY = currentY;
                lastX = currentX;
                isUp = deltaX < 8 && deltaY > 8 && !mIsTitleHide && !isDirectUp;
                isDown = deltaX < 8 && deltaY > 8 && mIsTitleHide && isDirectUp;
                if (isUp) {
                    float[] f = {0, linear_bottom_bar.getHeight()};
                    ObjectAnimator animator = ObjectAnimator.ofFloat(linear_bottom_bar, "translationY", f);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(300);
                    animator.start();
                    // The listener lets onAnimationEnd clear mIsAnim once the 300 ms slide ends.
                    animator.addListener(this);
                } else if (isDown) {
                    float[] f = {linear_bottom_bar.getHeight(), 0};
                    ObjectAnimator animator = ObjectAnimator.ofFloat(linear_bottom_bar, "translationY", f);
                    animator.setDuration(300);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.start();
                    animator.addListener(this);
                } else
                    return false;
                // State flips as soon as a slide starts; mIsAnim then blocks further swipes until
                // it ends.
                mIsTitleHide = !mIsTitleHide;
                mIsAnim = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                break;
            }
        }

        return false;
    }

    private boolean isDown = false, isUp = false;
    private static MyOnTouchListener myOnTouchListener;

    /**
     * Wraps dispathTouchEvent in a MyOnTouchListener and adds it to onTouchListeners so that
     * dispatchTouchEvent feeds it every event.
     */
    private void initListener() {
        myOnTouchListener = new MyOnTouchListener() {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return dispathTouchEvent(ev);
            }
        };
        this.registerMyOnTouchListener(myOnTouchListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each registered listener sees the event before normal dispatch. Their return values are
        // ignored, so none can consume an event.
        for (MyOnTouchListener listener : onTouchListeners)
            listener.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 已注册的触摸事件监听器
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

    /**
     * ArrayList allows duplicates, so registering the same listener twice delivers each event to
     * it twice.
     */
    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.add(myOnTouchListener);
    }

    /**
     * Removes only the first occurrence of an equal listener.
     */
    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }

    public interface MyOnTouchListener {
        public boolean dispatchTouchEvent(MotionEvent ev);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Re-enables swipe handling for the bottom bar.
        mIsAnim = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
