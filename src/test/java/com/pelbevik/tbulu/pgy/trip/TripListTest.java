/*
 * Tests of TripListActivity, the paged list of one user's trips, driven under Robolectric on a
 * tall screen so a full page lays out. Trips are seeded on the test server, the app logs in, and
 * the list is opened either with a "uid" extra or through the main screen. The helpers read items
 * from the adapter, which holds every loaded trip, or rows from the laid-out children, which hold
 * only those on screen. Manage mode is switched on by its button before rows show rename, cover
 * and delete controls, and each change is checked on the server, in TripDB and on screens that are
 * still open.
 */
package com.pelbevik.tbulu.pgy.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.MediaImages;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.logic.database.table.TripDB;
import com.pelbevik.tbulu.pgy.logic.entry.TripEntry;
import com.pelbevik.tbulu.pgy.ui.MainActivity;
import com.pelbevik.tbulu.pgy.ui.TripDetailActivity;
import com.pelbevik.tbulu.pgy.ui.TripListActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The trip list (TripListActivity): a user's trips, paged, and the owner's manage mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "h2000dp")
public class TripListTest extends TripTestSupport {

	/**
	 * Milliseconds in a day: 86,400,000.
	 */
	private static final long DAY = 86400000L;

	/**
	 * The list view sits inside the pull-to-refresh wrapper, and the wrapper's refreshable view
	 * holds the adapter and the rows.
	 */
	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	/**
	 * Titles of every loaded item in adapter order, including items scrolled off screen.
	 */
	private static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((TripEntry) lv.getAdapter().getItem(i)).title);
		return out;
	}

	/** The shown row of the trip with this title. */
	private static View row(ListView lv, String title) {
		// Only children that are laid out are searched, so a trip scrolled out of view throws
		// AssertionError; that is why the first test scrolls back to the top before clicking a
		// row.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (title.contentEquals(((TextView) lv.getChildAt(i).findViewById(R.id.title)).getText()))
				return lv.getChildAt(i);
		throw new AssertionError("no row " + title);
	}

	/**
	 * Waits until either loading has finished with at least one row or the empty view shows; &&
	 * binds tighter than ||, so the empty view alone is enough.
	 */
	private TripListActivity tripsOf(User u) throws Exception {
		TripListActivity a = open(TripListActivity.class, new Intent(RuntimeEnvironment.getApplication(), TripListActivity.class).putExtra("uid", u.id));
		waitFor(() -> a.findViewById(R.id.loading_panel).getVisibility() != View.VISIBLE && list(a).getChildCount() > 0 || a.findViewById(R.id.trip_empty).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void myTripsOpenFromMySpacePageByPageAndARowOpensTheTrip() throws Exception {
		User ann = user("ann");
		// 21 trips a day apart; tid ends as the newest one, titled with index 20.
		long start = System.currentTimeMillis() - 30 * DAY;
		long tid = 0;
		// The list shows newest first and loads 20 per page, so one trip is left for the second
		// page.
		for (int i = 0; i < 21; i++)
			tid = trip(ann, "旅程" + i, start + i * DAY);
		// a cover the file server cannot give keeps the loading colour
		call(ann, "/tripUpdate", "tid", tid, "cover", 999);
		login(ann);
		MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The trip count on the main screen confirms that the account's data has loaded before the
		// trip panel is tapped.
		waitFor(() -> "21".contentEquals(((TextView) main.findViewById(R.id.trip_count)).getText()));
		main.findViewById(R.id.trip_panel).performClick();
		TripListActivity a = open(TripListActivity.class, started(main, TripListActivity.class));
		ListView lv = list(a);
		// The first page is complete once 20 items are loaded and the loading panel has gone.
		waitFor(() -> lv.getAdapter().getCount() == 20 && a.findViewById(R.id.loading_panel).getVisibility() != View.VISIBLE);
		assertEquals("旅程20", titles(lv).get(0));
		assertTrue(Screens.visibleTexts(a.getWindow().getDecorView()).containsAll(Arrays.asList("我的旅程", "管理")));
		Drawable loading = ((ImageView) row(lv, "旅程20").findViewById(R.id.cover)).getDrawable();
		// With cover 999 set on the newest trip, its row keeps a plain ColorDrawable in the
		// loading background colour.
		assertEquals(a.getResources().getColor(R.color.loading_image_bg), ((ColorDrawable) loading).getColor());

		// scrolled to the end, the list asks for the next page
		PullToRefreshListView ptr = a.findViewById(R.id.list);
		// After moving to the last of the 20 rows, the scroll callbacks are fed directly with 20
		// total items and an idle state, which is how the wrapper learns it has reached the end.
		lv.setSelection(19);
		waitFor(() -> lv.getLastVisiblePosition() == 19);
		ptr.onScroll(lv, lv.getFirstVisiblePosition(), lv.getChildCount(), 20);
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> lv.getAdapter().getCount() == 21);
		// The second page adds the oldest trip, at index 20.
		assertEquals("旅程0", titles(lv).get(20));
		assertEquals(View.GONE, a.findViewById(R.id.trip_empty).getVisibility());

		// Back at the top, so the newest trip's row is laid out for row() to find.
		lv.setSelection(0);
		waitFor(() -> lv.getFirstVisiblePosition() == 0);
		row(lv, "旅程20").findViewById(R.id.cover).performClick();
		// Tapping a cover opens the trip screen with that row's TripEntry under "tripEntry".
		TripEntry opened = (TripEntry) started(a, TripDetailActivity.class).getSerializableExtra("tripEntry");
		assertEquals("旅程20", opened.title);
	}

	@Test
	public void someoneWithoutTripsShowsTheEmptyViewAndNoManageButton() throws Exception {
		User bob = user("bob");
		login(user("ann"));
		TripListActivity a = tripsOf(bob);
		List<String> texts = Screens.visibleTexts(a.getWindow().getDecorView());
		// For another user's trips, the list has a different title, shows the empty text and has
		// no manage button.
		assertTrue(texts.toString(), texts.contains("TA的旅程") && texts.contains("还没有旅程") && !texts.contains("管理"));
	}

	@Test
	public void theOwnerRenamesChangesTheCoverOfAndDeletesTrips() throws Exception {
		User ann = user("ann");
		long now = System.currentTimeMillis();
		// The Tibet trip has a diary and the "empty" trip has none; only the trip without diaries
		// gets a delete button in manage mode.
		long tibet = trip(ann, "西藏", now - 3 * DAY);
		diary(ann, tibet, now - 2 * DAY);
		long empty = trip(ann, "空的", now - DAY);
		login(ann);
		TripListActivity a = tripsOf(ann);
		// The trip screen is opened beside the list so the rename can be checked there as well.
		TripDetailActivity detail = open(TripDetailActivity.class, new Intent(a, TripDetailActivity.class).putExtra("tid", tibet));
		waitFor(() -> detail.findViewById(R.id.loading_panel).getVisibility() != View.VISIBLE);
		ListView lv = list(a);
		Screens.findByText(a.getWindow().getDecorView(), "管理").performClick();
		// Manage mode shows the rename icon on each row.
		waitFor(() -> row(lv, "西藏").findViewById(R.id.edit_name_icon).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(lv, "西藏").findViewById(R.id.delete_trip).getVisibility());

		// rename: the server, the local table, the list and the open trip screen all take the new name
		row(lv, "西藏").findViewById(R.id.edit_name).performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		EditText name = editor.findViewById(R.id.editor_text);
		assertEquals("西藏", name.getText().toString());
		name.setText("拉萨之旅");
		editor.findViewById(R.id.editor_ok).performClick();
		// The empty trip is newer, so it stays at index 0 and the renamed trip is the second row.
		waitFor(() -> lv.getChildCount() == 2 && "拉萨之旅".contentEquals(((TextView) lv.getChildAt(1).findViewById(R.id.title)).getText()));
		assertEquals("拉萨之旅", call(ann, "/tripDetail", "tid", tibet).get("title").getAsString());
		assertEquals("拉萨之旅", TripDB.getInstance(a).getEntryByTid(tibet).title);
		assertTrue(Screens.visibleTexts(detail.getWindow().getDecorView()).contains("拉萨之旅"));

		// cover: a photo picked from the album is uploaded and becomes the trip's cover
		File photo = new File(a.getCacheDir(), "cover.png");
		Files.write(photo.toPath(), png());
		// A media provider is registered under the MediaStore authority, and the inserted row's
		// DATA column points at the cached PNG, so the returned album Uri resolves to a file path.
		Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
		ContentValues picked = new ContentValues();
		picked.put(MediaStore.Images.Media.DATA, photo.getPath());
		Uri album = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picked);
		row(lv, "拉萨之旅").findViewById(R.id.set_image_cover).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		// Choosing a photo starts a GET_CONTENT picker for a result, and the test answers it with
		// the album Uri.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(album));
		// The upload runs off the main thread, so the test waits for the server's cover and then
		// for the same id in TripDB.
		waitFor(() -> call(ann, "/tripDetail", "tid", tibet).has("cover"));
		long cover = call(ann, "/tripDetail", "tid", tibet).get("cover").getAsLong();
		waitFor(() -> Long.valueOf(cover).equals(TripDB.getInstance(a).getEntryByTid(tibet).cover));
		// Changing the cover must leave the new title in place.
		assertEquals("拉萨之旅", call(ann, "/tripDetail", "tid", tibet).get("title").getAsString());

		// only the empty trip can be deleted
		row(lv, "空的").findViewById(R.id.delete_trip).performClick();
		// Deleting asks for confirmation first; the positive button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.alter_positive).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// The trip is gone from the server's list as well as from the adapter.
		assertFalse(call(ann, "/tripList", "uid", ann.id).toString().contains("空的"));
		assertEquals("拉萨之旅", titles(lv).get(0));
	}

	@Test
	public void renamingOrDeletingATripGoneFromTheServerShowsTheErrorAndEndsTheWait() throws Exception {
		User ann = user("ann");
		long tid = trip(ann, "空的", System.currentTimeMillis());
		login(ann);
		TripListActivity a = tripsOf(ann);
		ListView lv = list(a);
		// The trip is deleted on the server while the list still shows it, so both the rename and
		// the delete below are answered with an error.
		call(ann, "/deleteTrip", "tid", tid);
		Screens.findByText(a.getWindow().getDecorView(), "管理").performClick();
		waitFor(() -> row(lv, "空的").findViewById(R.id.delete_trip).getVisibility() == View.VISIBLE);

		row(lv, "空的").findViewById(R.id.edit_name).performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.editor_text)).setText("新名字");
		editor.findViewById(R.id.editor_ok).performClick();
		// The newest dialog after OK is the wait dialog, which must close once the error toast
		// appears.
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		waitFor(() -> "该轨迹不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(waiting.isShowing());

		// Clearing the toasts keeps the second wait from matching the first error.
		ShadowToast.reset();
		row(lv, "空的").findViewById(R.id.delete_trip).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alter_positive).performClick();
		waitFor(() -> "该轨迹不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After the failed delete, the row stays in the list.
		assertEquals(1, lv.getAdapter().getCount());
	}

	/** A cover picked through a document provider, which gives no file path, is uploaded from its content. */
	@Test
	public void aCoverFromADocumentProviderIsUploadedFromItsContent() throws Exception {
		// A document Uri has no file path behind it; the resolver is given its bytes directly so
		// the cover can be read from the content.
		Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A8");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(png()));
		User ann = user("ann");
		long tid = trip(ann, "西藏", System.currentTimeMillis());
		login(ann);
		TripListActivity a = tripsOf(ann);
		Screens.findByText(a.getWindow().getDecorView(), "管理").performClick();
		waitFor(() -> row(list(a), "西藏").findViewById(R.id.edit_name_icon).getVisibility() == View.VISIBLE);
		row(list(a), "西藏").findViewById(R.id.set_image_cover).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
		// The picker is answered with the document Uri, and the upload must still reach the
		// server.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(doc));
		waitFor(() -> call(ann, "/tripDetail", "tid", tid).has("cover"));
	}
}
