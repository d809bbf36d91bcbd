/*
 * Tests My space (MineFragment) against diaries on the server and rows in the local DiaryDB. Each
 * test logs in or stays a guest, and seeds the server through MethodType calls or seeds the
 * database and media store. It then opens the space and waits until the adapter or a view reaches
 * the expected state. Server diaries are merged into the local list by day and stored locally.
 * Header images are uploaded and saved as picId/backPicId, the first run scans camera photos into
 * diaries, and the picker imports chosen photos. The tall screen qualifier matters because row()
 * finds only rows that are laid out as children.
 */
package com.pelbevik.tbulu.pgy.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pelbevik.tbulu.pgy.MediaImages.register;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.android.listener.OnFileProgressListener;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.acount.entry.role.ScoreRole;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.DiaryDetailActivity;
import com.pelbevik.tbulu.pgy.ui.DiarySettingActivity;
import com.pelbevik.tbulu.pgy.ui.MessageActivity;
import com.pelbevik.tbulu.pgy.ui.SelectImagesByTackTimeActivity;
import com.pelbevik.tbulu.pgy.ui.SocialActivity;
import com.pelbevik.tbulu.pgy.ui.TripDetailActivity;
import com.pelbevik.tbulu.pgy.ui.TripListActivity;
import com.pelbevik.tbulu.pgy.ui.adapter.ImageSelectAdapter;
import com.pelbevik.tbulu.pgy.ui.MainActivity;
import com.pelbevik.tbulu.pgy.ui.fragment.MineFragment;
import com.pelbevik.tbulu.pgy.ui.wedget.LoadAlumeDialog;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.DateUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** My space (MineFragment, MainActivity's default tab), on a screen tall enough to lay out every row. */
@Config(qualifiers = "w360dp-h1600dp")
public class MineSpaceTest extends SpaceTestSupport {

	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms; the long literal makes the multiples below long
	 * arithmetic.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/** The list row the screen shows for the adapter's item i. */
	private static View row(MineFragment mine, int i) {
		// Idling lays out rows for items the adapter has just gained.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((PullToRefreshListView) mine.getView().findViewById(R.id.list)).getRefreshableView();
		for (int c = 0; c < list.getChildCount(); c++) {
			// Rows are matched by the identity of their tag with the adapter's item, so a row
			// shown for another item never matches.
			if (list.getChildAt(c).getTag() == mine.mAdapter.getItem(i))
				return list.getChildAt(c);
		}
		throw new AssertionError("row " + i + " is not on the screen");
	}

	@Test
	public void mySpaceShowsProfileAndMergesLocalAndServerDiaries() throws Exception {
		// The login helper returns the logged-in user's id, which DiaryDB uses to key the local
		// diaries.
		long uid = login("lin");
		call(MethodType.MODIFY_USER_INFO, "nickName", "Lin", "signature", "on the road");
		// The trip is dated three days back and its diary two days back, so neither falls on the
		// day of today's local diary, and no merge takes place.
		long tid = newId(MethodType.TRIP_UPDATE, "title", "Tibet", "createTime", System.currentTimeMillis() - 3 * DAY);
		long did = newId(MethodType.DIARY_UPDATE, "title", "Lhasa", "tid", tid, "createTime", System.currentTimeMillis() - 2 * DAY);
		DiaryEntry today = DiaryDB.getInstance(RuntimeEnvironment.getApplication()).getOpenDiary(uid, true);
		guided();

		MineFragment mine = openSpace();
		// Two items, the local one and the server one, show that loading is done; waiting on the
		// header alone could race the list.
		waitUntil("the diary list", () -> mine.mAdapter.getCount() == 2);
		View root = mine.getView();
		waitUntil("the profile", () -> "Lin".contentEquals(((TextView) root.findViewById(R.id.tv_user_nick_name)).getText()));
		assertEquals("on the road", ((TextView) root.findViewById(R.id.sign)).getText().toString());
		assertEquals("旅行日记 (2)", ((TextView) root.findViewById(R.id.diary_title)).getText().toString());
		// The trip count comes from the server's single trip.
		assertEquals("1", ((TextView) root.findViewById(R.id.trip_count)).getText().toString());

		// newest first: today's local diary, then the server's, which is now stored locally too
		assertEquals(today.id, mine.mAdapter.getItem(0).id);
		assertEquals(Long.valueOf(did), mine.mAdapter.getItem(1).did);
		// Index 1 in DiaryDB matches index 1 in the adapter, which shows the server diary has been
		// written to the local table.
		assertEquals(Long.valueOf(did), DiaryDB.getInstance(RuntimeEnvironment.getApplication()).getEntryByUid(uid).get(1).did);
		View serverRow = row(mine, 1);
		assertTrue(Screens.visibleTexts(serverRow).contains("Lhasa"));
		// The row click starts the detail screen with the entry serialized under "diaryEntry".
		Intent detail = click(serverRow);
		assertEquals(DiaryDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Long.valueOf(did), ((DiaryEntry) detail.getSerializableExtra("diaryEntry")).did);
		// A diary with a trip opens that trip from its trip button, while the local diary's button
		// opens its settings instead.
		assertEquals(TripDetailActivity.class.getName(), click(serverRow.findViewById(R.id.trip_btn)).getComponent().getClassName());
		assertEquals(DiarySettingActivity.class.getName(), click(row(mine, 0).findViewById(R.id.trip_btn)).getComponent().getClassName());

		Intent fans = click(root.findViewById(R.id.fans_panel));
		assertEquals(SocialActivity.class.getName(), fans.getComponent().getClassName());
		// Fans open SocialActivity with type 1 and followed users with type 2.
		assertEquals(1, fans.getIntExtra("type", 0));
		assertEquals(2, click(root.findViewById(R.id.attention_panel)).getIntExtra("type", 0));
		assertEquals(TripListActivity.class.getName(), click(root.findViewById(R.id.trip_panel)).getComponent().getClassName());
		assertEquals(MessageActivity.class.getName(), click(root.findViewById(R.id.msg_panel)).getComponent().getClassName());
	}

	/** A server diary of a local diary's day takes over its row; offline, the cached profile and stored diaries show. */
	@Test
	public void serverDiaryMergesIntoTheLocalDiaryOfItsDayAndOfflineShowsTheCache() throws Exception {
		long uid = login("zhu");
		call(MethodType.MODIFY_USER_INFO, "nickName", "Zhu");
		DiaryDB db = DiaryDB.getInstance(RuntimeEnvironment.getApplication());
		DiaryEntry local = db.getOpenDiary(uid, true);
		// A createTime one second after the local diary's puts the server diary on the same day,
		// which makes it merge into that row instead of adding a second one.
		long did = newId(MethodType.DIARY_UPDATE, "title", "Nyingchi", "createTime", local.createTime + 1000);
		guided();
		MineFragment mine = openSpace();
		// The wait ends when the single row carries a did, so the merge has been applied, not just
		// loaded.
		waitUntil("the merge", () -> mine.mAdapter.getCount() == 1 && mine.mAdapter.getItem(0).did != null);
		DiaryEntry merged = db.getDataById(local.id);
		assertEquals(Long.valueOf(did), merged.did);
		// After the merge the local row holds the server's did, status 3 and the server title.
		assertEquals(Byte.valueOf((byte) 3), merged.status);
		assertEquals("Nyingchi", merged.title);
		// One row for the user shows that no separate row was added for the server diary.
		assertEquals(1, db.getEntryByUid(uid).size());

		// With the server stopped, a freshly opened space can only show what was cached and stored
		// earlier.
		server.stop();
		MineFragment offline = openSpace();
		TextView nick = offline.getView().findViewById(R.id.tv_user_nick_name);
		waitUntil("the cached profile", () -> "Zhu".contentEquals(nick.getText()));
		assertEquals(1, offline.mAdapter.getCount());
		assertEquals(Long.valueOf(did), offline.mAdapter.getItem(0).did);
	}

	/** A guest's space: its own local diaries, none published on the server, and login behind the avatar and panels. */
	@Test
	public void guestSpaceListsLocalDiariesAndLeadsToLogin() throws Exception {
		// A guest's diary is stored under DiaryDB.UNLOGIN_UID.
		DiaryEntry local = DiaryDB.getInstance(RuntimeEnvironment.getApplication()).getOpenDiary(DiaryDB.UNLOGIN_UID, true);
		guided();
		MineFragment mine = openSpace();
		View root = mine.getView();
		// The empty view becoming visible is what the test waits on before it checks the list.
		waitUntil("the list load", () -> root.findViewById(R.id.homepage_empty_view).getVisibility() == View.VISIBLE);
		// No toast means the guest load reported no error.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(1, mine.mAdapter.getCount());
		assertEquals(local.id, mine.mAdapter.getItem(0).id);
		assertEquals("旅行日记 (1)", ((TextView) root.findViewById(R.id.diary_title)).getText().toString());
		// For a guest, the avatar and the fans panel both start LoginActivity.
		assertEquals(LoginActivity.class.getName(), click(root.findViewById(R.id.picon)).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), click(root.findViewById(R.id.fans_panel)).getComponent().getClassName());
	}

	/** A local diary is renamed in EditorDialog; a long-pressed diary is deleted from the server and DiaryDB. */
	@Test
	public void renameLocalDiaryAndDeleteDiary() throws Exception {
		long uid = login("ren");
		// The server diary is two days old, so it stays a separate row after today's local diary.
		long did = newId(MethodType.DIARY_UPDATE, "title", "Lhasa", "createTime", System.currentTimeMillis() - 2 * DAY);
		DiaryDB db = DiaryDB.getInstance(RuntimeEnvironment.getApplication());
		DiaryEntry local = db.getOpenDiary(uid, true);
		guided();
		MineFragment mine = openSpace();
		waitUntil("the diary list", () -> mine.mAdapter.getCount() == 2);
		TextView title = mine.getView().findViewById(R.id.diary_title);
		waitUntil("the count", () -> "旅行日记 (2)".contentEquals(title.getText()));

		View localRow = row(mine, 0);
		// Only a local diary's title is clickable for renaming; the server diary's title has no
		// listener.
		assertTrue(row(mine, 1).findViewById(R.id.title).hasOnClickListeners() == false);
		localRow.findViewById(R.id.title).performClick();
		View editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((TextView) editor.findViewById(R.id.editor_text)).setText("Day one");
		editor.findViewById(R.id.editor_ok).performClick();
		// The rename is written to DiaryDB as soon as OK is pressed, without waiting.
		assertEquals("Day one", db.getDataById(local.id).title);
		assertTrue(Screens.visibleTexts(row(mine, 0)).contains("Day one"));

		View serverRow = row(mine, 1);
		// A long press reveals the row's delete button, and the confirm dialog follows the click
		// on it.
		serverRow.performLongClick();
		assertEquals(View.VISIBLE, serverRow.findViewById(R.id.delete).getVisibility());
		serverRow.findViewById(R.id.delete).performClick();
		clickInDialog("确定");
		// The row, the count in the title and the DiaryDB entry go at once; the server's delete
		// finishes later.
		assertEquals(1, mine.mAdapter.getCount());
		assertEquals("旅行日记 (1)", title.getText().toString());
		assertEquals(null, db.getEntryByDid(did));
		// call() throws an AssertionError when the server answers with an error, so the poll ends
		// once the detail call fails with the message 该日记不存在.
		waitUntil("the server's delete", () -> {
			try {
				call(MethodType.DIARY_DETAIL, "type", 1, "value", did);
				// The detail still loading means the diary still exists on the server.
				return false;
			} catch (AssertionError e) {
				return e.getMessage().endsWith("该日记不存在");
			}
		});
	}

	/** The width of the bitmap an image view shows, -1 before one is shown. */
	private static int shownWidth(ImageView view) {
		// Reading the bitmap's width tells which image is shown, because the tests give each image
		// a distinct width.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}

	/** The header background: picked in the gallery, uploaded, and kept on the server as backPicId. */
	@Test
	public void headerBackgroundFromGalleryIsUploadedAndSaved() throws Exception {
		long uid = login("bai");
		guided();
		MineFragment mine = openSpace();
		MainActivity main = (MainActivity) mine.getActivity();
		View root = mine.getView();
		waitUntil("the profile", () -> root.findViewById(R.id.tv_user_nick_name).getVisibility() == View.VISIBLE);
		// The 150×100 photo goes under DCIM/Camera so that the media-store URI registered below
		// points at a real file.
		File picked = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/sky.jpg"), 150, 100, Color.BLUE);
		root.findViewById(R.id.user_bg).performClick();
		// The background click starts the gallery for a result from MainActivity, not from the
		// fragment.
		ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(register(picked, System.currentTimeMillis())));
		// A width of 150 shows the picked photo itself is displayed, before the upload's outcome
		// is known.
		waitUntil("the background shown", () -> shownWidth(root.findViewById(R.id.user_bg)) == 150);

		final ScoreRole[] profile = new ScoreRole[1];
		// The lambda cannot assign a local variable, so the fetched profile is kept in a
		// one-element array for the file check below.
		waitUntil("backPicId on the server", () -> (profile[0] = fetch(ScoreRole.class, MethodType.USER_INFO, "uid", uid)).user.userBg != null);
		// the upload kept the original under downCache/local/<fileId>, which later loads read
		assertTrue(new File(AppHelper.getFileSaveRoot() + "downCache/local/" + profile[0].user.userBg).exists());
	}

	/** Server images (cid://<fileId>?<spec>) come from the file server's /f/dn1: the avatar and the background. */
	@Test
	public void headerImagesComeFromTheFileServer() throws Exception {
		long uid = login("hua");
		final long[] ids = new long[2];
		// Distinct widths, 90 for the avatar and 140 for the background, let each view show which
		// file it loaded.
		int[] widths = { 90, 140 };
		for (int i = 0; i < 2; i++) {
			// The lambdas need an effectively final copy of the loop index.
			final int n = i;
			File f = photo(new File(Environment.getExternalStorageDirectory(), "up" + i + ".jpg"), widths[i], 80, Color.MAGENTA);
			// onError does nothing, so a failed upload shows up as the wait below timing out.
			manager(ProtocolManager.class).uploadFile(f.getPath(), 0, 9, new OnFileProgressListener() {
				@Override
				public void onSuccess(long id) {
					ids[n] = id;
				}

				@Override
				public void onError(int errorCode, String errorMsg) {
				}
			});
			waitUntil("the upload", () -> ids[n] > 0);
		}
		// Setting both ids on the profile makes the space load the two uploaded files.
		call(MethodType.MODIFY_USER_INFO, "picId", ids[0], "backPicId", ids[1]);
		guided();
		View root = openSpace().getView();
		waitUntil("the background", () -> shownWidth(root.findViewById(R.id.user_bg)) == 140);
		// The avatar bitmap sits in image_icon_view inside the picon view.
		waitUntil("the avatar", () -> shownWidth(root.findViewById(R.id.picon).findViewById(R.id.image_icon_view)) == 90);
	}

	/** On the first run LoadAlumeDialog makes a local diary for each day with at least 3 new camera photos. */
	@Test
	public void firstRunMakesDiariesFromNewPhotos() throws Exception {
		long uid = login("ma");
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		int[][] shots = { { 5, 3 }, { 6, 2 }, { 8, 3 } }; // days ago, photos: the 2-photo day is dropped
		for (int[] day : shots) {
			for (int n = 0; n < day[1]; n++) {
				File f = photo(new File(camera, "IMG_" + day[0] + "_" + n + ".jpg"), 16, 16, Color.YELLOW);
				// Only the first photo of day 5 gets GPS EXIF: 29°39′0″ is 29 + 39/60 = 29.65, and
				// 91°7′48″ is 91 + 7/60 + 48/3600 = 91.13.
				if (day[0] == 5 && n == 0) {
					ExifInterface exif = new ExifInterface(f.getPath());
					exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "29/1,39/1,0/1");
					exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "91/1,7/1,48/1");
					exif.saveAttributes();
				}
				// Each day's photos are one minute apart, starting at noon.
				register(f, noon(day[0]) + n * 60000L);
			}
		}
		// A screenshot taken on day 5 outside DCIM/Camera must not count, and day 5 still ends
		// with exactly 3 items.
		register(photo(new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/s.png"), 16, 16, Color.BLACK), noon(5));

		MineFragment mine = openSpace();
		// The last LoadAlumeDialog shown is kept; if none was shown, dialog stays null and the
		// next line throws.
		View dialog = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			dialog = d instanceof LoadAlumeDialog ? d.getWindow().getDecorView() : dialog;
		TextView notify = dialog.findViewById(R.id.diary_notify);
		waitUntil("the scan", () -> "成功生成2个日记！".contentEquals(notify.getText()));
		// Idling three more seconds of clock time lets the dialog move on to its finish panel.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.finish_panel).getVisibility());
		dialog.findViewById(R.id.ok_close_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, mine.mAdapter.getCount());
		DiaryDB db = DiaryDB.getInstance(RuntimeEnvironment.getApplication());
		// Diaries come newest first, so day 5 comes before day 8; the two-photo day 6 makes none.
		DiaryEntry newer = mine.mAdapter.getItem(0), older = mine.mAdapter.getItem(1);
		assertEquals(DateUtil.getYMD(noon(5)), newer.dateForSearch);
		assertEquals(DateUtil.getYMD(noon(8)), older.dateForSearch);
		assertEquals(Integer.valueOf(3), newer.imgCount);
		assertEquals(Long.valueOf(uid), newer.userId);
		List<DiaryItem> items = db.getItemById(newer.id, false);
		assertEquals(3, items.size());
		// Index 2 holds the geotagged photo, which was the day's earliest (n == 0), so items are
		// listed newest first.
		assertEquals(Integer.valueOf(2), items.get(2).status);
		assertEquals(29.65, items.get(2).lat, 1e-9);
		assertEquals(91.13, items.get(2).lon, 1e-9);
		assertTrue(newer.tempCover.contains("DCIM/Camera/IMG_5_"));
	}

	/** "发表游记" opens the photo picker on every DCIM photo; its send button imports the chosen ones as diaries. */
	@Test
	public void publishTravelNoteImportsChosenPhotosAsDiaries() throws Exception {
		long uid = login("qiu");
		guided();
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// Day 5 gets three DCIM photos and day 6 gets two; the photo under Pictures lies outside
		// DCIM and is not offered.
		for (int n = 0; n < 3; n++)
			register(photo(new File(dcim, "a" + n + ".jpg"), 16, 16, Color.RED), noon(5) + n * 60000L);
		for (int n = 0; n < 2; n++)
			register(photo(new File(dcim, "b" + n + ".jpg"), 16, 16, Color.RED), noon(6) + n * 60000L);
		register(photo(new File(Environment.getExternalStorageDirectory(), "Pictures/c.jpg"), 16, 16, Color.RED), noon(6));
		MineFragment mine = openSpace();
		Intent toPicker = click(mine.getView().findViewById(R.id.more_diary_btn));
		assertEquals(SelectImagesByTackTimeActivity.class.getName(), toPicker.getComponent().getClassName());

		SelectImagesByTackTimeActivity picker = Robolectric.buildActivity(SelectImagesByTackTimeActivity.class, toPicker).setup().get();
		ListAdapter photos = ((ListView) picker.findViewById(R.id.list)).getAdapter();
		waitUntil("the photos", () -> photos.getCount() == 3); // newest first, two a row: a2 a1 / a0 / b1 b0
		((CheckBox) photos.getView(0, null, null).findViewById(R.id.ivSelect2)).setChecked(true); // a row's right-hand photo alone
		((CheckBox) photos.getView(2, null, null).findViewById(R.id.slt_all)).setChecked(true);
		picker.findViewById(R.id.tb_image_btn).performClick();
		waitUntil("the import", picker::isFinishing);
		waitUntil("the list", () -> mine.mAdapter.getCount() == 2);
		DiaryDB db = DiaryDB.getInstance(RuntimeEnvironment.getApplication());
		// Day 5 is nearer than day 6, so it is adapter item 0.
		DiaryEntry day5 = db.getDataById(mine.mAdapter.getItem(0).id), day6 = db.getDataById(mine.mAdapter.getItem(1).id);
		// imagePath holds a JSON array of paths, here a1's alone.
		assertEquals("[\"" + new File(dcim, "a1.jpg").getPath() + "\"]", db.getItemById(day5.id, false).get(0).imagePath);
		assertEquals(2, db.getItemById(day6.id, false).size());
		assertEquals(Long.valueOf(uid), day6.userId);
		assertEquals(Integer.valueOf(1), day5.imgCount);
		assertEquals(Integer.valueOf(2), day6.itemCount);
		// The cover is day 6's newest chosen photo, b1.
		assertEquals(new File(dcim, "b1.jpg").getPath(), day6.tempCover);
		assertTrue(Screens.visibleTexts(row(mine, 1)).contains("2张美图 ,"));
	}

	/** 12:00 local time, days ago. */
	private static long noon(int daysAgo) {
		// Going back daysAgo days and setting the hour to 12 gives noon of that day; Calendar.add
		// carries into the month and year when needed.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		return c.getTimeInMillis();
	}

	/** A server diary of a day on which another account of this phone has a local diary leaves that diary alone. */
	@Test
	public void serverDiaryLeavesAnotherAccountsLocalDiaryOfItsDay() throws Exception {
		// Both accounts use the same DiaryDB on this device.
		DiaryDB db = DiaryDB.getInstance(RuntimeEnvironment.getApplication());
		long other = login("dong");
		DiaryEntry theirs = db.getOpenDiary(other, true);
		// After logout, the second login starts with dong's open diary still in the table.
		manager(AccountManager.class).logout(RuntimeEnvironment.getApplication(), true);
		long uid = login("xi");
		// The diary is dated one second after dong's local diary, so it falls on the same day but
		// belongs to another user.
		long did = newId(MethodType.DIARY_UPDATE, "title", "Shigatse", "createTime", theirs.createTime + 1000);
		guided();
		MineFragment mine = openSpace();
		waitUntil("the diary list", () -> mine.mAdapter.getCount() == 1);
		// xi's only row carries the server's did, so the diary got a row of its own instead of
		// merging.
		assertEquals(Long.valueOf(did), db.getEntryByUid(uid).get(0).did);
		// dong's row keeps its user id and has no did, so the merge left it alone.
		assertEquals(Long.valueOf(other), db.getDataById(theirs.id).userId);
		assertEquals(null, db.getDataById(theirs.id).did);
	}

	/** A background picked through a document provider, which gives no file path, is read from its content and uploaded. */
	@Test
	public void headerBackgroundFromADocumentProviderIsUploaded() throws Exception {
		long uid = login("doc");
		guided();
		MineFragment mine = openSpace();
		View root = mine.getView();
		waitUntil("the profile", () -> root.findViewById(R.id.tv_user_nick_name).getVisibility() == View.VISIBLE);
		// The file sits in the cache directory, which keeps it off the media store; the app can
		// only read it through the content URI.
		File picked = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "sea.jpg"), 160, 100, Color.CYAN);
		Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		// The registered stream is what the content resolver returns for this URI, giving the app
		// the photo's bytes with no file path.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(doc, new FileInputStream(picked));
		root.findViewById(R.id.user_bg).performClick();
		Intent gallery = shadowOf(mine.getActivity()).getNextStartedActivityForResult().intent;
		shadowOf(mine.getActivity()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(doc));
		// Width 160 shows the image was decoded from the URI's content.
		waitUntil("the background shown", () -> shownWidth(root.findViewById(R.id.user_bg)) == 160);
		waitUntil("backPicId on the server", () -> fetch(ScoreRole.class, MethodType.USER_INFO, "uid", uid).user.userBg != null);
	}

	/** My server diary without a trip: its trip label leads to the diary's settings; a long press shows delete and opens nothing. */
	@Test
	public void diaryWithoutATripLeadsToItsSettingsAndALongPressOnlyShowsDelete() throws Exception {
		login("ren");
		newId(MethodType.DIARY_UPDATE, "title", "Lhasa", "createTime", System.currentTimeMillis() - 2 * DAY);
		guided();
		MineFragment mine = openSpace();
		waitUntil("the diary list", () -> mine.mAdapter.getCount() == 1);
		View r = row(mine, 0);
		// With no trip, the trip button opens the diary's settings.
		assertEquals(DiarySettingActivity.class.getName(), click(r.findViewById(R.id.trip_btn)).getComponent().getClassName());

		// Each pass holds the touch for one second of looper time before the up event, which makes
		// it a long press.
		for (int i = 0; i < 2; i++) { // pressed again, its delete button already shown
			long t = SystemClock.uptimeMillis();
			r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			r.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		assertEquals(View.VISIBLE, r.findViewById(R.id.delete).getVisibility());
		// The settings intent was already taken by click(), so null shows the long presses started
		// nothing.
		assertEquals(null, started(mine.getActivity()));
	}

	/** A picker row the list shows again for another day leaves each photo's choice as it was. */
	@Test
	public void pickerRowShownAgainKeepsEachPhotosChoice() throws Exception {
		login("qiu");
		guided();
		// n / 2 puts photos 0 and 1 on day 5 and photos 2 and 3 on day 6, one minute apart, so
		// each day fills one row of two.
		for (int n = 0; n < 4; n++) // two photos on each of two days
			register(photo(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + n + ".jpg"), 16, 16, Color.RED), noon(5 + n / 2) + n * 60000L);
		Intent toPicker = click(openSpace().getView().findViewById(R.id.more_diary_btn));
		SelectImagesByTackTimeActivity picker = Robolectric.buildActivity(SelectImagesByTackTimeActivity.class, toPicker).setup().get();
		ImageSelectAdapter photos = (ImageSelectAdapter) ((ListView) picker.findViewById(R.id.list)).getAdapter();
		// Two rows, one per day.
		waitUntil("the photos", () -> photos.getCount() == 2);
		View first = photos.getView(0, null, null);
		((CheckBox) first.findViewById(R.id.ivSelect1)).setChecked(true);
		((CheckBox) first.findViewById(R.id.ivSelect2)).setChecked(true);
		// Passing row 0's view as convertView for position 1 reuses it; the choices made on row 0
		// have to survive, so two paths remain.
		photos.getView(1, first, null); // the list shows the row again for the other day
		assertEquals(2, photos.getImagePathList().size());
		View second = photos.getView(1, null, null);
		((CheckBox) second.findViewById(R.id.slt_all)).setChecked(true);
		// Reusing the second row's view for day 5 must not clear day 6's choices either, which
		// makes four paths in all.
		photos.getView(0, second, null);
		assertEquals(4, photos.getImagePathList().size());
	}
}
