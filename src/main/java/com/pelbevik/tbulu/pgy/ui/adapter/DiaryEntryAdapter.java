/*
 * Lists the day entries of one trip, each row showing the date and day number, photo and moment
 * counts, area and a cover image. loadData posts a list request of type 4 with the trip id as did,
 * and its listener replaces the rows with the returned diary list. setCreateDay must be called
 * before rows are drawn, since every day number is counted from it. Tapping a row opens
 * DiaryDetailActivity for that entry.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.DiaryDetailActivity;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.ArrayListAdapter;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;

import java.util.Date;

public class DiaryEntryAdapter extends ArrayListAdapter<DiaryEntry>  implements View.OnClickListener{

	private Long tid;
	private HttpAction mAction;
	private ProtocolManager mPm;
	private boolean showAdd = false;
	private CacheManager mCm;
	private Long createDay;
	private View mHeader;
	public DiaryEntryAdapter(final Context context) {
		super(context);
		mAction = new HttpAction(MethodType.DIARY_LIST, mContext);
		mAction.putJson("type", 4);
		mAction.setActionListener(new ActionListener<FragmentAdapter.FragmentEntry>() {

			@Override
			public void onSuccess(FragmentAdapter.FragmentEntry result, int pageNo) {
				((BaseActivity)context).dismissLoading();
				// Page 1 clears first; setList then replaces the rows with the returned list.
				if(pageNo == 1) {
					clear();
				}
				setList(result.diaryList);
			}

			@Override
			public void onFailure(int resultCode, String error) {
				((BaseActivity)context).dismissLoading();
			}
		});
		mPm = ((BaseActivity) mContext)
				.getManager(ProtocolManager.class);
		mCm = ((BaseActivity) mContext)
				.getManager(CacheManager.class);
	}

	public void setShowAdd(boolean b) {
		this.showAdd = b;
	}
	
	public void setHeader(View header) {
		this.mHeader = header;
	}
	
	
	
	public void loadData(long tid) {
		this.tid = tid;
		mAction.putJson("did", tid);
		mPm.submit(mAction);
	}

	public void setCreateDay(long time) {
		this.createDay = time;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		DiaryEntry item = getItem(position);
		if(item != null) {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.item_diary_trip, null);
			}
			((TextView)convertView.findViewById(R.id.date)).setText(DateUtil.getMMDD(item.createTime) +" 第" + DateUtil.getDateMargin(new Date(createDay), new Date(item.createTime)) + "天");
			if(item.imgCount != null) {
				((TextView)convertView.findViewById(R.id.image_count)).setText(item.imgCount + "张美图");
			}
			
			if(item.itemCount != null) {
				((TextView)convertView.findViewById(R.id.item_count)).setText(item.itemCount + "个片刻");
			}
			
			// Area counts as empty when it holds only spaces; INVISIBLE hides it but keeps its
			// space in the row.
			if(item.area != null && !item.area.replaceAll(" ", "").isEmpty()) {
				((TextView)convertView.findViewById(R.id.area)).setText(item.area);
				((TextView)convertView.findViewById(R.id.area)).setVisibility(View.VISIBLE);
			} else {
				((TextView)convertView.findViewById(R.id.area)).setVisibility(View.INVISIBLE);
			}
			
			loadImage(convertView,item);
			

			// The entry is stored as the row's tag so onClick can open it.
			convertView.setTag(item);
			convertView.setOnClickListener(this);
			view = convertView;
		}
		
		return view;
	}

	/**
	 * Cover priority: a positive server cover id is loaded through CacheManager over a placeholder
	 * colour. Failing that, a stored rollCover resource is used. Otherwise one is picked from did,
	 * or from id when did is null, and saved on the entry so later binds reuse the same picture.
	 */
	private void loadImage(View convertView,DiaryEntry item) {
		if(item.cover != null && item.cover > 0) {
			((ImageView)convertView.findViewById(R.id.cover)).setImageResource(R.color.loading_image_bg);
			mCm.loadImage(item.cover,CacheManager.IMAGE_COMMENT,(ImageView)convertView.findViewById(R.id.cover));
		} else if(item.rollCover != null && item.rollCover > 0) {
			((ImageView)convertView.findViewById(R.id.cover)).setImageResource(item.rollCover);
		} else { 
			item.rollCover = ImageUtil.getRollCover((item.did == null? item.id:item.did).intValue());
			((ImageView)convertView.findViewById(R.id.cover)).setImageResource(item.rollCover);
		} 
		
	}
	
	@Override
	public void onClick(View v) {
		DiaryEntry item = (DiaryEntry)v.getTag();
		((BaseActivity)mContext).redirect(DiaryDetailActivity.class, "diaryEntry", item);
	}

}
