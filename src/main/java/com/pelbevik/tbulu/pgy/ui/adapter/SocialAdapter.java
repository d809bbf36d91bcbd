/*
 * Backs a paged, pull-to-refresh list of users with a follow button on each row. loadData stores
 * the list type and user id, puts them on the shared list request and starts loading again. The
 * request's success callback clears the list on page 1, appends the items, sets the end flag and
 * advances the page, or shows an empty-state image when nothing arrives. getView binds each
 * SocialItem to a recycled row and tags the row and the button with it, so onClick can get the
 * item back. A button click sends a follow or unfollow request; its response rewrites the item's
 * isFans and status, updates the button and broadcasts a count change.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.entry.item.SocialItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.ui.SocialActivity;
import com.pelbevik.tbulu.pgy.ui.UserInfoActivity;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.PullToRefreshListAdapter;
import com.pelbevik.tbulu.pgy.ui.wedget.SpanEditText;
import com.pelbevik.tbulu.pgy.ui.wedget.UserImageView;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;

/**
 * 
 * Social列表
 *
 */
public class SocialAdapter extends PullToRefreshListAdapter<SocialItem> implements View.OnClickListener {

	/**
	 * Owner of the list being viewed; getView compares it with the logged-in account to choose the
	 * mutual-follow icon.
	 */
	private long uid;
	
	private AccountManager mAm;
	/**
	 * List type sent with the request; values 1 and 2 change how followed rows and follow
	 * responses are shown.
	 */
	private int type;
	
    /**
     * Optional empty-state views; the callback checks both for null, so the adapter also works
     * without them.
     */
    private ImageView mNobodyImg;
    private View tipsView;
    
    /**
     * Set again to the current row's name view on every getView call, so it holds no state between
     * rows.
     */
    private TextView user_name;

	public SocialAdapter(Context context)
	{
		super(context);
		// One list request object lasts as long as the adapter; loadData adds its parameters
		// before each reload.
		mAction = new HttpAction(MethodType.SOCIAL_LIST, mContext);
		mAction.setActionListener(new ActionListener<SocialActivity.SocialListEntry>() {

			@Override
			public void onSuccess(SocialActivity.SocialListEntry result, int pageNo) {
				dismissLoading();
				Logger.i("Social_result=" + (result != null ? result.fitems : null));
				if (result != null && result.fitems != null) {
					// Page 1 means a refresh, so the old rows are dropped before the new ones are
					// appended.
					if (pageNo == 1) {
						clear();
					}
					SocialAdapter.this.addItems(result.fitems);
					// A page shorter than PAGE_SIZE marks the end; a full page leaves isEnd false
					// so that another page can be requested.
					isEnd = result.fitems.size() >= PAGE_SIZE ? false : true;
					currPage++;
				}else{
        			// The empty state appears only when nothing arrived and the list is still
        			// empty; an empty later page leaves the loaded rows in place.
        			if(getCount() == 0 && mNobodyImg != null){
        				mNobodyImg.setVisibility(View.VISIBLE);
						if(tipsView != null){
							tipsView.setVisibility(View.VISIBLE);
							// The tips view is hidden again 1500 ms later, posted through the
							// image view.
							mNobodyImg.postDelayed(new Runnable() {
								@Override
								public void run() {
									tipsView.setVisibility(View.GONE);
								}
							},1500);
						}
        			}
				}
				
			}

			@Override
			public void onFailure(int resultCode, String message) {
				dismissLoading();
				AppHelper.showToastInfo(mContext, message);
			}
		});
		mAm = getManager(AccountManager.class);
	}
	
	public void setNobodyImg(ImageView mNobodyImg, View tipsView) {
		this.mNobodyImg = mNobodyImg;
		this.tipsView = tipsView;
	}
	
	public void setNobodyImg(ImageView mNobodyImg) {
		this.mNobodyImg = mNobodyImg;
	}
	
	/**
	 * The parameters must be put before moveToFirst, because the reload uses this same request
	 * object.
	 */
	public void loadData(int type, long uid) {
		this.uid=uid;
		this.type=type;
		mAction.putJson("type", type);
		mAction.putJson("uid", uid);
		moveToFirst();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SocialItem item = getItem(position);

		// Rows are recycled, so the click listener and tag are set again each time to point at
		// this position's item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_social, null);
		}
		convertView.findViewById(R.id.all_row).setOnClickListener(this);
		convertView.findViewById(R.id.all_row).setTag(item);

		if (item.user != null) {
			ImageUtil.loadIcon((UserImageView) convertView.findViewById(R.id.icon), item.user.picId, item.user.gender);
			// An empty or null signature still shows the sign view, filled with a fixed
			// placeholder text.
			if (TextUtils.isEmpty(item.user.signature)) {
				convertView.findViewById(R.id.sign).setVisibility(View.VISIBLE);
				SpanEditText.spanText((TextView) convertView.findViewById(R.id.sign), "暂无个性签名");
			} else {
				convertView.findViewById(R.id.sign).setVisibility(View.VISIBLE);
				SpanEditText.spanText((TextView) convertView.findViewById(R.id.sign), item.user.signature);
			}

			user_name=(TextView) convertView.findViewById(R.id.user_name);
			user_name.setText(item.user.nickName);
			// Gender 1 adds the man sign and gender 2 the woman sign to the right of the name,
			// each sized to the drawable's minimum width and height; other values add no sign.
			if (item.user.gender!=null&&item.user.gender.equals(1)) {
				Drawable genderSign=mContext.getResources().getDrawable(R.drawable.ic_man_sign);
				genderSign.setBounds(0, 0, genderSign.getMinimumWidth(), genderSign.getMinimumHeight());  
				user_name.setCompoundDrawables(null, null, genderSign, null); 
			}else if (item.user.gender!=null&&item.user.gender.equals(2)) {
				Drawable genderSign=mContext.getResources().getDrawable(R.drawable.ic_weman_sign);
				genderSign.setBounds(0, 0, genderSign.getMinimumWidth(), genderSign.getMinimumHeight());  
				user_name.setCompoundDrawables(null, null, genderSign, null); 
			}
		}
		((TextView) convertView.findViewById(R.id.count)).setText(mContext.getString(R.string.social_count_template, item.userExt.diaryCount, item.userExt.tripCount));
		// The follow button is hidden on the logged-in user's own row and on a row without a user.
		convertView.findViewById(R.id.attention_btn).setVisibility(item.user == null || mAm.isLogined() && item.user.userId.longValue() == mAm.getAccountId().longValue() ? View.GONE : View.VISIBLE);
		
