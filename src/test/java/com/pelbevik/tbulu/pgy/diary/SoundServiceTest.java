/*
 * Checks how the diary screens drive SoundService, using Robolectric's media player shadow rather
 * than real audio. Setup registers the four raw tracks with ShadowMediaPlayer, records every
 * MediaPlayer that gets created, and creates one service instance without starting it. Each test
 * then acts on a screen and calls runStarted or runStartedOrNull. That helper takes the next start
 * intent the app queued, delivers it to that same service instance, and returns the newest
 * recorded player unless that player has reached END. The players list and the service controller
 * carry state from one call to the next, so the checks on "the current player" rely on players
 * being created in the order the clicks happen.
 */
package com.pelbevik.tbulu.pgy.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.ui.DiaryDetailActivity;
import com.pelbevik.tbulu.pgy.ui.MusicListActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.HorizontalListView;
import com.pelbevik.tbulu.pgy.utils.SoundService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The diary's music: SoundService plays, pauses and stops the tracks the screens name. */
public class SoundServiceTest extends DiaryTestSupport {

	/**
	 * Filled by the create listener in the order players are made, so its last entry is taken as
	 * the one the service is playing now.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * A single controller built in setup: every start intent is delivered to this instance, so a
	 * pause or a new track acts on the player that an earlier command created.
	 */
	private ServiceController<SoundService> service;

	@Before
	public void tracks() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The shadow player needs media info for each data source it is given, so each track's
		// android.resource URI, built from the package name and resource id, is registered with a
		// 1500 ms duration and no preparation delay.
		for (int id : new int[] { R.raw.music_1, R.raw.music_2, R.raw.music_3, R.raw.music_4 })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + id), new ShadowMediaPlayer.MediaInfo(1500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Only created here; onStartCommand runs later, once per queued intent, through
		// runStartedOrNull.
		service = Robolectric.buildService(SoundService.class).create();
	}

	@Test
	public void theTimeLinePlaysPausesAndStopsTheDiarysTrack() throws Exception {
		// Layout 2 and music 3 are set before saving, and the check below expects music 3 to be
		// played as R.raw.music_3.
		DiaryEntry e = localDiary(-1, "湖边", "早上出发", null);
		e.layout = 2;
		e.music = 3L;
		db().save(e);
		ActivityController<DiaryDetailActivity> screen = Robolectric.buildActivity(DiaryDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DiaryDetailActivity.class).putExtra("diaryEntry", e)).setup();
		DiaryDetailActivity a = screen.get();
		// Idles the main looper so the pager has laid out its first page before its child views
		// are looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		HorizontalListView pager = a.findViewById(R.id.pager);
		// The auto-show button on the first page queues a start intent for SoundService; nothing
		// plays until runStarted delivers it.
		pager.getChildAt(0).findViewById(R.id.iv_auto_show).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MediaPlayer player = runStarted();
		assertEquals(R.raw.music_3, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying() && player.isLooping());

		// the pause button in the title bar pauses the same player
		((ViewGroup) a.findViewById(R.id.centerLay)).getChildAt(0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The pause arrives as another start intent, and a size of 1 proves the pause reused the
		// existing player instead of creating a new one.
		assertFalse(runStarted().isPlaying());
		assertEquals(1, players.size());

		// leaving the diary stops the service, which lets the player go
		screen.pause().stop().destroy();
		// Destroying the screen must also unregister its "finish_diarydetail" receiver.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("finish_diarydetail")));
		// Robolectric records a stopService request without running it, so the test checks that
		// the request names SoundService and then destroys the controller itself.
		Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(SoundService.class.getName(), stop.getComponent().getClassName());
		service.destroy();
		// END is the shadow state after release, showing the service let the player go when it was
		// destroyed.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	/**
	 * Previews tracks in the music list: each row click queues a start, picking another track
	 * releases the previous player, "无" releases the player without creating a new one, and "完成"
	 * saves the choice and finishes the screen.
	 */
	@Test
	public void theMusicListPreviewsTracksAndSavesTheChoiceOnTheServer() throws Exception {
		login("writer");
		long did = uploadedDiary("山顶", "登山");
		// Opens the list for the uploaded diary as the server returns it, with the extras the
		// screen reads.
		MusicListActivity a = open(MusicListActivity.class, "diaryEntry", served(did), "musicFlag", "2", "PlayFlag", false);
		clickRow(a.findViewById(R.id.music_list), "Chain Hang Low");
		MediaPlayer first = runStarted();
		// "Chain Hang Low" is expected to play as music_2, and "free loop" below as music_4.
		assertEquals(R.raw.music_2, shadowOf(first).getSourceResId());
		clickRow(a.findViewById(R.id.music_list), "free loop");
		MediaPlayer second = runStarted();
		assertEquals(R.raw.music_4, shadowOf(second).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// "无" plays nothing and lets the last track go
		clickRow(a.findViewById(R.id.music_list), "无");
		// No new player is created here and the last recorded one has reached END, so
		// runStartedOrNull answers null.
		assertNull(runStartedOrNull());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());

		clickRow(a.findViewById(R.id.music_list), "free loop");
		runStarted();
		click(a, "完成");
		// The screen only finishes once the save has been answered, so waiting on isFinishing
		// orders the server check after it.
		waitUntil("the music saved", a::isFinishing);
		// 4 matches "free loop", the track last chosen, both on the server and in the "entry"
		// result extra.
		assertEquals(4, served(did).music.intValue());
		assertEquals(4, ((DiaryEntry) shadowOf(a).getResultIntent().getSerializableExtra("entry")).music.intValue());
	}

	/** Hands the service the intent the app started it with last; answers the player it plays. */
	private MediaPlayer runStarted() {
		MediaPlayer p = runStartedOrNull();
		// Fails the test instead of returning null, so callers can use the player directly.
		assertTrue("no player", p != null);
		return p;
	}

	private MediaPlayer runStartedOrNull() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Consumes the queued intent, so each call handles exactly one start; if none is queued
		// this is null and the next line throws.
		Intent started = app.getNextStartedService();
		assertEquals(SoundService.class.getName(), started.getComponent().getClassName());
		// Runs onStartCommand on the shared instance with flags 0 and start id 1.
		service.withIntent(started).startCommand(0, 1);
		MediaPlayer last = players.isEmpty() ? null : players.get(players.size() - 1);
		// A released player counts as none: after "无", the newest entry is the second player, now
		// in END, so the answer is null.
		return last == null || shadowOf(last).getState() == ShadowMediaPlayer.State.END ? null : last;
	}
}
