/*
 * Tests reading diaries in DiaryDetailActivity. A local diary is read as a list, as a time line in
 * the pager, and in the album layout. An uploaded diary gets its moments from the test server.
 * Further tests cover counting and taking back a praise, sharing, and looking up the city of a
 * moment that has a position. Local diaries show at once, while served ones need waitUntil for the
 * server's answer. Rows are compared as lists of the shown texts, so the order and the header row
 * matter in each assertion.
 */
package com.pelbevik.tbulu.pgy.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.ui.DiaryDetailActivity;
import com.pelbevik.tbulu.pgy.ui.adapter.TimeLineDiaryItemAdapter;
import com.pelbevik.tbulu.pgy.ui.wedget.HorizontalListView;
import com.pelbevik.tbulu.pgy.utils.SoundService;

import com.pelbevik.tbulu.pgy.utils.ArcMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Reading a diary: as a list, on its time line and as an album; local and uploaded. */
public class DiaryReadTest extends DiaryTestSupport {

	@Test
	public void localDiaryReadsAsListTimeLineAndAlbum() throws Exception {
		DiaryEntry e = localDiary(-1, "湖边", "早上出发", null, "晚上到了");
		DiaryDetailActivity a = open(DiaryDetailActivity.class, "diaryEntry", e);
		ListView list = a.findViewById(R.id.diary_list);
		List<List<String>> rows = rows(list);
		// Row 0 is the header, with the counts (one photo, three moments) and no linked trip.
		assertTrue(rows.get(0).toString(), rows.get(0).containsAll(Arrays.asList("1张美图", "3个片刻", "未关联旅程")));
		// newest first; the photo moment has a grid and no text
		assertTrue(rows.toString(), rows.get(1).contains("晚上到了") && rows.get(3).contains("早上出发"));
		assertTrue(shown(a).contains("湖边"));

		// the time line: the cover, then the moments oldest first
		click(a, "时间轴");
		// The time line hides the list and shows the pager.
		assertEquals(View.GONE, list.getVisibility());
		HorizontalListView pager = a.findViewById(R.id.pager);
		rows = rows(pager);
		// Four cards: the cover plus the three moments.
		assertEquals(rows.toString(), 4, rows.size());
		assertTrue(rows.get(0).toString(), rows.get(0).containsAll(Arrays.asList("湖边", "1张美图", "3个片刻")));
		assertTrue(rows.toString(), rows.get(1).contains("早上出发") && rows.get(3).contains("晚上到了") && rows.get(3).contains("The End"));
		// the auto show plays the diary's music and, at the end of a short diary, stops it
		pager.getChildAt(0).findViewById(R.id.iv_auto_show).performClick();
		// Idling the main looper runs what the click posted, before the started service is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SoundService.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getBooleanExtra("playing", false));
		assertEquals(1, play.getIntExtra("MusicItem", -1));

		// a diary laid out as an album opens as rows of photos
		e.layout = 3;
		db().save(e);
		a = open(DiaryDetailActivity.class, "diaryEntry", e);
		rows = rows((ListView) a.findViewById(R.id.diary_list));
		// With its one photo, the album layout shows the header and a single row of photos.
		assertEquals(rows.toString(), 2, rows.size());
	}

	@Test
	public void uploadedDiaryIsReadThroughDiaryDetail() throws Exception {
		long did = readersDiary("山顶", "登山", "看日出");
		DiaryDetailActivity a = open(DiaryDetailActivity.class, "diaryEntry", served(did));
		ListView list = a.findViewById(R.id.diary_list);
		// Three rows, the header plus two moments, appear only after the server answers.
		waitUntil("the moments", () -> list.getAdapter().getCount() == 3);
		assertTrue(rows(list).toString(), rows(list).get(1).contains("登山") && rows(list).get(2).contains("看日出"));

		click(a, "时间轴");
		HorizontalListView pager = a.findViewById(R.id.pager);
		waitUntil("the time line", () -> pager.getAdapter().getCount() == 3);
		List<List<String>> rows = rows(pager);
		// On an uploaded diary the last card carries the share label.
		assertTrue(rows.toString(), rows.get(1).contains("登山") && rows.get(2).contains("分  享"));
	}

