/*
 * Lists a user's trips through TripListAdapter, lets the list owner create a trip and change trip
 * covers, and keeps rows in step with edits made in TripSettingActivity. onCreate connects the
 * adapter to the list, loads trips for the "uid" extra, builds the title bar and the create
 * dialog, and registers mBr for the two TripSettingActivity broadcasts until onDestroy. The
 * adapter drives the shared progress dialog and the empty-state view through listeners. Image
 * results come back through onActivityResult, which uploads the chosen or captured image and
 * stores the returned id as the cover of the static CurrentTripEntry.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.database.table.TripDB;
import com.pelbevik.tbulu.pgy.logic.entry.TripEntry;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.adapter.TripListAdapter;
import com.pelbevik.tbulu.pgy.ui.common.DialogViewContain;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.DiaryDetailTextButtonItem;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.pelbevik.tbulu.pgy.utils.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;

public class TripListActivity extends TemplateActivity implements View.OnClickListener {
    private TripListAdapter mAdapter;
    private AccountManager mAm;
    private ProtocolManager mPm;
    private DialogViewContain mCreateDialog;
    /**
     * Request codes for picking an image from the album and for taking a photo; onActivityResult
     * branches on them.
     */
    public static final int ALBUM_IMAGE_CODE = 1;
    public static final int PHOTO_IMAGE_CODE = 2;
    /**
     * Trip whose cover onActivityResult updates; it is public and static and is not assigned in
     * this class, so it must be set before an image result arrives.
     */
    public static TripEntry CurrentTripEntry;
    private View mEmptyTips;
	/**
	 * Created on demand by startProgressDialog and dropped by stopProgressDialog; null means no
	 * dialog currently exists.
	 */
	private CustomProgressDialog progressDialog_custom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Is -1 when the starter passes no "uid"; the same value goes to both the adapter load and
        // the owner check in InitTitle.
        long uid = getIntent().getLongExtra("uid", -1);

        //初始化，注册管理类
        setContentView(R.layout.activity_list);
        mPm = getManager(ProtocolManager.class);
        mAm = getManager(AccountManager.class);

        PullToRefreshListView list = getViewById(R.id.list);
        mAdapter = new TripListAdapter(this);
        mAdapter.setListView(list);
        mAdapter.loadData(uid);
        InitTitle(uid);
        initCreateDialog();
        // Both actions go to mBr; the receiver is registered here and unregistered in onDestroy,
        // so row updates arrive only while this activity exists.
        IntentFilter filter = new IntentFilter(TripSettingActivity.UPDATE_TRIP_END_DATE);
        filter.addAction(TripSettingActivity.UPDATE_TRIP_TITLE);
        registerReceiver(mBr, filter);
        // The adapter toggles the activity's single progress dialog through these callbacks, the
        // same dialog that mBr and onActivityResult stop.
        mAdapter.setProgressListener(new TripListAdapter.ProgressListener() {
			@Override
			public void ProgressShow() {
				startProgressDialog();
			}

			@Override
			public void ProgressDismiss() {
				stopProgressDialog();
			}
		});
        // The trip_empty view is shown or hidden only when the adapter signals it, not from the
        // list size here.
        mAdapter.setTripEmptyListener(new TripListAdapter.TripEmptyListener() {
            @Override
            public void TripEmptyShow() {
                findViewById(R.id.trip_empty).setVisibility(View.VISIBLE);
            }

            @Override
            public void TripEmptyDismiss() {
                findViewById(R.id.trip_empty).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Patches the matching row in place and redraws it. Each field has its own marker for an
     * absent value: an empty title, or -1 for endDate and cover, keeps the old value. For example,
     * an UPDATE_TRIP_TITLE intent carries only tid and title, so endDate reads -1 and endTime is
     * unchanged.
     */
    private BroadcastReceiver mBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long tid = intent.getLongExtra("tid", -1);
            // The loop does not stop at the first match, so every row with this tid is updated;
            // with no match nothing changes.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                TripEntry te = mAdapter.getItem(i);
                if (te.tid == tid) {
                    String title = intent.getStringExtra("title");
                    if (!TextUtils.isEmpty(title)) {
                        te.title = title;
                    }

                    long endDate = intent.getLongExtra("endDate", -1);
                    if (endDate != -1)
                        te.endTime = endDate;
                    long cover=intent.getLongExtra("cover",-1);
                    if(cover!=-1)
                    	te.cover=cover;
                    
                    mAdapter.notifyDataSetChanged();
                }
            }
			// Runs after every broadcast, matched or not; stopProgressDialog does nothing when no
			// dialog exists.
			stopProgressDialog();
        }
    };

    @Override
    protected String getPageTag() {
        return "旅程列表界面";
    }

    /**
     * 初始化创建旅程dialog
     */
    private void initCreateDialog() {
        // Built once and reused; its sure and cancel buttons report to this activity's onClick,
        // which is why both ids are handled there.
        mCreateDialog = new DialogViewContain(this, R.style.Translucent_Dialog_DimEnabled);

        View v = getLayoutInflater()
                .inflate(R.layout.dialog_add_trip, null);
        v.findViewById(R.id.sure).setOnClickListener(this);
        v.findViewById(R.id.cancel).setOnClickListener(this);
        mCreateDialog.setContentView(v);
        // The gravity is written into the window's attribute object after the content view is set,
        // which centers the dialog.
        mCreateDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered; any exception is
        // swallowed so destruction still completes.
        try {
            unregisterReceiver(mBr);
        } catch (Exception e) {
        }
    }

    public class TripListEntry {
        @Expose
        public ArrayList<TripEntry> trips;
    }

    /*
     * 请求是否有未结束旅程
     */
    private void checkOpenTrip() {
        showLoading("正在检查是否有开启的旅程，请稍候");
        HttpAction action = new HttpAction(MethodType.ON_THE_WAY_TRIP, this);
        action.setActionListener(new ActionListener<TripListEntry>() {
            @Override
            public void onSuccess(final TripListEntry result, int pageNo) {
                dismissLoading();
                if (result.trips != null && result.trips.size() > 0) {
                    showAlterDialogNoTitle("", "发现进行中旅程，是否结束当前旅程开始新的旅程？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showLoading("结束旅程中，请稍候");
                            finishTrip(result);
                            dismissAlterDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissAlterDialog();
                        }
                    });
                } else {
                    mCreateDialog.show();
                }
            }

            @Override
            public void onFailure(int resultCode, String error) {
                dismissLoading();
                showToastInfo(error);
            }
        });
        mPm.submit(action);
    }

    private void finishTrip(TripListEntry result) {
        HttpAction action = new HttpAction(MethodType.END_TRIP, this);
        action.putJson("tid", result.trips.get(0).tid);
        action.setActionListener(new ActionListener<Void>() {
            @Override
            public void onSuccess(Void result, int pageNo) {
                dismissLoading();
                mCreateDialog.show();
            }

            @Override
            public void onFailure(int resultCode, String error) {
                dismissLoading();
                showToastInfo(error);
            }
        });
        mPm.submit(action);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                mCreateDialog.dismiss();
                break;
            case R.id.sure:
                // An empty trip_name keeps the dialog open with a toast. Only a non-empty name
                // dismisses it and starts createTrip, which reads the same field from the
                // dismissed dialog's view.
                if (TextUtils.isEmpty(((TextView) mCreateDialog.findViewById(R.id.trip_name)).getText())) {
                    showToastInfo("标题不能为空");
                    break;
                }
                mCreateDialog.dismiss();
                createTrip();
                break;
        }
    }

    /**
     * Builds the trip locally with the current time as its begin time. It sends the title and
     * createTime as TRIP_UPDATE without a tid, unlike the edit in TripSettingActivity, and takes
     * the server's Long as the new trip's tid.
     */
    private void createTrip() {
        showLoading("创建旅程中");
        final TripEntry trip = new TripEntry();
        trip.beginTime = System.currentTimeMillis();
        trip.title = ((TextView) mCreateDialog.findViewById(R.id.trip_name)).getText().toString();
        HttpAction action = new HttpAction(MethodType.TRIP_UPDATE, this);
        action.putJson("title", trip.title);
        action.putJson("createTime", trip.beginTime);
        action.setActionListener(new ActionListener<Long>() {
            @Override
            public void onSuccess(Long result, int pageNo) {
                dismissLoading();
                // The tid is assigned before any TripDB call, so every stored copy carries the
                // server id.
                trip.tid = result;
                TripDB.getInstance(TripListActivity.this).clear();
                TripDB.getInstance(TripListActivity.this).creat(trip);
                mAdapter.moveToFirst();
                Intent i = new Intent("trip.count.ref");
                i.getIntExtra("trip.count.ref.size",1);
                ArrayList<TripEntry> list = new ArrayList<TripEntry>();
                list.add(trip);
                TripDB.getInstance(TripListActivity.this).saveTripEntryList(list);
                sendBroadcast(i);
            }

            @Override
            public void onFailure(int resultCode, String error) {
                dismissLoading();
                showToastInfo(error);
            }
        });
        mPm.submit(action);
    }

    /**
     * Every viewer gets the back item and the other-user title. Only a logged-in viewer whose
     * account id equals uid gets the manage button and the own-trips title, which replaces the
     * first setTitle.
     */
    private void InitTitle(long uid) {
        mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
        mTitleBar.setTitle("TA的旅程");
        if (mAm.isLogined() && mAm.getAccountId() == uid) {
            setRightBtnSel();
            mTitleBar.setTitle("我的旅程");
        }
    }

    /**
     * setRightBtnSel and setRightBtnComplete swap each other in, and each clears the right side
     * first, so only one button sits there. Manage turns the adapter's cover flag on and Done
     * turns it off; each then redraws the list.
     */
    private void setRightBtnSel() {
        mTitleBar.removeBySide(TitleBar.SIDE_TYPE.RIGHT);
        mTitleBar.addItem(new DiaryDetailTextButtonItem(this, "管理", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRightBtnComplete();
                mAdapter.setImageCoverFlag(true);
                mAdapter.notifyDataSetChanged();
            }
        }), TitleBar.SIDE_TYPE.RIGHT);
    }

    private void setRightBtnComplete() {
        mTitleBar.removeBySide(TitleBar.SIDE_TYPE.RIGHT);
        mTitleBar.addItem(new DiaryDetailTextButtonItem(this, "完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRightBtnSel();
                mAdapter.setImageCoverFlag(false);
                mAdapter.notifyDataSetChanged();
            }
        }), TitleBar.SIDE_TYPE.RIGHT);
    }
    
    /**
     * An existing dialog is shown again rather than replaced, so repeated calls still leave one
     * dialog; otherwise a new one is created with its message.
     */
    public void startProgressDialog(){
		if (progressDialog_custom == null){
			progressDialog_custom = CustomProgressDialog.createDialog(this);
			progressDialog_custom.setMessage("请稍等");
        }
		progressDialog_custom.show();
	}
	
	public void stopProgressDialog(){
		if (progressDialog_custom != null){
			progressDialog_custom.dismiss();
			// Nulling the field after dismiss makes the next start build a fresh dialog.
			progressDialog_custom = null;
        }
	}
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An album result without data is ignored. A photo result goes on even when data is null,
		// because AppHelper also receives the adapter's photo file. Any other request code matches
		// no case below.
		if (requestCode != ALBUM_IMAGE_CODE || data != null) {
            Uri originalUri = null;
            File tempFile=null;
			switch (requestCode) {
			// There is no break here: a captured file sets originalUri and falls through to the
			// upload below, while a null file returns before any progress dialog is shown.
			case PHOTO_IMAGE_CODE:
				tempFile = mAdapter.getPhotoFile();
				File file = AppHelper.captureImgOnActivityResult(this, resultCode, data, tempFile);
				if (file != null) {
					originalUri = Uri.fromFile(file);
				} else
					return;
			case ALBUM_IMAGE_CODE:
				startProgressDialog();
				String path ;
				// originalUri is still null only for an album result, so its path is looked up
				// from the content URI; a photo result uses its file path directly.
				if (originalUri == null) {
					originalUri = data.getData();
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					// -1 when a provider gives no cursor or no such column
					int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					path = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
					// Without a path (e.g. a document provider's image) a copy of the content is used.
					if (path == null)
						path = AppHelper.copyToTemp(this, originalUri);
					// content that can't be read gives no cover
					if (path == null) {
						stopProgressDialog();
						return;
					}
				} else {
					path = originalUri.getPath();
				}
				// The upload starts from the local path. On success the returned id becomes
				// CurrentTripEntry's cover and its row is refreshed. On error the row is refreshed
				// without changing the cover. Both outcomes stop the progress dialog started
				// above.
				mPm.sendImage(path, null, CacheManager.IMAGE_COMMENT_UPLOAD, new Callback<Long>() {
					
					@Override
					protected void onSucceed(Long result) {
						stopProgressDialog();
						CurrentTripEntry.cover=result;
						mAdapter.refenceTripCoverItem(CurrentTripEntry);
					}
					
					@Override
					protected void onError(Object data) {
						stopProgressDialog();
						mAdapter.refenceTripCoverItem(CurrentTripEntry);
					}
				});
				break;
			}
        }
    }
    
    private Handler ImageCoverHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case ALBUM_IMAGE_CODE:

				break;
			case PHOTO_IMAGE_CODE:

				break;
			}
    	}
	};
}
