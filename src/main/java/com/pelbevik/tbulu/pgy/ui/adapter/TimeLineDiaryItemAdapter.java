/*
 * Backs a diary timeline list whose position 0 is a cover row and whose later positions each show
 * one text or one image, with the last row also carrying an end panel of share buttons. loadData
 * fetches the diary detail through the protocol manager, replaces the entry, and passes its items
 * to loadListData, merged with the local database when the viewer owns the diary. loadListData
 * buckets items by DateUtil.getTimeInterval, sorts each bucket by creation time and flattens it
 * into PagerItem rows through setItem, while collecting image sources into imageList for the pager
 * screen. getView binds rows through the shared listItemView holder, which Auto_ShowShare and
 * setImage_Auto_Show later act on. setEntry must run before loadData or getView, because both read
 * the entry.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.pelbevik.tbulu.pgy.ui.ImageActivity;
import com.pelbevik.tbulu.pgy.ui.ImagePagers;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.ArrayListAdapter;
import com.pelbevik.tbulu.pgy.utils.ArcMenu;
import com.pelbevik.tbulu.pgy.utils.BlurImgUtil;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

public class TimeLineDiaryItemAdapter extends ArrayListAdapter<TimeLineDiaryItemAdapter.PagerItem> implements AdapterView.OnItemClickListener {
	
	private Context mContext;
	private AutoShowListener mAutoShowListener;
	private ScrollToBeginListener mScrollToBeginListener;
	private ScrollToDataListener mScrollToDataListener;
	private SetBackGroundListener mSetBackGroundListener;
	private CacheManager mCm;
	private DiaryEntry mEntry;
	private AccountManager mAm;
	private DiaryDB mDiaryDB;
	private SocialManager mSm;
	/**
	 * Items from the most recent successful detail response, kept as the server sent them even
	 * when the shown rows come from the database.
	 */
	private ArrayList<DiaryItem> mNetDatas;
	/**
	 * Buckets keyed by time-interval type; as a TreeMap it yields them in ascending key order,
	 * which fixes the order of the sections in the list.
	 */
	private TreeMap<Integer, ArrayList<DiaryItem>> groups;
	private Handler mHandler = new Handler();	
	/**
	 * Holds the holder of the row bound most recently. Auto_ShowShare and setImage_Auto_Show act on
	 * it, not on a chosen row; the cover's auto-show click handler acts on the cover's own button.
	 */
	public ListItemView listItemView = null;	
	/**
	 * Read by getView to find an existing row view for a position; when it has none, a new row is
	 * inflated.
	 */
	private Map<Integer, View> map = new HashMap<Integer, View>();
	private ProtocolManager mPm;
	/**
	 * Zero means no row has been added since the last load, so setItem still has to report the
	 * background once.
	 */
	private int lastType;
	private Drawable mDrawable;
    private int[] typeSign;
	/**
	 * Image sources (file ids or paths) in the order their rows are added, passed whole to the
	 * pager screen when a path-tagged row is clicked.
	 */
	private ArrayList<Object> imageList;
	public interface ScrollToBeginListener {
		public void ScrollToBegin();
	}

	public interface ScrollToDataListener {
		public void ScrollToData(PagerItem item);
	}
	public interface SetBackGroundListener {
		public void setBackGround(int currentType,int lastType);
	}
	public interface AutoShowListener{
		public void autoShow();
		public boolean isAutoShow();
	}

	public TimeLineDiaryItemAdapter(Context context, Activity activity) {
		super(context);
		mContext = context;
		groups = new TreeMap<Integer, ArrayList<DiaryItem>>();
		mAm = ManagerFactory.getInstance().getManager(context, AccountManager.class);
		mCm = ManagerFactory.getInstance().getManager(context, CacheManager.class);
		mPm = ManagerFactory.getInstance().getManager(context, ProtocolManager.class);
		mDiaryDB = DiaryDB.getInstance(context);
		imageList = new ArrayList<Object>();
		mSm = ManagerFactory.getInstance().getManager(context, SocialManager.class);
		mSm.supportQQPlatform(activity);
	}

	/**
	 * Leaves exactly one row, a placeholder with id -1, which getView renders as the cover; every
	 * rebuild of the rows begins from this state.
	 */
	public void clear() {
		super.clear();
		PagerItem item = new PagerItem();
		item.id = -1;
		mList.clear();
		mList.add(item);
		System.gc();
	}

	/**
	 * 设置自动播放监听
	 */
	public void setStartClickListener(AutoShowListener listener){
		this.mAutoShowListener = listener;
	}

	/**
	 * 设置滑动到开头的监听
	 */
	public void setScrollToBeginListener(ScrollToBeginListener listener){
		mScrollToBeginListener = listener;
	}

	/**
	 * 设置显示到某个数据项时的监听
	 */
	public void setScrollToDataListener(ScrollToDataListener listener){
		mScrollToDataListener = listener;
	}

	/**
	 * 设置更换背景的监听
	 */
	public void setBackgroundListener(SetBackGroundListener listener){
			mSetBackGroundListener = listener;
	}
	/**
	 * Adds the id -1 cover placeholder, so the cover shows before any items load; later loads keep
	 * it, because they rebuild the rows through clear().
	 */
	public void setEntry(DiaryEntry entry) {
		this.mEntry = entry;
		PagerItem item = new PagerItem();
		item.id = -1;
		mList.add(item);
	}

	/**
	 * Binds a content row through listItemView, which getView must set first. A StringBuilder
	 * payload marks a text row; any other payload is drawn as an image with an optional caption.
	 */
	private View getTimeLine(View convertView, PagerItem item) {
		if (TextUtils.isEmpty(item.area1)) {
			listItemView.area1.setVisibility(View.GONE);
		} else {
			listItemView.area1.setVisibility(View.VISIBLE);
			listItemView.area1.setText(item.area1);
		}
		if (item.item1 instanceof StringBuilder) {
			listItemView.content1.setText(item.item1.toString());
			listItemView.image_panel.setVisibility(View.GONE);
			listItemView.content1.setVisibility(View.VISIBLE);
			// The row's tag is what onItemClick inspects: null for text rows, and for image rows
			// the payload itself.
			convertView.setTag(null);
		} else {
			try {
				excuteImage(listItemView.image1, item.item1);
			} catch (JSONException e) {
				Logger.e(e);
			}
			if (TextUtils.isEmpty(item.imageContent)) {
				listItemView.content2.setVisibility(View.GONE);
			} else {
				listItemView.content2.setText(item.imageContent);
				listItemView.content2.setVisibility(View.VISIBLE);
			}
			listItemView.image_panel.setVisibility(View.VISIBLE);
			convertView.setTag(item.item1);
			listItemView.content1.setVisibility(View.GONE);
		}
		listItemView.date_time_line.setText(item.date);
		if (item.isHeader) {
			listItemView.date_type.setText(getTypeName(item.type));
			listItemView.date_type.setVisibility(View.VISIBLE);
		} else {
			listItemView.date_type.setVisibility(View.GONE);
		}
		listItemView.day_status.setImageResource(getIcon(item));
		return convertView;
	}
	
	/**
	 * Sizes the view before loading. maxWidth is the screen width minus 40 px and maxHeight is the
	 * screen height minus 250 dp. For example, on a 1080 px wide screen maxWidth is 1040, so an
	 * ImageItem of 2000 by 1000 gets a height of 1040 * 1000 / 2000 = 520, while a portrait or
	 * square image takes the full maxWidth by maxHeight box.
	 */
	private void excuteImage(ImageView imageView, Object item) throws JSONException {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int maxHeight = dm.heightPixels - (int) (250 * dm.density);
		int maxWidth = dm.widthPixels - 40;
		if (item instanceof ImageItem) {
			ViewGroup.LayoutParams lp_image_layout = imageView.getLayoutParams();
			// The division only runs when width exceeds height, so with non-negative sizes the
			// divisor is above zero.
			if (((ImageItem) item).width > ((ImageItem) item).height) {
				lp_image_layout.width = maxWidth;
				lp_image_layout.height = maxWidth * ((ImageItem) item).height / ((ImageItem) item).width;
			} else {
				lp_image_layout.width = maxWidth;
				lp_image_layout.height = maxHeight;
			}
			mCm.loadImage(((ImageItem) item).fid, CacheManager.IMAGE_COMMENT, imageView);
			imageView.setTag(((ImageItem) item).fid);
		} else if (item instanceof String) {
			// The two entries of the returned array are compared and scaled as they stand. For
			// example, {600, 1200} with maxWidth 1040 gives a height of 600 * 1040 / 1200 = 520.
			int[] imageSize = ImageUtil.getImageSize((String) item);
			ViewGroup.LayoutParams lp_image_layout = imageView.getLayoutParams();
			if (imageSize[1] > imageSize[0]) {
				lp_image_layout.width = maxWidth;
				lp_image_layout.height = imageSize[0] * maxWidth / imageSize[1];
			} else {
				lp_image_layout.width = maxWidth;
				lp_image_layout.height = maxHeight;
			}
			mCm.loadImage(mCm.getFile2Uri((String) item), imageView);
			imageView.setTag(item);
		} else if (item instanceof Long) {
			imageView.setImageResource(R.color.wgray);
			mCm.loadImage((Long) item, CacheManager.IMAGE_COMMENT, imageView);
			imageView.setTag(item);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * A null or empty list returns early and leaves the current rows as they are. Otherwise all
	 * rows after the cover are rebuilt, and lastType is reset so the first new row reports the
	 * background again.
	 */
	public void loadListData(ArrayList<DiaryItem> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		this.groups.clear();
		imageList.clear();
		lastType = 0;
		for (DiaryItem item : list) {
			int type = DateUtil.getTimeInterval(item.createTime);
			ArrayList<DiaryItem> group = this.groups.get(type);
			if (group == null) {
				group = new ArrayList<DiaryItem>();
			}
			group.add(item);
			// The put is needed for a newly created bucket; for an existing one it just stores the
			// same list again.
			this.groups.put(type, group);
		}
		this.clear();
		Iterator<Integer> itr = this.groups.keySet().iterator();
		while (itr.hasNext()) {
			int type = itr.next();
			ArrayList<DiaryItem> group = this.groups.get(type);
			Collections.sort(group, new ComparatorItem());
			PagerItem pi = new PagerItem();
			for (int i = 0; i < group.size(); i++) {
				DiaryItem item = group.get(i);
				if (i == 0) {
					// The header flag is set on the current PagerItem, so it reaches whichever row
					// the first item of the bucket fills.
					pi.isHeader = true;
				}
				try {
					// Image sources are checked in order (imgs, then the imagePath JSON array,
					// then the imageIds JSON array), and only the first non-empty one is used.
					// Each image becomes its own row, and the item's text rides on the first of
					// them as a caption.
					if (item.imgs != null && item.imgs.size() > 0) {
						for (int j = 0; j < item.imgs.size(); j++) {
							pi.date = DateUtil.getHM(item.createTime);
							imageList.add(item.imgs.get(j).fid);
							if (j == 0 && !TextUtils.isEmpty(item.content)) {
								pi.imageContent = item.content;
							}
							// setItem returns a fresh PagerItem, so pi has to be reassigned or
							// later images would be written into a row already in the list.
							pi = setItem(type, item.imgs.get(j), item.area, pi);
						}
					} else if (!TextUtils.isEmpty(item.imagePath) && !"[]".equals(item.imagePath)) {
						JSONArray array = new JSONArray(item.imagePath);
						for (int j = 0; j < array.length(); j++) {
							pi.date = DateUtil.getHM(item.createTime);
							imageList.add(array.getString(j));
							if (j == 0 && !TextUtils.isEmpty(item.content)) {
								pi.imageContent = item.content;
							}
							pi = setItem(type, array.getString(j), item.area, pi);
						}
					} else if (!TextUtils.isEmpty(item.imageIds) && !"[]".equals(item.imageIds)) {
						JSONArray array = new JSONArray(item.imageIds);
						for (int j = 0; j < array.length(); j++) {
							pi.date = DateUtil.getHM(item.createTime);
							ImageItem image = (ImageItem) ProtocolManager.json2Object(array.getString(j), ImageItem.class);
							imageList.add(image.fid);
							if (j == 0 && !TextUtils.isEmpty(item.content)) {
								pi.imageContent = item.content;
							}
							pi = setItem(type, image, item.area, pi);
						}
					}
				} catch (Exception e) {
					Logger.e(e);
				}
				// Text becomes a row of its own only when the item has no images from any source;
				// otherwise it already appears as a caption.
				if (!TextUtils.isEmpty(item.content) && imageIsNull(item)) {
					pi.date = DateUtil.getHM(item.createTime);
					pi = setItem(type, new StringBuilder(item.content), item.area, pi);
				}
			}
		}
		
		this.notifyDataSetChanged();
	}

	/**
	 * True only when all three image sources are empty, treating a literal "[]" as empty for both
	 * JSON string fields.
	 */
	private boolean imageIsNull(DiaryItem item) {
		return (item.imgs == null || item.imgs.size() == 0) && (TextUtils.isEmpty(item.imagePath) || "[]".equals(item.imagePath)) && (TextUtils.isEmpty(item.imageIds) || "[]".equals(item.imageIds));
	}

	/**
	 * 若该项尚未填充内容，则填入并加入列表；首次加入时通知背景监听。返回一个新的空项
	 */
	private PagerItem setItem(int type, Object item, String area, PagerItem pi) {
		if (pi.item1 == null) {
			pi.item1 = item;
			pi.area1 = area;
			pi.type = type;
			// The first row added while lastType is 0 sets lastType and notifies the listener.
			// Because lastType is assigned just before the call, both arguments carry the same
			// type.
			mList.add(pi);
			if(lastType == 0) {
				lastType = type;
				if(mSetBackGroundListener != null)
					mSetBackGroundListener.setBackGround(type, lastType);
			}

		}
		return new PagerItem();
	}

	public DiaryEntry getEntry() {
		return mEntry;
	}
	
	/**
	 * Requests the detail for mEntry.did, with type 1, and needs mContext to be a BaseActivity for
	 * the loading dialog. On success, the local id and image count from the old entry are copied
	 * onto the result before it replaces mEntry.
	 */
	public void loadData() {
		HttpAction action = new HttpAction(MethodType.DIARY_DETAIL, mContext);
		action.setActionListener(new ActionListener<DiaryEntry>() {
			@Override
			public void onSuccess(DiaryEntry result, int pageNo) {
				((BaseActivity)mContext).dismissLoading();
				clear();
				result.id = mEntry.id;
				result.imgCount = mEntry.imgCount;
				mEntry = result;
				mNetDatas = result.itemArray;

				// The viewer counts as the owner when logged in and either the nested user's id or
				// the entry's userId equals the account id. The server items are then saved and
				// the rows are read back from the database by local id and by did, so locally
				// stored items appear alongside them.
				if (mAm.isLogined() && (mEntry.user!=null && mEntry.user.userId.longValue() == mAm.getAccountId().longValue() || mEntry.userId!=null && mEntry.userId.longValue() == mAm.getAccountId().longValue())) {
					mDiaryDB.saveDiaryItemList(result.itemArray);
					ArrayList<DiaryItem> list = new ArrayList<DiaryItem>();
					list.addAll(mDiaryDB.getItemById(mEntry.id, true));
					if (mEntry.did != null) {
						list.addAll(mDiaryDB.getItemById(mEntry.did, false));
					}
					loadListData(list);
				} else {
					loadListData(result.itemArray);
				}
			}

			@Override
			public void onFailure(int resultCode, String error) {
				((BaseActivity)mContext).dismissLoading();
			}
		});
		action.putJson("type", 1);
		action.putJson("value", mEntry.did);
		mPm.submit(action);
	}

	public ArrayList<DiaryItem> getNetDatas() {
		return mNetDatas;
	}

	/**
	 * Long tags open the single-image screen for that file id, and String tags open the pager with
	 * every collected image. ImageItem and null tags, used for fetched images, text rows and the
	 * cover, do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (view.getTag() instanceof Long) {
			((BaseActivity)mContext).redirect(ImageActivity.class, "fileId", view.getTag());
		} else if (view.getTag() instanceof String) {
		    ((BaseActivity)mContext).redirect(ImagePagers.class, "images", imageList);
		}
	}
	
	/**
	 * Ascending creation time, so each section reads from oldest to newest.
	 */
	private class ComparatorItem implements Comparator<DiaryItem> {
		@Override
		public int compare(DiaryItem diaryItem, DiaryItem diaryItem2) {
			return Long.compare(diaryItem.createTime, diaryItem2.createTime);
		}
	}
	
	/**
	 * One list row. id -1 marks the cover. item1 is a StringBuilder for text, or an ImageItem,
	 * path String or Long id for an image. type is the time-interval bucket, used for the section
	 * label and the icon.
	 */
	public class PagerItem {
		public long id;
		public boolean isHeader;
		public String date;
		public int type;
		public Object item1;
		private String imageContent;
		private String area1;
	}
	
	public class ListItemView {
		private RelativeLayout time_line_cover;
		private LinearLayout time_line_item;
		private RelativeLayout time_line_end;
		private ImageView iv_cover;
		private ImageView iv_auto_show;
		private TextView date;
		private TextView title;
		private TextView image_count;
		private TextView item_count;
		private TextView area1;
		private TextView content1;
		private ImageView image1;
		private TextView content2;
		private TextView date_time_line;
		private TextView date_type;
		private ImageView day_status;
		private LinearLayout image_panel;
		private ArcMenu arcMenu;
		private TextView share_text_title;
	}

	/**
	 * Each call inflates a new row when map has no view for the position and points listItemView
	 * at its holder, then fills the cover, a content row, or a content row with the end panel when
	 * the position is the last one.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PagerItem item = getItem(position);
		convertView = map.get(position);
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = View.inflate(mContext, R.layout.item_diary_time_line, null);
			listItemView.time_line_cover = (RelativeLayout) convertView.findViewById(R.id.time_line_cover);
			listItemView.time_line_item = (LinearLayout) convertView.findViewById(R.id.time_line_item);
			listItemView.time_line_end = (RelativeLayout) convertView.findViewById(R.id.time_line_end);
			listItemView.time_line_end.getLayoutParams().width = mContext.getResources().getDisplayMetrics().widthPixels;
			listItemView.iv_auto_show = (ImageView) convertView.findViewById(R.id.iv_auto_show);
			listItemView.iv_cover = (ImageView) convertView.findViewById(R.id.cover);
			listItemView.date = (TextView) convertView.findViewById(R.id.date);
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			listItemView.image_count = (TextView) convertView.findViewById(R.id.image_count);
			listItemView.item_count = (TextView) convertView.findViewById(R.id.item_count);
			listItemView.area1 = (TextView) convertView.findViewById(R.id.area1);
			listItemView.content1 = (TextView) convertView.findViewById(R.id.content1);
			listItemView.image_panel = (LinearLayout) convertView.findViewById(R.id.image_panel);
			listItemView.image1 = (ImageView) convertView.findViewById(R.id.image1);
			listItemView.content2 = (TextView) convertView.findViewById(R.id.content2);
			listItemView.date_time_line = (TextView) convertView.findViewById(R.id.date_time_line);
			listItemView.date_type = (TextView) convertView.findViewById(R.id.date_type);
			listItemView.day_status = (ImageView) convertView.findViewById(R.id.day_status);
			listItemView.arcMenu = (ArcMenu) convertView.findViewById(R.id.id_arcmenu);
			listItemView.share_text_title= (TextView) convertView.findViewById(R.id.share_text_title);
			convertView.setTag(listItemView);
		}else{
			convertView = map.get(position);
			listItemView = (ListItemView) convertView.getTag();
		}
		

		if (item.id == -1) {
			listItemView.time_line_cover.setVisibility(View.VISIBLE);
			listItemView.time_line_item.setVisibility(View.GONE);
			listItemView.time_line_end.setVisibility(View.GONE);
			listItemView.time_line_cover.getLayoutParams().width = mContext.getResources().getDisplayMetrics().widthPixels;
			if(mAutoShowListener != null){
				// The click swaps in the pause image and starts auto-show. The button stays
				// clickable only while the listener reports that auto-show is running.
				listItemView.iv_auto_show.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						((ImageView) v).setImageResource(R.drawable.pause_btn);
						mAutoShowListener.autoShow();
						v.setClickable(mAutoShowListener.isAutoShow());
					}
				});
			}

			// Cover source precedence: a positive cover file id, then a local tempCover path, then
			// a positive rollCover resource. Each branch first sets the default background, then
			// either blurs or loads the chosen source.
			Calendar tt = Calendar.getInstance();
			tt.setTimeInMillis(mEntry.createTime);
			if (mEntry.cover != null && mEntry.cover > 0) {
				if(Logger.BLUR_OPEN()){
					listItemView.iv_cover.setImageResource(R.drawable.bg_default_dt3);
					mDrawable = BlurImgUtil.executeBlurImg(mEntry.cover, 0, mContext, mCm);
					listItemView.iv_cover.setImageDrawable(mDrawable);
				}else{
					listItemView.iv_cover.setImageResource(R.drawable.bg_default_dt3);
					mCm.loadImage(mEntry.cover, CacheManager.IMAGE_COMMENT, listItemView.iv_cover);
				}
			} else if (!TextUtils.isEmpty(mEntry.tempCover)) {
				if(Logger.BLUR_OPEN()){
					listItemView.iv_cover.setImageResource(R.drawable.bg_default_dt3);
					mDrawable = BlurImgUtil.executeBlurImg(mEntry.tempCover, 0, mContext);
					listItemView.iv_cover.setImageDrawable(mDrawable);
				}else{
					listItemView.iv_cover.setImageResource(R.drawable.bg_default_dt3);
					mCm.loadImage(mCm.getFile2Uri(mEntry.tempCover), listItemView.iv_cover);
				}
			} else if(mEntry.rollCover != null && mEntry.rollCover > 0 ){
				if(Logger.BLUR_OPEN()){
					listItemView.iv_cover.setImageResource(R.drawable.bg_default_dt3);
					mDrawable = BlurImgUtil.executeBlurImg(mEntry.rollCover, 0, mContext);
					listItemView.iv_cover.setImageDrawable(mDrawable);
				}else{
					listItemView.iv_cover.setImageResource(R.drawable.bg_default_dt3);
					listItemView.iv_cover.setImageResource(mEntry.rollCover);
				}
			} else {
				// With no cover at all, a roll cover is picked from did, or from id when did is
				// null, and stored on the entry so later binds take the rollCover branch.
				mEntry.rollCover = ImageUtil.getRollCover((mEntry.did == null ? mEntry.id : mEntry.did).intValue());
				if(Logger.BLUR_OPEN()){
					listItemView.iv_cover.setImageResource(R.drawable.bg_default_dt3);
					mDrawable = BlurImgUtil.executeBlurImg(mEntry.rollCover, 0, mContext);
					listItemView.iv_cover.setImageDrawable(mDrawable);
				}else{
					listItemView.iv_cover.setImageResource(R.drawable.bg_default_dt3);
					listItemView.iv_cover.setImageResource(mEntry.rollCover);
				}
			}
			listItemView.date.setText(DateUtil.getYYYY_MM_DD(mEntry.createTime));
			// The title is set only when it has a character other than a space; the counts are set
			// only when they are non-null.
			if (mEntry.title != null && !mEntry.title.replaceAll(" ", "").isEmpty())
				listItemView.title.setText(mEntry.title);
			if (mEntry.imgCount != null)
				listItemView.image_count.setText(mEntry.imgCount + "张美图");
			if (mEntry.itemCount != null)
				listItemView.item_count.setText(mEntry.itemCount + "个片刻");
			// Clearing the tag makes onItemClick ignore taps on the cover.
			convertView.setTag(null);
		}else {
			// Called for every content row as it is bound, which lets the host follow the row
			// being shown.
			if(mScrollToDataListener != null){
				mScrollToDataListener.ScrollToData(item);
			}
			if(position == getCount() -1){
				listItemView.time_line_cover.setVisibility(View.GONE);
				listItemView.time_line_item.setVisibility(View.VISIBLE);
				listItemView.time_line_end.setVisibility(View.VISIBLE);
				// With no did, the end panel shows a fixed label and disables the menu's first
				// child. Otherwise menu positions 0 to 4 map to five share targets, and any other
				// position does nothing.
				if(mEntry.did ==null){
					listItemView.share_text_title.setText("The End");
					listItemView.arcMenu.getChildAt(0).setEnabled(false);
				}else {
					listItemView.share_text_title.setText("分  享");
					listItemView.arcMenu.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener() {
						@Override
						public void onClick(View view, int pos) {
							switch (pos) {
							case 0:
								shareContent(SHARE_MEDIA.WEIXIN_CIRCLE);
								break;
							case 1:
								shareContent(SHARE_MEDIA.TENCENT);
								break;
							case 2:
								shareContent(SHARE_MEDIA.WEIXIN);
								break;
							case 3:
								shareContent(SHARE_MEDIA.SINA);
								break;
							case 4:
								shareContent(SHARE_MEDIA.QZONE);
								break;
							}
						}
					});
				}


				convertView = getTimeLine(convertView, item);
			}else{
				listItemView.time_line_cover.setVisibility(View.GONE);
				listItemView.time_line_item.setVisibility(View.VISIBLE);
				listItemView.time_line_end.setVisibility(View.GONE);
				convertView = getTimeLine(convertView, item);
			}

		}

		return convertView;
	}

	/**
	 * Acts on the holder bound last, so it needs getView to have run at least once.
	 */
	public void Auto_ShowShare(){
		if(listItemView.arcMenu != null)
			listItemView.arcMenu.showShare();
	}
	
	/**
	 * The share title joins a fixed prefix, the quoted entry title and a link built from did; the
	 * same link is passed as the target URL.
	 */
	private void shareContent(SHARE_MEDIA type) {
		String title = "我分享了一篇旅行日记" + String.format("%s%s", "\"" + mEntry.title + "\"", "http://www.diary-share.example/trip/trip_phone_rj.htm?diaryId=" + mEntry.did);
		String target_url = "http://www.diary-share.example/trip/trip_phone_rj.htm?diaryId=" + mEntry.did;
		mSm.openShareMedia(mContext, true, type, null, title, null,target_url,null, null);
	}
	
	/**
	 * Labels for interval types 1 to 4; any other type returns null.
	 */
	private String getTypeName(int type) {
		String name = null;
		switch (type) {
		case 1:
			name = "上午";
			break;
		case 2:
			name = "中午";
			break;
		case 3:
			name = "下午";
			break;
		case 4:
			name = "晚上";
			break;
		}
		return name;
	}
	
	/**
	 * Only header rows get a per-type icon; other rows, and headers with a type outside 1 to 4,
	 * get the generic icon.
	 */
	private int getIcon(PagerItem cur) {
		if (cur.isHeader) {
			switch (cur.type) {
			case 1:
				return R.drawable.ic_pd_morning;
			case 2:
				return R.drawable.ic_pd_noon;
			case 3:
				return R.drawable.ic_pd_afternoon;
			case 4:
				return R.drawable.ic_pd_night;
			}
		}
		return R.drawable.ic_other_time;
	}


	/**
	 * Mode 1 only shows the pause image. Mode 2 shows play and mode 3 shows pause, and both also
	 * refresh the list; any other value is ignored. Like Auto_ShowShare, it acts on the holder
	 * bound last.
	 */
	public void setImage_Auto_Show(int image_Auto_Show) {
		if(image_Auto_Show == 1){
			listItemView.iv_auto_show.setImageResource(R.drawable.pause_btn);
		}else if(image_Auto_Show ==2){
			listItemView.iv_auto_show.setImageResource(R.drawable.play_btn);
			this.notifyDataSetChanged();
		}else if(image_Auto_Show ==3){
			listItemView.iv_auto_show.setImageResource(R.drawable.pause_btn);
			this.notifyDataSetChanged();
		}

	}
	
}
