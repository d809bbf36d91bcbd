/*
 * Replays a trip's diary entries on a Baidu map, one at a time. onCreate places a marker for each
 * entry, storing its position in the list, draws lines between the points and starts playback
 * after a short delay by clicking the play button for the user. During playback a Timer task
 * advances index every three seconds on its own thread. runNext then posts nextPoint to the UI
 * thread, which fills the single reused popup mView for that entry and pins it at the entry's
 * point. The next and previous buttons and marker taps show entries directly, and the stop state
 * is signalled by mTimer being null.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.logic.entry.item.ImageItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.ui.common.MapBaseActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.ImageLayout_Replay;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.LocationUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class ReplayActivity extends MapBaseActivity implements View.OnClickListener, BaiduMap.OnMarkerClickListener {

    /**
     * Entries in replay order, passed by the caller under "dList"; index and the markers' stored
     * positions point into this list.
     */
    private ArrayList<DiaryItem> mItems;

    /**
     * Position of the entry being shown. It is changed both by the buttons on the UI thread and by
     * ReplayTimerTask on the timer thread.
     */
    private int index;

    /**
     * Non-null only while playback runs; the pause button uses this to choose between starting and
     * stopping.
     */
    private Timer mTimer;

    /**
     * One popup view reused for every entry; it has a parent only while it is attached to the map.
     */
    private View mView;

    private Handler mHandler;

    private CacheManager mCm;

    /**
     * Trip start in milliseconds, used to number each entry's day; defaults to 0 when the extra is
     * missing.
     */
    private Long startDate;

    /**
     * Runs on the Timer's background thread, so it only advances index and leaves all view work to
     * runNext.
     */
    private class ReplayTimerTask extends TimerTask {

        @Override
        public void run() {
            index++;
            runNext();
        }

    }

    /**
     * With three entries, play shows index 0 at once, then 1 at 3 s and 2 at 6 s. At 9 s index
     * reaches 3, so the timer is cancelled, index returns to 0 and the play icon is restored.
     */
    private void runNext(){
        if (index < mItems.size()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nextPoint();
                }
            });
        } else {
            mTimer.cancel();
            mTimer = null;
            // Resetting to 0 makes the next press of play start again from the first entry.
            index = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ImageView) findViewById(R.id.btn_pause)).setImageResource(R.drawable.ic_play_0);
                }
            });
            showToastInfo("播放完成");
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open popup, and a second one leaves the screen.
        if(mView.getParent() != null) {
            mapView.removeView(mView);
        }else
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen is paused so the timer does not keep posting updates.
        // index is kept, so pressing play again shows the current entry and carries on from there.
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        ((ImageView) findViewById(R.id.btn_pause)).setImageResource(R.drawable.ic_play_0);
    }

    private void nextPoint() {
        // Entry coordinates are GPS values converted with LocationUtil.gps2Baidu before use on the
        // map, as in onCreate.
        LatLng ll = LocationUtil.gps2Baidu(new LatLng(mItems.get(index).lat, mItems.get(index).lon));
        excuteItem(ll, mItems.get(index));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay);
        index = 0;
        mHandler = new Handler();
        mCm = getManager(CacheManager.class);
        mItems = (ArrayList<DiaryItem>) getIntent().getSerializableExtra("dList");

        // Inflated without a parent; LocationUtil.addItemView attaches it to the map when an entry
        // is shown.
        mView = View.inflate(this, R.layout.item_map_diary_item, null);

       startDate = getIntent().getLongExtra("startDate", 0l);

        mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
        mTitleBar.setTitle("旅程回放");

        // Removes earlier overlays so only this trip's markers and lines are on the map.
        mapView.getMap().clear();

        ArrayList<LatLng> posList = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            DiaryItem item = mItems.get(i);
            LatLng ll = LocationUtil.gps2Baidu(new LatLng(item.lat, item.lon));
            MarkerOptions mo = new MarkerOptions();
            mo.position(ll);
            mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_red_marker));
            posList.add(ll);
            // The marker's position in mItems is stored so onMarkerClick can find its entry again.
            Bundle b = new Bundle();
            b.putSerializable("index", i);
            mapView.getMap().addOverlay(mo).setExtraInfo(b);
        }
        LocationUtil.centerPoints(mapView, posList);
        LocationUtil.drawLines(mapView, posList);

        mapView.getMap().setOnMarkerClickListener(this);
        mapView.showZoomControls(false);

        // Simulates a tap on play 600 ms after creation, so playback starts through the same
        // onClick path the user would use.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.btn_pause).performClick();
            }
        },600);


    }

    @Override
    protected String getPageTag() {
        return "重放界面";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Next stops at the last entry and previous at the first. Both work during
                // playback, and the timer then carries on from the new index.
                if (index < mItems.size() - 1) {
                    index++;
                    nextPoint();
                }
                break;
            case R.id.btn_priv:
                if (index > 0) {
                    index--;
                    nextPoint();
                }
                break;
            case R.id.btn_pause:
                if (mTimer == null) {
                    mTimer = new Timer();
                    runNext();
                    // runNext above shows the current item; the timer moves on to the next every 3000 ms.
                    mTimer.schedule(new ReplayTimerTask(), 3000, 3000);
                    ((ImageView) findViewById(R.id.btn_pause)).setImageResource(R.drawable.ic_pause_0);
                } else {
                    mTimer.cancel();
                    mTimer = null;
                    ((ImageView) findViewById(R.id.btn_pause)).setImageResource(R.drawable.ic_play_0);
                }

                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // This local index shadows the field, so tapping a marker shows that entry without moving
        // the playback position.
        int index = marker.getExtraInfo().getInt("index");
        DiaryItem item = mItems.get(index);
        excuteItem(marker.getPosition(), item);
        // Returning true marks the marker click as handled.
        return true;
    }

    /**
     * Fills the shared popup with the entry's date, its day number counted from startDate by
     * DateUtil.getDateMargin, its images and its text. excuteImage must run before the visibility
     * check below because it decides whether the image grid is shown.
     */
    private void excuteItem(LatLng ll, DiaryItem item) {
        ((TextView) mView.findViewById(R.id.date))
                .setText(DateUtil.get_yyyyMD_HM(item.createTime));
        ((TextView) mView.findViewById(R.id.day))
                .setText("第" + DateUtil.getDateMargin(new Date(startDate), new Date(item.createTime)) + "天");


        // If imagePath is not a valid JSON array the error is only logged, and the grid keeps the
        // visibility the previous entry left.
        try {
            excuteImage(mView, item);
        } catch (JSONException e) {
            Logger.e(e);
        }
        // Text is limited to one line when images are shown and to ten lines when they are not.
        if (mView.findViewById(R.id.image_grid).getVisibility() == View.VISIBLE) {
            ((TextView) mView.findViewById(R.id.content)).setLines(1);
        }else{
            ((TextView) mView.findViewById(R.id.content)).setLines(10);
        }
        if (!TextUtils.isEmpty(item.content)) {
            mView.findViewById(R.id.content).setVisibility(View.VISIBLE);
            ((TextView) mView.findViewById(R.id.content)).setText(item.content);
        } else {
            mView.findViewById(R.id.content).setVisibility(View.GONE);
        }
        // With a null position the popup is filled but the map does not move and the popup is not
        // placed.
        if (ll != null) {
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
            LocationUtil.addItemView(mView, ll, mapView);
        }
    }

    /**
     * Uses the file ids from item.imgs when there are any. Otherwise it parses imagePath as a JSON
     * array of strings, and with neither it hides the grid. mCm is passed along so the grid can
     * load the images through the cache manager.
     */
    private void excuteImage(View conView, DiaryItem item) throws JSONException {
        if (item.imgs != null && item.imgs.size() > 0) {
            ArrayList<Object> data = new ArrayList<>();
            for (ImageItem image : item.imgs) {
                data.add(image.fid);
            }
            ((ImageLayout_Replay) conView.findViewById(R.id.image_grid)).setImages(data,mCm);
            conView.findViewById(R.id.image_grid).setVisibility(View.VISIBLE);
        } else if(!TextUtils.isEmpty(item.imagePath)){
            ArrayList<Object> data = new ArrayList<>();
            JSONArray ja = new JSONArray(item.imagePath);
            for (int i = 0; i < ja.length(); i++) {
                data.add(ja.getString(i));
            }
            ((ImageLayout_Replay) conView.findViewById(R.id.image_grid)).setImages(data,mCm);
            conView.findViewById(R.id.image_grid).setVisibility(View.VISIBLE);
        } else {
            conView.findViewById(R.id.image_grid).setVisibility(View.GONE);
        }
    }

}
