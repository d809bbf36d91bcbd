/*
 * Backs a paged, pull-to-refresh list of users, requested with a type and a string of accounts,
 * with a follow button on each row. loadData puts both on the shared list request and starts
 * loading again. The success callback clears the list on page 1, appends the items, sets the end
 * flag and advances the page, or shows an empty-state text when nothing arrives. getView binds
 * each SocialItem to a recycled row and tags the row and the button with it for onClick. A follow
 * or unfollow request then updates the item's isFans and status and the button, and broadcasts a
 * count change.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.content.Intent;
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
 */
public class TelPhoneListAdapter extends PullToRefreshListAdapter<SocialItem> implements View.OnClickListener {

	
	/**
	 * Compared with the logged-in account id to pick the icon for followed rows.
	 */
	private long uid;
	
	private AccountManager mAm;
	/**
	 * List type sent with the request; type 2 changes how a follow response updates the status and
	 * the button.
	 */
	private int type;
	/**
	 * Optional empty-state views; both are checked for null before use.
	 */
	private TextView mNobody;
    private View tipsView;

	public TelPhoneListAdapter(Context context)
	{
		super(context);
		// A single list request object is reused for every page and reload; loadData sets its
		// parameters.
		mAction = new HttpAction(MethodType.RECOMMENDFRIENDS_LIST, mContext);
		mAction.setActionListener(new ActionListener<SocialActivity.SocialListEntry>() {

			@Override
			public void onSuccess(SocialActivity.SocialListEntry result, int pageNo) {
				dismissLoading();
				Logger.i("telphonelist_result.telitems=" + (result != null ? result.fitems : null));
				if (result != null && result.fitems != null) {
					// Page 1 means a refresh, so the old rows are dropped before the new ones are
					// appended.
					if (pageNo == 1) {
						clear();
					}
					TelPhoneListAdapter.this.addItems(result.fitems);
					// A page shorter than PAGE_SIZE marks the end; a full page leaves isEnd false
					// so that another page can be requested.
					isEnd = result.fitems.size() >= PAGE_SIZE ? false : true;
					currPage++;
				}else{
        			// The empty state appears only when nothing arrived and the list is still
        			// empty.
        			if(getCount() == 0 && mNobody != null){
        				mNobody.setVisibility(View.VISIBLE);
						if(tipsView != null){
							tipsView.setVisibility(View.VISIBLE);
							// The tips view is hidden again 1000 ms later, posted through the text
							// view.
							mNobody.postDelayed(new Runnable() {
								@Override
								public void run() {
									tipsView.setVisibility(View.GONE);
								}
							},1000);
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
	
	public void setNobodyText(TextView mNobody, View tipsView) {
		this.mNobody = mNobody;
		this.tipsView = tipsView;
	}
	public void setNobodyText(TextView mNobody) {
		this.mNobody = mNobody;
	}
	
	
	/**
	 * The accounts string is sent as given; it must be put before moveToFirst reloads with this
	 * request object.
	 */
	public void loadData(int type, String telphonenumstr) {
		this.type=type;
		mAction.putJson("type", type);
		mAction.putJson("accounts", telphonenumstr);
		moveToFirst();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SocialItem item = getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_social, null);
		}
		// Rows are recycled, so the listener and tag are set again to point at this position's
		// item.
		convertView.findViewById(R.id.all_row).setOnClickListener(this);
		convertView.findViewById(R.id.all_row).setTag(item);
		if (item.user != null) {
			ImageUtil.loadIcon((UserImageView) convertView.findViewById(R.id.icon), item.user.picId, item.user.gender);
			// An empty or null signature hides the sign view; the else branch makes it visible
			// again for a recycled row.
			if (TextUtils.isEmpty(item.user.signature)) {
				convertView.findViewById(R.id.sign).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.sign).setVisibility(View.VISIBLE);
				SpanEditText.spanText((TextView) convertView.findViewById(R.id.sign), item.user.signature);
			}

			((TextView) convertView.findViewById(R.id.user_name)).setText(item.user.nickName);
		}
		((TextView) convertView.findViewById(R.id.count)).setText(mContext.getString(R.string.social_count_template, item.userExt.diaryCount, item.userExt.tripCount));
		// The follow button is hidden on the logged-in user's own row and on a row without a user.
		convertView.findViewById(R.id.attention_btn).setVisibility(item.user == null || mAm.isLogined() && item.user.userId.longValue() == mAm.getAccountId().longValue() ? View.GONE : View.VISIBLE);
		
		// Any status other than 1 or 2 counts as not followed: the button is enabled and tagged so
		// that a click starts a follow.
		if (item.status != 2 && item.status != 1) {
			((ImageView)convertView.findViewById(R.id.attention_btn)).setImageResource(R.drawable.add_attention);
			convertView.findViewById(R.id.attention_btn).setOnClickListener(this);
			convertView.findViewById(R.id.attention_btn).setEnabled(true);
			convertView.findViewById(R.id.attention_btn).setTag(item);
		} else {
			// Both type branches pick the icon the same way: the mutual-follow icon when uid is
			// the logged-in account, otherwise the followed icon. Either way the button is then
			// disabled and has no listener.
			if (type == 1) {
				if(mAm.isLogined() && uid == mAm.getAccountId()){
					((ImageView)convertView.findViewById(R.id.attention_btn)).setImageResource(R.drawable.follow_eachother);
				}else{
					((ImageView)convertView.findViewById(R.id.attention_btn)).setImageResource(R.drawable.attention_already);
				}
			}else {
				if(mAm.isLogined() && uid == mAm.getAccountId()){
					((ImageView)convertView.findViewById(R.id.attention_btn)).setImageResource(R.drawable.follow_eachother);
				}else{
					((ImageView)convertView.findViewById(R.id.attention_btn)).setImageResource(R.drawable.attention_already);
				}
			}
			convertView.findViewById(R.id.attention_btn).setEnabled(false);
			convertView.findViewById(R.id.attention_btn).setOnClickListener(null);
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
		// atype comes from the status that getView saw: status 4 sends a follow (1), and status 2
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
				// Example: status 4 in a type 1 list sends a follow. On success isFans is 1,
				// status becomes 2, and the button shows the mutual-follow icon.
				if (item.userExt.isFans == 1) {
					// A successful follow shows the mutual icon and broadcasts +1. Otherwise the
					// row is removed and -1 is broadcast. A follow turns status 3 into 1 and 4
					// into 2, so a later getView shows the row as followed.
					if (item.status > 2) item.status -= 2;
					view.setImageResource(R.drawable.follow_eachother);
					view.setOnClickListener(null);
					Intent intent = new Intent("attention.count");
					intent.putExtra("update.count", 1);
					mContext.sendBroadcast(intent);
				}else {
					// The unfollowed row is removed from the list.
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
