/*
 * Tests of TripDetailActivity under Robolectric, with a tall screen so every list row and header
 * lays out at once. Each test seeds users, trips, diaries and moments on the test server through
 * TripTestSupport, logs the app in, opens the screen and waits until it has loaded. Checks then
 * compare what the screen shows with what the server stores, and the intents it starts when a
 * button is pressed. The base class starts a fresh server before each test, so trip ids from one
 * test never reach another.
 */
package com.pelbevik.tbulu.pgy.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.TripEntry;
import com.pelbevik.tbulu.pgy.ui.CommentListActivity;
import com.pelbevik.tbulu.pgy.ui.DiaryDetailActivity;
import com.pelbevik.tbulu.pgy.ui.ReplayActivity;
import com.pelbevik.tbulu.pgy.ui.SendActivity;
import com.pelbevik.tbulu.pgy.ui.TripDetailActivity;
import com.pelbevik.tbulu.pgy.ui.TripSettingActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.ShareDialog;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.LocationUtil;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A trip (TripDetailActivity): its diaries by day, its moments on the map, praise, comments, share and the owner's buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "h2000dp")
public class TripDetailTest extends TripTestSupport {

	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 86400000L;

	/**
	 * Opens the trip by its "tid" extra and waits until the loading panel hides, so later checks
	 * see fetched data; waitFor fails the test after 10 s.
	 */
	private TripDetailActivity openTrip(long tid) throws Exception {
		TripDetailActivity a = open(TripDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TripDetailActivity.class).putExtra("tid", tid));
		waitFor(() -> a.findViewById(R.id.loading_panel).getVisibility() != View.VISIBLE);
		return a;
	}

	/**
	 * Text of the first view under v with this id; it must be a TextView or the cast throws.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void aTripShowsItsDiariesByDayItsMomentsOnTheMapAndLeadsOn() throws Exception {
		User ann = user("ann");
		// The trip starts three days ago; the header below is expected to read that start date
		// with a total of 4 days.
		long begin = System.currentTimeMillis() - 3 * DAY;
		long tid = trip(ann, "西藏", begin);
		long first = diary(ann, tid, begin + DAY);
		diary(ann, tid, begin + 2 * DAY);
		// Twelve moments in the first diary, a minute apart, each 0.01° further north and west, so
		// each marker's index, order and position can be checked against i.
		for (int i = 0; i < 12; i++)
			moment(ann, first, begin + DAY + i * 60000, 29.6 + i * 0.01, 91.1 - i * 0.01, "拉萨" + i);
		login(ann);
		TripDetailActivity a = openTrip(tid);
		MapView map = a.findViewById(R.id.mapView);
		BaiduMap baidu = map.getMap();
		// Markers are added after the fetch returns, so the test waits for all twelve.
		waitFor(() -> baidu.getMarkers().size() == 12);
		View header = a.findViewById(R.id.map_panel);
		assertEquals(View.VISIBLE, header.getVisibility());
		List<String> texts = Screens.visibleTexts(a.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("西藏", "ann", DateUtil.getYMD(begin) + " 共4天", "设置")));

		// one marker per moment, in time order, at the moment's position on Baidu's map
		for (int i = 0; i < 12; i++) {
			// Moments are stored in GPS coordinates, and the map is expected to place them after
			// gps2Baidu, to within 1e-9 degrees.
			LatLng expected = LocationUtil.gps2Baidu(new LatLng(29.6 + i * 0.01, 91.1 - i * 0.01));
			Marker m = baidu.getMarkers().get(i);
			assertEquals(expected.latitude, m.getPosition().latitude, 1e-9);
			assertEquals(expected.longitude, m.getPosition().longitude, 1e-9);
		}

		// the diaries by day; a row opens the diary
		ListView list = a.findViewById(R.id.diary_list);
		// Three children for two diaries; the click below shows the first diary sits at index 1.
		waitFor(() -> list.getChildCount() == 3);
		// Days count from the trip's start as day 1, so begin + 1 day is labelled day 2 and begin
		// + 2 days day 3.
		assertTrue(texts(list).toString(), texts(list).contains(DateUtil.getMMDD(begin + DAY) + " 第2天"));
		assertTrue(texts(list).contains(DateUtil.getMMDD(begin + 2 * DAY) + " 第3天"));
		list.getChildAt(1).performClick();
		// The diary screen gets the clicked row's DiaryEntry under "diaryEntry"; its did must be
		// the first diary's.
		assertEquals(first, (long) ((DiaryEntry) started(a, DiaryDetailActivity.class).getSerializableExtra("diaryEntry")).did);

		// praise, then take it back
		a.findViewById(R.id.good).performClick();
		// Praise toggles: the first click makes the counter and the server's "good" 1, and the
		// second takes both back to 0.
		waitFor(() -> "1".equals(text(a.getWindow().getDecorView(), R.id.good_text)));
		assertEquals(1, call(ann, "/tripDetail", "tid", tid).get("good").getAsInt());
		a.findViewById(R.id.good).performClick();
		waitFor(() -> "0".equals(text(a.getWindow().getDecorView(), R.id.good_text)));
		assertEquals(0, call(ann, "/tripDetail", "tid", tid).get("good").getAsInt());

		a.findViewById(R.id.comment).performClick();
		Intent comments = started(a, CommentListActivity.class);
		assertEquals(tid, comments.getLongExtra("dataId", 0));
		// Comments are opened for this trip with the type code 23, checked as is.
		assertEquals(23, comments.getIntExtra("dataType", 0));
		a.findViewById(R.id.share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.setting_btn).performClick();
		assertEquals(tid, (long) ((TripEntry) started(a, TripSettingActivity.class).getSerializableExtra("tripEntry")).tid);
		// Replay is handed all twelve moments in "dList" and the trip's start as "startDate".
		a.findViewById(R.id.play_btn).performClick();
		Intent replay = started(a, ReplayActivity.class);
		assertEquals(12, ((ArrayList<?>) replay.getSerializableExtra("dList")).size());
		assertEquals(begin, replay.getLongExtra("startDate", 0));
		a.findViewById(R.id.add_btn).performClick();
		started(a, SendActivity.class);
	}

	@Test
	public void onlyTheOwnerGetsTheSettingsButtonAndNoTripClosesTheScreen() throws Exception {
		User ann = user("ann");
		long tid = trip(ann, "西藏", System.currentTimeMillis());
		login(user("bob"));
		TripDetailActivity a = openTrip(tid);
		// Bob is not the owner, so the settings button is hidden; the trip has no moments and the
		// map panel is hidden too.
		assertEquals(View.GONE, a.findViewById(R.id.setting_btn).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.map_panel).getVisibility());
		// An intent with no "tid" is expected to close the screen right away.
		assertTrue(open(TripDetailActivity.class, new Intent(a, TripDetailActivity.class)).isFinishing());
	}

	private static List<String> texts(View v) {
		return Screens.visibleTexts(v);
	}

	/** A trip that can't be fetched closes its screen; a share names the sharer as written, a percent sign too. */
	@Test
	public void aTripThatCannotBeFetchedClosesAndAShareNamesTheSharerAsWritten() throws Exception {
		// The percent sign in the name must reach the share text unchanged.
		User ann = user("ann%");
		long tid = trip(ann, "西藏", System.currentTimeMillis());
		login(ann);
		// Only one trip exists on this test's server, so tid + 99 names no trip and the fetch
		// fails.
		TripDetailActivity gone = open(TripDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TripDetailActivity.class).putExtra("tid", tid + 99));
		waitFor(gone::isFinishing);
		TripDetailActivity a = openTrip(tid);
		a.findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
		// The last share recorded by the social service library starts with the platform name and
		// the sharer's name in quotes.
		String shared = UMSocialService.shared().get(UMSocialService.shared().size() - 1);
		assertTrue(shared, shared.startsWith("WEIXIN \"ann%\"分享了一段旅行‘西藏’"));
	}
}
