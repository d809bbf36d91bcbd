/*
 * Drives the diary settings screen end to end under Robolectric, through the helpers of
 * DiaryTestSupport. For a diary uploaded by a logged-in user, the first test opens settings from
 * the detail screen and picks a new trip, privacy, layout, music and a gallery cover on the
 * screens that settings starts, each result handed back with returnResult. It then checks the
 * diary as the server serves it and the detail screen that settings returns to. For a guest diary
 * kept in DiaryDB, the second test checks that saving needs a trip and that the diary is stored
 * locally with a local trip. Two more tests cover covers from content Uris and a diary with no
 * privacy.
 */
package com.pelbevik.tbulu.pgy.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.MediaImages;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.database.table.TripDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.TripEntry;
import com.pelbevik.tbulu.pgy.ui.DiaryDetailActivity;
import com.pelbevik.tbulu.pgy.ui.DiarySettingActivity;
import com.pelbevik.tbulu.pgy.ui.MineTripListActivity;
import com.pelbevik.tbulu.pgy.ui.MusicListActivity;
import com.pelbevik.tbulu.pgy.ui.PrivacySettingsActivity;
import com.pelbevik.tbulu.pgy.utils.SoundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

/** A diary's settings: title, cover, trip, privacy, layout and music; saved on the server or locally. */
public class DiarySettingTest extends DiaryTestSupport {

