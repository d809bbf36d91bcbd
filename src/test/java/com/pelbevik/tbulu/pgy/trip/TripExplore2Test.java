package com.pelbevik.tbulu.pgy.trip;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.ui.TripDetailActivity;
import com.pelbevik.tbulu.pgy.ui.ReplayActivity;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h1600dp")
public class TripExplore2Test extends TripTestSupport {
	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		User u = user("ann");
		long now = System.currentTimeMillis();
		long t1 = trip(u, "西藏", now - 86400000L * 3);
		long d = diary(u, t1, now - 86400000L * 2);
		long img = upload(new byte[]{1,2,3});
		for (int i = 0; i < 12; i++)
			moment(u, d, now - 86400000L * 2 + i * 1000, 30.0 + i * 0.01, 91.0, "拉萨" + i, img);
		login(u);
		TripDetailActivity a = open(TripDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TripDetailActivity.class).putExtra("tid", t1));
		for (int i=0;i<40;i++){ org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50);} 
		System.out.println("TEXTS " + Screens.visibleTexts(a.getWindow().getDecorView()));
		MapView mv = a.findViewById(R.id.mapView);
		System.out.println("MARKERS " + mv.getMap().getMarkers().size());
		a.findViewById(R.id.play_btn).performClick();
		Intent next = started(a, ReplayActivity.class);
		ReplayActivity r = open(ReplayActivity.class, next);
		for (int i=0;i<40;i++){ org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50);} 
		System.out.println("RTEXTS " + Screens.visibleTexts(r.getWindow().getDecorView()));
	}
}
