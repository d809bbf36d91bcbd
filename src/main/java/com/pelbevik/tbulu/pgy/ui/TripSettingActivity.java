/*
 * Edits one trip passed in the "tripEntry" serializable extra: one action ends the trip on the
 * server and another saves its edited title. Each success broadcasts one of the two action
 * constants with the trip's tid, and TripListActivity's receiver uses that to patch its matching
 * row. A successful save also writes the trip into TripDB and closes the screen.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.database.table.TripDB;
import com.pelbevik.tbulu.pgy.logic.entry.TripEntry;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.TextButtonItem;
import com.pelbevik.tbulu.pgy.utils.DateUtil;

import java.util.ArrayList;

public class TripSettingActivity extends TemplateActivity implements View.OnClickListener {
    private ProtocolManager mPm;
    private TripEntry mTripEntry;
    /**
     * Broadcast actions sent by this screen; the extras are tid plus endDate for the first, or tid
     * plus title for the second.
     */
    public static final String UPDATE_TRIP_END_DATE = "update.trip.end.createTime";
    public static final String UPDATE_TRIP_TITLE = "update.trip.title";

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_trip);
        // The extra must be present, because mTripEntry is read right away for the start date and
        // title and later for its tid.
        mTripEntry = (TripEntry) getIntent().getSerializableExtra("tripEntry");
        mPm = getManager(ProtocolManager.class);
        mTitleBar.setTitle("旅程设置");
        mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
        mTitleBar.addItem(new TextButtonItem(this, "保存", this), TitleBar.SIDE_TYPE.RIGHT);

        ((TextView) findViewById(R.id.start_date)).setText(DateUtil.getYMD(mTripEntry.beginTime));
        ((TextView) findViewById(R.id.trip_title)).setText(mTripEntry.title);
    }

    @Override
    protected String getPageTag() {
        return "旅程设置界面";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_finish:
                // Nothing is sent until the confirmation's positive button is pressed; the request
                // then ends the trip by its tid.
                showAlterDialogNoTitle("", "是否结束旅程？", new View.OnClickListener() {
                    @SuppressWarnings("deprecation")
					@Override
                    public void onClick(View view) {
                        HttpAction action = new HttpAction(MethodType.END_TRIP, TripSettingActivity.this);
                        action.putJson("tid", mTripEntry.tid);
                        action.setActionListener(new ActionListener<Void>() {
                            @Override
                            public void onSuccess(Void result, int pageNo) {
                                ((TextView) findViewById(R.id.end_date)).setText(DateUtil.getYMD(System.currentTimeMillis()));
                                findViewById(R.id.end_date_panel).setVisibility(View.VISIBLE);
                                findViewById(R.id.btn_finish).setVisibility(View.GONE);
                                Intent intent = new Intent(UPDATE_TRIP_END_DATE);
                                intent.putExtra("tid", mTripEntry.tid);
                                intent.putExtra("endDate", System.currentTimeMillis());
                                sendBroadcast(intent);
                                dismissAlterDialog();
                            }

                            @Override
                            public void onFailure(int resultCode, String error) {
                                // Failure only shows a toast; the confirmation is not dismissed,
                                // so it can be retried.
                                showToastInfo(error);
                            }
                        });
                        mPm.submit(action);
                    }
                });
                break;
            case R.id.tb_text_btn:
                // Sends the title as the view's text at tap time, together with tid so the server
                // updates this trip rather than creating one.
                HttpAction action = new HttpAction(MethodType.TRIP_UPDATE, this);
                action.putJson("tid", mTripEntry.tid);
                action.putJson("title", ((TextView) findViewById(R.id.trip_title)).getText());
                action.setActionListener(new ActionListener<Void>() {
                    @Override
                    public void onSuccess(Void result, int pageNo) {
                        showToastInfo("保存成功");
                        Intent intent = new Intent(UPDATE_TRIP_TITLE);
                        intent.putExtra("tid", mTripEntry.tid);
                        intent.putExtra("title", ((TextView) findViewById(R.id.trip_title)).getText().toString());
                        // The local copy takes the new title before it is saved to TripDB, so the
                        // stored entry matches what was sent; the screen then finishes.
                        mTripEntry.title = ((TextView) findViewById(R.id.trip_title)).getText().toString();
                        ArrayList<TripEntry> list=new ArrayList<TripEntry>();
                        list.add(mTripEntry);
                        TripDB.getInstance(TripSettingActivity.this).saveTripEntryList(list);
                        sendBroadcast(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int resultCode, String error) {
                        // Failure keeps the screen open with the edited title intact.
                        showToastInfo(error);
                    }
                });
                mPm.submit(action);
                break;
        }
    }
}