	@Test
	public void uploadedDiarySettingsAreSavedOnTheServer() throws Exception {
		// Registers MediaImages as the provider for the MediaStore authority, so the gallery
		// insert further down yields a Uri that the settings screen can resolve.
		Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
		login("writer");
		// A trip created 86,400,000 ms (one day) before now and before the diary; the settings
		// screen must show it as linked.
		newId(MethodType.TRIP_UPDATE, "title", "环湖", "createTime", System.currentTimeMillis() - 86400000L);
		long did = uploadedDiary("湖边", "早上出发");
		// served(did) hands over the diary as the server returns it, and open parcels it as a real
		// screen switch would.
		DiaryDetailActivity diary = open(DiaryDetailActivity.class, "diaryEntry", served(did));
		click(diary, "设置");
		// Kept so that, at the end, the settings result can be returned to the detail screen
		// through the same intent.
		Intent toSettings = started(diary);
		DiarySettingActivity a = open(DiarySettingActivity.class, toSettings);
		// the trip in progress is linked at once
		waitUntil("the trips", () -> text(a, R.id.trip_txt).equals("环湖"));

		// another trip, made on the trip list
		Intent toTrips = pick(a, R.id.trip_txt);
		MineTripListActivity trips = open(MineTripListActivity.class, toTrips);
		click(trips, "+ 新建旅程");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.trip_name)).setText("海岛");
		click(ShadowDialog.getLatestDialog(), "确定");
		ListView tripList = trips.findViewById(R.id.list);
		// The list is reloaded off the main thread, so the test polls until it holds three rows,
		// the new trip among them, before tapping it.
		waitUntil("the new trip", () -> tripList.getAdapter().getCount() == 3);
		clickRow(tripList, "海岛");
		click(trips, "完成");
		// The settings screen only sees the chosen trip once this hands it the trip list's result
		// code and intent.
		returnResult(a, toTrips, trips);
		assertEquals("海岛", text(a, R.id.trip_txt));
		// the diary behind hears of the new trip
		assertTrue(text(diary, R.id.trip_btn).contains("海岛"));

		Intent toPrivacy = pick(a, R.id.privacy_row);
		PrivacySettingsActivity privacy = open(PrivacySettingsActivity.class, toPrivacy);
		click(privacy, "不公开");
		click(privacy, "保存");
		returnResult(a, toPrivacy, privacy);
		Intent toLayout = pick(a, R.id.layout_row);
		// The layout row also starts PrivacySettingsActivity, here offering "画册" as a choice.
		PrivacySettingsActivity layout = open(PrivacySettingsActivity.class, toLayout);
		click(layout, "画册");
		click(layout, "保存");
		returnResult(a, toLayout, layout);
		assertTrue(shown(a).containsAll(java.util.Arrays.asList("不公开", "画册")));

		Intent toMusic = pick(a, R.id.music_choose);
		MusicListActivity music = open(MusicListActivity.class, toMusic);
		clickRow(music.findViewById(R.id.music_list), "free loop");
		// Tapping a music row starts SoundService for a preview; its MusicItem extra, 4 for "free
		// loop", is the number the server must later hold as the diary's music.
		Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SoundService.class.getName(), preview.getComponent().getClassName());
		assertEquals(4, preview.getIntExtra("MusicItem", -1));
		click(music, "完成");
		returnResult(a, toMusic, music);
		assertEquals("free loop", text(a, R.id.music_choose_name));

		// a cover picked from the gallery
		File cover = photo("cover.jpg");
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, cover.getPath());
		// Inserting the photo's path into MediaStore gives a content Uri to use as the gallery's
		// answer.
		Uri picked = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		click(a, R.id.add_diary_cover);
		click(ShadowDialog.getLatestDialog(), "从相册选择");
		Intent toGallery = started(a);
		assertEquals(Intent.ACTION_GET_CONTENT, toGallery.getAction());
		// No gallery runs; the Uri is handed back as its result with RESULT_OK.
		shadowOf(a).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(picked));

		((EditText) a.findViewById(R.id.title)).setText("湖边日出");
		click(a, "完成");
		// Saving reaches the server from other threads, so the test waits for the screen to finish
		// instead of checking right after the click.
		waitUntil("the settings saved", a::isFinishing);
		DiaryEntry onServer = served(did);
		assertEquals("湖边日出", onServer.title);
		assertEquals("海岛", onServer.tripTitle);
		// The chosen "不公开" and "画册" must come back as privacy 1 and layout 3, and the cover as a
		// positive file id.
		assertEquals(1, onServer.privacy.intValue());
		assertEquals(3, onServer.layout.intValue());
		assertEquals(4, onServer.music.intValue());
		assertTrue(onServer.cover != null && onServer.cover > 0);
		// the diary shows itself as an album, of photos only, with the new title
		returnResult(diary, toSettings, a);
		assertTrue(shown(diary).contains("湖边日出"));
		ListView list = diary.findViewById(R.id.diary_list);
		// After the album layout the diary list must hold exactly one row.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aGuestDiaryGetsALocalTripAndIsSavedLocally() throws Exception {
		// a trip kept from an earlier login: the guest's trip is another row
		TripEntry older = new TripEntry();
		older.tid = 7L;
		older.userId = 5L;
		older.title = "旧旅程";
		TripDB.getInstance(RuntimeEnvironment.getApplication()).save(older);
		// The diary belongs to user -1 and exists only in DiaryDB.
		DiaryEntry e = localDiary(-1, "湖边", "早上出发");
		DiarySettingActivity a = open(DiarySettingActivity.class, "diaryEntry", e);
		click(a, "完成");
		// Finishing with no trip linked is refused with this toast.
		assertEquals("没有关联旅程,请关联旅程", toast());

		Intent toTrips = pick(a, R.id.trip_txt);
		MineTripListActivity trips = open(MineTripListActivity.class, toTrips);
		click(trips, "+ 新建旅程");
		// An empty trip name is refused with a toast; the latest dialog is then filled in and
		// confirmed again.
		click(ShadowDialog.getLatestDialog(), "确定");
		assertEquals("标题不能为空", toast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.trip_name)).setText("环湖");
		click(ShadowDialog.getLatestDialog(), "确定");
		click(trips, "完成");
		returnResult(a, toTrips, trips);
		click(a, "完成");
		// The save is checked straight after the click, with no waiting, so it must have been done
		// on the main thread.
		assertTrue(a.isFinishing());
		DiaryEntry saved = db().getDataById(e.id);
		// The reread diary must have status 4. Its tripId must point to a new TripDB row titled
		// "环湖" with tid -1, not to the earlier row with tid 7.
		assertEquals(4, saved.status.intValue());
		TripEntry local = TripDB.getInstance(RuntimeEnvironment.getApplication()).getDataById(saved.tripId);
		assertEquals("环湖", local.title);
		assertEquals(-1L, local.tid.longValue());
	}

	/** Clicks a row of the settings screen; answers the screen it starts. */
	private static Intent pick(Activity a, int id) {
		// Clicks the row and then returns started(a): the intent of the next activity that a
		// started, or null if it started none.
		click(a, id);
		return started(a);
	}

	/** A cover picked through a document provider, which gives no file path, is taken from its content. */
	@Test
	public void aCoverFromADocumentProviderIsTakenFromItsContent() throws Exception {
		DiarySettingActivity a = open(DiarySettingActivity.class, "diaryEntry", localDiary(-1, "湖边", "早上出发"));
		File cover = photo("doc.jpg");
		// A documents-provider Uri for which the shadow resolver only serves an input stream, so
		// no file path can be queried and the cover must be read from the stream.
		Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A9");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(doc, new FileInputStream(cover));
		click(a, R.id.add_diary_cover);
		click(ShadowDialog.getLatestDialog(), "从相册选择");
		shadowOf(a).receiveResult(started(a), Activity.RESULT_OK, new Intent().setData(doc));
		// The cover view's tag must name a file of the same length as the photo, showing that its
		// bytes were copied out.
		assertEquals(cover.length(), new File((String) a.findViewById(R.id.add_diary_cover).getTag()).length());
	}

	@Test
	public void aDiaryWithoutPrivacyShowsPublicAndKeepsNoMusic() throws Exception {
		DiaryEntry e = localDiary(-1, "湖边", "早上出发");
		// A null privacy must be shown as "公开".
		e.privacy = null;
		DiarySettingActivity a = open(DiarySettingActivity.class, "diaryEntry", e);
		assertEquals("公开", text(a, R.id.privacy_txt));
		Intent toMusic = pick(a, R.id.music_choose);
		MusicListActivity music = open(MusicListActivity.class, toMusic);
		clickRow(music.findViewById(R.id.music_list), "无");
		click(music, "完成");
		returnResult(a, toMusic, music);
		assertEquals("无", text(a, R.id.music_choose_name));
		// the music list opened again has "无" chosen
		ListView list = open(MusicListActivity.class, "diaryEntry", db().getDataById(e.id), "musicFlag", "1", "PlayFlag", false).findViewById(R.id.music_list);
		View none = list.getAdapter().getView(0, null, list);
		assertEquals(R.drawable.check_sel_ck, shadowOf(((ImageView) none.findViewById(R.id.music_sel)).getDrawable()).getCreatedFromResId());

		// a cover from a provider that answers no query changes nothing
		click(a, R.id.add_diary_cover);
		click(ShadowDialog.getLatestDialog(), "从相册选择");
		// A Uri of an unknown authority gives neither a path nor content, so the cover tag must
		// not become a path String.
		shadowOf(a).receiveResult(started(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nothing/1")));
		assertFalse(a.findViewById(R.id.add_diary_cover).getTag() instanceof String);
	}
}
