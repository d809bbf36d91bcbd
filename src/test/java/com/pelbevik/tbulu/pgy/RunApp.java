/*
 * A single test that drives the start path against a running StandInServer. It points the app's
 * server properties at the server, then opens each screen from the intent the previous one started
 * and prints that screen's class and texts. When the second screen has a pager, the test takes the
 * guide path by jumping to the last page and clicking its start button. The server is stopped in
 * finally whatever happens.
 */
package com.pelbevik.tbulu.pgy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.pelbevik.tbulu.pgy.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, against the stand-in server on 127.0.0.1, and prints
 * each screen it reaches with its visible texts. Run it with the README's start command; the
 * normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		StandInServer server = StandInServer.start(0);
		Servers.pointAt(server);
		try {
			Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
			print(screen);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			screen = open(AppStartTest.nextStarted(screen));
			ViewPager pager = screen.findViewById(R.id.pager);
			// A pager means the guide was opened; on a guided start the second screen is
			// MainActivity, and the run ends after printing it.
			if (pager != null) {
				// The last page is count - 1, e.g. 3 with four guide pages.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				shadowOf(Looper.getMainLooper()).idle();
				Screens.findByText(pager, "开始体验").performClick();
				screen = open(AppStartTest.nextStarted(screen));
			}
		} finally {
			server.stop();
		}
	}

	private static Activity open(Intent intent) throws Exception {
		// The class comes from the intent's component, so any activity the app starts can be
		// built; asSubclass throws ClassCastException if that class is not an Activity.
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// One simulated second lets work posted during setup run before the texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		print(a);
		return a;
	}

	private static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + " ==");
		// Line breaks in a text become spaces, so each view prints on one line.
		for (String text : Screens.visibleTexts(a.getWindow().getDecorView()))
			System.out.println("   " + text.replace('\n', ' '));
	}
}