	@Test
	public void praiseIsCountedOnceAndTakenBack() throws Exception {
		long did = readersDiary("山顶", "登山");
		DiaryDetailActivity a = open(DiaryDetailActivity.class, "diaryEntry", served(did));
		// This copy is kept from before any praise, to open a stale screen later.
		DiaryEntry before = served(did);
		// two quick taps send one praise
		a.findViewById(R.id.good).performClick();
		a.findViewById(R.id.good).performClick();
		waitUntil("the praise", () -> text(a, R.id.good_text).equals("1"));
		assertEquals(1, served(did).good.intValue());
		// The server marks this user's praise, so a tap on the same screen afterwards takes it
		// back.
		assertEquals(1, served(did).hasPraised.intValue());

		click(a, R.id.good);
		waitUntil("the praise taken back", () -> text(a, R.id.good_text).equals("0"));
		assertEquals(0, served(did).good.intValue());

		// praised again here, then again from a screen opened before: the server keeps one
		click(a, R.id.good);
		waitUntil("the praise", () -> text(a, R.id.good_text).equals("1"));
		// The stale screen still shows 0 and tries to praise again; the server refuses, keeps one
		// praise, and the stale count is left unchanged.
		DiaryDetailActivity stale = open(DiaryDetailActivity.class, "diaryEntry", before);
		click(stale, R.id.good);
		waitUntil("the answer", () -> "已经赞过了".equals(toast()));
		assertEquals("0", text(stale, R.id.good_text));
		assertEquals(1, served(did).good.intValue());
	}

	@Test
	public void diaryIsSharedFromTheDialogAndTheTimeLine() throws Exception {
		login("writer");
		long did = uploadedDiary("山顶", "登山");
		DiaryDetailActivity a = open(DiaryDetailActivity.class, "diaryEntry", served(did));
		click(a, "分享");
		// The share tap is recorded as the latest analytics event.
		assertEquals("event_diary_share", MobclickAgent.events().get(MobclickAgent.events().size() - 1));
		click((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog(), "新浪微博");
		assertEquals("分享成功", toast());
		// The shared text ends with the diary's page link, built from its id.
		String link = "trip_phone_rj.htm?diaryId=" + did;
		String shared = UMSocialService.shared().get(UMSocialService.shared().size() - 1);
		assertTrue(shared, shared.startsWith("SINA 我分享了一篇旅行日记\"山顶\"") && shared.endsWith(link));

		// the last card of the time line shares through its arc menu
		click(a, "时间轴");
		HorizontalListView pager = a.findViewById(R.id.pager);
		waitUntil("the time line", () -> pager.getAdapter().getCount() == 2);
		View card = pager.getAdapter().getView(1, null, pager);
		ArcMenu menu = card.findViewById(R.id.id_arcmenu);
		// The first child opens the arc menu, and child 3 picks the platform that the recorded
		// text shows as WEIXIN.
		menu.getChildAt(0).performClick();
		menu.getChildAt(3).performClick();
		shared = UMSocialService.shared().get(UMSocialService.shared().size() - 1);
		assertTrue(shared, shared.startsWith("WEIXIN 我分享了一篇旅行日记\"山顶\"") && shared.endsWith(link));
		assertEquals("分享成功", toast());
	}

	@Test
	public void aDiaryWithNoPraiseStateOrCountIsPraised() throws Exception {
		long did = readersDiary("山顶", "登山");
		// as a copy kept on this device holds it
		DiaryEntry e = served(did);
		// With both fields null, the screen must treat the diary as not praised and at zero, so
		// the tap sends a praise and shows 1.
		e.hasPraised = null;
		e.good = null;
		DiaryDetailActivity a = open(DiaryDetailActivity.class, "diaryEntry", e);
		click(a, R.id.good);
		waitUntil("the praise", () -> text(a, R.id.good_text).equals("1"));
		assertEquals(1, served(did).good.intValue());
	}

	@Test
	public void aLocalMomentWithAPositionGetsItsCity() throws Exception {
		// The map SDK is initialised before the activity creates its GeoCoder.
		SDKInitializer.initialize(RuntimeEnvironment.getApplication());
		DiaryEntry e = localDiary(-1, "湖边", "早上出发");
		DiaryItem item = db().getItemById(e.id, true).get(0);
		item.lat = 29.65;
		item.lon = 91.13;
		db().saveItem(item);
		// Only create has run, so mSearch exists but the lookup has not started yet.
		ActivityController<DiaryDetailActivity> c = Robolectric.buildActivity(DiaryDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DiaryDetailActivity.class).putExtra("diaryEntry", e)).create();
		// the lookup waits on the main looper; its Geocoder (a shadow per instance) is given the city before that
		Field search = DiaryDetailActivity.class.getDeclaredField("mSearch");
		search.setAccessible(true);
		// The private mGeocoder inside GeoCoder is reached through mSearch, so renaming either
		// field breaks this test.
		Field geocoder = GeoCoder.class.getDeclaredField("mGeocoder");
		geocoder.setAccessible(true);
		Address lhasa = new Address(Locale.CHINA);
		lhasa.setLocality("拉萨市");
		((ShadowGeocoder) Shadow.extract(geocoder.get(search.get(c.get())))).setFromLocation(Collections.singletonList(lhasa));
		// The rest of the lifecycle runs the lookup, whose locality is stored as the moment's
		// area.
		c.start().postCreate(null).resume().visible();
		waitUntil("the city", () -> "拉萨市".equals(db().getItemById(e.id, true).get(0).area));
	}

