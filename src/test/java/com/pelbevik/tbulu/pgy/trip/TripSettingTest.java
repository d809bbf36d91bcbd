/*
 * Tests of TripSettingActivity as reached from a trip opened out of the list. The trip screen is
 * given the exact TripEntry held by the list's adapter, and the test then watches that object, the
 * server, TripDB and both open screens as the trip is ended and renamed.
 */
package com.pelbevik.tbulu.pgy.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.logic.database.table.TripDB;
import com.pelbevik.tbulu.pgy.logic.entry.TripEntry;
import com.pelbevik.tbulu.pgy.ui.TripDetailActivity;
import com.pelbevik.tbulu.pgy.ui.TripListActivity;
import com.pelbevik.tbulu.pgy.ui.TripSettingActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;
import com.pelbevik.tbulu.pgy.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Trip settings (TripSettingActivity): end the trip and rename it; the list, the trip screen and TripDB follow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TripSettingTest extends TripTestSupport {

	@Test
	public void theOwnerEndsAndRenamesATrip() throws Exception {
		User ann = user("ann");
		// The trip began two days ago, and the start date field must show that day.
		long begin = System.currentTimeMillis() - 2 * 86400000L;
		long tid = trip(ann, "西藏", begin);
		login(ann);
		TripListActivity trips = open(TripListActivity.class, new Intent(RuntimeEnvironment.getApplication(), TripListActivity.class).putExtra("uid", ann.id));
		ListView lv = ((PullToRefreshListView) trips.findViewById(R.id.list)).getRefreshableView();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		TripEntry listed = (TripEntry) lv.getAdapter().getItem(0);
		// The trip screen gets the list's own TripEntry, and the checks below expect that same
		// object to change in place.
		TripDetailActivity detail = open(TripDetailActivity.class, new Intent(trips, TripDetailActivity.class).putExtra("tripEntry", listed));
		waitFor(() -> detail.findViewById(R.id.loading_panel).getVisibility() != View.VISIBLE);
		detail.findViewById(R.id.setting_btn).performClick();
		TripSettingActivity a = open(TripSettingActivity.class, started(detail, TripSettingActivity.class));
		assertEquals(DateUtil.getYMD(begin), ((TextView) a.findViewById(R.id.start_date)).getText().toString());
		// An unfinished trip has its end date panel hidden.
		assertEquals(View.GONE, a.findViewById(R.id.end_date_panel).getVisibility());

		// Ending needs confirmation; afterwards the finish button hides and the end date shows
		// today.
		a.findViewById(R.id.btn_finish).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alter_positive).performClick();
		waitFor(() -> a.findViewById(R.id.btn_finish).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.end_date_panel).getVisibility());
		assertEquals(DateUtil.getYMD(System.currentTimeMillis()), ((TextView) a.findViewById(R.id.end_date)).getText().toString());
		assertTrue(call(ann, "/tripDetail", "tid", tid).has("endTime"));
		// The list's entry gets its endTime asynchronously, so the test waits for it.
		waitFor(() -> listed.endTime != null);

		TextView title = a.findViewById(R.id.trip_title);
		assertEquals("西藏", title.getText().toString());
		title.setText("雪域高原");
		// The save button is found by its label; saving closes the settings screen.
		Screens.findByText(a.getWindow().getDecorView(), "保存").performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("雪域高原", call(ann, "/tripDetail", "tid", tid).get("title").getAsString());
		assertEquals("雪域高原", TripDB.getInstance(a).getEntryByTid(tid).title);
		// The new title reaches the shared list entry and the open trip screen, and then the list
		// screen's visible text.
		waitFor(() -> "雪域高原".equals(listed.title) && Screens.visibleTexts(detail.getWindow().getDecorView()).contains("雪域高原"));
		assertTrue(Screens.visibleTexts(trips.getWindow().getDecorView()).contains("雪域高原"));
	}
}
