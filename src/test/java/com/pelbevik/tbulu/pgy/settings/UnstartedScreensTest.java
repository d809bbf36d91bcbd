/*
 * Drives screens, under Robolectric, that no other screen of the app opens. The diary-card tests
 * work in four steps. They register an author on standIn.server through ask and post a diary with
 * or without moments. They then pass a DiaryEntry carrying the server's diary id as the
 * "diaryEntry" extra of DiaryTimeModelActivity. Finally they read cards through topCard and press
 * title-bar buttons picked by their drawable in clickTitleButton. The update-dialog tests record
 * listener calls as names through noting and compare their order, while the dialog-host and
 * text-editor tests check finishing, hints and the hand-over of the OK click.
 */
package com.pelbevik.tbulu.pgy.settings;

import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.ask;
import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.open;
import static com.pelbevik.tbulu.pgy.settings.SettingsTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.flingswipe.view.CardContainer;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.logic.update.Update;
import com.pelbevik.tbulu.pgy.logic.update.UpdateDialog;
import com.pelbevik.tbulu.pgy.ui.DiaryTimeModelActivity;
import com.pelbevik.tbulu.pgy.ui.SettingActivity;
import com.pelbevik.tbulu.pgy.ui.common.DialogShowActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.DiaryDetailEditDialog;
import com.pelbevik.tbulu.pgy.utils.SoundService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The screens nothing starts, started with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UnstartedScreensTest {

	/**
	 * Supplies the server that ask reaches through standIn.server; postedDiary registers its
	 * author there.
	 */
	@Rule
	public final SettingsTestSupport.StandIn standIn = new SettingsTestSupport.StandIn();

	/**
	 * Today's date at the given hour with minutes zeroed; seconds and milliseconds stay those of
	 * the call. So today(7) and today(15) lie eight hours apart on the same date.
	 */
	private static long today(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		return c.getTimeInMillis();
	}

	/** A diary of another user on the stand-in server, with two moments of one day or none. */
	private DiaryEntry postedDiary(boolean moments) throws Exception {
		// Registration and login use the same credentials; the auth answer's userId and authCode
		// go with each later write.
		ask(standIn.server, "/reg", "userName", "author", "password", "pw1234");
		JsonObject auth = JsonParser.parseString(ask(standIn.server, "/auth", "username", "author", "password", "pw1234")).getAsJsonObject();
		String uid = auth.get("userId").getAsString(), code = auth.get("authCode").getAsString();
		// The answer's did is the server's id of the new diary; the moments hang on it and the
		// returned entry carries it.
		String did = JsonParser.parseString(ask(standIn.server, "/diaryUpdate", "userId", uid, "authCode", code, "title", "海边"))
				.getAsJsonObject().get("did").getAsString();
		// Without moments the diary has no items, so its screen shows only the closing card.
		if (moments) {
			ask(standIn.server, "/diaryItemUpdate", "userId", uid, "authCode", code, "did", did, "content", "看日出", "createTime", "" + today(7));
			ask(standIn.server, "/diaryItemUpdate", "userId", uid, "authCode", code, "did", did, "content", "喝下午茶", "createTime", "" + today(15)); // another part of the day
		}
		// The entry is built here rather than fetched: did matches the server's diary and
		// createTime equals the first moment's time.
		DiaryEntry entry = new DiaryEntry();
		entry.did = Long.valueOf(did);
		entry.title = "海边";
		entry.createTime = today(7);
		return entry;
	}

	/**
	 * Returns the first visible text of the selected card, or an empty string if it shows none;
	 * the tests tell cards apart by it.
	 */
	private static String topCard(CardContainer cards) {
		List<String> texts = Screens.visibleTexts(cards.getSelectedView());
		return texts.isEmpty() ? "" : texts.get(0);
	}

	/** Clicks the title-bar button that shows the drawable. */
	private static void clickTitleButton(View bar, int drawable) {
		// The title buttons share the id serch_image, so find gathers them all and the resource
		// their drawable was created from picks the wanted one.
		List<View> found = new ArrayList<View>();
		find(bar, found);
		for (View v : found) {
			// The click is performed on the image's parent, not on the image itself.
			if (shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable) {
				((View) v.getParent()).performClick();
				return;
			}
		}
		// No match fails the test and names the drawable's resource id.
		throw new AssertionError("no title button " + drawable);
	}

	/**
	 * Depth-first walk that collects v and every descendant whose id is serch_image, in layout
	 * order.
	 */
	private static void find(View v, List<View> out) {
		if (v.getId() == R.id.serch_image)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void diaryCardsPlayByThemselvesToTheEndAndPlayAgainFromTheFirst() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiaryTimeModelActivity.class).putExtra("diaryEntry", postedDiary(true));
		DiaryTimeModelActivity screen = open(DiaryTimeModelActivity.class, intent);
		CardContainer cards = screen.findViewById(R.id.layoutview);
		// Three cards: the two moments and the closing card, whose top text is "分  享"; the 7
		// o'clock moment leads.
		until("the diary's cards", () -> cards.getAdapter() != null && cards.getAdapter().getCount() == 3);
		assertEquals("看日出", topCard(cards));

		// Starts automatic play.
		screen.findViewById(R.id.iv_auto_show).performClick();
		List<String> shown = new ArrayList<String>();
		// Idles the main looper 500 ms at a time, at most 40 steps (20 s), until the screen
		// records a stopped service. A top text joins shown only when it differs from the last
		// one, so each card is listed once, in the order it appeared.
		for (int i = 0; i < 40 && shadowOf(screen).getNextStoppedService() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(topCard(cards)))
				shown.add(topCard(cards));
		}
		// After the last card the drawer layout is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.id_drawerLayout).getVisibility());
		assertEquals(List.of("看日出", "喝下午茶", "分  享"), shown);
		// Play started SoundService.
		assertEquals(SoundService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());

		// The time_play button restarts play from the first card; after 3500 ms of idle time the
		// second card is on top.
		clickTitleButton(screen.findViewById(R.id.titleBar), R.drawable.time_play);
		assertEquals("看日出", topCard(cards));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("喝下午茶", topCard(cards));
	}

	@Test
	public void dialogHostStaysForADialogIdAndCloses() {
		Intent intent = DialogShowActivity.getStartActivity(RuntimeEnvironment.getApplication(), DialogShowActivity.DIALOG_APP_UPDATEING);
		DialogShowActivity host = open(DialogShowActivity.class, intent);
		assertFalse(host.isFinishing());
		host.onDismiss(null);
		assertTrue(host.isFinishing());
	}

	@Test
	public void updateDialogStartsStopsShowsProgressAndRunsInTheBackground() {
		SettingActivity host = open(SettingActivity.class);
		List<String> heard = new ArrayList<String>();
		UpdateDialog dialog = UpdateDialog.builder(host, new Update(), false, noting(heard));
		dialog.show();
		// built with no download running, it starts one and offers to stop it
		TextView toggle = dialog.findViewById(R.id.cancel);
		assertEquals("停止更新", toggle.getText().toString());
		assertTrue(dialog.findViewById(R.id.runback).isEnabled());
		toggle.performClick();
		assertEquals("开始更新", toggle.getText().toString());
		assertFalse(dialog.findViewById(R.id.runback).isEnabled());
		toggle.performClick();
		// updateDownView takes a percentage; 40 renders as "更新进度： 40%".
		dialog.updateDownView(40);
		assertEquals("更新进度： 40%", ((TextView) dialog.findViewById(R.id.tvProgress)).getText().toString());
		dialog.findViewById(R.id.runback).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("start", "cancel", "start", "runback"), heard);
	}

	@Test
	public void diaryTextEditorShowsTheHintForNoTextAndHandsOverTheOkClick() {
		// The editor only needs an Activity context, here a SettingActivity.
		DiaryDetailEditDialog editor = new DiaryDetailEditDialog(open(SettingActivity.class));
		editor.show();
		EditText text = editor.findViewById(R.id.diarydetail_editText);
		editor.setEditText("写过的话");
		assertEquals("写过的话", editor.getEditText());
		// A null text reads back as the empty string, and the empty field shows the hint.
		editor.setEditText(null);
		assertEquals("", editor.getEditText());
		assertEquals("说点什么吧！", text.getHint().toString());
		List<String> clicked = new ArrayList<String>();
		// The listener reads getEditText at click time, so it sees the text typed into the field
		// after setEditText, not the earlier value.
		editor.setdiarydetail_Click(v -> clicked.add(editor.getEditText()));
		text.setText("新的");
		editor.findViewById(R.id.btn_diarydetail_ok).performClick();
		assertEquals(List.of("新的"), clicked);
	}

	/** Built while the download already runs, the update dialog starts no second one. */
	@Test
	public void updateDialogOfARunningDownloadStartsNoSecond() {
		List<String> heard = new ArrayList<String>();
		UpdateDialog dialog = UpdateDialog.builder(open(SettingActivity.class), new Update(), true, noting(heard));
		dialog.show();
		// With a download already running, the stop label shows at once and show() calls no start,
		// so the single click yields only cancel.
		assertEquals("停止更新", ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
		dialog.findViewById(R.id.cancel).performClick();
		assertEquals(List.of("cancel"), heard);
	}

	/** An update listener that notes each call in heard. */
	private static UpdateDialog.UpdateListener noting(List<String> heard) {
		// Each method appends its own name, so a test compares the whole call sequence with one
		// list equality, and any unexpected call shows as an extra entry.
		return new UpdateDialog.UpdateListener() {
			public void start() {
				heard.add("start");
			}

			public void cancel() {
				heard.add("cancel");
			}

			public void runback() {
				heard.add("runback");
			}
		};
	}

	@Test
	public void leavingTheCardsLiftsTheMute() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiaryTimeModelActivity.class).putExtra("diaryEntry", postedDiary(true));
		// Built through a controller rather than open, so the test can drive pause, stop and
		// destroy later.
		ActivityController<DiaryTimeModelActivity> c = Robolectric.buildActivity(DiaryTimeModelActivity.class, intent).setup();
		DiaryTimeModelActivity screen = c.get();
		// the note button mutes the music stream
		clickTitleButton(screen.findViewById(R.id.titleBar), R.drawable.music_play);
		// Lets the work posted by the click run before the mute is read.
		shadowOf(Looper.getMainLooper()).idle();
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		// Tearing the screen down must restore the music stream.
		c.pause().stop().destroy();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void diaryCardsShowTheEndOfADiaryWithoutMomentsAndAPhotoOfUnknownSize() throws Exception {
		// postedDiary(false) leaves the diary without moments.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiaryTimeModelActivity.class).putExtra("diaryEntry", postedDiary(false));
		CardContainer cards = open(DiaryTimeModelActivity.class, intent).findViewById(R.id.layoutview);
		// One child: only the closing card.
		until("the end card", () -> cards.getChildCount() == 1);
		assertEquals("分  享", topCard(cards));

		// a local moment stored with a photo of unknown size (0 x 0)
		DiaryDB db = DiaryDB.getInstance(RuntimeEnvironment.getApplication());
		// A diary saved only to the local DiaryDB with userId -1; save must fill local.id, which
		// the moment then references through did.
		DiaryEntry local = new DiaryEntry();
		local.createTime = today(9);
		local.userId = -1L;
		db.save(local);
		DiaryItem moment = new DiaryItem();
		moment.did = local.id;
		moment.createTime = today(9);
		// imageIds is a JSON array of images, each with fid, width and height.
		moment.imageIds = "[{\"fid\":1,\"width\":0,\"height\":0}]";
		db.saveItem(moment);
		// The same intent is reused with its diaryEntry extra replaced, and the card count is read
		// right after open with no wait.
		intent.putExtra("diaryEntry", local);
		CardContainer localCards = open(DiaryTimeModelActivity.class, intent).findViewById(R.id.layoutview);
		// Two children, against one for the diary without moments, so the 0 x 0 photo still yields
		// its moment's card.
		assertEquals(2, localCards.getChildCount());
	}
}
