/*
 * Shows the moments of one diary entry in one of three row layouts, chosen by the entry's layout
 * value: 1 is a plain list with edit, delete and send buttons, 2 is a time line, and 3 is a photo
 * grid grouped by time of day. The caller sets the header, then calls setEntry, then loadData. The
 * detail request's listener merges the fetched entry into mEntry and fills the list, reading rows
 * back from the local DiaryDB when the signed-in account owns the entry. getImageLayout regroups
 * moments into photo rows for layout 3, and excuteImage feeds each row's images to an ImageLayout.
 * Delete and send clicks change DiaryDB and broadcast intents so other screens can refresh.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.logic.entry.item.ImageItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.DiaryDetailActivity;
import com.pelbevik.tbulu.pgy.ui.SendActivity;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.ArrayListAdapter;
import com.pelbevik.tbulu.pgy.ui.wedget.ImageLayout;
import com.pelbevik.tbulu.pgy.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

public class DiaryAdapter extends ArrayListAdapter<DiaryItem> implements android.view.View.OnClickListener {

	private AccountManager mAm;
	private DiaryDB mDiaryDB;
	private ProtocolManager mPm;
	private HttpAction mAction;
	private DiaryEntry mEntry;
	private View mHeader;
	private int layoutType;
	private CacheManager mCm;
	/**
	 * Items of the last fetched entry; setEntry reuses them when the adapter is still empty.
	 */
	private ArrayList<DiaryItem> mNetDatas;
	/**
	 * Number of moments read back from DiaryDB for an owned entry, set in onSuccess; other entries
	 * leave it unchanged.
	 */
	public int DiaryDetailListSize;
	private Context mContext;
	public DiaryAdapter(final Context context) {
		super(context);
		this.mContext = context;
		mAm = getManager(AccountManager.class);
		mDiaryDB = DiaryDB.getInstance(context);
		// 加载网络数据项
		mAction = new HttpAction(MethodType.DIARY_DETAIL, mContext);
		mAction.setActionListener(new ActionListener<DiaryEntry>() {

			@Override
			public void onSuccess(DiaryEntry result, int pageNo) {
				((BaseActivity)context).dismissLoading();
				// Page 1 is a fresh load, so earlier rows are dropped before the new ones are
				// merged.
				if(pageNo == 1) {
					clear();
				}
				// The fetched entry replaces mEntry but keeps the previous id, image count and
				// layout. setEntry must run before loadData, otherwise mEntry is null here.
				result.id = mEntry.id;
				result.imgCount = mEntry.imgCount;
				result.layout = mEntry.layout;
				mEntry = result;
				mNetDatas = result.itemArray;
				// 存储最新的数据
				if(isMine()) {
					// Owner path: the fetched moments are written to DiaryDB first, then the list
					// is rebuilt from the database. Rows for the entry id (flag true) come first,
					// followed by rows under did (flag false), so locally saved moments appear
					// alongside fetched ones.
					mDiaryDB.saveDiaryItemList(mNetDatas);
					ArrayList<DiaryItem> list = new ArrayList<DiaryItem>();
					list.addAll(mDiaryDB.getItemById(mEntry.id, true));
					if(mEntry.did != null) {
						list.addAll(mDiaryDB.getItemById(mEntry.did, false));
					}
					DiaryDetailListSize = list.size();
					// Layout 3 turns the rows into photo groups; layout 1 uses them as they are.
					if (mEntry.layout.intValue() == 3) {
						setList(getImageLayout(3, list));
					} else if(mEntry.layout.intValue() == 1){
						setList(list);
					}
				} else {
					if(mEntry.layout.intValue() == 0 || mEntry.layout.intValue() == 1) {
						// Other users' entries are not stored. The fetched items, or for layouts
						// other than 0 and 1 their photo groups, are added ahead of the rows
						// getCList returned before the add.
						ArrayList<DiaryItem> cList = getCList();
						addItems(result.itemArray);
						addItems(cList);
					} else {
						ArrayList<DiaryItem> cList = getCList();
						addItems(getImageLayout(3, result.itemArray));
						addItems(cList);
					}

				}
			}

			@Override
			public void onFailure(int resultCode, String error) {
				((BaseActivity)context).dismissLoading();
			}
		});
		mPm = ((BaseActivity)mContext).getManager(ProtocolManager.class);
		mCm = getManager(CacheManager.class);
	}
	
	/**
	 * True only when an account is signed in and its id equals either the nested user's id or the
	 * entry's userId; mEntry must already be set.
	 */
	private boolean isMine() {
		return mAm.isLogined()
				&& ((mEntry.user != null && mEntry.user.userId.longValue() == mAm
						.getAccountId().longValue()) 
						|| ( mEntry.userId != null && mEntry.userId.longValue() == mAm
						.getAccountId().longValue()));
	}
	
	public void setHeader(View view) {
		this.mHeader = view;
	}
	
	/**
	 * Builds photo rows: each moment's images go into a bucket keyed by DateUtil.getTimeInterval
	 * of its creation time, then each bucket is cut into rows of at most five. For a bucket with 7
	 * images, i=0 opens a head row, i=4 closes it with 5 images, i=5 opens a plain row and i=6
	 * closes it with 2. Any exception is logged and the rows built so far are returned.
	 */
	public ArrayList<DiaryItem> getImageLayout(int layoutType, ArrayList<DiaryItem> list) {
		ArrayList<DiaryItem> resultData = new ArrayList<DiaryItem>();
		// TreeMap keeps buckets ordered by their key string, so rows come out grouped and sorted
		// by interval.
		TreeMap<String, ArrayList<Object>> tempImageMap = new TreeMap<String, ArrayList<Object>>();
		int itemSize = 5;
		try {
			// 对原有的列表进行指定时间的分类
			for (int i = 0; i < list.size(); i++) {
				DiaryItem item = list.get(i);
				String key = DateUtil.getTimeInterval(item.createTime) + "";
				if (!tempImageMap.containsKey(key)) {
					tempImageMap.put(key, new ArrayList<Object>());
				}
				// Images come from the first non-empty source: the parsed imgs list, then
				// imagePath as a JSON array of paths, then imageIds as a JSON array of ImageItem
				// objects.
				if (item.imgs != null && item.imgs.size() > 0) {
					for (int j = 0; j < item.imgs.size(); j++) {
						tempImageMap.get(key).add(item.imgs.get(j));
					}
				} else if (!TextUtils.isEmpty(item.imagePath) && !"[]".equals(item.imagePath)) {
					JSONArray images = new JSONArray(item.imagePath);
					for (int j = 0; j < images.length(); j++) {
						tempImageMap.get(key).add(images.get(j));
					}
				} else if (!TextUtils.isEmpty(item.imageIds) && !"[]".equals(item.imageIds)) {
					JSONArray images = new JSONArray(item.imageIds);
					for (int j = 0; j < images.length(); j++) {
						tempImageMap.get(key).add(ProtocolManager.json2Object(images.getString(j), ImageItem.class));
					}
				}
			}
			
			// 每组最多 itemSize 张图片，每个时间段的第一组带标题
			DiaryItem resultItem = null;
			JSONArray array = null;
			Iterator<String> itr = tempImageMap.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				ArrayList<Object> tempImageList = tempImageMap.get(key);
				for (int i = 0; i < tempImageList.size(); i++) {
					// Every fifth index starts a new row. Only the first row of a bucket is a
					// head, and its status holds the bucket key, which getImageHeaderId later maps
					// to a header picture.
					if (i % itemSize == 0) {
						resultItem = new DiaryItem();
						if (i == 0) {
							resultItem.isHead = true;
							resultItem.status = new Integer(key);
						} else {
							resultItem.isHead = false;
						}
						if (tempImageList.get(i) instanceof String) {
							array = new JSONArray();
						} else if (tempImageList.get(i) instanceof ImageItem) {
							resultItem.imgs = new ArrayList<ImageItem>();
						}
					}
					if (tempImageList.get(i) instanceof String) {
						array.put(tempImageList.get(i));
					} else if (tempImageList.get(i) instanceof ImageItem) {
						resultItem.imgs.add((ImageItem)tempImageList.get(i));
					}
					// A row is emitted after its fifth image or at the bucket's last image; path
					// strings are stored in imagePath as a JSON array string.
					if (i % itemSize == itemSize - 1 || i == tempImageList.size() - 1) {
						resultItem.imagePath = array != null ? array.toString() : null;
						resultData.add(resultItem);
					}
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		}
		return resultData;
	}

	/**
	 * Requests the detail with type 1 and the given id; results arrive in the listener set up in
	 * the constructor.
	 */
	public void loadData(Long did) {
		mAction.putJson("type", 1);
		mAction.putJson("value", did);
		mPm.submit(mAction);
	}

	public ArrayList<DiaryItem> getNetDatas() {
		return mNetDatas;
	}


	/**
	 * Stores the entry, defaulting layout to 1, and fills the trip button in the header, so
	 * setHeader must have been called first. It then lays out the rows again for the entry's
	 * layout.
	 */
	public void setEntry(DiaryEntry entry) {
		this.mEntry = entry;
		if(entry.layout == null) {
			entry.layout = 1;
		}
		if(!TextUtils.isEmpty(mEntry.tripTitle)) {
			if(mEntry.tripBeginTime != null)  {
				// Day number runs from the trip start to this entry's creation, and the trip title
				// between the curly quotes is coloured yellow. For "第3天, in“Alps” >>", the span
				// runs from the character after “ up to ”.
				int count = DateUtil.getDateMargin(new Date(mEntry.tripBeginTime), new Date(mEntry.createTime));
				String s = String.format("第%d天, in“%s” >>",count,mEntry.tripTitle);
				SpannableString msp = new SpannableString(s);
				msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_yellow)), 
						s.indexOf("“")+1, s.indexOf("”"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)mHeader.findViewById(R.id.trip_btn)).setText(msp);
			} else {
				((TextView)mHeader.findViewById(R.id.trip_btn)).setText(mEntry.tripTitle);
			}
			mHeader.findViewById(R.id.trip_btn).setVisibility(View.VISIBLE);
		} else {
			((TextView)mHeader.findViewById(R.id.trip_btn)).setText("未关联旅程");
		}
		if(entry.layout.intValue() == 3) {
			// Layout 3: if nothing is shown yet, group the last fetched items; otherwise regroup
			// the rows already in the adapter.
			if(getCount() == 0 && mNetDatas != null && mNetDatas.size() > 0) {
				setList(getImageLayout(3,mNetDatas));
			} else {
				ArrayList<DiaryItem> list = getCList();
				this.clear();
				this.addItems(getImageLayout(3, list));
			}
		} else {
			// Other layouts only fill an empty adapter from the fetched items; existing rows are
			// kept as they are.
			if(getCount() == 0 && mNetDatas != null && mNetDatas.size() > 0) {
				setList(mNetDatas);
			} 
		}
	}
	
	public DiaryEntry getEntry() {
		return this.mEntry;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiaryItem item = getItem(position);
		// Dispatches on the entry layout: 1 gives a common row, 2 a time line row and 3 a photo
		// row.
		if(mEntry.layout.intValue() == 1) {
			convertView = getCommon(convertView,item);
		}else if(mEntry.layout.intValue() == 2) {
			convertView = getTimeLine(convertView,item);
		} else if(mEntry.layout.intValue() == 3) {
			convertView = getImages(convertView,item);
		}
		return convertView;
	}
	
	
	private View getImages(View convertView,DiaryItem item) {
		// Views are tagged with the layout they were inflated for, so a recycled view from another
		// layout is inflated anew rather than reused.
		if(convertView == null || ((Integer)convertView.getTag()).intValue() != mEntry.layout.intValue()) {
			convertView = inflater.inflate(R.layout.item_diary_image_type, null);
			convertView.setTag(mEntry.layout);
			((ImageLayout)convertView.findViewById(R.id.image_grid)).setLayoutType(mEntry.layout);
		} 
		
		// Only head rows show the time-of-day picture.
		if(item.isHead){
			convertView.findViewById(R.id.header).setVisibility(View.VISIBLE);
			((ImageView)convertView.findViewById(R.id.header)).setImageResource(getImageHeaderId(item.status));
		} else {
			convertView.findViewById(R.id.header).setVisibility(View.GONE);
		}
		
		try {
			excuteImage(convertView.findViewById(R.id.image_grid_panel), (ImageLayout) convertView.findViewById(R.id.image_grid),
				item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private View getCommon(View convertView,DiaryItem item) {
		if(convertView == null || ((Integer)convertView.getTag()).intValue() != mEntry.layout.intValue()) {
			convertView = inflater.inflate(R.layout.item_diary_common, null);
			convertView.setTag(mEntry.layout);
			//事件处理
			convertView.findViewById(R.id.del_btn).setOnClickListener(this);
			convertView.findViewById(R.id.edit_btn).setOnClickListener(this);
		}
		try {
			excuteImage(convertView.findViewById(R.id.image_grid_panel), (ImageLayout) convertView.findViewById(R.id.image_grid),
					item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (!TextUtils.isEmpty(item.content)) {
			((TextView) convertView.findViewById(R.id.content)).setText(item.content);
			convertView.findViewById(R.id.content).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.content).setVisibility(View.GONE);

		}
		
		// Moments without a diid get edit and delete buttons tagged with the item for onClick.
		// Other moments hide both buttons, which keep their space.
		if(item.diid == null) {
			convertView.findViewById(R.id.edit_btn).setTag(item);
			convertView.findViewById(R.id.edit_btn).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.del_btn).setTag(item);
			convertView.findViewById(R.id.del_btn).setVisibility(View.VISIBLE);
		} else {
			if(isMine()) {
				convertView.findViewById(R.id.edit_btn).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.del_btn).setVisibility(View.INVISIBLE);
			} else {
				convertView.findViewById(R.id.edit_btn).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.del_btn).setVisibility(View.INVISIBLE);
			}
		}
		((TextView) convertView.findViewById(R.id.date)).setText(DateUtil.getHM(item.createTime));
		if(TextUtils.isEmpty(item.area)) {
			convertView.findViewById(R.id.area).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.area).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.area)).setText(item.area);
		}
		
		return convertView;
	}
	
	/**
	 * Maps a bucket key to a header drawable: 2 is noon, 3 afternoon, 4 night, and any other value
	 * morning.
	 */
	private int getImageHeaderId(int status){
		int id = R.drawable.ic_diary_image_moring;
		
		switch(status){
		case 2:
			id = R.drawable.ic_diary_image_noon;
			break;
		case 3:
			id = R.drawable.ic_diary_image_afternoon;
			break;
		case 4:
			id = R.drawable.ic_diary_image_night;
			break;
		}
		
		return id;
	}

	private View getTimeLine(View convertView,DiaryItem item) {
		if(convertView == null || ((Integer)convertView.getTag()).intValue() != mEntry.layout.intValue()) {
			convertView = inflater.inflate(R.layout.item_diary_time_line, null);
			convertView.setTag(mEntry.layout);
		}
		try {
			excuteImage(convertView.findViewById(R.id.image_grid_panel), (ImageLayout) convertView.findViewById(R.id.image_grid),
					item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(item.content)) {
			((TextView) convertView.findViewById(R.id.content)).setText(item.content);
			convertView.findViewById(R.id.content).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.content).setVisibility(View.GONE);

		}
		((TextView) convertView.findViewById(R.id.date)).setText(DateUtil.getMMDD_AM_PM(item.createTime));
		((TextView) convertView.findViewById(R.id.area)).setText(item.area);

		return convertView;
	}
	
	/**
	 * In layout 1 the send button shows only for the owner's moments with status 2; otherwise it
	 * is hidden and its listener cleared. Images are then read from the first non-empty source
	 * (imgs as file ids, imagePath strings, or imageIds as ImageItem objects) and the panel is
	 * shown; with none, the panel is hidden. A malformed JSON string throws JSONException to the
	 * caller.
	 */
	private void excuteImage(View panel, ImageLayout imageLayout,DiaryItem item) throws JSONException {
		if(mEntry.layout.intValue() == 1) {
			if(item.status != null && item.status.intValue() == 2 && isMine()) {
				panel.findViewById(R.id.send_item_btn).setVisibility(View.VISIBLE);
				panel.findViewById(R.id.send_item_btn).setTag(item);
				panel.findViewById(R.id.send_item_btn).setOnClickListener(this);
			} else {
				panel.findViewById(R.id.send_item_btn).setVisibility(View.GONE);
				panel.findViewById(R.id.send_item_btn).setOnClickListener(null);
			}
		}
		if(item.imgs != null && item.imgs.size() > 0) {
			ArrayList<Object> list = new ArrayList<Object>();
			for(ImageItem image : item.imgs) {
				list.add(image.fid);
			}
			imageLayout.setImages(list, mCm);
			if(panel != null) {
				panel.setVisibility(View.VISIBLE);
			}
		} else if(!TextUtils.isEmpty(item.imagePath) && !"[]".equals(item.imagePath)) {
			ArrayList<Object> list = new ArrayList<Object>();
			JSONArray array = new JSONArray(item.imagePath);
			for (int i=0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
			imageLayout.setImages(list, mCm);
			if(panel != null) {
				panel.setVisibility(View.VISIBLE);
			}
		} else if(!TextUtils.isEmpty(item.imageIds) && !"[]".equals(item.imageIds)) {
			ArrayList<Object> list = new ArrayList<Object>();
			JSONArray array = new JSONArray(item.imageIds);
			for (int i = 0; i < array.length(); i++) {
				list.add(ProtocolManager.json2Object(array.getString(i), ImageItem.class));
			}
			imageLayout.setImages(list, mCm);
			if(panel != null) {
				panel.setVisibility(View.VISIBLE);
			}
		} else {
			if(panel != null) {
				panel.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Copies imagePath and content from an edited moment onto every row with the same id and
	 * redraws the list. Both item.id and the row ids must be non-null.
	 */
	public void refenceItem(DiaryItem item) {
		if(item != null) {
			for(int i=0; i<getCount(); i++) {
				if(item.id.longValue() == getItem(i).id.longValue()) {
					DiaryItem temp = getItem(i);
					temp.imagePath = item.imagePath;
					temp.content = item.content;
					notifyDataSetChanged();
				}
			}
		}
	}
	
	public int getDiaryDetailListSize(){
		return DiaryDetailListSize;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.del_btn:
			// The tag was set in getCommon to the row's moment.
			final DiaryItem temp = (DiaryItem)v.getTag();
			((BaseActivity)mContext).showAlterDialogNoTitle("", "是否需要删除选中的片刻", new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Only a successful database delete touches the list and the counts; the
					// dialog closes either way.
					if(mDiaryDB.deleteItem(temp.id)) {
						removeItem(temp);
						// The photo count drops by the moment's photos, the moment count by one. They
						// are saved and broadcast so other screens can refresh.
						try {
							mEntry.imgCount -= TextUtils.isEmpty(temp.imagePath) ? 0 : new JSONArray(temp.imagePath).length();
						} catch (JSONException e) {
							Logger.e(e);
						}
						mEntry.itemCount--;
						mDiaryDB.save(mEntry);
						Intent intent = new Intent("refence.db.list");
						intent.putExtra("imgCount", mEntry.imgCount);
						intent.putExtra("itemCount", mEntry.itemCount);
						mContext.sendBroadcast(intent);
					}
					((BaseActivity)mContext).dismissAlterDialog();
				}});
			break;
		case R.id.edit_btn:
			DiaryItem item = (DiaryItem)v.getTag();
			((BaseActivity)mContext).redirectForResult(SendActivity.class, DiaryDetailActivity.REQUEST_EDITOR,"soe", item);
			break;
		case R.id.send_item_btn:
			DiaryItem sendItem = (DiaryItem)v.getTag();
			if(sendItem != null) {
				// Status 1 marks the moment for upload. It is saved, the upload broadcast is sent,
				// and the button is hidden so this row cannot send it again.
				sendItem.status = 1;
				mDiaryDB.saveItem(sendItem);
				mContext.sendBroadcast(new Intent("upload.diary.item"));
				v.setVisibility(View.GONE);
			}
			break;
		}
		
		
	}
	
}
