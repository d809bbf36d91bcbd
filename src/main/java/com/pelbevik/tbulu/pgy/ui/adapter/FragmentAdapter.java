/*
 * Shows a paged list of diary entries as rows for three feeds: recommended, followed, and one
 * user's space, chosen by setType and setDid. One DIARY_LIST HttpAction fetches the pages. Its
 * success handler clears the list on page 1 and caches the first page through CacheManager. For
 * the signed-in user's own space, it writes each page to DiaryDB and reloads the whole list from
 * there instead of appending. getView binds a "mine" or a "common" row by mType, and row widgets
 * route clicks to this adapter's onClick for renaming, trip navigation and deletion. setType must
 * run before a title is tapped, because it creates the rename dialog.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.ui.DiaryDetailActivity;
import com.pelbevik.tbulu.pgy.ui.DiarySettingActivity;
import com.pelbevik.tbulu.pgy.ui.TripDetailActivity;
import com.pelbevik.tbulu.pgy.ui.UserInfoActivity;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.PullToRefreshListAdapter;
import com.pelbevik.tbulu.pgy.ui.fragment.MineFragment;
import com.pelbevik.tbulu.pgy.ui.wedget.EditorDialog;
import com.pelbevik.tbulu.pgy.ui.wedget.UserImageView;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.BlurImgUtil;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FragmentAdapter extends PullToRefreshListAdapter<DiaryEntry> implements OnClickListener {

	/**
	 * Feed kinds stored in mType and sent to the server as "type". MINE_TYPE selects the personal
	 * row layout; every other value uses the common layout.
	 */
	public static final int RECOMMEND_TYPE = 1;
	public static final int ATTENSION_TYPE = 2;
	public static final int MINE_TYPE = 3;

	/**
	 * The single entry whose delete button is shown. A long press sets it, and getViewMine
	 * compares each bound entry to it with equals.
	 */
	public DiaryEntry lastShowDel;

	private ShowEmptyTipsListener mShowEmptyTipsListener;

	private DeleteDiaryListener mDeleteDiaryListener;

	/**
	 * Stays 0 until setType is called. With 0, rows use the common layout with the followed-feed
	 * inflation path.
	 */
	private int mType;
	/**
	 * 添加旅程的requestCode
	 */
	private static final int REQUEST_TRIP_CODE = 23;
	/**
	 * Default row click. getView tags each row with its DiaryEntry after binding, so getTag yields
	 * the entry. The click is skipped when AppHelper.isFastClick returns true, and mContext must
	 * be a BaseActivity for the cast.
	 */
	private OnClickListener mClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!AppHelper.isFastClick()) {
				DiaryEntry diaryEntry = (DiaryEntry) v.getTag();
				((BaseActivity) mContext).redirect(DiaryDetailActivity.class, "diaryEntry", diaryEntry);
			}
		}
	};
	/**
	 * Holders shared by all rows and reassigned on every bind. loadImage, loadImageCommon and
	 * loadStatus read these fields, so they only see the row bound last.
	 */
	public listItemView_Mine listItemViewMine = null;
	public listItemView_Common listItemViewCommon = null;
	private DiaryEntry mDiaryEntry;
	private EditorDialog mEditorDialog;
	/**
	 * Id of the user whose diaries are listed. When it equals the signed-in account id, the feed
	 * is treated as the user's own space.
	 */
	private long did;
	private MineFragment mMineFragment;
	private View mSpaceHeader;
	private View mAttensionTips;

	private ConfigurationManager mConfigurationManager;
	/**
	 * Re-read from shared preferences on every successful response; the flag is cleared after the
	 * first own-space save.
	 */
	private boolean isFirstLoad;
	private DiaryDB mDiaryDB;

	public void setShowEmptyTipsListener(ShowEmptyTipsListener l) {
		this.mShowEmptyTipsListener = l;
	}

	public void setDeleteDiaryListener(DeleteDiaryListener l){
		this.mDeleteDiaryListener=l;
	}

	/**
	 * Blurs synchronously from a file id through the cache manager.
	 */
	public void setBlurBackGround(final Long fileId, final ImageView view) {
		view.setImageDrawable(BlurImgUtil.executeBlurImg(fileId, 0, mContext, mCm));
	}

	public void setBlurBackGround(final String path, final ImageView view) {
		// The blur for a local path runs 500 ms later on the view's thread, after the view is
		// posted to.
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				view.setImageDrawable(BlurImgUtil.executeBlurImg(path, 0, mContext));

			}

		}, 500);
	}

	public void setMineFragment(MineFragment mf) {
		this.mMineFragment = mf;
	}

	public void setSpaceHeader(View v) {
		this.mSpaceHeader = v;
	}
	public void setAttensionTips(View v){
		this.mAttensionTips=v;
	}

	/**
	 * Field initializers, including mAm and mCalendar, run before this body, so the listener below
	 * can use them. The page number for each response arrives through onSuccess.
	 */
	public FragmentAdapter(Context context) {
		super(context);
		mDiaryDB = DiaryDB.getInstance(context);
		mConfigurationManager = getManager(ConfigurationManager.class);
		mAction = new HttpAction(MethodType.DIARY_LIST, mContext);
		mAction.setActionListener(new ActionListener<FragmentEntry>() {

			@Override
			public void onSuccess(FragmentEntry result, int pageNo) {
				dismissLoading();
				// Outside the user's own space, the own-space empty view hides, and the generic
				// empty view shows only when the response carries no list.
				if (mType != MINE_TYPE || !Long.valueOf(did).equals(mAm.getAccountId())) {
					if (mSpaceHeader != null) {
						mSpaceHeader.findViewById(R.id.mine_homepage_empty_view).setVisibility(View.GONE);

						if (result.diaryList == null) {
							mSpaceHeader.findViewById(R.id.homepage_empty_view).setVisibility(View.VISIBLE);
						}else{
							mSpaceHeader.findViewById(R.id.homepage_empty_view).setVisibility(View.GONE);
						}
					}
				} 
				if (result != null && result.diaryList != null) {
					if (pageNo == 1) {// 如果是刷新,清空集合
						clear();
					}
					// Only the own-space branch below uses this value.
					isFirstLoad = mConfigurationManager.getShareBoolean("isFirstLoad", true);
					// Own space: the page is saved to DiaryDB under did, then the adapter list is
					// replaced by the DB's entries for that uid. Both branches save; only the
					// first load also clears the flag.
					if (mType == MINE_TYPE && mAm.isLogined() && mAm.getAccountId().longValue() == did) {
						if (isFirstLoad) {
							// 把请求回来的数据全部保存到数据库
							mDiaryDB.saveDiaryEntryList(result.diaryList, did);
							mConfigurationManager.putShareBoolean("isFirstLoad", false);
						} else {
							// 如果是我的动态页面,需要缓存到数据库
							mDiaryDB.saveDiaryEntryList(result.diaryList, did);
						}
						// 都从数据库查
						setList(mDiaryDB.getEntryByUid(did));
						// Called without a null check, so setShowEmptyTipsListener must run before
						// an own-space response arrives.
						mShowEmptyTipsListener.ShowEmptyTips();
					} else {
						addItems(result.diaryList);
					}
					// Cache key is class name + type + "_" + account id, or -1 when signed out.
					// For example, the recommended feed while signed out gives
					// "...FragmentAdapter1_-1", the same key setType reads.
					if (pageNo == 1) {
						mCm.saveObject(FragmentAdapter.class.getName() + mType + "_"
								+ (mAm.isLogined() ? mAm.getAccountId() : -1), result);
					}
					// A page shorter than PAGE_SIZE marks the end. currPage advances only when a
					// list came back, so a null list retries the same page.
					isEnd = result.diaryList.size() < PAGE_SIZE;
					currPage++;
				}
				if (mAttensionTips!=null) {
					// getCount() is read after this response's items are added, so the tip shows
					// only while the list is empty.
					if (getCount()==0) {
						((ImageView)mAttensionTips.findViewById(R.id.attention_empty)).setVisibility(View.VISIBLE);
					}else{
						((ImageView)mAttensionTips.findViewById(R.id.attention_empty)).setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(int resultCode, String error) {
				// On failure the own space falls back to stored diaries before the error toast.
				dismissLoading();
				excuteMineType();
				AppHelper.showToastInfo(mContext, error);
			}
		});
	}

	/**
	 * Loads DiaryDB rows for did only when the list is empty, so rows already shown are not
	 * duplicated. It checks login but not that did is the signed-in user.
	 */
	private void excuteMineType() {
		if (mType == MINE_TYPE && mAm.isLogined()) {
			if (getCount() == 0) {// 个人中心第件登录和第一次加载没网络需要自己加载数据库数据
				addItems(DiaryDB.getInstance(mContext).getEntryByUid(did));
			}
		}
	}

	// 我的空间刷新与更多公用时.
	public void moveToFirst() {
		// Resetting to the first page also asks MineFragment to reload the space header, when both
		// were supplied.
		super.moveToFirst();
		if (mMineFragment != null && mSpaceHeader != null) {
			mMineFragment.loadHeaderData(mSpaceHeader);
		}
	}

	/**
	 * Response shape for DIARY_LIST. It is Serializable so CacheManager.saveObject can store the
	 * first page.
	 */
	public class FragmentEntry implements Serializable {
		@Expose
		public ArrayList<DiaryEntry> diaryList;
	}

	/**
	 * The listener is attached only when a row is inflated, so set it before rows are created.
	 */
	public void setOnClickListener(OnClickListener click) {
		mClick = click;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DiaryEntry item = getItem(position);
		if (item == null)
			return null;

		// The view passed in is replaced by the one stored in map for this position; when none is
		// stored, a fresh row is inflated.
		convertView = map.get(position);
		if (MINE_TYPE == mType) {
			convertView = getViewMine(convertView, position, item);
		} else {
			convertView = getViewCommon(convertView, position, item);
		}
		// Overwrites the holder tag with the entry, which row clicks and the long-press listener
		// read back.
		convertView.setTag(item);
		return convertView;
	}

	private Map<Integer, View> map = new HashMap<Integer, View>();

	private View getViewMine(View convertView, int position, final DiaryEntry item) {
		if (convertView == null) {
			listItemViewMine = new listItemView_Mine();
			convertView = View.inflate(mContext, R.layout.item_diary_mine, null);
			listItemViewMine.morth = (TextView) convertView.findViewById(R.id.morth);
			listItemViewMine.day = (TextView) convertView.findViewById(R.id.day);

			listItemViewMine.cover = (ImageView) convertView.findViewById(R.id.cover);

			listItemViewMine.trip_btn = (TextView) convertView.findViewById(R.id.trip_btn);
			listItemViewMine.good_text = (TextView) convertView.findViewById(R.id.good_text);
			listItemViewMine.comment_text = (TextView) convertView.findViewById(R.id.comment_text);
			listItemViewMine.review_text = (TextView) convertView.findViewById(R.id.review_text);

			listItemViewMine.count_panel2 = (LinearLayout) convertView.findViewById(R.id.count_panel2);
			listItemViewMine.area = (TextView) convertView.findViewById(R.id.area);
			listItemViewMine.image_count = (TextView) convertView.findViewById(R.id.image_count);
			listItemViewMine.item_count = (TextView) convertView.findViewById(R.id.item_count);

			listItemViewMine.status = (TextView) convertView.findViewById(R.id.status);

			listItemViewMine.title = (TextView) convertView.findViewById(R.id.title);

			listItemViewMine.delete = (ImageButton) convertView.findViewById(R.id.delete);
			if (mClick != null) {
				convertView.setOnClickListener(mClick);
			}
			convertView.setOnLongClickListener(longClickListener);
			convertView.setTag(listItemViewMine);
		} else {
			convertView = map.get(position);
			listItemViewMine = (listItemView_Mine) convertView.getTag();
		}
		// mCalendar is shared across binds. MONTH is 0-based, so a March timestamp gives 2, shown
		// as 3.
		mCalendar.setTimeInMillis(item.createTime);
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		listItemViewMine.morth.setText(DateUtil.getMonth(month));
		listItemViewMine.day.setText(day + "");
		loadImage(convertView,item);

		// The trip button's tag carries the entry that onClick handles under R.id.trip_btn.
		setTripDay(listItemViewMine.trip_btn, item);
		listItemViewMine.trip_btn.setOnClickListener(this);
		listItemViewMine.trip_btn.setTag(item);

		// Only entries with a server id (did) show the good, comment and review counts; local-only
		// entries hide the panel.
		if (item.did != null) {
			if (item.good != null && item.good.intValue() >= 0) {
				listItemViewMine.good_text.setText(item.good.toString());
			}

			if (item.comment != null) {
				listItemViewMine.comment_text.setText(item.comment.toString());
			}

			if (item.review != null) {
				listItemViewMine.review_text.setText(item.review.toString());
			}
			listItemViewMine.count_panel2.setVisibility(View.VISIBLE);
		} else {
			listItemViewMine.count_panel2.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(item.area)) {
			listItemViewMine.area.setVisibility(View.GONE);
		} else {
			listItemViewMine.area.setVisibility(View.VISIBLE);
			listItemViewMine.area.setText(item.area);
		}
		// A null imgCount is written back to the entry as 0, and negatives display as 0. For
		// example, -2 shows "0张美图 ,".
		if (item.imgCount == null) {
			item.imgCount = 0;
		}
		listItemViewMine.image_count.setText((item.imgCount <= 0 ? 0 : item.imgCount) + "张美图 ,");

		if (item.itemCount != null) {
			listItemViewMine.item_count.setText((item.itemCount <= 0 ? 0 : item.itemCount) + "个片刻");
		}

		loadStatus(convertView,item);

		if (TextUtils.isEmpty(item.title)) {
			listItemViewMine.title.setText("未命名日记");
		} else {
			listItemViewMine.title.setText(item.title);
		}

		// Entries without a server id get an edit icon, and a title tap opens the rename dialog.
		// Synced entries lose both.
		if (item.did == null) {
			listItemViewMine.title.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mContext.getResources().getDrawable(R.drawable.btn_editor_guy), null);
			listItemViewMine.title.setOnClickListener(this);
			listItemViewMine.title.setTag(item);
		} else {
			listItemViewMine.title.setCompoundDrawables(null, null, null, null);
			listItemViewMine.title.setOnClickListener(null);
		}
		
		// The delete button is wired only for a signed-in user on their own space, or for a local
		// entry, and it shows only on lastShowDel. Otherwise it stays hidden.
		if (mAm.isLogined() && (did == mAm.getAccountId().longValue() || item.did == null)) {
			if (item.equals(lastShowDel)) {
				listItemViewMine.delete.setVisibility(View.VISIBLE);
			} else {
				listItemViewMine.delete.setVisibility(View.GONE);
			}
			listItemViewMine.delete.setOnClickListener(this);
			listItemViewMine.delete.setTag(item);
		} else {
			listItemViewMine.delete.setOnClickListener(this);
			listItemViewMine.delete.setTag(item);
			listItemViewMine.delete.setVisibility(View.GONE);
		}
		convertView.setTag(item);
		return convertView;
	}

	/**
	 * Entries with a trip title and a begin time show "DayN in" plus the title in colored HTML,
	 * where N comes from DateUtil.getDateMargin. Without a begin time the plain title shows, and
	 * without a trip title the unlinked label shows.
	 */
	private void setTripDay(TextView tripBtn, DiaryEntry item) {
		if (tripBtn != null) {
			if (!TextUtils.isEmpty(item.tripTitle)) {
				if (item.tripBeginTime != null) {
					int dayCount = DateUtil.getDateMargin(new Date(item.tripBeginTime), new Date(item.createTime));
					// Titles longer than 3 characters keep 3: "Mountain" becomes "Mou... ", while
					// "Sea" stays as is.
					String title = item.tripTitle.length() > 3 ? item.tripTitle.substring(0, 3) + "... " : item.tripTitle;
					String first = "<font color=#ffA3AAB0>Day" + dayCount + " in </font>";
					String second = "<font color=#61b953>“" + title + "”</font>";
					String third = "<font color=#ffA3AAB0> >></font>";
					tripBtn.setText(Html.fromHtml(first + second + third));
				} else {
					tripBtn.setText(item.tripTitle);
				}
			} else {
				tripBtn.setText("未关联旅程 >>");
			}
		}
	}

	/**
	 * Cover priority: a positive server cover id, then an existing temp file, then a stored
	 * rollCover. Failing all three, a roll cover is computed from did (or id when did is null) and
	 * stored on the entry, so later binds reuse it.
	 */
	private void loadImage(View convertView, DiaryEntry item) {
		if (item.cover != null && item.cover > 0) {
			listItemViewMine.cover.setImageResource(R.drawable.bg_default_dt3);
			mCm.loadImage(item.cover, CacheManager.IMAGE_COMMENT, listItemViewMine.cover);
		} else if (!TextUtils.isEmpty(item.tempCover) && new File(item.tempCover).exists()) {
			mCm.loadImage(mCm.getFile2Uri(item.tempCover), listItemViewMine.cover);
		} else if(item.rollCover!=null&&item.rollCover.intValue()>0){
			listItemViewMine.cover.setImageResource(item.rollCover);
		}else{
			item.rollCover = ImageUtil.getRollCover((item.did == null ? item.id : item.did).intValue());
			listItemViewMine.cover.setImageResource(item.rollCover);
		}
	}
	/**
	 * Same cover order as loadImage, applied to the common holder.
	 */
	private void loadImageCommon(View convertView, DiaryEntry item) {
		if (item.cover != null && item.cover > 0) {
			listItemViewCommon.cover.setImageResource(R.drawable.bg_default_dt3);
			mCm.loadImage(item.cover, CacheManager.IMAGE_COMMENT, listItemViewCommon.cover);
		} else if (!TextUtils.isEmpty(item.tempCover) && new File(item.tempCover).exists()) {
			mCm.loadImage(mCm.getFile2Uri(item.tempCover), listItemViewCommon.cover);
		} else if(item.rollCover!=null&&item.rollCover.intValue()>0){
			listItemViewCommon.cover.setImageResource(item.rollCover);
		}else{
			item.rollCover = ImageUtil.getRollCover((item.did == null ? item.id : item.did).intValue());
			listItemViewCommon.cover.setImageResource(item.rollCover);
		}
	}

	/**
	 * Statuses 1 and 2 keep the status view visible without changing its text; null and any other
	 * value hide it.
	 */
	private void loadStatus(View convertView, DiaryEntry item) {
		if (item.status == null) {
			listItemViewMine.status.setVisibility(View.GONE);
		} else {
			listItemViewMine.status.setVisibility(View.VISIBLE);
			switch (item.status) {
			case 1:

				break;
			case 2:

				break;

			default:
				listItemViewMine.status.setVisibility(View.GONE);
				break;
			}

		}
	}

	private View getViewCommon(View convertView, int position, final DiaryEntry item) {

		if (convertView == null) {
			// The recommended feed inflates the rcd layout; every other type uses the ats layout.
			if (mType == RECOMMEND_TYPE) {
				convertView = inflater.inflate(R.layout.item_diary_rcd, null);
			} else {
				convertView = inflater.inflate(R.layout.item_diary_ats, null);
			}

			listItemViewCommon = new listItemView_Common();
			listItemViewCommon.date = (TextView) convertView.findViewById(R.id.date);
			listItemViewCommon.area = (TextView) convertView.findViewById(R.id.area);
			listItemViewCommon.trip_btn = (TextView) convertView.findViewById(R.id.trip_btn);
			listItemViewCommon.image_count = (TextView) convertView.findViewById(R.id.image_count);
			listItemViewCommon.item_count = (TextView) convertView.findViewById(R.id.item_count);
			listItemViewCommon.icon = (UserImageView) convertView.findViewById(R.id.icon);
			listItemViewCommon.cover = (ImageView) convertView.findViewById(R.id.cover);
			listItemViewCommon.title = (TextView) convertView.findViewById(R.id.title);
			listItemViewCommon.user_name = (TextView) convertView.findViewById(R.id.user_name);

			listItemViewCommon.good = (TextView) convertView.findViewById(R.id.good);
			listItemViewCommon.comment = (TextView) convertView.findViewById(R.id.comment);
			if (mClick != null) {
				convertView.setOnClickListener(mClick);
			}
			convertView.setTag(listItemViewCommon);
		} else {
			convertView = map.get(position);
			listItemViewCommon = (listItemView_Common) convertView.getTag();
		}

		listItemViewCommon.date.setText(DateUtil.getYYYYMMDD(item.createTime));

		if (TextUtils.isEmpty(item.area)) {
			listItemViewCommon.area.setVisibility(View.GONE);
		} else {
			listItemViewCommon.area.setVisibility(View.VISIBLE);
			listItemViewCommon.area.setText(item.area);
		}

		// The followed feed fills the trip button here and again below. All types reach the later
		// call.
		if (mType == ATTENSION_TYPE) {
			setTripDay(listItemViewCommon.trip_btn, item);
		}

		if (item.imgCount != null)
			listItemViewCommon.image_count.setText(item.imgCount + "");

		if (item.itemCount != null)
			listItemViewCommon.item_count.setText(item.itemCount + "");

		if (item.user != null) {
			ImageUtil.loadIcon(listItemViewCommon.icon, item.user.picId, item.user.gender);
			// The icon click reads the user at click time and falls back to item.userId when user
			// is null. Tapping one's own icon shows a toast instead of opening UserInfoActivity.
			convertView.findViewById(R.id.icon).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					long userId = item.user == null ? item.userId : item.user.userId;
					if (mAm.isLogined() && userId == mAm.getAccountId().longValue()) {
						Toast.makeText(mContext, "查看自己的空间请到我的页面", Toast.LENGTH_SHORT).show();
					} else {
						((BaseActivity) mContext).redirect(UserInfoActivity.class, "uid", userId, "userName", item.user != null ? item.user.nickName : null);
					}

				}
			});

		} else {
			Logger.i("user = null");
		}


		loadImageCommon(convertView, item);

		listItemViewCommon.title.setText(item.title);
		if (item.user != null && listItemViewCommon.user_name != null) {
			listItemViewCommon.user_name.setText(item.user.nickName);
		}

		// Negative good counts are left unset, as are views missing from the inflated layout.
		if (item.good != null && listItemViewCommon.good != null && item.good.intValue() >= 0) {
			listItemViewCommon.good.setText(item.good.toString());
		}

		if (item.review != null && listItemViewCommon.comment != null) {
			listItemViewCommon.comment.setText(item.review.toString());
		}

		setTripDay(listItemViewCommon.trip_btn, item);
		// Common rows show trip text but do not respond to taps; only mine rows route trip clicks
		// to onClick.
		listItemViewCommon.trip_btn.setClickable(false);
		return convertView;
	}

	/**
	 * Holder for mine rows. The fields are private but read directly by this enclosing adapter.
	 */
	public class listItemView_Mine {
		private TextView day;
		private TextView morth;
		private ImageView cover;
		private TextView trip_btn;
		private TextView good_text;
		private TextView comment_text;
		private TextView review_text;
		private LinearLayout count_panel2;
		private TextView area;

		private TextView image_count;
		private TextView item_count;

		private TextView status;
		private TextView title;
		private ImageButton delete;
	}

	public class listItemView_Common {

		private TextView date;
		private TextView area;
		private TextView trip_btn;
		private TextView image_count;
		private UserImageView icon;
		private ImageView cover;

		private TextView title;
		private TextView user_name;
		private TextView good;
		private TextView comment;
		private TextView item_count;

	}

	/**
	 * Shared by every bind, so month and day must be read right after setTimeInMillis.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private AccountManager mAm = getManager(AccountManager.class);

	/**
	 * The type is sent with every list request. The recommended feed first appends its cached
	 * first page asynchronously; a later page-1 response clears it. Types other than recommended
	 * and followed get the rename dialog.
	 */
	public void setType(int type) {
		mType = type;
		mAction.putJson("type", type);

		// 推荐页先加载缓存
		if (mType == RECOMMEND_TYPE) {
			// The key must match the one built when page 1 is saved in onSuccess.
			mCm.readObject(FragmentAdapter.class.getName() + mType + "_"
					+ (mAm.isLogined() ? mAm.getAccountId() : -1), new Callback<FragmentEntry>() {
				@Override
				protected void onSucceed(FragmentEntry object) {
					addItems(object.diaryList);
				}

				@Override
				protected void onError(Object object) {
				}
			});
		} else if (mType!=ATTENSION_TYPE) {
			mEditorDialog = new EditorDialog(mContext);
			mEditorDialog.setSureClick(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// mDiaryEntry is set by the title tap in onClick. The new title is saved to
					// DiaryDB, and the list is redrawn from memory.
					if (mDiaryEntry != null) {
						mDiaryEntry.title = mEditorDialog.getEditText();
						// 更新数据库
						mDiaryDB.save(mDiaryEntry);
						// 刷新内存
						notifyDataSetChanged();
						mEditorDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Also decides whether responses are treated as the signed-in user's own space.
	 */
	public void setDid(long did) {
		this.did = did;
		mAction.putJson("did", did);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Needs mEditorDialog, which setType creates only for types other than 1 and 2.
		case R.id.title: // 如果是日记需要编辑文章名称
			mDiaryEntry = (DiaryEntry) v.getTag();
			mEditorDialog.show();
			break;
		case R.id.trip_btn:

			DiaryEntry item_trip_btn = (DiaryEntry) v.getTag();
			// Trip detail opens when a trip title exists and status is null or not 4. Without a
			// title the diary's settings open; status 4 with a title does nothing.
			if ((item_trip_btn.status == null || item_trip_btn.status.intValue() != 4)
					&& !TextUtils.isEmpty(item_trip_btn.tripTitle)) {// 点击进入旅程详情
				((BaseActivity) mContext).redirect(TripDetailActivity.class, "tid", item_trip_btn.tripId);
			} else {
				if (TextUtils.isEmpty(item_trip_btn.tripTitle)) {// 未关联旅行,点击设置旅行
					((BaseActivity) mContext).redirect(DiarySettingActivity.class, "diaryEntry", item_trip_btn);
				}
			}
			break;
		// Deletion waits for the user to confirm the dialog, then deletes and dismisses.
		case R.id.delete:
			final DiaryEntry item = (DiaryEntry) v.getTag();
			((BaseActivity) mContext).showAlterDialogNoTitle("", "是否删除日记？", new OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDiary(v, item);
					((BaseActivity) mContext).dismissAlterDialog();
				}

			});
			break;
		}
	}

	/**
	 * The server delete is submitted only for entries with a did, and local removal does not wait
	 * for its result. The row is removed whenever id is set, whatever DiaryDB.delete returns.
	 */
	private void deleteDiary(View v, final DiaryEntry item) {
		// 删除服务器的数据
		if (item.did != null) {
			HttpAction action = new HttpAction(MethodType.DELETE_DIARY, mContext);
			action.putJson("did", item.did);
			action.setActionListener(new ActionListener<Void>() {
				@Override
				public void onSuccess(Void result, int pageNo) {
				}

				@Override
				public void onFailure(int resultCode, String error) {
					AppHelper.showToastInfo(mContext, error);
				}
			});
			mPm.submit(action);
		}
		if (item.id != null) {
			// 删除本地的数据
			if (DiaryDB.getInstance(mContext).delete(item)) {
				removeItem(item);
			} else {
				removeItem(item);
			}
		}
		
		// Called for every confirmed delete, even when neither id nor did is set, so the listener
		// must be set first.
		mDeleteDiaryListener.DeleteDiary(item);
	}

	/**
	 * Attached only to mine rows; common rows have no long-press behavior.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			DiaryEntry item = (DiaryEntry) v.getTag();
			// The pressed item becomes the one whose delete button shows. Other rows hide theirs
			// on their next bind. Returning true consumes the long press, so no row click follows.
			if (!item.equals(lastShowDel)) {
				lastShowDel = item;
				v.findViewById(R.id.delete).setVisibility(View.VISIBLE);
			}
			return true;
		}
	};

	/**
	 * Implemented by the host and called after an own-space page has been loaded from DiaryDB.
	 */
	public interface ShowEmptyTipsListener {
		public void ShowEmptyTips();
	}

	/**
	 * Implemented by the host and told about each deleted entry after local removal.
	 */
	public interface DeleteDiaryListener{
		public void DeleteDiary(DiaryEntry item);
	}
}
