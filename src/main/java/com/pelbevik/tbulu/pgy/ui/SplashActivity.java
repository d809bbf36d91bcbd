/*
 * Shows the splash screen, starts background setup, then after three seconds logs in with a
 * temporary account and opens the next screen. onCreate fetches the managers, initializes the
 * Baidu map SDK, and shows a cached splash image when its file is on disk. It also turns off
 * Umeng's automatic page timing, empties the temp download cache on a pool thread, posts the
 * delayed login and registers Baidu push with a custom notification layout. The login callback
 * picks GuideUserActivity or MainActivity from the "guided" preference and then finishes. The
 * Handler is shared with onDestroy, which cancels the pending login.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.annotations.Expose;
import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.logic.database.table.SendCacheDB;
import com.pelbevik.tbulu.pgy.logic.entry.BaseEntry;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Executable;
import com.pelbevik.tbulu.pgy.utils.FileUtil;
import com.pelbevik.tbulu.pgy.utils.ThreadHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 欢迎页
 */
public class SplashActivity extends BaseActivity {

    private ProtocolManager mPm;
    private CacheManager mCache;
    private ConfigurationManager mCm;
    private AccountManager mAm;
    private Handler mHandler;

    /**
     * True only when the default shared preference "bind_flag" equals "ok", ignoring case; a
     * missing key reads as "" and gives false.
     */
    public boolean hasBind(Context context){
        String flag = PreferenceManager.getDefaultSharedPreferences(context).getString("bind_flag", "");
        return "ok".equalsIgnoreCase(flag);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Created on the main thread, so the delayed login runs there. It must exist before
        // login() posts to it and before onDestroy clears it.
        mHandler = new Handler();
        mCm = getManager(ConfigurationManager.class);
        mPm = getManager(ProtocolManager.class);
        mCache = getManager(CacheManager.class);
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        // 加载欢迎页
        loadSplash();
        // 关闭友盟默认的页面时长统计
        MobclickAgent.openActivityDurationTrack(false);

        // clearTempFile only queues work on a pool, and login only posts a delayed task, so
        // onCreate continues at once.
        clearTempFile();
        login();
        // Density values are only logged; nothing else reads them.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;// 屏幕密度
        int densityDPI = dm.densityDpi;// 屏幕密度dpi（120/160/240）

        Logger.i("why_density=" + density);
        Logger.i("why_densityDPI=" + densityDPI);
        pushSDk();

    }

    /**
     * Cached record read by loadSplash under this class's name; only imgId is used here, to build
     * the image file name.
     */
    private class SplashEntry extends BaseEntry {
        @Expose
        public Long imgId;
        @Expose
        public String imgURL;
    }

    @Override
    protected String getPageTag() {
        return "欢迎界面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left within its 3 s neither logs in nor opens the next screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * If the cache read fails or the image file is absent, nothing is loaded and the layout's own
     * splash image stays.
     */
    private void loadSplash() {
        // 读取缓存的欢迎页信息
        mCache.readObject(SplashEntry.class.getName(), new com.pelbevik.tbulu.pgy.utils.Callback<SplashEntry>() {

            @Override
            protected void onError(Object errorData) {


            }

            @Override
            protected void onSucceed(SplashEntry object) {
                // For imgId 42 the file is named "sp_42"; a null imgId gives "sp_null".
                File path = AppHelper.getAppImg("sp_" + object.imgId);
                if (path.exists()) {
                    mCache.loadImage(mCache.getFile2Uri(path),
                            (ImageView) findViewById(R.id.splash), new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                                    .displayer(new SimpleBitmapDisplayer()).build());
                }
            }
        });
    }

    private void login() {
        // The 3000 ms delay keeps the splash visible; the Runnable runs on the main thread through
        // mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // AccountManager is fetched here rather than in onCreate, so mAm stays null until
                // the delay ends.
                mAm = getManager(AccountManager.class);
                mAm.setShowLoading(false);
                mAm.login(SplashActivity.this, AccountType.TEMP, new com.pelbevik.tbulu.pgy.utils.Callback<String>() {

                    @Override
                    protected void onError(Object t) {
                        // When login fails before the guide has been seen, cached objects under
                        // downCache/object/ are removed first. Both branches then finish the
                        // splash so Back cannot return to it.
                        if (!mCm.getShareBoolean("guided", false)) {
                            // removeDir deletes only entries directly inside this folder; a
                            // non-empty subfolder stays, because File.delete fails on it.
                            String objData = FileUtil.makeDir(AppHelper.getFileSaveRoot() + "downCache/object/");
                            removeDir(objData);
                            redirect(GuideUserActivity.class);
                        } else
                            redirect(MainActivity.class);
                        finish();
                    }

                    @Override
                    protected void onSucceed(String t) {
                        // Same routing as onError, but the object cache is kept.
                        if (!mCm.getShareBoolean("guided", false))
                            redirect(GuideUserActivity.class);
                        else
                            redirect(MainActivity.class);
                        finish();
                    }
                });
                // 更新发送缓存状态
                SendCacheDB.getInstance(SplashActivity.this).updateStatus();
            }
        }, 3000);

    }

    /**
     * 清除临时缓存文件
     */
    private void clearTempFile() {
        // The callback is null, so the result and any exception from the deletion are not reported
        // back.
        ThreadHelper.executeInTThreadPool(new Executable<Void>() {
            @Override
            public Void execute() throws Exception {
                // 清理tmp下文件夹
                String dir = AppHelper.getFileSaveRoot() + "downCache/tmp/";
                // The path returned by makeDir is what gets cleared.
                dir = FileUtil.makeDir(dir);
                removeDir(dir);
                return null;
            }
        }, null);

    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param path
     *            文件夹完整绝对路径
     */
    private void removeDir(String path) {
        File file = new File(path);
        // A missing path, or one that is a plain file, is also not a directory, so nothing is
        // deleted.
        if (!file.isDirectory()) {
            return;
        }
        String[] tempfiles = file.list();
        File temp = null;
        for (int i = 0; i < tempfiles.length; i++) {
            // Joins names with or without a trailing slash: "a/tmp/" or "a/tmp" with entry "x"
            // both give "a/tmp/x".
            if (path.endsWith("/")) {
                temp = new File(path + tempfiles[i]);
            } else {
                temp = new File(path + "/" + tempfiles[i]);
            }
            // The return value is ignored, so a file that cannot be deleted is left in place.
            temp.delete();
        }
    }
    private void pushSDk(){

        // Push registration is skipped once the bind flag reads "ok".
        if(!hasBind(this)){
            PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
        }

        Resources resource = this.getResources();
        String pkgName = this.getPackageName();

        // Layout and view ids are looked up by name at runtime; getIdentifier returns 0 for a name
        // that is not found.
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                getApplicationContext(),
                resource.getIdentifier(
                        "notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        // The two defaults are OR-ed, so a notification both vibrates and plays the default sound.
        cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_SOUND);

        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier(
                "simple_notification_icon", "drawable", pkgName));
        // The builder is registered under id 1.
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }
}
