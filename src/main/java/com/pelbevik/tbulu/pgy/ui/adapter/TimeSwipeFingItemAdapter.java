/*
 * Turns a diary's items into a flat list of timeline rows for a list view, where each row shows
 * either one image or one text entry. loadDiaryItemData groups items by a time interval computed
 * from their creation time, sorts each group by time, and appends one PagerItem per image or per
 * text-only item. getView builds a row and passes it through getTimeLine and
 * diarytime_excuteImage, which share the listItemView field. loadNetData fetches the diary from
 * the server, can route its items through the local database, and then feeds them to
 * loadDiaryItemData. setEntry must be called before loadNetData, because the request reads
 * mEntry.did.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.acount.SocialManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.logic.entry.item.ImageItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.ArrayListAdapter;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

public class TimeSwipeFingItemAdapter extends ArrayListAdapter<TimeSwipeFingItemAdapter.PagerItem>{

	private Context mContext;
	private DiaryEntry mEntry;
	private CacheManager mCm;
	private ProtocolManager mPm;
	private AccountManager mAm;
	private SocialManager mSm;
    private DiaryDB mDiaryDB;
	
	private ArrayList<DiaryItem> mNetDatas;
	/**
	 * Receives one fid or image path for every image added by loadDiaryItemData, in row order;
	 * nothing shown here ever empties it.
	 */
	private ArrayList<Object> imageList;


	
	private ImageView bg;
    private Drawable mDrawable;
	/**
	 * Diary items keyed by the interval value from DateUtil.getTimeInterval; a TreeMap, so groups
	 * are later walked in ascending key order.
	 */
	private TreeMap<Integer,ArrayList<DiaryItem>> index_diaryitem;
	private int lastType;
	private int[] typeSign;
	/**
	 * Holds the child views of the row currently being bound; getView sets it right before
	 * getTimeLine reads it, so binding one row at a time depends on that order.
	 */
	public ListItemView listItemView = null;//自定义控件集合


	/**
	 * Looked up by position in getView to find an already built row; while it holds no entry for a
	 * position, a new row is inflated.
	 */
	private Map<Integer, View> map = new HashMap<Integer, View>();  //存放listview中的view，保证唯一性
	/**
	 * The activity is handed to the social manager when the adapter is built, while the managers
	 * are fetched once and kept for the adapter's lifetime.
	 */
	public TimeSwipeFingItemAdapter(Context context,Activity mActivity) {
		super(context);
		
		mContext = context;
		index_diaryitem = new TreeMap<Integer, ArrayList<DiaryItem>>();
		mAm = ManagerFactory.getInstance().getManager(context, AccountManager.class);
		mCm = ManagerFactory.getInstance().getManager(context, CacheManager.class);
		mPm = ManagerFactory.getInstance().getManager(context, ProtocolManager.class);
        mDiaryDB=DiaryDB.getInstance(context);
        imageList=new ArrayList<Object>();
		mSm = ManagerFactory.getInstance().getManager(context, SocialManager.class);
		mSm.supportQQPlatform(mActivity);
	}


	
	/**
	 * Leaves exactly one placeholder item with id -1 in the list, so the list is never empty after
	 * a clear.
	 */
	@Override
	public void clear() {
		super.clear();
		PagerItem item = new PagerItem();
		item.id = -1;
		mList.clear();
		mList.add(item);
		
		System.gc();
	}

	/**
	 * Also appends an id -1 placeholder, the same kind that clear leaves behind.
	 */
	public void setEntry(DiaryEntry entry) {
		mEntry = entry;
		PagerItem item = new PagerItem();
		item.id = -1;
		mList.add(item);
	}

	/**
	 * The convertView passed in is ignored; the row comes from map or is inflated fresh, and its
	 * views are stored as the tag before getTimeLine rebinds it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PagerItem pageritem = getItem(position);
		convertView = map.get(position);
		if(convertView ==null){
			listItemView = new ListItemView();
			convertView = View.inflate(mContext, R.layout.swipefing_item, null);
			listItemView.diarytime_text_content=(TextView)convertView.findViewById(R.id.diarytime_text_content);
			listItemView.diarytime_image_panel=(LinearLayout)convertView.findViewById(R.id.diarytime_image_panel);
			listItemView.diarytime_image=(ImageView)convertView.findViewById(R.id.diarytime_image);
            listItemView.diarytime_image_text=(TextView)convertView.findViewById(R.id.diarytime_image_text);
			convertView.setTag(listItemView);
		}else{
			convertView = map.get(position);
			listItemView = (ListItemView) convertView.getTag();
		}
		return getTimeLine(convertView, pageritem);
	}
	public class ListItemView{
		//时间轴
		private TextView diarytime_text_content;
		private LinearLayout diarytime_image_panel;
		private ImageView diarytime_image;
        private TextView diarytime_image_text;
        
	}
	
	/**
	 * A StringBuilder item marks a text row and gets the text view. Anything else, including the
	 * placeholder's null item, goes through the image path, and its caption shows only when
	 * imageContent is set. The row's tag ends up as the displayed object, or null for text.
	 */
	private View getTimeLine(View view,PagerItem pageritem) {
		if(pageritem.Objectitem instanceof StringBuilder){
			listItemView.diarytime_text_content.setText(pageritem.Objectitem.toString());
			listItemView.diarytime_image_panel.setVisibility(View.GONE);
			listItemView.diarytime_text_content.setVisibility(View.VISIBLE);
			view.setTag(null);
		}else{
			try {
				diarytime_excuteImage(listItemView.diarytime_image, pageritem.Objectitem);
			} catch (JSONException e) {
				Logger.e(e);
			}
            if(TextUtils.isEmpty(pageritem.imageContent)){
            	listItemView.diarytime_image_text.setVisibility(View.GONE);
            }else{
                listItemView.diarytime_image_text.setText(pageritem.imageContent);
                listItemView.diarytime_image_text.setVisibility(View.VISIBLE);
            }
			listItemView.diarytime_image_panel.setVisibility(View.VISIBLE);
			view.setTag(pageritem.Objectitem);
			listItemView.diarytime_text_content.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Sizes targetView from the screen: width is the screen width minus 40 pixels, and the tall
	 * case uses the screen height minus 250 dp.
	 */
	private void diarytime_excuteImage(ImageView targetView,
			Object objectitem) throws JSONException {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screen_height = dm.heightPixels - (int)(250 * dm.density);
		int screen_width = dm.widthPixels - 40;
		if (objectitem instanceof ImageItem) {

			ViewGroup.LayoutParams lp_image_layout = targetView.getLayoutParams();
			if (((ImageItem) objectitem).width > ((ImageItem) objectitem).height) {
				lp_image_layout.width = screen_width;
				// Landscape images keep their aspect ratio, e.g. screen_width 1040 and an 800x600
				// item give 1040*600/800 = 780. Integer division drops any remainder.
				lp_image_layout.height = screen_width * ((ImageItem) objectitem).height / ((ImageItem) objectitem).width;
			} else {

				lp_image_layout.width = screen_width;
				lp_image_layout.height = screen_height;
			}

            
			mCm.loadImage(((ImageItem)objectitem).fid, CacheManager.IMAGE_COMMENT, targetView);
			targetView.setTag(((ImageItem)objectitem).fid);
		} else if (objectitem instanceof String) {
			int[] imageSize = ImageUtil.getImageSize((String) objectitem);
			ViewGroup.LayoutParams lp_image_layout = targetView.getLayoutParams();
			if (imageSize[1] > imageSize[0]) {
				lp_image_layout.width = screen_width;
				// When the second size entry is larger, the height is first*screen_width/second,
				// e.g. {600, 800} with width 1040 gives 780; otherwise the fixed screen_height is
				// used.
				lp_image_layout.height = imageSize[0] * screen_width / imageSize[1];
			} else {
				lp_image_layout.width = screen_width;
				lp_image_layout.height = screen_height;
			}
			mCm.loadImage(mCm.getFile2Uri((String) objectitem), targetView);
			targetView.setTag(objectitem);
		} else if (objectitem instanceof Long) {
			// A gray color is shown first, then replaced once the image for this id loads.
			targetView.setImageResource(R.color.wgray);
			mCm.loadImage((Long) objectitem, CacheManager.IMAGE_COMMENT, targetView);
			targetView.setTag(objectitem);
		} else {
			// Reached for null or unrecognised items, such as the id -1 placeholder.
			targetView.setVisibility(View.GONE);
		}

	}
	
	/**
	 * 装载日记本数据
	 */
	public void loadDiaryItemData(ArrayList<DiaryItem> diaryitemlist){
		// A null or empty list returns at once, leaving the current rows untouched.
		if(diaryitemlist == null || diaryitemlist.size() == 0){
			return;
		}
		index_diaryitem.clear();		
		for (DiaryItem item : diaryitemlist) {
			int type = DateUtil.getTimeInterval(item.createTime);
			ArrayList<DiaryItem> list = index_diaryitem.get(type);
			if(list == null){
				list = new ArrayList<DiaryItem>();
			}
			list.add(item);
			index_diaryitem.put(type, list);
		}
		
		// Runs only after grouping, so the rows reset to the single placeholder before the new
		// rows are appended.
		clear();
		
		Iterator<Integer> diaryitemitr = index_diaryitem.keySet().iterator();
		while (diaryitemitr.hasNext()) {
			int type = diaryitemitr.next();
			ArrayList<DiaryItem> arraylist_single_diaryitem = index_diaryitem.get(type);
			Collections.sort(arraylist_single_diaryitem, new ComparatorItem());
			
			// A fresh PagerItem is prepared for each group; setAdapterItem hands back the next
			// empty one after each row is added.
			PagerItem pageritem = new PagerItem();
			for (int i = 0; i < arraylist_single_diaryitem.size(); i++) {
				DiaryItem single_diaryitem = arraylist_single_diaryitem.get(i);
				// Marks the group's first prepared row as the header; if the first item adds
				// nothing, the flag carries over to the next item's row.
				if(i == 0){
					pageritem.isHeader = true;
				}
				
				//添加图片
				try {
					// Image sources are tried in order: the imgs list, then the imagePath JSON
					// array of path strings, then the imageIds JSON array of serialized ImageItem
					// objects. Only the first non-empty source is used, and "[]" counts as empty.
					if (single_diaryitem.imgs != null &&  single_diaryitem.imgs.size()>0) {
						for (int j = 0; j < single_diaryitem.imgs.size(); j++) {
							pageritem.date = DateUtil.getHM(single_diaryitem.createTime);
                            imageList.add(single_diaryitem.imgs.get(j).fid);
							// The diary text becomes the caption of the item's first image only,
							// so an item with images gets no separate text row.
							if(j==0&&!TextUtils.isEmpty(single_diaryitem.content))
                            pageritem.imageContent =single_diaryitem.content;
							pageritem = setAdapterItem(type,single_diaryitem.imgs.get(j),single_diaryitem.area,pageritem);
						}
					} else if (!TextUtils.isEmpty(single_diaryitem.imagePath)&&!"[]".equals(single_diaryitem.imagePath)) {
						JSONArray array = new JSONArray(single_diaryitem.imagePath);
						for (int j = 0; j < array.length(); j++) {
							pageritem.date = DateUtil.getHM(single_diaryitem.createTime);
                            imageList.add(array.getString(j));
                            if(j==0&&!TextUtils.isEmpty(single_diaryitem.content))
                            pageritem.imageContent =single_diaryitem.content;
							pageritem = setAdapterItem(type,array.getString(j),single_diaryitem.area,pageritem);
						}
					} else if (!TextUtils.isEmpty(single_diaryitem.imageIds)&&!"[]".equals(single_diaryitem.imageIds)) {
						JSONArray array = new JSONArray(single_diaryitem.imageIds);
						for (int j = 0; j < array.length(); j++) {
							pageritem.date = DateUtil.getHM(single_diaryitem.createTime);
							ImageItem image = (ImageItem) ProtocolManager.json2Object(array.getString(j),ImageItem.class);
                            imageList.add(image.fid);
							if(j==0&&!TextUtils.isEmpty(single_diaryitem.content))
                            pageritem.imageContent =single_diaryitem.content;
							pageritem = setAdapterItem(type,image,single_diaryitem.area,pageritem);
						}
					}
				} catch (Exception e) {
					// A JSON parse error stops the remaining images of this item, but the rows
					// already added stay in the list.
					Logger.e(e);
				}
				
				//添加文字
				if (!TextUtils.isEmpty(single_diaryitem.content) && imageIsNull(single_diaryitem)){
					pageritem.date = DateUtil.getHM(single_diaryitem.createTime);
					pageritem = setAdapterItem(type,new StringBuilder(single_diaryitem.content),single_diaryitem.area,pageritem);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * True only when imgs is null or empty and both imagePath and imageIds are empty or exactly
	 * "[]".
	 */
	private boolean imageIsNull(DiaryItem item){
		return (item.imgs == null || item.imgs.size() == 0) &&  ((TextUtils.isEmpty(item.imagePath)) || ("[]".equals(item.imagePath))) && ( (TextUtils.isEmpty(item.imageIds)) || ("[]".equals(item.imageIds)) );
	}
	
	/**
	 * Appends pi only while its Objectitem is still unset, filling the item, area and type. It
	 * always returns a new empty PagerItem, which the caller uses as the next row.
	 */
	private PagerItem setAdapterItem(int type,Object item,String area, PagerItem pi){
		if(pi.Objectitem == null){
			pi.Objectitem = item;
			pi.area =area;
			pi.type = type;
			mList.add(pi);
		}
		
		return new PagerItem();
	}
	
	/**
	 * One timeline row. id -1 marks the placeholder, type is the interval group key, date comes
	 * from DateUtil.getHM, and imageContent is the caption of an image row.
	 */
	public class PagerItem{
		public long id;
		public Object Objectitem;
		public int type;
		public boolean isHeader;
		public String date;
        private String imageContent;
        private String area;
	}
	
	private class ComparatorItem implements Comparator<DiaryItem>{

	    @Override
	    public int compare(DiaryItem item0, DiaryItem item1) {

	        // 按时间升序排列
	        return Long.compare(item0.createTime, item1.createTime);
	    }
	}

	public DiaryEntry getEntry() {
		
		return mEntry;
	}

	/**
	 * Dismisses the loading indicator on both success and failure, which requires mContext to be a
	 * BaseActivity.
	 */
	public void loadNetData() {
		HttpAction action = new HttpAction(MethodType.DIARY_DETAIL, mContext);
		action.setActionListener(new ActionListener<DiaryEntry>() {
			
			@Override
			public void onSuccess(DiaryEntry result, int pageNo) {
				((BaseActivity)mContext).dismissLoading();
				clear();
				
				// The server result takes the local id and image count, so mEntry keeps them after
				// being replaced.
				result.id = mEntry.id;
				result.imgCount=mEntry.imgCount;
				mEntry = result;
				mNetDatas = result.itemArray;
				
				// For a logged-in owner, matched through either user.userId or userId, the server
				// items are saved to the database first. The rows are then rebuilt from the
				// database, local-id items followed by did items; other viewers see the server
				// items as they are.
				if( mAm.isLogined()&&(( mEntry.user != null && mEntry.user.userId.longValue() == mAm.getAccountId().longValue() ) || ( mEntry.userId != null && mEntry.userId.longValue() == mAm.getAccountId().longValue() ))) {
					mDiaryDB.saveDiaryItemList(result.itemArray);
					ArrayList<DiaryItem> arraylist = new ArrayList<DiaryItem>();
					arraylist.addAll(mDiaryDB.getItemById(mEntry.id, true));
					if (mEntry.did != null) {
						arraylist.addAll(mDiaryDB.getItemById(mEntry.did, false));
					}

					loadDiaryItemData(arraylist);
				}else{
					loadDiaryItemData(result.itemArray);
				}

			}
			
			@Override
			public void onFailure(int errorCode, String msg) {
				((BaseActivity)mContext).dismissLoading();
			}
		});
		// Requests the detail by remote id (type 1 with value did), so mEntry and its did must
		// already be set.
		action.putJson("type", 1);
		action.putJson("value", mEntry.did);
		mPm.submit(action);
		
	}

	public ArrayList<DiaryItem> getNetDatas() {
		return mNetDatas;
	}
	

    private Handler mHandler = new Handler();

}
