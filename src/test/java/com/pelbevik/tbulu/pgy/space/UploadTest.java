/*
 * Checks the background upload of waiting moments, SendManager.autoDiaryItem, which starts when My
 * space opens. Each test logs in and marks today's diary as already published, with a server id
 * and status 3. It stores moments with status 1 straight through DiaryDB, then watches the
 * progress broadcasts and reads the server's copy back with DIARY_DETAIL. Progress values, item
 * statuses and server item ids show which moments reached the server and in what order.
 */
package com.pelbevik.tbulu.pgy.space;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.common.SendManager;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.ui.fragment.MineFragment;
import com.pelbevik.tbulu.pgy.utils.Callback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Background upload: SendManager.autoDiaryItem, started by MineFragment. */
public class UploadTest extends SpaceTestSupport {

	/**
	 * Set by publishedDiaryOf, which each test calls first, so moment() can use it.
	 */
	private DiaryDB db;

	/**
	 * Stores a waiting moment; photos become a JSON array such as ["a","b"], and no photos leave
	 * imagePath null.
	 */
	private void moment(DiaryEntry diary, String text, File... photos) {
		DiaryItem item = new DiaryItem();
		item.did = diary.id;
		item.content = text;
		item.createTime = System.currentTimeMillis();
		// Status 1 is the waiting state; the refused test finds such items again through
		// getItemByStatus.
		item.status = 1;
		StringBuilder paths = new StringBuilder();
		for (File f : photos)
			paths.append(paths.length() == 0 ? "[\"" : ",\"").append(f.getPath()).append('"');
		item.imagePath = photos.length == 0 ? null : paths + "]";
		db.saveItem(item);
	}

	/** Logs in as name; answers today's diary, already published: the server's did and status 3. */
	private DiaryEntry publishedDiaryOf(String name) throws Exception {
		long uid = login(name);
		guided();
		db = DiaryDB.getInstance(RuntimeEnvironment.getApplication());
		DiaryEntry diary = db.getOpenDiary(uid, true);
		// The server answers the new diary's id as its one field; createTime is passed so the
		// server copy matches the local one.
		diary.did = newId(MethodType.DIARY_UPDATE, "title", "Namtso", "createTime", diary.createTime);
		diary.status = 3;
		db.save(diary);
		return diary;
	}

	/** Records the "send.process" broadcasts. */
	private static List<Integer> progress() {
		final List<Integer> progress = new ArrayList<Integer>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Records -1 if a broadcast carries no "process" extra.
				progress.add(intent.getIntExtra("process", -1));
			}
		}, new IntentFilter(MineFragment.SEND_PROCESS), Context.RECEIVER_NOT_EXPORTED);
		return progress;
	}

	@Test
	public void waitingMomentsAreUploadedImagesFirst() throws Exception {
		DiaryEntry diary = publishedDiaryOf("yun");
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// A 1000 x 900 JPEG that needs scaling and a 40 x 30 PNG that does not.
		moment(diary, "lake", photo(new File(dcim, "big.jpg"), 1000, 900, Color.ORANGE), photo(new File(dcim, "small.png"), 40, 30, Color.CYAN));
		moment(diary, "pass");

		List<Integer> progress = progress();
		MineFragment mine = openSpace();
		waitUntil("the upload", () -> progress.contains(100));
		// two images (21 each), then their moment (7), then the text-only moment (50)
		assertEquals("[0, 21, 42, 49, 99, 100]", progress.toString());
		View header = mine.getView();
		assertEquals("同步中(100%)", ((TextView) header.findViewById(R.id.process_count)).getText().toString());
		waitUntil("the spinner to go", () -> header.findViewById(R.id.upload_loading).getVisibility() == View.GONE);
		// The sent items are read back by the diary's server id.
		List<DiaryItem> sent = db.getItemById(diary.did, false);
		assertEquals(2, sent.size());
		DiaryEntry stored = fetch(DiaryEntry.class, MethodType.DIARY_DETAIL, "type", 1, "value", diary.did);
		for (DiaryItem item : sent) {
			assertEquals(Integer.valueOf(3), item.status);
			// "lake" was saved first, so the server lists it at index 0.
			DiaryItem there = stored.itemArray.get(item.content.equals("lake") ? 0 : 1);
			assertEquals(item.diid, there.diid);
			assertEquals(item.content, there.content);
		}
		// the images went first, the big one scaled to fit 1280 x 800
		assertEquals(2, stored.itemArray.get(0).imgs.size());
		// The scale is min(1280/1000, 800/900) = 0.889, giving 1000 x 0.889 = 889 wide and 900 x
		// 0.889 = 800 high.
		assertEquals(889, stored.itemArray.get(0).imgs.get(0).width.intValue());
		assertEquals(800, stored.itemArray.get(0).imgs.get(0).height.intValue());
		// The 40 x 30 image already fits, so its width stays 40.
		assertEquals(40, stored.itemArray.get(0).imgs.get(1).width.intValue());
	}

	/** A moment the server refuses (its diary was deleted elsewhere) stops the run; the moments stay waiting. */
	@Test
	public void refusedMomentStopsTheRunAndTheMomentsStayWaiting() throws Exception {
		DiaryEntry diary = publishedDiaryOf("tao");
		moment(diary, "first");
		moment(diary, "second");
		// Deleting the diary on the server makes the first moment's upload fail.
		call(MethodType.DELETE_DIARY, "did", diary.did);

		List<Integer> progress = progress();
		View spinner = openSpace().getView().findViewById(R.id.upload_loading);
		// Waits for exactly two broadcasts and the spinner to hide, which marks the end of the
		// run.
		waitUntil("the failure", () -> progress.size() == 2 && spinner.getVisibility() == View.GONE);
		assertEquals("[0, 50]", progress.toString());
		List<DiaryItem> waiting = db.getItemByStatus();
		assertEquals(2, waiting.size());
		// A null diid means neither moment got a server item id.
		assertEquals(null, waiting.get(0).diid);
		assertEquals(null, waiting.get(1).diid);
	}

	/** A run started while another still sends a moment leaves that moment to it: each moment reaches the server once. */
	@Test
	public void secondRunLeavesTheMomentTheFirstStillSends() throws Exception {
		DiaryEntry diary = publishedDiaryOf("lan");
		SendManager sm = manager(SendManager.class);
		// Counted on success and on error alike, so the wait ends once both runs have finished
		// either way.
		final int[] runs = new int[1];
		Callback<Void> ended = new Callback<Void>() {
			@Override
			protected void onSucceed(Void data) {
				runs[0]++;
			}

			@Override
			protected void onError(Object data) {
				runs[0]++;
			}
		};
		moment(diary, "first");
		// The second moment is saved while the first run is underway, and a second run starts at
		// once.
		sm.autoDiaryItem(ended);
		moment(diary, "second");
		sm.autoDiaryItem(ended);
		waitUntil("both runs", () -> runs[0] == 2);
		// Exactly two items on the server: the first moment was not sent twice.
		assertEquals(2, fetch(DiaryEntry.class, MethodType.DIARY_DETAIL, "type", 1, "value", diary.did).itemArray.size());
	}
}
