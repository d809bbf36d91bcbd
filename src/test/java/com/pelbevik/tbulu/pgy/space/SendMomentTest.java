/*
 * Drives the moment screen, SendActivity, under Robolectric and checks what lands in the local
 * diary database. Each test builds the activity and runs the main looper until its location step
 * settles. It then types text, presses the send button, answers dialogs by their button text, and
 * reads the diary and its items back through DiaryDB. Location comes from the shadowed
 * LocationManager, and the city comes from the Geocoder shadow held by the activity's
 * LocationClient. Photos come back as camera and gallery results delivered by ShadowActivity.
 */
package com.pelbevik.tbulu.pgy.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pelbevik.tbulu.pgy.MediaImages.register;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.ui.DiaryDetailActivity;
import com.pelbevik.tbulu.pgy.ui.ImageActivity;
import com.pelbevik.tbulu.pgy.ui.MainActivity;
import com.pelbevik.tbulu.pgy.ui.SendActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Writing a moment: SendActivity, from MainActivity's "+". */
public class SendMomentTest extends SpaceTestSupport {

	@Test
	public void momentWithCameraAndGalleryPhotosGoesIntoTodaysDiary() throws Exception {
		// The returned id is the one the open diary is looked up by near the end.
		long uid = login("mei");
		// Without this flag MineFragment shows its first-run photo scan dialog, which would then
		// be the latest dialog.
		guided();
		// The fix is set before SendActivity exists, so its first location request finds it;
		// latitude 29.65 is checked again on the saved item to within 0.01.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(29.65);
		here.setLongitude(91.13);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		// setup() runs create, start, resume and visible, so the button's click handler is live.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// click() runs the main looper and returns the next intent MainActivity started.
		Intent toSend = click(main.findViewById(R.id.add_trip_deliy));
		assertEquals(SendActivity.class.getName(), toSend.getComponent().getClassName());
		// onCreate starts the location client, whose delivery waits on the main looper; its Geocoder
		// (a shadow per instance) is given the city before that
		ActivityController<SendActivity> c = Robolectric.buildActivity(SendActivity.class, toSend).create();
		// The geocoder shadow answers this one address for any coordinates, so its locality
		// becomes the area text.
		Address lhasa = new Address(Locale.CHINA);
		lhasa.setLocality("拉萨市");
		// The geocoder is a private field of the client, so reflection is the only way to reach
		// its per-instance shadow.
		Field geocoder = LocationClient.class.getDeclaredField("mGeocoder");
		geocoder.setAccessible(true);
		((ShadowGeocoder) Shadow.extract(geocoder.get(c.get().mLocationClient))).setFromLocation(Collections.singletonList(lhasa));
		// The rest of the lifecycle runs only after the geocoder is primed, so the first location
		// answer already resolves the city.
		SendActivity send = c.start().postCreate(null).resume().visible().get();
		// Runs the main looper and pool threads until the area view shows the city; fails after 30
		// s.
		waitUntil("the city", () -> "拉萨市".contentEquals(((TextView) send.findViewById(R.id.area)).getText()));

		((TextView) send.findViewById(R.id.content)).setText("yak butter tea");
		ShadowActivity shadow = shadowOf(send);
		send.findViewById(R.id.btn_photo).performClick();
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The 64 x 48 red JPEG is written at the EXTRA_OUTPUT path the app chose, so the app finds
		// a real file there.
		File shot = photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 64, 48, Color.RED);
		// A camera result carries no data intent; the app reads the path it passed out itself.
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Gallery picks come back as content Uris, so the file is registered in the MediaImages
		// provider to get one.
		File picked = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg"), 48, 64, Color.BLUE);
		send.findViewById(R.id.btn_alume).performClick();
		ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(register(picked, System.currentTimeMillis())));
		// A third photo, added only so that it can be deleted.
		File removed = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_2.jpg"), 32, 32, Color.GREEN);
		send.findViewById(R.id.btn_alume).performClick();
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(register(removed, System.currentTimeMillis())));

		ViewGroup grid = send.findViewById(R.id.image_grid);
		// Thumbnails keep their order: camera shot at 0, first pick at 1, second pick at 2.
		assertEquals(3, grid.getChildCount());
		grid.getChildAt(1).findViewById(R.id.image).performClick();
		clickInDialog("查看");
		Intent view = started(send);
		assertEquals(ImageActivity.class.getName(), view.getComponent().getClassName());
		assertEquals("file://" + picked.getPath(), view.getDataString());
		grid.getChildAt(2).findViewById(R.id.image).performClick();
		clickInDialog("删除");
		// Deleting drops the grid from 3 to 2, leaving the camera shot and the first pick.
		assertEquals(2, grid.getChildCount());

		send.findViewById(R.id.tb_image_btn).performClick();
		clickInDialog("保存");
		Intent detail = started(send);
		assertEquals(DiaryDetailActivity.class.getName(), detail.getComponent().getClassName());
		DiaryDB db = DiaryDB.getInstance(send);
		// The send created today's open diary for this user, and the detail screen got that same
		// entry.
		DiaryEntry today = db.getOpenDiary(uid, false);
		assertEquals(today.id, ((DiaryEntry) detail.getSerializableExtra("diaryEntry")).id);
		assertEquals("拉萨市", today.area);
		// Two images remain after the deletion, and the cover is the first one, the camera shot.
		assertEquals(Integer.valueOf(2), today.imgCount);
		assertEquals(shot.getPath(), today.tempCover);
		List<DiaryItem> items = db.getItemById(today.id, false);
		assertEquals(1, items.size());
		assertEquals("yak butter tea", items.get(0).content);
		// imagePath is a JSON array in grid order; the replace undoes the escaped slashes a JSON
		// writer may emit.
		assertEquals("[\"" + shot.getPath() + "\",\"" + picked.getPath() + "\"]", items.get(0).imagePath.replace("\\/", "/"));
		assertEquals(29.65, items.get(0).lat, 0.01);
	}

	/** An empty moment is refused; without a fix and with GPS off Send asks first; a day's moments share one diary. */
	@Test
	public void emptyMomentIsRefusedAndADaysMomentsShareOneDiary() throws Exception {
		// With GPS off no fix arrives, so each send asks for confirmation first.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		DiaryDB db = DiaryDB.getInstance(RuntimeEnvironment.getApplication());
		// A diary three days old must be left alone: no moment is added to it and its itemCount
		// stays null.
		DiaryEntry older = new DiaryEntry();
		older.userId = DiaryDB.UNLOGIN_UID;
		older.title = "older";
		older.createTime = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
		db.save(older);
		for (int i = 0; i < 2; i++) {
			SendActivity send = Robolectric.buildActivity(SendActivity.class).setup().get();
			// The loading bar goes away once the location attempt ends without a fix.
			waitUntil("no fix", () -> send.findViewById(R.id.loading_bar).getVisibility() == android.view.View.GONE);
			((TextView) send.findViewById(R.id.content)).setText("  ");
			send.findViewById(R.id.tb_image_btn).performClick();
			// Whitespace-only text is refused with a toast and nothing is saved.
			assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
			DiaryEntry open = db.getOpenDiary(DiaryDB.UNLOGIN_UID, false);
			// Before pass i the open diary holds i items; on the first pass there may be no open
			// diary yet, which counts as 0.
			assertEquals(i, open == null ? 0 : db.getItemById(open.id, false).size());
			((TextView) send.findViewById(R.id.content)).setText("moment " + i);
			send.findViewById(R.id.tb_image_btn).performClick();
			// Confirms sending without a location.
			clickInDialog("发送");
			assertEquals(DiaryDetailActivity.class.getName(), started(send).getComponent().getClassName());
		}
		DiaryEntry today = db.getOpenDiary(DiaryDB.UNLOGIN_UID, false);
		// Two entries: the old one and today's, which both passes shared.
		assertEquals(2, db.getEntryByUid(DiaryDB.UNLOGIN_UID).size());
		assertEquals(Integer.valueOf(2), today.itemCount);
		assertEquals(2, db.getItemById(today.id, false).size());
		assertEquals("older", db.getDataById(older.id).title);
		assertEquals(null, db.getDataById(older.id).itemCount);
	}

	/** After the GPS prompt with its two buttons, the exit prompt shows only its own button. */
	@Test
	public void exitPromptAfterTheGpsPromptHasOnlyItsOwnButton() throws Exception {
		// GPS off makes the send button show the two-button GPS prompt.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		SendActivity send = Robolectric.buildActivity(SendActivity.class).setup().get();
		waitUntil("no fix", () -> send.findViewById(R.id.loading_bar).getVisibility() == android.view.View.GONE);
		((TextView) send.findViewById(R.id.content)).setText("moment");
		send.findViewById(R.id.tb_image_btn).performClick();
		clickInDialog("确定");
		send.onBackPressed();
		// The exit prompt's negative button must be hidden, whatever the GPS prompt showed before
		// it.
		assertEquals(android.view.View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.alter_negative).getVisibility());
	}

	/** WeChat shares the typed text; a photo a provider gives no path for is not added; an offline fix is kept. */
	@Test
	public void weChatSharesTheTypedTextAndAnOfflineFixIsKept() throws Exception {
		// No fix is set here, so the first location answer has none.
		SendActivity send = Robolectric.buildActivity(SendActivity.class).setup().get();
		waitUntil("no fix", () -> send.findViewById(R.id.loading_bar).getVisibility() == android.view.View.GONE);
		((TextView) send.findViewById(R.id.content)).setText("yak butter tea");
		send.findViewById(R.id.wx).performClick();
		// shared() records each share as the platform followed by the text; the last entry is this
		// one.
		assertEquals("WEIXIN yak butter tea", UMSocialService.shared().get(UMSocialService.shared().size() - 1));
		send.findViewById(R.id.btn_alume).performClick();
		ShadowActivity shadow = shadowOf(send);
		// This Uri is in no registered provider, so no path comes back and the grid stays empty.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nothing/1")));
		assertEquals(0, ((ViewGroup) send.findViewById(R.id.image_grid)).getChildCount());

		// the first answer had no fix, so the offline one was asked for: it comes with one
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(29.65);
		here.setLongitude(91.13);
		// Setting the fix before the offline request means that request can answer with it.
		shadowOf((LocationManager) send.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		send.mLocationClient.requestOfflineLocation();
		// Delivers the location callback so the fix is stored before the send.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With a fix held, the send saves without a dialog.
		send.findViewById(R.id.tb_image_btn).performClick();
		DiaryDB db = DiaryDB.getInstance(send);
		assertEquals(29.65, db.getItemById(db.getOpenDiary(DiaryDB.UNLOGIN_UID, false).id, false).get(0).lat, 0.01);
	}
}
