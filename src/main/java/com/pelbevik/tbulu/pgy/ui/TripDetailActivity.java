/*
 * Shows one trip: a header with its title, day count, author and a map of diary locations, above a
 * list of diary entries. The trip comes from the launching Intent. If it is absent, it is fetched
 * by its id before initView runs. initView builds the header through loadHeader, which starts
 * paged loading of diary items. Those items pile up in mDiaryItemList and feed both the map and
 * the replay screen. Praise state (hasPraised, good) is kept in the trip object and changed by
 * setEvaluate, onActivityResult and the view together, while broadcasts update the title and end
 * time.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.annotations.Expose;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.logic.entry.TripEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.adapter.DiaryEntryAdapter;
import com.pelbevik.tbulu.pgy.ui.common.MapBaseActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.ShareDialog;
import com.pelbevik.tbulu.pgy.ui.wedget.UserImageView;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.LocationUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("deprecation")
public class TripDetailActivity extends MapBaseActivity implements View.OnClickListener  {

	private AccountManager mAm;
	private CacheManager mCm;
	private ProtocolManager mPm;
	
	/**
	 * Every view method reads this trip, so initView must not run until it is set, either from the
	 * Intent or from the network reply.
	 */
	private TripEntry mTripEntry;

	private DiaryEntryAdapter mAdapter;
	
	/**
	 * Matched in onActivityResult to pick out replies from the comment screen.
	 */
	private final static int REQUEST_COMMENT_CODE = 12;
	
	/**
	 * Assigned in initView; the receiver and the diary-item callback both write into it.
	 */
	private View mHeader;
	
	/**
	 * Grows with each page and is never replaced, so every page redraws markers for all items
	 * loaded so far.
	 */
	private ArrayList<DiaryItem> mDiaryItemList;
	
	/**
	 * Applies only a non-empty title and an endDate other than -1. The end date changes only the
	 * model; the header's day count is not recomputed.
	 */
	private BroadcastReceiver mBr = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String title = intent.getStringExtra("title");
			if (!TextUtils.isEmpty(title)) {
				mTripEntry.title = title;
				((TextView)mHeader.findViewById(R.id.title)).setText(mTripEntry.title);
			}
			long endDate = intent.getLongExtra("endDate", -1);
			if (endDate != -1)
				mTripEntry.endTime = endDate;
		}
	};
	
	@SuppressWarnings("unused")
	private class DiaryItems{
		@Expose
		public ArrayList<DiaryItem> diaryItems;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAm = getManager(AccountManager.class);
		mCm = getManager(CacheManager.class);
		mPm = getManager(ProtocolManager.class);
		mDiaryItemList = new ArrayList<DiaryItem>();
		setContentView(R.layout.activity_trip_detail);
		// Registered before the trip is known; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("update.trip.end.createTime");
		filter.addAction("update.trip.title");
		registerReceiver(mBr, filter);
		findViewById(R.id.titleBarLay).setVisibility(View.GONE);
		mTripEntry = (TripEntry) getIntent().getSerializableExtra("tripEntry");
		showLoading("加载中");
		if (mTripEntry == null) {
			// A missing id defaults to -1, so only a positive id leads to a fetch; otherwise the
			// screen closes at once.
			long tid = getIntent().getLongExtra("tid", -1);
			if (tid > 0) {
				HttpAction action = new HttpAction(MethodType.TRIP_DETAIL, this);
				action.putJson("tid", tid);
				action.setActionListener(new ActionListener<TripEntry>() {

					@Override
					public void onSuccess(TripEntry result, int pageNo) {
						mTripEntry = result;
						initView();
						// initView assigns mapView only now, after the activity has already
						// started, so the map is resumed here by hand.
						mapView.onResume();
					}

					@Override
					public void onFailure(int resultCode, String error) {
						showToastInfo(error);
						// Without a trip there is nothing to show, so the screen closes.
						finish();
					}
				});
				mPm.submit(action);
			} else {
				finish();
			}
		} else {
			initView();
		}
	}

	@Override
	protected String getPageTag() {
		return "旅程详情";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is swallowed so that teardown goes on.
		try {
			unregisterReceiver(mBr);
		} catch (Exception e) {
		}
	}

	
	private void initView() {
		
		if (mTripEntry.hasPraised == 1) {
			((TextView)findViewById(R.id.good_text)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_good_done), null, null);
		}
		
		ListView list = getViewById(R.id.diary_list);
		mHeader = loadHeader();
		// The header is added before setAdapter is called, the order ListView needs for header
		// views.
		list.addHeaderView(mHeader);
		findViewById(R.id.layout_panel).setVisibility(View.GONE);
		// The settings button shows only for the trip's owner; getAccountId is null-checked
		// because it can be null.
		if (mAm.getAccountId()!=null&&mAm.getAccountId().longValue() == mTripEntry.user.userId.longValue())
			findViewById(R.id.setting_btn).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.setting_btn).setVisibility(View.GONE);
		mapView = (MapView) mHeader.findViewById(R.id.mapView);
		mapView.showZoomControls(false);
		// Errors thrown while clearing the map are ignored so that view setup continues.
		try {
			mapView.getMap().clear();
		} catch (Error e) {
		}
		// A null praise count is taken as 0, the layout's default text, so a praise counts on from
		// it. A negative count leaves that text.
		if (mTripEntry.good == null)
			mTripEntry.good = 0;
		if (mTripEntry.good != null && mTripEntry.good >= 0)
			((TextView) findViewById(R.id.good_text)).setText(mTripEntry.good.toString());
		if (mTripEntry.comment != null && mTripEntry.comment >= 0)
			((TextView) findViewById(R.id.comment_text)).setText(mTripEntry.comment.toString());
		mAdapter = new DiaryEntryAdapter(this);
		// The adapter gets a start day only when the trip has a begin time.
		if (mTripEntry.beginTime!=null)
			mAdapter.setCreateDay(mTripEntry.beginTime);
		// The add option shows only for a logged-in owner.
		mAdapter.setShowAdd(mAm.isLogined()&&mAm.getAccountId().longValue()==mTripEntry.user.userId.longValue());
		mAdapter.setHeader(mHeader);
		list.setAdapter(mAdapter);
		// The adapter loads its own entries for the trip, apart from the map items that
		// loadDiaryItems fetches.
		mAdapter.loadData(mTripEntry.tid);
	}
	
	/**
	 * Day text: equal begin and end times give "1 day", a missing end counts from begin to now,
	 * and a missing begin keeps the "1 day" default.
	 */
	private View loadHeader() {
		View header = inflate(R.layout.hearer_trip_detail);
		
		((TextView) header.findViewById(R.id.title)).setText(mTripEntry.title);
		String totalDay = "共1天";
		if (mTripEntry.endTime != null && mTripEntry.beginTime != null) {
			if (mTripEntry.endTime == mTripEntry.beginTime) {
				totalDay = "共1天";
			} else {
				long margin = DateUtil.getDateMargin(new Date(mTripEntry.beginTime), new Date(mTripEntry.endTime));
				totalDay = "共" + margin + "天";
			}
		} else if (mTripEntry.beginTime != null) {
			long margin = DateUtil.getDateMargin(new Date(mTripEntry.beginTime), new Date(System.currentTimeMillis()));
			totalDay = "共" + margin + "天";
		}
		((TextView) header.findViewById(R.id.date)).setText((mTripEntry.beginTime == null ? "" : DateUtil.getYMD(mTripEntry.beginTime) + " ") + totalDay);
		((TextView) header.findViewById(R.id.user_name)).setText(mTripEntry.user.nickName);
		((UserImageView)header.findViewById(R.id.icon)).loadImage(mTripEntry.user.picId);
		header.findViewById(R.id.add_btn).setOnClickListener(this);
		// The success callback uses mHeader, which initView sets from this method's return value
		// before any reply can run.
		loadDiaryItems(1);
		return header;
	}
	
	
	/**
	 * Asks for 10 items of type 2 per page. Each non-empty reply is appended, the map is cleared
	 * and redrawn, and the next page is requested if the page was full. With 25 items, pages 1, 2
	 * and 3 return 10, 10 and 5, and loading stops after page 3. An empty or null reply leaves the
	 * map panel as it was and stops.
	 */
	private void loadDiaryItems(final int page) {
		HttpAction action = new HttpAction(MethodType.DIARY_ITEM_LIST, this);
		action.putJson("tid", mTripEntry.tid);
		action.putJson("type", 2);
		action.setPageInfo(page, 10);
		action.setActionListener(new ActionListener<DiaryItems>() {

			@Override
			public void onSuccess(DiaryItems result, int pageNo) {
				if (result.diaryItems != null && result.diaryItems.size() > 0) {
					mHeader.findViewById(R.id.map_panel).setVisibility(View.VISIBLE);
					mDiaryItemList.addAll(result.diaryItems);
					mapView.getMap().clear();
					ArrayList<LatLng> list = new ArrayList<LatLng>();
					for (int i = 0; i < mDiaryItemList.size(); i++) {
						DiaryItem item = mDiaryItemList.get(i);
						// GPS coordinates are converted to Baidu's system, and both the markers
						// and the line list use the converted points.
						LatLng latLng = LocationUtil.gps2Baidu(new LatLng(item.lat, item.lon));
						MarkerOptions mo = new MarkerOptions();
						mo.position(latLng);
						mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_red_marker));
						list.add(latLng);
						mapView.getMap().addOverlay(mo);
					}
					LocationUtil.centerPoints(mapView, list);
					LocationUtil.drawLines(mapView, list);
					// a full page means more items may follow
					if (result.diaryItems.size() == 10)
						loadDiaryItems(page + 1);
				}
			}

			@Override
			public void onFailure(int resultCode, String error) {
				showToastInfo(error);
			}
		});

		mPm.submit(action);
	}
	
	
	/**
	 * Blocks a second praise request while one is pending; both callbacks reset it.
	 */
	private boolean sending = false;
	/**
	 * Type 1 praises and type 2 withdraws; the type is sent as "count".
	 */
	private void setEvaluate(final int type) {
		if (sending)
			return;
		if (!mAm.isLogined()) {
			redirect(LoginActivity.class);
			return;
		}
		sending = true;
		HttpAction mEvaluateAction = new HttpAction(MethodType.USER_PRAISED, this);
		mEvaluateAction.putJson("uid", mTripEntry.user.userId);
		mEvaluateAction.putJson("dataId", mTripEntry.tid);
		// The same dataType value is passed to the comment screen.
		mEvaluateAction.putJson("dataType", 23);
		mEvaluateAction.putJson("count", type);
		mEvaluateAction.setActionListener(new ActionListener<Void>() {

			@Override
			public void onSuccess(Void result, int pageNo) {
				dismissLoading();
				sending = false;
				// A praise increases the count only when it is 0 or more, and a withdrawal
				// decreases it only when it is above 0, so the shown count never goes below 0.
				// Example: a withdrawal at 3 shows 2.
				if (type == 1) {
					if(mTripEntry.good >= 0){
						mTripEntry.hasPraised = 1;
						((TextView)findViewById(R.id.good_text)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_good_done), null, null);
						((TextView) findViewById(R.id.good_text)).setText("" + (++mTripEntry.good));
					}
				} else {
					if (mTripEntry.good > 0) {
						mTripEntry.hasPraised = 2;
						((TextView)findViewById(R.id.good_text)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_good_nor), null, null);
						((TextView) findViewById(R.id.good_text)).setText("" + (--mTripEntry.good));
					}
				}

			}

			@Override
			public void onFailure(int resultCode, String error) {
				dismissLoading();
				sending = false;
				// Code -200 is shown with the evaluate_already message and any other failure with
				// evaluate_failed.
				if (resultCode == -200)
					showToastInfo(R.string.evaluate_already, false);
				else
					showToastInfo(R.string.evaluate_failed, false);
			}
		});
		mPm.submit(mEvaluateAction);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.good:
			if (!mAm.isLogined()) {
				redirect(LoginActivity.class);
				break;
			}
			// Toggles: a praised trip sends a withdrawal, and anything else sends a praise.
			if (mTripEntry.hasPraised == 1)
				this.setEvaluate(2);
			else
				this.setEvaluate(1);
			break;
		case R.id.comment:
			if (mAm.isLogined()) {
				// Passes hasPraised so the comment screen can change it; its result returns
				// through onActivityResult.
				redirectForResult(CommentListActivity.class, REQUEST_COMMENT_CODE, "dataId", mTripEntry.tid, "dataType", 23, "author", mTripEntry.user.userId, "hasPraised",
						mTripEntry.hasPraised);
			} else {
				redirect(LoginActivity.class);
			}
			break;
		case R.id.share:
			// Created once and reused, but its text is rebuilt on every share.
			if (mShareDialog == null)
				mShareDialog = new ShareDialog(this);
			// Uses the account's display name when it has one, otherwise first-person text.
			if (!TextUtils.isEmpty(mAm.getAccountEntry().getShowName())) {
				mShareDialog.setContent(String.format("\"%s\"分享了一段旅行‘%s’%s",mAm.getAccountEntry().getShowName(),mTripEntry.title,"http://www.trips.example/trip/trip_phone_yj.htm?tripId="+mTripEntry.tid));
			}else {
				mShareDialog.setContent(String.format("我分享了一段旅行‘%s’%s",mTripEntry.title,"http://www.trips.example/trip/trip_phone_yj.htm?tripId="+mTripEntry.tid));
			}
			mShareDialog.show();
			MobclickAgent.onEvent(this, "event_trip_share");
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.setting_btn:
			redirect(TripSettingActivity.class, "tripEntry", mTripEntry);
			break;
		case R.id.play_btn:
			// Replay needs at least one loaded diary item.
			if (mDiaryItemList.size() > 0)
				redirect(ReplayActivity.class, "dList", mDiaryItemList, "startDate", mTripEntry.beginTime);
			else 
				showToastInfo("片刻没有位置信息，播放不了哦");
			break;
		case R.id.add_btn:
			redirect(SendActivity.class);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and null data are ignored, and resultCode is not checked.
		if (requestCode == REQUEST_COMMENT_CODE && data != null) {
			// Uses the same count limits as setEvaluate's success path; -1 means the extra is
			// absent.
			if (data.getIntExtra("hasPraised", -1) == 1) {
				if(mTripEntry.good >= 0){
					mTripEntry.hasPraised = 1;
					((TextView)findViewById(R.id.good_text)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_good_done), null, null);
					((TextView) findViewById(R.id.good_text)).setText("" + ++mTripEntry.good);
				}
			} else if (data.getIntExtra("hasPraised", -1) == 2) {
				if (mTripEntry.good > 0) {
					mTripEntry.hasPraised = 2;
					((TextView)findViewById(R.id.good_text)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_good_nor), null, null);
					((TextView) findViewById(R.id.good_text)).setText("" + --mTripEntry.good);
				}
			}
			// A total of -1 means none was returned, so the comment count stays as it is.
			if (data.getIntExtra("total", -1) != -1) {
				mTripEntry.comment = data.getIntExtra("total", -1);
				((TextView)findViewById(R.id.comment_text)).setText(""+mTripEntry.comment);
			}
		}
	}
	
	/**
	 * Built lazily by the share click.
	 */
	private ShareDialog mShareDialog;
}
