/*
 * Lets the user pick one trip from a list passed in by the caller, or create a new one, and
 * returns the choice. The list and the id of the currently linked trip arrive as intent extras.
 * The matching entry becomes sltEntry, which the row adapter highlights. Both the back button and
 * the "完成" button put sltEntry into the result, broadcast a refresh and finish. Creating a trip
 * goes through a dialog: when logged in, the trip is uploaded first and takes the server id;
 * otherwise it gets -1 for both user and tid. In either case it is stored in TripDB and the list
 * is reloaded from there.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.common.SendManager;
import com.pelbevik.tbulu.pgy.logic.database.table.TripDB;
import com.pelbevik.tbulu.pgy.logic.entry.TripEntry;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.DialogViewContain;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.ArrayListAdapter;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.TextButtonItem;

import java.util.ArrayList;

public class MineTripListActivity extends TemplateActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ArrayListAdapter<TripEntry> mAdapter;
	private ProtocolManager mPm;
	private AccountManager mAm;
	private SendManager mSm;
	private DialogViewContain mCreateDialog;
	/**
	 * The chosen trip, which may be null when nothing matched. Rows whose local id equals its id
	 * are drawn green, and it is the value placed in the result intent.
	 */
	private TripEntry sltEntry;
	private TripDB tripDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_common);
		mPm = getManager(ProtocolManager.class);
		mAm = getManager(AccountManager.class);
		mSm = getManager(SendManager.class);
		tripDB = TripDB.getInstance(this);
		mTitleBar.setTitle("关联旅程");
		mTitleBar.addItem(new BackItem(this,new View.OnClickListener() {//点击返回事件
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MineTripListActivity.this, DiarySettingActivity.class);
				// Same result path as the "完成" case in onClick, so leaving by back still returns
				// the current choice.
				intent.putExtra("trip", sltEntry);
				setResult(RESULT_OK, intent);
				sendBroadcast(new Intent("reflsh.tripsetting"));
				finish();
			}
		}), TitleBar.SIDE_TYPE.LEFT);
		mTitleBar.addItem(new TextButtonItem(this, "完成", this), TitleBar.SIDE_TYPE.RIGHT);
		initList();
		initCreateDialog();
	}

	@SuppressWarnings("unchecked")
	private void initList() {
		// Without the "trips" extra, list stays null, no selection is searched for, and null is
		// passed to the adapter as is.
		ArrayList<TripEntry> list = (ArrayList<TripEntry>) getIntent().getSerializableExtra("trips");
		if(list!=null){
			long tid = getIntent().getLongExtra("tid", -1);
			// First the extra is matched against each entry's server tid; -1, the default when the
			// extra is absent, skips this search. Example: tid 42 selects the entry whose tid is
			// 42.
			if(tid != -1){
				for(TripEntry entry : list){
					if(entry.tid != null && entry.tid == tid){
						sltEntry = entry;
						break;
					}
				}
			}
			// If no server id matched, the same number is tried against each entry's local id.
			if(sltEntry == null){
				for(TripEntry entry : list){
					if(entry.tid != null && entry.id == tid){
						sltEntry = entry;
						break;
					}
				}
			}
		}
		
		View header = View.inflate(this, R.layout.header_mine_trip_slt, null);
		header.findViewById(R.id.btn_add_trip).setOnClickListener(this);
		// The header is added before setAdapter, which older ListView versions require. It also
		// shifts row positions by one, so onItemClick reads the entry from the row tag instead of
		// from the position.
		mAdapter = new MineTripAdapter(this);
		((ListView)findViewById(R.id.list)).addHeaderView(header);
		((ListView)findViewById(R.id.list)).setOnItemClickListener(this);
		((ListView)findViewById(R.id.list)).setAdapter(mAdapter);
		mAdapter.setList(list);
	}

	private void initCreateDialog() {
		mCreateDialog = new DialogViewContain(this, R.style.Translucent_Dialog_DimEnabled);
		View v = getLayoutInflater().inflate(R.layout.dialog_add_trip, null);
		v.findViewById(R.id.sure).setOnClickListener(this);
		v.findViewById(R.id.cancel).setOnClickListener(this);
		mCreateDialog.setContentView(v);
		// The window attributes are changed in place to center the dialog.
		android.view.WindowManager.LayoutParams params = mCreateDialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
	}

	private void createTrip() {
		showLoading("创建旅程中");
		final TripEntry trip = new TripEntry();
		trip.beginTime = System.currentTimeMillis();
		TextView tipName = (TextView) mCreateDialog.findViewById(R.id.trip_name);
		// The title is read from the dialog's field, which onClick has already checked is not
		// empty.
		trip.title = tipName.getText().toString();
		if (mAm.isLogined()) {
			trip.userId = mAm.getAccountId();
			// The upload result is the server tid. On this path the new trip is not made the
			// selection, unlike the offline path below.
			mSm.uploadTrip(trip, new ActionListener<Long>() {
				@Override
				public void onSuccess(Long result, int subCode) {
					dismissLoading();
					trip.tid = result;
					reloadTrip(trip);
				}
				
				@Override
				public void onFailure(int errCode, String message) {
					dismissLoading();
					showToastInfo(message);
				}
			});
		} else {
			dismissLoading();
			// Offline trips carry -1 as both their user id and their trip id.
			trip.userId = -1L;
			trip.tid = -1L;
			sltEntry =trip;
			reloadTrip(trip);
		}
	}

	private void reloadTrip(TripEntry trip) {
		ArrayList<TripEntry> list = new ArrayList<TripEntry>();
		list.add(trip);
		tripDB.saveTripEntryList(list);
		// The adapter's list is replaced by the offline records for the current account, or for -1
		// when logged out. After this, the list that was passed in is no longer shown.
		mAdapter.setList(tripDB.getOfflineRecord(mAm.isLogined() ? mAm.getAccountId() : -1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			mCreateDialog.dismiss();
			break;
		case R.id.sure:
			TextView tipName = (TextView) mCreateDialog.findViewById(R.id.trip_name);
			// An empty title keeps the dialog open and shows a toast.
			if(!TextUtils.isEmpty(tipName.getText())){
				mCreateDialog.dismiss();
				createTrip();
			}else{
				showToastInfo("标题不能为空");
			}
			break;
		case R.id.btn_add_trip:
			mCreateDialog.show();
			break;
		case R.id.tb_text_btn:
			Intent intent = new Intent(MineTripListActivity.this, DiarySettingActivity.class);
			intent.putExtra("trip", sltEntry);
			setResult(RESULT_OK, intent);
			sendBroadcast(new Intent("reflsh.tripsetting"));
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The tag set in getView is the entry itself, so the header offset does not affect which
		// trip is chosen.
		sltEntry = (TripEntry) v.getTag();
		mAdapter.notifyDataSetChanged();
	}
	
	private class MineTripAdapter extends ArrayListAdapter<TripEntry> {
		public MineTripAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TripEntry item = getItem(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_area, null);
			}

			((TextView) convertView.findViewById(R.id.area)).setText(item.title);
			convertView.setTag(item);
			// Trips are compared by their local id through longValue, not by object identity.
			if (sltEntry != null && item.id.longValue() == sltEntry.id.longValue()) {
				((TextView) convertView.findViewById(R.id.area)).setTextColor(getResources()
						.getColor(R.color.text_green));
			} else {
				((TextView) convertView.findViewById(R.id.area)).setTextColor(getResources()
						.getColor(R.color.setting_tx_color));
			}

			return convertView;
		}
	}

	@Override
	protected String getPageTag() {
		return "关联旅程界面";
	}

}
