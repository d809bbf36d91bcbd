/*
 * Checks Baidu push setup through the library's PushManager. Push is stopped first, so opening
 * SplashActivity is what enables it with its work key and notification builder 1. Calling the
 * application's onTerminate must turn push off again. With the "bind_flag" preference set to "OK",
 * a second splash leaves push off but still registers a new builder.
 */
package com.pelbevik.tbulu.pgy.settings;

import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Baidu push as SplashActivity starts it and the Application stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PushTest {

	@Test
	public void splashStartsPushWithItsNotificationLayoutAndTheAppStopsIt() {
		TestApp app = (TestApp) RuntimeEnvironment.getApplication();
		// Starts from a stopped state, so the enabled check below can only pass because of
		// SplashActivity.
		PushManager.stopWork(app);
		open(SplashActivity.class);
		assertTrue(PushManager.isPushEnabled(app));
		// The work key must match exactly, including its "0:" prefix.
		assertEquals("0:YOUR_BAIDU_PUSH_API_KEY", PushManager.getWorkKey());
		// Builder 1 must use the app's custom notification layout and its views, auto-cancel, and
		// the default vibrate and sound.
		CustomPushNotificationBuilder builder = PushManager.getNotificationBuilder(1);
		assertEquals(R.layout.notification_custom_builder, builder.layoutId);
		assertEquals(R.id.notification_icon, builder.iconId);
		assertEquals(R.id.notification_title, builder.titleId);
		assertEquals(R.id.notification_text, builder.textId);
		assertEquals(R.drawable.simple_notification_icon, builder.layoutDrawable);
		assertEquals(Notification.FLAG_AUTO_CANCEL, builder.notificationFlags);
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, builder.notificationDefaults);

		// The application's terminate hook is called directly, since Robolectric does not call it
		// on its own.
		app.onTerminate();
		assertFalse(PushManager.isPushEnabled(app));

		// The preference is written with commit so it is in place before the splash screen reads
		// it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bind_flag", "OK").commit();
		open(SplashActivity.class);
		assertFalse(PushManager.isPushEnabled(app));
		// A different object shows the splash registered a fresh builder even though push stayed
		// off.
		assertTrue(PushManager.getNotificationBuilder(1) != builder);
	}
}