		// Any status other than 1 or 2 counts as not followed: the button is enabled and tagged
		// with the item, so a click starts a follow.
		if (item.status != 2 && item.status != 1) {
			((ImageView)convertView.findViewById(R.id.attention_btn)).setImageResource(R.drawable.add_attention);
			convertView.findViewById(R.id.attention_btn).setOnClickListener(this);
			convertView.findViewById(R.id.attention_btn).setEnabled(true);
			convertView.findViewById(R.id.attention_btn).setTag(item);
		} else {
			// In type 1 a followed row gets a disabled icon, the mutual-follow icon when the list
			// belongs to the logged-in user; in other types the button is hidden.
			if (type == 1) {
				if(mAm.isLogined() && uid == mAm.getAccountId()){
					((ImageView)convertView.findViewById(R.id.attention_btn)).setImageResource(R.drawable.follow_eachother);
				}else{
					((ImageView)convertView.findViewById(R.id.attention_btn)).setImageResource(R.drawable.attention_already);
				}
				convertView.findViewById(R.id.attention_btn).setEnabled(false);
				convertView.findViewById(R.id.attention_btn).setOnClickListener(null);
			}else {
				convertView.findViewById(R.id.attention_btn).setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * 关注（1）或取消关注（0）
	 */
	int atype=0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_row:
			SocialItem item = (SocialItem) v.getTag();
			// Clicking your own row only shows a notice and hides the button. Another user's row
			// opens UserInfoActivity with uid and userName. A row without a user does nothing.
			if (mAm.isLogined() && item.user != null && item.user.userId.longValue() == mAm.getAccountId().longValue()) {
				AppHelper.showToastInfo(mContext, "查看自己的空间请到我的页面");
				v.findViewById(R.id.attention_btn).setVisibility(View.GONE);
			} else if (item.user != null) {
				((BaseActivity) mContext).redirect(UserInfoActivity.class, "uid", item.user.userId, "userName",
						item.user.nickName);
			}
			break;
		case R.id.attention_btn:
			setAttention(v, (SocialItem) v.getTag());
			break;
		default:
			break;
		}
	}

	/**
	 * 关注or取消关注
	 * 
	 * @param v
	 */
	private void setAttention(View v, final SocialItem item) {
		final ImageView view = (ImageView) v.findViewById(R.id.attention_btn);
		// atype comes from the status that getView saw: status 3 sends a follow (1), and status 1
		// sends an unfollow (0).
		if (item.status != 2 && item.status != 1) {
			atype=1;
		}else{
			atype=0;
		}
		HttpAction action = new HttpAction(MethodType.FOCUS_USER, mContext);
		action.putJson("uid", item.user.userId);
		action.putJson("type", atype);
		action.setActionListener(new ActionListener<Void>() {

			@Override
			public void onSuccess(Void result, int pageNo) {
				// isFans takes the request's type: 1 after a follow, 0 after an unfollow.
				item.userExt.isFans=atype;
				// For type 2, an unfollow sets status 4 and shows the add icon again, while a
				// follow sets status 1 and hides the button.
				if (type == 2) {
					if (atype == 0) {
						if (item.userExt.isFans == 1) {
							item.status = 3;
						} else {
							item.status = 4;
						}
						view.setImageResource(R.drawable.add_attention);
						view.setVisibility(View.VISIBLE);
					} else {
						if (item.userExt.isFans==1) {
							item.status = 1;
						} else {
							item.status = 2;
						}
						view.setVisibility(View.GONE);
					}
				}
				// Example: status 3 in a type 1 list sends a follow. On success isFans is 1,
				// status drops to 1, the button shows the followed icon with no listener, and +1
				// is broadcast.
				if (item.userExt.isFans == 1) {
					// A follow turns status 3 into 1 and 4 into 2, so a later getView shows the row
					// as followed.
					if (item.status > 2) item.status -= 2;
					view.setImageResource(R.drawable.attention_already);
					view.setOnClickListener(null);
					Intent intent = new Intent("attention.count");
					intent.putExtra("update.count", 1);
					mContext.sendBroadcast(intent);
				}else {
					// An unfollow removes the row from the list and broadcasts -1 on the
					// attention.count action.
					view.setImageResource(R.drawable.add_attention);
					removeItem(item);
					Intent intent = new Intent("attention.count");
					intent.putExtra("update.count", -1);
					mContext.sendBroadcast(intent);
				}
			}

			@Override
			public void onFailure(int resultCode, String message) {
				AppHelper.showToastInfo(mContext, message);
			}
		});
		// Submitted through the inherited mPm; the callbacks above run when the response arrives.
		mPm.submit(action);
	}
}
