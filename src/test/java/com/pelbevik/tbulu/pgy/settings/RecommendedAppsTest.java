/*
 * Checks the recommended-apps screen against the app list on the test server. install registers
 * packages with the shadow package manager so the list filter can see them, and names reads the
 * entries from the adapter. One test downloads an app, waits for the installer intent, and then
 * reopens the screen with the server unreachable to show the cached list. Another feeds Apps.parse
 * XML by hand to check which entries the filter keeps. A third stops the server to make a download
 * fail.
 */
package com.pelbevik.tbulu.pgy.settings;

import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.open;
import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.logic.entry.Apps;
import com.pelbevik.tbulu.pgy.logic.entry.item.AppInfo;
import com.pelbevik.tbulu.pgy.ui.RecommendedProductsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Recommended apps: the stand-in's list, filtered and cached, and a download with its progress. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RecommendedAppsTest {

	/**
	 * Starts a server for each test; one test stops it early to simulate a lost network.
	 */
	@Rule
	public final SettingsTestSupport.StandIn standIn = new SettingsTestSupport.StandIn();

	/**
	 * An installed package is enough for the filter to drop an app, so only the package name is
	 * filled in.
	 */
	private static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Reads from the adapter rather than from row views, so entries that are not laid out are
	 * counted too.
	 */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((AppInfo) list.getAdapter().getItem(i)).getName());
		return out;
	}

	@Test
	public void listLeavesOutInstalledAppsAndADownloadShowsProgressThenTheInstaller() throws Exception {
		// Installed before the screen opens, so the first load already filters with it.
		install("com.example.standin.compass");
		RecommendedProductsActivity screen = open(RecommendedProductsActivity.class);
		ListView list = screen.findViewById(R.id.list);
		until("the app list", () -> list.getAdapter().getCount() > 0);
		assertEquals(List.of("旅行天气", "离线地图"), names(list));

		AppInfo weather = (AppInfo) list.getAdapter().getItem(0);
		// A ListView creates row views only after measure and layout, here at 480 by 800 px.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The download button sits in the row that is the grandparent of the name text.
		View row = (View) Screens.findByText(list, "旅行天气").getParent().getParent();
		row.findViewById(R.id.btn_download).performClick();
		// The download runs in the background, and the installer intent is the sign that it
		// finished.
		until("the installer", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent installer = shadowOf(screen).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(installer.getData().getPath());
		// The file written must be exactly as long as the size the list advertised.
		assertEquals(weather.getSize(), apk.length());
		// The recorded progress lies strictly between 0 and 100.
		assertTrue("progress " + weather.process, weather.process > 0 && weather.process < 100);
		// After its download the app is dropped from the list.
		assertEquals(List.of("离线地图"), names(list));

		// Port 1 on localhost is unreachable, so the reopened screen can only show both names from
		// the cache kept at the first load.
		System.setProperty("pgy.app.server", "127.0.0.1:1");
		RecommendedProductsActivity cached = open(RecommendedProductsActivity.class);
		ListView cachedList = cached.findViewById(R.id.list);
		until("the cached list", () -> cachedList.getAdapter().getCount() > 0);
		assertEquals(List.of("旅行天气", "离线地图"), names(cachedList));
	}

	@Test
	public void filterDropsItselfIncompleteAndInstalledAppsButKeepsTheMakersOwn() {
		install("com.example.installed");
		install("com.pelbevik.other");
		String item = "<appInfo><name>%s</name><pkg>%s</pkg><icon>%s</icon><apkurl>http://a/x.apk</apkurl><size>%d</size></appInfo>";
		// Seven entries: the app itself, an empty icon, an empty apkurl, size 0, and an installed
		// package are dropped; "maker" is installed too but kept, and "fine" is kept, in their
		// original order.
		String xml = "<apps><applist>"
				+ String.format(item, "self", RuntimeEnvironment.getApplication().getPackageName(), "i", 10)
				+ String.format(item, "noIcon", "com.example.a", "", 10)
				+ String.format(item, "noApk", "com.example.d", "i", 10).replace("http://a/x.apk", "")
				+ String.format(item, "noSize", "com.example.b", "i", 0)
				+ String.format(item, "installed", "com.example.installed", "i", 10)
				+ String.format(item, "maker", "com.pelbevik.other", "i", 10)
				+ String.format(item, "fine", "com.example.c", "i", 10)
				+ "</applist></apps>";
		List<String> kept = new ArrayList<String>();
		for (AppInfo a : Apps.parse(RuntimeEnvironment.getApplication(), xml).getAppinfoList())
			kept.add(a.getName());
		assertArrayEquals(new String[] { "maker", "fine" }, kept.toArray());
		// Text that is not XML parses to an empty list rather than failing.
		assertEquals(0, Apps.parse(RuntimeEnvironment.getApplication(), "not xml").getAppinfoList().size());
	}

	@Test
	public void aFailedDownloadShowsTheDownloadButtonAgain() throws Exception {
		RecommendedProductsActivity screen = open(RecommendedProductsActivity.class);
		ListView list = screen.findViewById(R.id.list);
		until("the app list", () -> list.getAdapter().getCount() > 0);
		AppInfo app = (AppInfo) list.getAdapter().getItem(0);
		// Stopping the server makes the download request fail.
		standIn.server.stop(); // the network drops
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_download).performClick();
		until("the error", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the progress is null again, and a freshly bound row hides its progress
		// bar.
		assertEquals(null, app.process);
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.pb).getVisibility());
	}
}
