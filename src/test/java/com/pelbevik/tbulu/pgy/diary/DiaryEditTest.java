/*
 * Tests a diary stored on the device: the checks before publishing and the upload, editing and
 * deleting its moments, and importing photos taken on the diary's day. Diaries come from
 * localDiary, where each text argument becomes a moment and a null becomes a photo moment. Edits
 * go through SendActivity or SelectImagesByTackTimeActivity, both started from
 * DiaryDetailActivity, and come back through returnResult. Photos are put into the media store by
 * taken. The two import tests pin the default time zone and restore it in finally.
 */
package com.pelbevik.tbulu.pgy.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.pelbevik.tbulu.pgy.MediaImages;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.logic.database.table.TripDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.TripEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.ui.DiaryDetailActivity;
import com.pelbevik.tbulu.pgy.ui.DiarySettingActivity;
import com.pelbevik.tbulu.pgy.ui.SelectImagesByTackTimeActivity;
import com.pelbevik.tbulu.pgy.ui.SendActivity;
import com.pelbevik.tbulu.pgy.utils.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

/** A local diary: publishing it, its moments, and the day's photos imported into it. */
public class DiaryEditTest extends DiaryTestSupport {

	@Test
	public void publishingNeedsATitleATripAndALoginThenUploadsTripDiaryAndMoments() throws Exception {
		// With no title, publishing is refused and the settings message is shown.
		DiaryEntry e = localDiary(-1, null, "早上出发", "晚上到了");
		DiaryDetailActivity a = open(DiaryDetailActivity.class, "diaryEntry", e);
		click(a, "发布");
		assertEquals("发布前请先设置日记", toast());
		e.title = "湖边";
		// A title alone is not enough: without a trip the same message appears.
		click(open(DiaryDetailActivity.class, "diaryEntry", e), "发布");
		assertEquals("发布前请先设置日记", toast());
		// a trip made while nobody was logged in stays local (tid -1) until the diary is published
		TripEntry trip = new TripEntry();
		trip.tid = -1L;
		trip.userId = -1L;
		trip.title = "环湖";
		trip.beginTime = e.createTime;
		TripDB.getInstance(RuntimeEnvironment.getApplication()).save(trip);
		e.tripId = trip.id;
		e.tripTitle = trip.title;
		// The status set here, together with the local trip, is what the check after the settings
		// screen expects to survive.
		e.status = 4;
		db().save(e);
		a = open(DiaryDetailActivity.class, "diaryEntry", e);
		click(a, "发布");
		// With a title and a trip but no user, publishing starts LoginActivity instead of
		// uploading.
		assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());

