/*
 * Robolectric tests of the start path. splash builds and resumes SplashActivity and advances the
 * paused main looper 3 s, and nextStarted then polls for the activity it started. Each following
 * screen is built by hand from the captured intent, because Robolectric records started activities
 * but does not launch them. The guided flag in ConfigurationManager decides between the guide and
 * MainActivity.
 */
package com.pelbevik.tbulu.pgy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.ui.GuideUserActivity;
import com.pelbevik.tbulu.pgy.ui.MainActivity;
import com.pelbevik.tbulu.pgy.ui.SplashActivity;
import com.pelbevik.tbulu.pgy.ui.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The start: SplashActivity, after its 3 s, to the guide on a first run and to MainActivity after it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AppStartTest {

	/** Idles the main looper until the current activity starts another one, or fails after 10 s. */
	static Intent nextStarted(android.app.Activity from) throws InterruptedException {
		// 200 rounds of idling followed by a 50 ms sleep make about 10 s, and each sleep lets work
		// on other threads post back to the main looper before the next idle.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		throw new AssertionError("nothing was started from " + from);
	}

	static SplashActivity splash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// idleFor advances the paused looper's clock, so the splash's 3 s delay runs now instead
		// of in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return splash;
	}

	@Test
	public void firstRunGoesThroughTheGuideToMineFragment() throws Exception {
		SplashActivity splash = splash();
		Intent guideIntent = nextStarted(splash);
		assertEquals(GuideUserActivity.class.getName(), guideIntent.getComponent().getClassName());

		GuideUserActivity guide = Robolectric.buildActivity(GuideUserActivity.class, guideIntent).setup().get();
		ViewPager pager = guide.findViewById(R.id.pager);
		// There are four guide pages; the test jumps to the last one, index 3, without animation
		// and idles so that the page's views exist before the button is looked up.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		// findByText returns null when no view has that text, so a missing button fails here with
		// a NullPointerException.
		Screens.findByText(pager, "开始体验").performClick();
		Intent mainIntent = nextStarted(guide);
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is looked up by its class name used as the tag; isVisible requires it to be
		// added, to have a view attached and not to be hidden.
		Fragment shown = main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
		assertTrue(shown instanceof MineFragment && shown.isVisible());
	}

	@Test
	public void guidedStartGoesStraightToMain() throws Exception {
		ConfigurationManager cm = ManagerFactory.getInstance().getManager(RuntimeEnvironment.getApplication(), ConfigurationManager.class);
		// The flag is set before the splash is built, so the splash sees the guide as done and
		// skips it.
		cm.putShareBoolean("guided", true);
		Intent next = nextStarted(splash());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Leaving the splash within its 3 s starts nothing; a recreated MainActivity holds one My space. */
	@Test
	public void leftSplashStartsNothingAndRecreatedMainHoldsOneSpace() throws Exception {
		// The activity is destroyed before the looper reaches 3 s, and the loop then runs 20
		// simulated seconds so that anything still scheduled would have fired.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(50);
		}
		assertNull(shadowOf(splash).getNextStartedActivity());

		// recreate goes through the save and restore path; a child count of 1 checks that
		// restoring did not leave two views in tab_content.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().recreate();
		assertEquals(1, ((ViewGroup) main.get().findViewById(R.id.tab_content)).getChildCount());
	}
}
