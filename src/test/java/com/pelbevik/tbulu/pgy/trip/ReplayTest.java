package com.pelbevik.tbulu.pgy.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.ui.ImagePagers;
import com.pelbevik.tbulu.pgy.ui.ReplayActivity;
import com.pelbevik.tbulu.pgy.ui.TripDetailActivity;
import com.pelbevik.tbulu.pgy.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Replay (ReplayActivity): a trip's moments one after another on the map, on the code's 3 s timer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ReplayTest extends TripTestSupport {

	/** The content of the moment whose popup the map shows, or null when none is shown. */
	private static String shown(MapView map) {
		return map.getChildCount() == 0 ? null : ((TextView) map.getChildAt(0).findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void aTripReplaysInOrderPausesStepsAndShowsAMomentsPopup() throws Exception {
		User ann = user("ann");
		long begin = System.currentTimeMillis() - 3 * 86400000L;
		long tid = trip(ann, "西藏", begin);
		long did = diary(ann, tid, begin + 86400000L);
		long photo = upload(png());
		moment(ann, did, begin + 86400000L, 29.65, 91.13, "布达拉宫", photo, upload(png()));
		moment(ann, did, begin + 2 * 86400000L, 29.60, 91.10, "纳木错");
		login(ann);
		TripDetailActivity detail = open(TripDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TripDetailActivity.class).putExtra("tid", tid));
		waitFor(() -> detail.findViewById(R.id.mapView) != null && ((MapView) detail.findViewById(R.id.mapView)).getMap().getMarkers().size() == 2);
		detail.findViewById(R.id.play_btn).performClick();
		ReplayActivity a = open(ReplayActivity.class, started(detail, ReplayActivity.class));
		MapView map = a.findViewById(R.id.mapView);
		BaiduMap baidu = map.getMap();
		assertEquals(2, baidu.getMarkers().size());
		Marker first = baidu.getMarkers().get(0);
		assertEquals(1, baidu.getMarkers().get(1).getExtraInfo().getInt("index"));

		// it starts by itself with the first moment, its day, time and photos, centred on its marker
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("布达拉宫", shown(map));
		View popup = map.getChildAt(0);
		assertEquals("第2天", ((TextView) popup.findViewById(R.id.day)).getText().toString());
		assertEquals(DateUtil.get_yyyyMD_HM(begin + 86400000L), ((TextView) popup.findViewById(R.id.date)).getText().toString());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.image_grid).getVisibility());
		assertEquals(first.getPosition().latitude, baidu.getMapStatus().target.latitude, 0);
		assertEquals(first.getPosition().longitude, baidu.getMapStatus().target.longitude, 0);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("布达拉宫", shown(map));
		popup.findViewById(R.id.image2).performClick();
		Intent toPager = started(a, ImagePagers.class);
		assertEquals(2, ((ArrayList<?>) toPager.getSerializableExtra("images")).size());
		assertEquals(1, toPager.getIntExtra("position", 0));

		// the timer brings the next moment, then ends the replay
		waitFor(() -> "纳木错".equals(shown(map)));
		assertEquals(View.GONE, popup.findViewById(R.id.image_grid).getVisibility());
		waitFor(() -> "播放完成".equals(ShadowToast.getTextOfLatestToast()));

		// play again starts from the first; paused, previous and next step and stop at the ends
		a.findViewById(R.id.btn_pause).performClick();
		assertEquals("布达拉宫", shown(map));
		a.findViewById(R.id.btn_pause).performClick();
		a.findViewById(R.id.btn_priv).performClick();
		assertEquals("布达拉宫", shown(map));
		a.findViewById(R.id.btn_next).performClick();
		assertEquals("纳木错", shown(map));
		a.findViewById(R.id.btn_next).performClick();
		assertEquals("纳木错", shown(map));
		a.findViewById(R.id.btn_priv).performClick();
		assertEquals("布达拉宫", shown(map));

		// a marker shows its moment without moving the replay
		baidu.performMarkerClick(baidu.getMarkers().get(1));
		assertEquals("纳木错", shown(map));
		a.findViewById(R.id.btn_priv).performClick();
		assertEquals("纳木错", shown(map));

		// Back first closes the popup
		a.onBackPressed();
		assertEquals(null, shown(map));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
