/*
 * Runs the about screen. It labels the update button with the app's version name, starts an update
 * check through the Umeng update agent and shows the result in the view. It also opens an about
 * page built from a bundled asset. The check's listener is the only place that stores an update
 * response, and the update button acts only once that response exists, so the button does nothing
 * until a newer version has been reported.
 */
package com.pelbevik.tbulu.pgy.acount.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.ui.WebShowActivity;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.io.InputStream;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.io.IOUtils;

public class AboutActivity extends TemplateActivity implements
        View.OnClickListener {
    private ConfigurationManager mCm;
    private Button btn_update;
    /**
     * Set only when the check reports UpdateStatus.Yes. It stays null otherwise, which keeps the
     * update button inert.
     */
    private UpdateResponse updateResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        btn_update = getViewById(R.id.update);
        btn_update.setText(AppHelper.getVerCodeName(this));

        mCm = getManager(ConfigurationManager.class);

        // 显示关于我
        findViewById(R.id.about_me).setOnClickListener(this);
        findViewById(R.id.update).setOnClickListener(this);

        mTitleBar.setTitle("关于蒲公英游记");
        mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
        // Auto popup is turned off and the listener is set before forceUpdate starts the check, so
        // no prompt appears on its own and the result reaches the listener below.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse response) {
                // Runs for every status, including wifi-less, timeout and any status not handled
                // below, so the loading bar always goes away once the check returns. In the
                // unhandled cases the notify text keeps its layout value.
                showVer();
                switch (updateStatus) {
                    case UpdateStatus.Yes: // has update
                        ((TextView) findViewById(R.id.update_notify))
                                .setText("检测到新版本,马上更新吧");
                        updateResponse = response;
                        break;
                    case UpdateStatus.No: // has no update
                        ((TextView) findViewById(R.id.update_notify))
                                .setText("当前已是最新版本");
                        break;
                    case UpdateStatus.NoneWifi: // none wifi
                        Toast.makeText(AboutActivity.this, "没有wifi连接， 只在wifi下更新",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case UpdateStatus.Timeout: // time out
                        Toast.makeText(AboutActivity.this, "超时", Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });
        UmengUpdateAgent.forceUpdate(this);
    }

    @Override
    protected String getPageTag() {
        return "关于界面";
    }


    private void showVer() {
        findViewById(R.id.loading_bar).setVisibility(View.GONE);
        findViewById(R.id.update_notify).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_me:
                showAboutMe();
                break;
            case R.id.update:
                // Null until a Yes status arrives, so a tap is ignored before the check finishes
                // or when no update exists.
                if (updateResponse != null) {
                    UmengUpdateAgent.showUpdateDialog(getBaseContext(),
                            updateResponse);
                }
                break;
            default:
                break;
        }
    }

    private void showAboutMe() {
        InputStream is = null;
        try {
            is = getResources().getAssets().open("intr.mht");
            // The buffer is sized from available() and filled with one read. The bytes are then
            // decoded as UTF-8 and passed to WebShowActivity under the title and content keys.
            byte[] buff = new byte[is.available()];
            is.read(buff);
            redirect(
                    WebShowActivity.class,
                    "title",
                    getString(R.string.settings_about),
                    "content",
                    StringUtils.newStringUtf8(buff));
        } catch (Exception e) {
            // Any failure opening or reading the asset leaves the user on this screen with no
            // message. The finally block still runs, and closeQuietly accepts the null stream left
            // when open fails.
            return;
        } finally {
            IOUtils.closeQuietly(is);
        }
    }
}