	/**
	 * Uploads a photo, then creates a diary with layout 3 and a moment whose imgs list holds the
	 * photo's id; a reader opening it sees the header and one row of photos, and that row has a
	 * header view.
	 */
	public void uploadedAlbumDiaryReadsAsRowsOfPhotos() throws Exception {
		login("writer");
		long fid = upload(photo("lake.jpg"));
		long did = newId(MethodType.DIARY_UPDATE, "title", "湖边", "layout", 3, "createTime", System.currentTimeMillis());
		call(MethodType.DIARY_ITEM_UPDATE, "did", did, "content", "湖", "createTime", System.currentTimeMillis(), "imgs", "[" + fid + "]");
		login("reader");
		DiaryDetailActivity a = open(DiaryDetailActivity.class, "diaryEntry", served(did));
		ListView list = a.findViewById(R.id.diary_list);
		waitUntil("the photo row", () -> list.getAdapter().getCount() == 2);
		assertNotNull(list.getAdapter().getView(1, null, list).findViewById(R.id.header));
	}

	@Test
	public void myTimeLineOpensEachPhotoOnceAndItsCoverStartsTheShow() throws Exception {
		long uid = login("writer");
		DiaryEntry e = localDiary(uid, "湖边", null, "湖水");
		// Giving the diary a server id makes the time line also ask the server for its moments.
		e.did = newId(MethodType.DIARY_UPDATE, "title", "湖边", "layout", 2, "createTime", e.createTime);
		e.layout = 2;
		db().save(e);
		DiaryDetailActivity a = open(DiaryDetailActivity.class, "diaryEntry", e);
		HorizontalListView pager = a.findViewById(R.id.pager);
		TimeLineDiaryItemAdapter rows = (TimeLineDiaryItemAdapter) pager.getAdapter();
		// the moments are read from the database before and after the server's answer
		waitUntil("the server's answer", () -> rows.getNetDatas() != null);
		// On the time line position 1 is the photo moment, the oldest; merging the database and
		// server reads must not double its single image.
		pager.performItemClick(rows.getView(1, null, pager), 1, 1);
		assertEquals(1, ((List<?>) started(a).getSerializableExtra("images")).size());

		ImageView show = pager.getChildAt(0).findViewById(R.id.iv_auto_show);
		show.performClick();
		// While the show runs, the cover's button shows the pause icon and stops taking clicks.
		assertEquals(R.drawable.pause_btn, shadowOf(show.getDrawable()).getCreatedFromResId());
		assertFalse(show.isClickable());
	}
}
