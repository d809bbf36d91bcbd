/*
 * Drives the profile screen (UserSettingActivity) in Robolectric against the local HTTP server
 * that the SocialTestSupport rule starts for each test. Each test registers and logs in "amy",
 * opens her profile, and then edits it or picks a new avatar. It then checks what the server holds
 * by reading /userExtInfo. Robolectric only records the activities a screen starts, so the tests
 * build the next activity from the recorded intent. They pass a result back by hand with
 * shadowOf(...).receiveResult, using the same intent as the request.
 */
package com.pelbevik.tbulu.pgy.social;

import static com.pelbevik.tbulu.pgy.Screens.findByText;
import static com.pelbevik.tbulu.pgy.social.SocialTestSupport.idleUntil;
import static com.pelbevik.tbulu.pgy.social.SocialTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.acount.entry.role.ScoreRole;
import com.pelbevik.tbulu.pgy.acount.ui.ShareAcountActivity;
import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.ui.MainActivity;
import com.pelbevik.tbulu.pgy.ui.SettingActivity;
import com.pelbevik.tbulu.pgy.ui.SltAreaActivity;
import com.pelbevik.tbulu.pgy.ui.UserSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Job 6: editing my profile, from My space's avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ProfileTest {

	@Rule
	public final SocialTestSupport s = new SocialTestSupport();

	/** amy's space, and her profile opened from its avatar. */
	private UserSettingActivity profile(MainActivity main) {
		// user() registers amy on the server with the nickname "amy昵称" and the signature "amy的签名",
		// so the wait below knows which text to expect.
		s.user("amy");
		s.login("amy");
		TextView sign = main.findViewById(R.id.sign);
		// Seeing the server's signature on My space shows the login's profile load has reached the
		// screen, so the avatar click below meets a logged-in space.
		idleUntil(() -> "amy的签名".contentEquals(sign.getText()), "my space");
		// The click only records the start intent; started() asserts it names UserSettingActivity,
		// and building the activity from that intent gives it the same extras.
		main.findViewById(R.id.picon).performClick();
		return Robolectric.buildActivity(UserSettingActivity.class, started(main, UserSettingActivity.class)).setup().get();
	}

	/**
	 * Reads amy's profile as the server stores it, looked up by her id, and returns the "user"
	 * object of the answer.
	 */
	private JsonObject stored(String name) {
		return s.call("/userExtInfo", "uid", s.id(name)).getAsJsonObject("user");
	}

	/** Clicks the row of the area list that shows the name. */
	private static void pick(SltAreaActivity areas, String name) {
		// Only rows laid out as children are scanned, so an area that is not on screen ends in the
		// AssertionError below.
		ListView list = areas.findViewById(R.id.sel_list);
		// Idling lets the adapter's rows be laid out before they are counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.area)).getText())) {
				// The row's index is passed as both position and id.
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no area " + name);
	}

	@Test
	public void profileIsEditedWithItsAreaAndSaved() {
		// setup() takes MainActivity through create, start and resume, so My space is live before
		// profile() logs in.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UserSettingActivity profile = profile(main);
		((EditText) profile.findViewById(R.id.nick_name)).setText("新昵称");
		// The female choice here is what makes the stored gender 2 below.
		profile.findViewById(R.id.sex_weman).performClick();
		((EditText) profile.findViewById(R.id.sign)).setText("新签名");
		((EditText) profile.findViewById(R.id.intestine)).setText("徒步");

		// The area list is built from ConfigurationManager's city tree, which loads
		// asynchronously; if it were still empty the list would have no rows and pick() would
		// throw.
		ConfigurationManager cm = ManagerFactory.getInstance().getManager(RuntimeEnvironment.getApplication(), ConfigurationManager.class);
		idleUntil(() -> cm.getCityList().size() > 0, "the city tree");
		profile.findViewById(R.id.area_row).performClick();
		// The recorded intent is kept because receiveResult must be given the same intent as the
		// request it answers.
		Intent areaIntent = started(profile, SltAreaActivity.class);
		SltAreaActivity areas = Robolectric.buildActivity(SltAreaActivity.class, areaIntent).setup().get();
		// Each pick descends one level: after the province the header shows it, and picking city
		// and then district finishes the picker.
		pick(areas, "浙江");
		assertEquals("浙江", ((TextView) areas.findViewById(R.id.area_txt)).getText().toString());
		pick(areas, "杭州");
		pick(areas, "西湖区");
		assertTrue(areas.isFinishing());
		// This hands the picker's result intent to the profile as its onActivityResult.
		shadowOf(profile).receiveResult(areaIntent, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
		// The three chosen names are joined with a space after each one, which leaves a trailing
		// space.
		assertEquals("浙江 杭州 西湖区 ", ((TextView) profile.findViewById(R.id.area)).getText().toString());
		// The address id reaches the server as soon as the area is picked, before any save, so the
		// test waits for it to appear.
		idleUntil(() -> stored("amy").has("addressId"), "the area");
		assertEquals(30101, stored("amy").get("addressId").getAsInt());

		// findByText searches the whole window for the view labelled 保存.
		findByText(profile.getWindow().getDecorView(), "保存").performClick();
		// The profile finishes only after the save has been sent, so the stored fields are read
		// after this wait.
		idleUntil(profile::isFinishing, "the save");
		JsonObject amy = stored("amy");
		assertEquals("新昵称", amy.get("nickName").getAsString());
		assertEquals(2, amy.get("gender").getAsInt());
		assertEquals("新签名", amy.get("signature").getAsString());
		assertEquals("徒步", amy.get("interest").getAsString());
		// The result request recorded when My space started the profile is answered with the
		// profile's result, and My space then shows the new signature.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
		assertEquals("新签名", ((TextView) main.findViewById(R.id.sign)).getText().toString());

		// A profile built without an intent loads amy's data from the server; the wait below shows
		// that the saved nickname came back.
		UserSettingActivity again = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		idleUntil(() -> "新昵称".contentEquals(((TextView) again.findViewById(R.id.nick_name)).getText()), "the profile");
		// The share and setting rows each start their own screen; started() checks the class of
		// each.
		again.findViewById(R.id.share_row).performClick();
		started(again, ShareAcountActivity.class);
		again.findViewById(R.id.setting_row).performClick();
		started(again, SettingActivity.class);
	}

	/**
	 * Writes a 40×40 blue JPEG at quality 90 to the URI's path, as a gallery or camera would; the
	 * URI has to name a local file, because getPath() is used as a file path.
	 */
	private static void writeImage(Uri to) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		// try-with-resources closes the stream so the file is complete before the app reads it.
		try (OutputStream out = new FileOutputStream(new File(to.getPath()))) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Saves the profile; the avatar's file id the stand-in stored, checked to name an uploaded file. */
	private long saveAvatar(UserSettingActivity profile) {
		// The progress bar is shown while the cropped avatar uploads; saving before it hides would
		// store the old picId.
		idleUntil(() -> profile.findViewById(R.id.pb).getVisibility() != View.VISIBLE, "the upload");
		findByText(profile.getWindow().getDecorView(), "保存").performClick();
		idleUntil(profile::isFinishing, "the save");
		long fid = stored("amy").get("picId").getAsLong();
		// as() asserts errCode 0, so attaching the id to a new diary as an image fails the test if
		// the server has no such file.
		s.as("amy", "/diaryItemUpdate", "did", s.diary("amy", "头像"), "imgs", "[" + fid + "]");
		return fid;
	}

	@Test
	public void avatarFromTheGalleryOrTheCameraIsCroppedUploadedAndSaved() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UserSettingActivity profile = profile(main);
		// The icon row opens a dialog; its photo button starts the gallery and its camra button
		// starts the camera.
		profile.findViewById(R.id.icon_row).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		Intent gallery = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The app asks the gallery itself to crop, so no separate crop step follows this choice.
		assertEquals("true", gallery.getStringExtra("crop"));
		// The app chooses where the image goes through EXTRA_OUTPUT; the test writes the file
		// there, and the empty result intent below carries nothing.
		writeImage(gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		long fromGallery = saveAvatar(profile);

		// A second profile screen, loaded from the server, shows that a later avatar change
		// replaces the first one.
		UserSettingActivity again = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		// The icon row gets its listener only once the profile has loaded, so clicking earlier
		// would do nothing.
		idleUntil(() -> again.findViewById(R.id.icon_row).hasOnClickListeners(), "the profile");
		again.findViewById(R.id.icon_row).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camra).performClick();
		Intent camera = shadowOf(again).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writeImage(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A camera result carries no data; the photo is the file written to EXTRA_OUTPUT, and the
		// app then starts a crop on it.
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(again).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(again).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Each upload gets a new file id, so the camera avatar's id has to differ from the gallery
		// one.
		assertTrue(saveAvatar(again) != fromGallery);
	}

	/** A cancelled crop uploads nothing, a save without a picked area hands back no area, and the closed screen listens no more. */
	@Test
	public void cancelledCropAndUnpickedAreaChangeNothingAndTheClosedScreenListensNoMore() throws Exception {
		s.user("amy");
		s.login("amy");
		// Receivers for ACTIVITY_FINISH are counted before the screen exists, to compare against
		// the count after it is destroyed.
		int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(UserSettingActivity.ACTIVITY_FINISH)).size();
		ActivityController<UserSettingActivity> screen = Robolectric.buildActivity(UserSettingActivity.class).setup();
		UserSettingActivity profile = screen.get();
		idleUntil(() -> profile.findViewById(R.id.icon_row).hasOnClickListeners(), "the profile");
		profile.findViewById(R.id.icon_row).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camra).performClick();
		Intent camera = shadowOf(profile).getNextStartedActivity();
		writeImage(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		// The crop that follows the camera result is cancelled.
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// The progress bar stays GONE because a cancelled crop starts no upload.
		assertEquals(View.GONE, profile.findViewById(R.id.pb).getVisibility());

		findByText(profile.getWindow().getDecorView(), "保存").performClick();
		idleUntil(profile::isFinishing, "the save");
		// With no area picked, the ScoreRole handed back in the result intent has a null
		// addressId.
		assertNull(((ScoreRole) shadowOf(profile).getResultIntent().getSerializableExtra("scoreRole")).user.addressId);
		// Taking the screen through pause, stop and destroy has to unregister its finish receiver,
		// so the count returns to where it was.
		screen.pause().stop().destroy();
		assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(UserSettingActivity.ACTIVITY_FINISH)).size());
	}
}
