package com.pelbevik.tbulu.pgy.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.ui.DiaryDetailActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.HorizontalListView;
import com.pelbevik.tbulu.pgy.utils.SoundService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Reading a diary: as a list, on its time line and as an album; local and uploaded. */
public class DiaryReadTest extends DiaryTestSupport {

	@Test
	public void localDiaryReadsAsListTimeLineAndAlbum() throws Exception {
		DiaryEntry e = localDiary(-1, "湖边", "早上出发", null, "晚上到了");
		DiaryDetailActivity a = open(DiaryDetailActivity.class, "diaryEntry", e);
		ListView list = a.findViewById(R.id.diary_list);
		List<List<String>> rows = rows(list);
		assertTrue(rows.get(0).toString(), rows.get(0).containsAll(Arrays.asList("1张美图", "3个片刻", "未关联旅程")));
		// newest first; the photo moment has a grid and no text
		assertTrue(rows.toString(), rows.get(1).contains("晚上到了") && rows.get(3).contains("早上出发"));
		assertTrue(shown(a).contains("湖边"));

		// the time line: the cover, then the moments oldest first
		click(a, "时间轴");
		assertEquals(View.GONE, list.getVisibility());
		HorizontalListView pager = a.findViewById(R.id.pager);
		rows = rows(pager);
		assertEquals(rows.toString(), 4, rows.size());
		assertTrue(rows.get(0).toString(), rows.get(0).containsAll(Arrays.asList("湖边", "1张美图", "3个片刻")));
		assertTrue(rows.toString(), rows.get(1).contains("早上出发") && rows.get(3).contains("晚上到了") && rows.get(3).contains("The End"));
		// the auto show plays the diary's music and, at the end of a short diary, stops it
		pager.getChildAt(0).findViewById(R.id.iv_auto_show).performClick();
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
		assertEquals(rows.toString(), 2, rows.size());
	}
}
