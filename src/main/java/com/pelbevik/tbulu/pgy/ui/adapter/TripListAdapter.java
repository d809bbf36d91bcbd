/*
 * Shows a paged list of one user's trips and lets the owner edit each trip's title, cover and
 * existence through server requests. The trip-list request's callback fills the adapter page by
 * page and tells a TripEmptyListener whether any trips came back. getView builds each row, and its
 * edit controls appear only while the cover flag is set. Clicks on those controls open dialogs or
 * send update and delete requests. Successful title and cover updates are saved to TripDB and
 * broadcast as "update.trip.title". A separate diary query drops a trip from the list when it has
 * no diaries.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.database.table.TripDB;
import com.pelbevik.tbulu.pgy.logic.entry.TripEntry;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.TripDetailActivity;
import com.pelbevik.tbulu.pgy.ui.TripListActivity;
import com.pelbevik.tbulu.pgy.ui.TripListActivity.TripListEntry;
import com.pelbevik.tbulu.pgy.ui.adapter.FragmentAdapter.FragmentEntry;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.DialogViewContain;
import com.pelbevik.tbulu.pgy.ui.common.adapter.PullToRefreshListAdapter;
import com.pelbevik.tbulu.pgy.ui.wedget.EditorDialog_EditTripName;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * The adapter is also the click listener for row views and for the cover dialog's buttons, and
 * onClick tells them apart by view id.
 */
public class TripListAdapter extends PullToRefreshListAdapter<TripEntry> implements OnClickListener{

	private TripEmptyListener mTripEmptyListener;
			
	private DialogViewContain iconDialog;
	
	/**
	 * Holds the trip whose title is being edited or that is being deleted, so the dialog callbacks
	 * can reach it after the click that set it.
	 */
	private TripEntry mCurrentTripEntry;
	
	/**
	 * Holds the most recent non-empty page result from the trip-list request.
	 */
	public TripListEntry TripListEntryResult;
	
