/*
 * Checks the settings screens. Rows are clicked through clickStarts, which waits for the started
 * intent and checks its target. The account rows lead to login until the user logs in on the test
 * server. Clearing the cache is checked against a 2048-byte file written under AppHelper's save
 * root, and the photo-loading checkbox is read back through the ConfigurationManager from
 * ManagerFactory.
 */
package com.pelbevik.tbulu.pgy.settings;

import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.clickInDialog;
import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.clickStarts;
import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.login;
import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.acount.ui.AboutActivity;
import com.pelbevik.tbulu.pgy.acount.ui.AccountSafeActivity;
import com.pelbevik.tbulu.pgy.acount.ui.CallBackPageActivity;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.acount.ui.QAActivity;
import com.pelbevik.tbulu.pgy.acount.ui.TalkFriendsActivity;
import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.ui.CommonSettingActivity;
import com.pelbevik.tbulu.pgy.ui.MainActivity;
import com.pelbevik.tbulu.pgy.ui.RecommendedProductsActivity;
import com.pelbevik.tbulu.pgy.ui.SettingActivity;
import com.pelbevik.tbulu.pgy.utils.AppHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Settings (from MainActivity), its rows, clearing the cache, and the photo-loading switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SettingActivityTest {

	/**
	 * Starts a server for each test, used here only to log in.
	 */
	@Rule
	public final SettingsTestSupport.StandIn standIn = new SettingsTestSupport.StandIn();

	@Test
	public void rowsOpenTheirScreensAndLoginGuardsTheAccountOnes() throws Exception {
		MainActivity main = open(MainActivity.class);
		// The settings screen is reached from MainActivity's setting button, then opened from the
		// intent that click started.
		SettingActivity setting = open(SettingActivity.class, clickStarts(main, R.id.setting, SettingActivity.class));
		// The exit button is hidden while no one is logged in.
		assertEquals(View.GONE, setting.findViewById(R.id.exit_btn).getVisibility());
		// Logged out, the account row leads to LoginActivity, and so does callback on the next
		// line.
		open(LoginActivity.class, clickStarts(setting, R.id.account_safe, LoginActivity.class));
		clickStarts(setting, R.id.callback, LoginActivity.class);
		clickStarts(setting, R.id.common_setting, CommonSettingActivity.class);
		clickStarts(setting, R.id.help, QAActivity.class);
		clickStarts(setting, R.id.push_other, RecommendedProductsActivity.class);
		clickStarts(setting, R.id.share_ware, TalkFriendsActivity.class);
		clickStarts(setting, R.id.about, AboutActivity.class);

		// After logging in, a reopened screen shows the exit button and sends the same two rows to
		// their account screens.
		login(standIn.server, "setter");
		setting = open(SettingActivity.class);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.exit_btn).getVisibility());
		open(AccountSafeActivity.class, clickStarts(setting, R.id.account_safe, AccountSafeActivity.class));
		clickStarts(setting, R.id.callback, CallBackPageActivity.class);
	}

	@Test
	public void clearingTheCacheShowsItsSizeThenDeletesTheSaveRoot() throws Exception {
		// 2048 bytes under downCache/app must give a size label in KB that does not start with 0.
		File cached = new File(AppHelper.getFileSaveRoot(), "downCache/app/x.jpg");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[2048]);
		SettingActivity setting = open(SettingActivity.class);
		TextView size = setting.findViewById(R.id.clear_text);
		assertTrue(size.getText().toString(), size.getText().toString().endsWith("KB") && !size.getText().toString().startsWith("0"));

		setting.findViewById(R.id.clear_btn).performClick();
		// Clearing asks for confirmation first, and "确定" confirms.
		clickInDialog("确定");
		// The whole save root is deleted, not only downCache, and the label then reads "0B".
		assertFalse(new File(AppHelper.getFileSaveRoot()).exists());
		assertEquals("0B", size.getText().toString());
	}

	@Test
	public void photoLoadingSwitchIsStoredUnderTheKeyItsReadersUse() throws Exception {
		// The same manager instance the app gets from ManagerFactory, so it reads the same stored
		// settings.
		ConfigurationManager cm = ManagerFactory.getInstance().getManager(RuntimeEnvironment.getApplication(), ConfigurationManager.class);
		CommonSettingActivity common = open(CommonSettingActivity.class);
		CheckBox box = common.findViewById(R.id.ck_auto_load_photo);
		assertFalse(box.isChecked()); // off on a fresh install, as its readers take it
		box.performClick();
		// The click stores true under SettingActivity.AUTO_LOAD_PHOTO, read here with false as the
		// default.
		assertTrue(cm.getShareBoolean(SettingActivity.AUTO_LOAD_PHOTO, false));
		// A reopened screen shows the stored value.
		assertTrue(((CheckBox) open(CommonSettingActivity.class).findViewById(R.id.ck_auto_load_photo)).isChecked());
	}
}