		long uid = login("writer");
		e.userId = uid;
		// The music choice is checked to arrive on the server unchanged.
		e.music = 2L;
		db().save(e);
		// its settings saved again keep the local trip
		click(open(DiarySettingActivity.class, "diaryEntry", e), "完成");
		assertEquals(4, db().getDataById(e.id).status.intValue());
		a = open(DiaryDetailActivity.class, "diaryEntry", db().getDataById(e.id));
		click(a, "发布");
		assertTrue(a.isFinishing());
		// The upload runs in the background, so the stored status is polled until it reaches 3.
		waitUntil("the diary uploaded", () -> db().getDataById(e.id).status == 3);
		DiaryEntry stored = db().getDataById(e.id);
		DiaryEntry onServer = served(stored.did);
		assertEquals("湖边", onServer.title);
		assertEquals("环湖", onServer.tripTitle);
		assertEquals(2, onServer.music.intValue());
		// The local trip now carries the server's trip id in its tid in place of -1.
		assertEquals(onServer.tripId, TripDB.getInstance(RuntimeEnvironment.getApplication()).getDataById(trip.id).tid);
		// its moments are queued for the upload
		List<DiaryItem> queued = db().getItemByStatus();
		// Both moments are queued.
		assertEquals(2, queued.size());
	}

	@Test
	public void momentsAreEditedDeletedAndQueued() throws Exception {
		long uid = login("writer");
		DiaryEntry e = localDiary(uid, "湖边", "早上出发", "晚上到了");
		DiaryDetailActivity a = open(DiaryDetailActivity.class, "diaryEntry", e);
		ListView list = a.findViewById(R.id.diary_list);

		// Row 0 is the diary header and rows run newest first, so row 2 is the first moment
		// written.
		list.getAdapter().getView(2, null, list).findViewById(R.id.edit_btn).performClick();
		Intent toEdit = started(a);
		assertEquals("早上出发", ((DiaryItem) toEdit.getSerializableExtra("soe")).content);
		SendActivity send = open(SendActivity.class, toEdit);
		((EditText) send.findViewById(R.id.content)).setText("早上七点出发");
		((ViewGroup) send.findViewById(R.id.rightButtonLay)).getChildAt(0).findViewById(R.id.tb_image_btn).performClick();
		// The right title-bar button saves in SendActivity, and returnResult hands its result back
		// through the intent that started it.
		returnResult(a, toEdit, send);
		assertTrue(rows(list).toString(), rows(list).get(2).contains("早上七点出发"));

		list.getAdapter().getView(1, null, list).findViewById(R.id.del_btn).performClick();
		// Deleting asks for confirmation first.
		click(ShadowDialog.getLatestDialog(), "确定");
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(shown(a).contains("1个片刻"));
		assertEquals(0, db().getDataById(e.id).imgCount.intValue()); // a moment with no photo takes none away
		assertEquals(1, db().getItemById(e.id, true).size());
		assertEquals("早上七点出发", db().getItemById(e.id, true).get(0).content);

		View upload = list.getAdapter().getView(1, null, list).findViewById(R.id.send_item_btn);
		assertEquals(View.VISIBLE, upload.getVisibility());
		// The upload button queues only this moment, and the redrawn row no longer shows it.
		upload.performClick();
		assertEquals(1, db().getItemByStatus().size());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.send_item_btn).getVisibility());
	}

	@Test
	public void theDaysPhotosAreImportedAsMoments() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Which photos belong to the day depends on the default zone, so the zone is fixed and the
		// test does not depend on the machine.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// The photo is taken now, so it falls on the same day as the new diary.
			File taken = taken("IMG_1.jpg", System.currentTimeMillis());

			DiaryEntry e = localDiary(-1, "湖边", "早上出发");
			DiaryDetailActivity a = open(DiaryDetailActivity.class, "diaryEntry", e);
			click(a, R.id.import_layout);
			Intent toPick = started(a);
			SelectImagesByTackTimeActivity pick = open(SelectImagesByTackTimeActivity.class, toPick);
			ListView photos = pick.findViewById(R.id.list);
			waitUntil("the day's photos", () -> photos.getAdapter().getCount() == 1);
			((CheckBox) photos.getAdapter().getView(0, null, photos).findViewById(R.id.ivSelect1)).setChecked(true);
			((ViewGroup) pick.findViewById(R.id.rightButtonLay)).getChildAt(0).findViewById(R.id.tb_image_btn).performClick();
			// The checked photo becomes a new moment: the header plus two moments gives 3 rows.
			returnResult(a, toPick, pick);

			ListView list = a.findViewById(R.id.diary_list);
			assertEquals(3, list.getAdapter().getCount());
			assertTrue(shown(a).toString(), shown(a).containsAll(java.util.Arrays.asList("1张美图", "2个片刻")));
			List<DiaryItem> items = db().getItemById(e.id, true);
			assertEquals(2, items.size());
			// Joining both paths makes the check hold whichever of the two moments holds the
			// photo.
			assertTrue(items.get(0).imagePath + items.get(1).imagePath, (items.get(0).imagePath + items.get(1).imagePath).contains(taken.getPath()));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aMomentWhosePhotosAreAllRemovedKeepsNone() throws Exception {
		long uid = login("writer");
		// The cast passes one null element through the varargs, giving a single photo moment,
		// rather than a null array.
		DiaryEntry e = localDiary(uid, "湖边", (String) null);
		DiaryDetailActivity a = open(DiaryDetailActivity.class, "diaryEntry", e);
		ListView list = a.findViewById(R.id.diary_list);
		list.getAdapter().getView(1, null, list).findViewById(R.id.edit_btn).performClick();
		Intent toEdit = started(a);
		SendActivity send = open(SendActivity.class, toEdit);
		((ViewGroup) send.findViewById(R.id.image_grid)).getChildAt(0).findViewById(R.id.image).performClick();
		// Tapping the image opens a dialog whose delete removes the moment's only photo.
		click(ShadowDialog.getLatestDialog(), "删除");
		((EditText) send.findViewById(R.id.content)).setText("只有文字");
		((ViewGroup) send.findViewById(R.id.rightButtonLay)).getChildAt(0).findViewById(R.id.tb_image_btn).performClick();
		returnResult(a, toEdit, send);
		// Once its photos are removed, the moment stores the text "[]" as its image path.
		assertEquals("[]", db().getItemById(e.id, true).get(0).imagePath);
	}

	@Test
	public void theDaysPhotosAreThoseOfItsDayInUtcPlus8() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			DiaryEntry e = localDiary(-1, "湖边", "早上出发");
			// 10:00 of the diary's day in UTC+8
			taken("IMG_2.jpg", DateUtil.getStringByYMD(DateUtil.getYMD(e.createTime)) + 2 * 3600000L);
			DiaryDetailActivity a = open(DiaryDetailActivity.class, "diaryEntry", e);
			click(a, R.id.import_layout);
			ListView photos = open(SelectImagesByTackTimeActivity.class, started(a)).findViewById(R.id.list);
			// One photo listed means the picker's day contains this time even though the default
			// zone is UTC.
			waitUntil("the day's photo", () -> photos.getAdapter().getCount() == 1);
		} finally {
			// The previous default zone is put back so later tests keep their own.
			TimeZone.setDefault(zone);
		}
	}

	/** A photo in the gallery's DCIM, taken at the given time. */
	private static File taken(String name, long at) throws Exception {
		// MediaImages is bound to the media store authority, so the picker's media queries are
		// answered from what register adds.
		Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
		File f = photo(name);
		MediaImages.register(f, at);
		return f;
	}
}