	private EditorDialog_EditTripName mEditorDialog_EditTripName;
	public TripListAdapter(final Context context) {
		super(context);
		// Paging request for the trip list. loadData adds the uid before each reload.
		mAction = new HttpAction(MethodType.TRIP_LIST, mContext);
		mAction.setActionListener(new ActionListener<TripListEntry>(){

			@Override
			public void onSuccess(TripListEntry result, int pageNo) {
				dismissLoading();
				// A null trip list counts as empty. An empty but non-null list still goes through
				// the branch below.
				if(result.trips==null){
					mTripEmptyListener.TripEmptyShow();
				}else{
					mTripEmptyListener.TripEmptyDismiss();
					if(pageNo==1){//只有第一页才需要先clear
						clear();
					}
					TripListEntryResult=result;
					addItems(TripListEntryResult.trips);
					// A short page ends paging. For example, a page of 7 trips, when PAGE_SIZE is
					// larger, sets isEnd. A full page leaves it false, and currPage moves on.
					isEnd=TripListEntryResult.trips.size()<PAGE_SIZE;
					currPage++;
				}
				
			}

			@Override
			public void onFailure(int resultCode, String error) {
				dismissLoading();
				((BaseActivity)context).showToastInfo(error);
			}
		});
		
		// Diary-list request used only by isTripNull. Its type value stays the same across calls,
		// and only "did" changes.
		mHttpAction=new HttpAction(MethodType.DIARY_LIST, mContext);
		mHttpAction.putJson("type", 4);
		mHttpAction.setActionListener(new ActionListener<FragmentEntry>(){
			@Override
			public void onSuccess(FragmentEntry result, int pageNo) {
				// Removes at most one item, the first whose tid matches the tid field last set by
				// isTripNull.
				if (result.diaryList.size()==0){
					// The checked trip is looked up by its tid among all listed trips.
					for (int i = 0; i < getCount(); i++) {
						if (Long.valueOf(tid).equals(getItem(i).tid)) {
							removeItem(getItem(i));
							break;
						}
					}
				}
			}

			@Override
			public void onFailure(int resultCode, String error) {
				((BaseActivity)context).dismissLoading();
			}
		});
		mPm=((BaseActivity)mContext).getManager(ProtocolManager.class);

		mEditorDialog_EditTripName=new EditorDialog_EditTripName(mContext);
		// Confirming the title dialog sends TRIP_UPDATE for mCurrentTripEntry, which the edit_name
		// click set just before showing the dialog.
		mEditorDialog_EditTripName.setSureClick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEditorDialog_EditTripName.dismiss();
				// mProgressListener must be set through setProgressListener before this runs,
				// since it is called without a null check.
				mProgressListener.ProgressShow();
				HttpAction action=new HttpAction(MethodType.TRIP_UPDATE,mContext);
				action.putJson("tid", mCurrentTripEntry.tid);
				action.putJson("title",mEditorDialog_EditTripName.getEditText().toString());
				action.setActionListener(new ActionListener<Void>() {
					@Override
					public void onSuccess(Void result, int pageNo) {
						Intent intent=new Intent("update.trip.title");
						intent.putExtra("tid", mCurrentTripEntry.tid);
						intent.putExtra("title", mEditorDialog_EditTripName.getEditText().toString());
						// The in-memory entry is changed only after the server accepts the new
						// title, and then it is persisted and broadcast with the tid.
						mCurrentTripEntry.title=mEditorDialog_EditTripName.getEditText();

						ArrayList<TripEntry> list=new ArrayList<TripEntry>();
						list.add(mCurrentTripEntry);
						TripDB.getInstance(mContext).saveTripEntryList(list);
						mContext.sendBroadcast(intent);
					}
					

					@Override
					public void onFailure(int resultCode, String error) {
						mProgressListener.ProgressDismiss();
						AppHelper.showToastInfo(mContext, error);
					}
				});
				mPm.submit(action);
			}
		});
		initIconDialog();
	}
	
	private HttpAction mHttpAction;
	
	private ProtocolManager mPm;
	
	/**
	 * Initialised when the field initialisers run, after the superclass constructor and before the
	 * constructor body.
	 */
	private AccountManager mAm=getManager(AccountManager.class);
	
	private long uid;
	
	
	/**
	 * 是否设置封面
	 */
	private boolean isSetImageCover=false;
	
	
	/**
	 * 加载某个用户的行程
	 * @param uid
	 */
	public void loadData(long uid){
		// The uid is kept and also sent as the request's "uid" parameter before paging restarts
		// through moveToFirst.
		this.uid=uid;
		mAction.putJson("uid", uid);
		moveToFirst();
	}

	private long tid;
	
	/**
	 * 根据tid查询此行程的日志
	 * @param tid
	 */
	public void isTripNull(long tid){
		// The tid is stored in a field because the diary callback reads it later. A second call
		// before the first answer arrives makes that callback match the newer tid.
		this.tid = tid;
		mHttpAction.putJson("did", tid);
		mPm.submit(mHttpAction);
	}
	
	@Override
	public View getView(int position, final View convertView, ViewGroup parent) {
		TripEntry item = getItem(position);
		View viewItem = convertView;
		if (viewItem == null) {
			viewItem = inflater.inflate(R.layout.item_trip, null);
		}
		
		String day ;
		// Day count: the same begin and end time gives "1天". An unfinished trip counts from its
		// start up to now. A trip with no times also shows "1天".
		if(item.endTime!=null){
			if(item.endTime.equals(item.beginTime)){
				day = "1"+"天";
			}else{
				day = DateUtil.getDateMargin(new Date(item.beginTime),new Date(item.endTime))+"天";
			}

		}else{
			if(item.beginTime!=null){
				day = DateUtil.getDateMargin(new Date(item.beginTime),new Date(System.currentTimeMillis()))+"天";
			}else{
				day = "1"+"天";
			}
		}


		
		loadImage(viewItem,item);

		// The row view may be recycled, so the listener and tag are set again on every bind to
		// point at the current item.
		viewItem.findViewById(R.id.cover).setOnClickListener(this);
		viewItem.findViewById(R.id.cover).setTag(item);
		
		((TextView)viewItem.findViewById(R.id.day_count)).setText(day);
		((TextView)viewItem.findViewById(R.id.title)).setText(item.title);
		((TextView)viewItem.findViewById(R.id.comment)).setText(item.comment.toString());
		((TextView)viewItem.findViewById(R.id.good)).setText(item.good.toString());
		((TextView)viewItem.findViewById(R.id.review)).setText(item.review.toString());

		setImageCover(viewItem,item);
		
		return viewItem;
	}
	
	private void loadImage(final View convertView,final TripEntry item){
		// A positive cover id is loaded through the cache manager, with a placeholder colour shown
		// meanwhile. Otherwise a fallback resource is used.
		if(item.cover!=null&&item.cover>0){
			((ImageView)convertView.findViewById(R.id.cover)).setImageResource(R.color.loading_image_bg);
			mCm.loadImage(item.cover, CacheManager.IMAGE_COMMENT, (ImageView)convertView.findViewById(R.id.cover));	
		}else{	
			if(item.rollCover!=null&&item.rollCover>0){
				((ImageView)convertView.findViewById(R.id.cover)).setImageResource(item.rollCover);
			}else{
				// The fallback is chosen from the tid, or from the id when tid is null. It is
				// stored on the item so later binds reuse it without recomputing.
				item.rollCover=ImageUtil.getRollCover((item.tid==null?item.id:item.tid).intValue());
				((ImageView)convertView.findViewById(R.id.cover)).setImageResource(item.rollCover);
			}
		}
	}

	
	private void setImageCover(final View convertView,final TripEntry item){
		// Visibility is set explicitly in both branches so that a recycled row never keeps the
		// edit controls of its previous item.
		if(isSetImageCover){
			((LinearLayout)convertView.findViewById(R.id.set_image_cover)).setVisibility(View.VISIBLE);
			((ImageView)convertView.findViewById(R.id.edit_name_icon)).setVisibility(View.VISIBLE);
			
			convertView.findViewById(R.id.set_image_cover).setOnClickListener(this);
			convertView.findViewById(R.id.set_image_cover).setTag(item);
			
			convertView.findViewById(R.id.edit_name).setOnClickListener(this);
			convertView.findViewById(R.id.edit_name).setTag(item);
			// Delete is offered only when diaryCount is known and equals zero. A null count hides
			// it.
			if(item.diaryCount!=null&&item.diaryCount==0){
				((ImageView)convertView.findViewById(R.id.delete_trip)).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.delete_trip).setOnClickListener(this);
				convertView.findViewById(R.id.delete_trip).setTag(item);
			}else{
				((ImageView)convertView.findViewById(R.id.delete_trip)).setVisibility(View.GONE);
			}
			
		}else{
			((LinearLayout)convertView.findViewById(R.id.set_image_cover)).setVisibility(View.GONE);
			((ImageView)convertView.findViewById(R.id.edit_name_icon)).setVisibility(View.GONE);
			((ImageView)convertView.findViewById(R.id.delete_trip)).setVisibility(View.GONE);
		}
	}
	/**
	 * 是否设置封面
	 */
	public void setImageCoverFlag(boolean flag){
		this.isSetImageCover=flag;
	}
	public boolean getImageCoverFlag(){
		return isSetImageCover;
	}
	
	private File PhotoFile;
	public File getPhotoFile(){
		return PhotoFile;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.cover:
			((BaseActivity)mContext).redirect(TripDetailActivity.class,"tripEntry",v.getTag());
			break;
		case R.id.delete:
			((BaseActivity)mContext).redirect(TripDetailActivity.class,"tripEntry",v.getTag());
			break;
		case R.id.set_image_cover:
			// The chosen trip is kept in a static field on TripListActivity, because the image
			// picked afterwards comes back through the activity's result callback rather than
			// through this adapter.
			TripListActivity.CurrentTripEntry=((TripEntry)v.getTag());
			iconDialog.show();
			break;
		case R.id.delete_trip:
			mCurrentTripEntry=(TripEntry) v.getTag();
			((BaseActivity)mContext).showAlterDialogNoTitle("", "是否删除选中的旅程", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((BaseActivity)mContext).dismissAlterDialog();
					mProgressListener.ProgressShow();
					HttpAction action=new HttpAction(MethodType.DELETE_TRIP,mContext);
					action.putJson("tid", mCurrentTripEntry.tid);
					action.setActionListener(new ActionListener<Void>() {
						@Override
						public void onSuccess(Void result, int pageNo) {
							AppHelper.showToastInfo(mContext, "删除成功");
							mProgressListener.ProgressDismiss();
							// The entry is removed from the list only after the server confirms
							// the delete.
							removeItem(mCurrentTripEntry);
						}
						

						@Override
						public void onFailure(int resultCode, String error) {
							mProgressListener.ProgressDismiss();
							AppHelper.showToastInfo(mContext, error);
						}
					});
					mPm.submit(action);
				}
			});

			break;
		case R.id.edit_name:
			mCurrentTripEntry=(TripEntry) v.getTag();
			if(mCurrentTripEntry!=null&&mCurrentTripEntry.title!=null){
				mEditorDialog_EditTripName.setEditText(mCurrentTripEntry.title);
			}
			mEditorDialog_EditTripName.show();
			break;
		// Opens the system content picker for images with request code 1, and the activity
		// receives the result.
		case R.id.photo:
			iconDialog.dismiss();
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);  
			getAlbum.setType("image/*");
			((BaseActivity)mContext).startActivityForResult(getAlbum,1);
			break;
		case R.id.camra://启动相机
			iconDialog.dismiss();
			// Camera capture uses request code 2. The returned file is kept so the activity can
			// read it through getPhotoFile once the capture result arrives.
			PhotoFile=AppHelper.captureImg((BaseActivity) mContext,2);
			break;
		case R.id.photo_cancel:
			if(iconDialog!=null)iconDialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	private ProgressListener mProgressListener;
	
	public void setProgressListener(ProgressListener progressListener){
		mProgressListener=progressListener;
	}
	/**
	 * Lets the host show and hide a progress indicator around title edits and deletes.
	 */
	public interface ProgressListener{
		 void ProgressShow();
		 void ProgressDismiss();
	}
	
	public void setTripEmptyListener(TripEmptyListener tripEmptyListener){
		mTripEmptyListener=tripEmptyListener;
	}
	/**
	 * Receives the empty or non-empty state of each trip-list response. It must be set before the
	 * first response arrives.
	 */
	public interface TripEmptyListener{
		 void TripEmptyShow();
		 void TripEmptyDismiss();
	}
	/**
	 * 封面修改选项框
	 */
	private void initIconDialog() {
		iconDialog = new DialogViewContain(mContext, R.style.Translucent_Dialog_DimEnabled);
		View v = LayoutInflater.from(mContext).inflate(R.layout.view_tripcover_dialog, null);
		v.findViewById(R.id.photo).setOnClickListener(this);
		v.findViewById(R.id.camra).setOnClickListener(this);
		v.findViewById(R.id.photo_cancel).setOnClickListener(this);
		iconDialog.setContentView(v);
		// Centres the dialog window. The dialog is built once in the constructor and reused for
		// every cover change.
		iconDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
	}
	
	/**
	 * 更改行程封面
	 * 
	 */
	
	public void refenceTripCoverItem(final TripEntry CurrentTripEntry) {
		// A null entry sends nothing. Otherwise the request carries the title, begin time and new
		// cover id along with the tid, and on success the entry is saved and broadcast with its
		// cover.
		if(CurrentTripEntry!=null){
			HttpAction action=new HttpAction(MethodType.TRIP_UPDATE,mContext);
			action.putJson("tid", CurrentTripEntry.tid);
			action.putJson("title",CurrentTripEntry.title);
			action.putJson("beginTime", CurrentTripEntry.beginTime);
			action.putJson("cover", CurrentTripEntry.cover);
			action.setActionListener(new ActionListener<Void>() {
				@Override
				public void onSuccess(Void result, int pageNo) {
					AppHelper.showToastInfo(mContext, "修改成功");
					Intent intent=new Intent("update.trip.title");
					intent.putExtra("tid", CurrentTripEntry.tid);
					intent.putExtra("cover", CurrentTripEntry.cover);
					ArrayList<TripEntry> list=new ArrayList<TripEntry>();
					list.add(CurrentTripEntry);
					TripDB.getInstance(mContext).saveTripEntryList(list);
					mContext.sendBroadcast(intent);
				}
				
				@Override
				public void onFailure(int resultCode, String error) {
					AppHelper.showToastInfo(mContext, error);
				}
			});
			mPm.submit(action);
		}
	}
}
