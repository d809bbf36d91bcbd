/*
 * Lists the users found by a search, with avatar, nickname, diary and trip counts, signature and a
 * follow button, and lets the user open a profile or follow someone. loadData puts the request
 * parameters on the shared mAction and restarts at the first page. The listener added in the
 * constructor clears the list on page 1, appends each page and tracks currPage and isEnd. Each row
 * carries its SocialItem as a view tag, which onClick and setAttention read back. The item's
 * status decides the follow button: 1 or 2 shows it as already followed, and other values offer a
 * follow unless the row is the signed-in user.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.entry.item.SocialItem;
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
 * 搜索用户
 */
public class SearchUserAdapter extends
		PullToRefreshListAdapter<SocialItem> implements View.OnClickListener {

	/**
	 * Used to compare each row's user with the signed-in account.
	 */
	private AccountManager mAm = getManager(AccountManager.class);
	
	public SearchUserAdapter(Context context) {
		super(context);
		mAction = new HttpAction(MethodType.SEARCH_USER, mContext);
		mAction.setActionListener(new ActionListener<SocialActivity.SocialListEntry>() {

			@Override
			public void onSuccess(SocialActivity.SocialListEntry result, int pageNo) {
				dismissLoading();
				// An empty answer leaves the current list untouched. The AppHelper.socialTips flag
				// is turned off after the first tip, so the toast stays hidden while the flag is
				// false.
				if (result == null || result.fitems == null) {
					if (AppHelper.socialTips) {
						AppHelper.showToastInfo(mContext, "亲，没有搜到相关信息，换个帐号试试吧");
						AppHelper.socialTips = false;
					}
				} else {
					// Page 1 is a fresh search, so the old results are cleared before adding.
					if (pageNo == 1) {
						clear();
					}
					addItems(result.fitems);
					// A short page marks the end. With a PAGE_SIZE of 10, a page of 7 items sets
					// isEnd, while a full page of 10 leaves it false.
					isEnd = result.fitems.size() >= PAGE_SIZE ? false : true;
					currPage++;
				}
			}

			@Override
			public void onFailure(int resultCode, String error) {
				dismissLoading();
				AppHelper.showToastInfo(mContext, error);
			}
		});
	}

	/**
	 * All three parameters are put before moveToFirst, so the restart at the first page uses the
	 * new search.
	 */
	public void loadData(String key, int type, long uid) {
		mAction.putJson("key", key);
		mAction.putJson("type", type);
		mAction.putJson("uid", uid);
		moveToFirst();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SocialItem item = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_social, null);
		}
		// Listeners and tags are set on every call because convertView may be a recycled row of
		// another user.
		convertView.findViewById(R.id.all_row).setOnClickListener(this);
		convertView.findViewById(R.id.all_row).setTag(item);
		convertView.findViewById(R.id.icon).setOnClickListener(this);
		convertView.findViewById(R.id.icon).setTag(item);

		ImageUtil.loadIcon((UserImageView) convertView.findViewById(R.id.icon),
				item.user.picId, item.user.gender);
		((TextView) convertView.findViewById(R.id.user_name))
				.setText(item.user.nickName);

		((TextView) convertView.findViewById(R.id.count)).setText(mContext
				.getString(R.string.social_count_template, item.userExt.diaryCount, item.userExt.tripCount));

		if (TextUtils.isEmpty(item.user.signature)) {
			convertView.findViewById(R.id.sign).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.sign).setVisibility(View.VISIBLE);
			SpanEditText.spanText(
					(TextView) convertView.findViewById(R.id.sign),
					item.user.signature);
		}

		// There are three cases. A user who is not followed and is not the signed-in user gets a
		// clickable add button. Status 1 or 2 gets the followed image with no listener, so it
		// cannot be tapped again. The rest, which can only be the signed-in user's own row, hides
		// the button.
		if (item.status != 2 && item.status != 1
				&& item.user.userId.longValue() != mAm.getAccountId().longValue()) {
			// 增加关注函数
			convertView.findViewById(R.id.attention_btn).setVisibility(View.VISIBLE);
			((ImageView) convertView.findViewById(R.id.attention_btn))
					.setImageResource(R.drawable.add_attention);
			convertView.findViewById(R.id.attention_btn).setOnClickListener(
					this);
			convertView.findViewById(R.id.attention_btn).setTag(item);
		} else if (item.status == 1 || item.status == 2) {
			convertView.findViewById(R.id.attention_btn).setVisibility(View.VISIBLE);
			((ImageView) convertView.findViewById(R.id.attention_btn))
					.setImageResource(R.drawable.attention_already);
			convertView.findViewById(R.id.attention_btn).setOnClickListener(
					null);
		} else {
			convertView.findViewById(R.id.attention_btn).setVisibility(
			View.GONE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_row:
			SocialItem item = (SocialItem) v.getTag();
			// The signed-in user's own row shows a tip instead of opening the profile page.
			if(mAm.isLogined() && item.user.userId.longValue() == mAm.getAccountId().longValue()) {
				AppHelper.showToastInfo(mContext, "查看自己的空间请到我的页面");
				return;
			}
			((BaseActivity) mContext).redirect(UserInfoActivity.class, "uid",
					item.user.userId, "userName", item.user.nickName);
			break;
		case R.id.attention_btn:
			setAttention(v, (SocialItem) v.getTag());
			break;
		}
	}

	private void setAttention(final View v, final SocialItem item) {
		final int type;
		// type is 0 when userExt.isFans is 1 and 1 otherwise; a null isFans also gives 1.
		if (item.userExt.isFans != null && item.userExt.isFans == 1) {
			type = 0;
		} else {
			type = 1;
		}
		// The button is switched to followed and its listener removed before the request, so a
		// second tap cannot send the request again while it is pending.
		if (item.status != 2 && item.status != 1) {
			((ImageView) v.findViewById(R.id.attention_btn))
					.setImageResource(R.drawable.attention_already);
		}
		// v is the button itself, and findViewById on a view returns that view when its own id
		// matches.
		v.findViewById(R.id.attention_btn).setOnClickListener(null);
		HttpAction action = new HttpAction(MethodType.FOCUS_USER,
				mContext);
		action.putJson("uid", item.user.userId);
		action.putJson("type", type);
		action.setActionListener(new ActionListener<Void>() {

			@Override
			public void onSuccess(Void result, int pageNo) {
				// A follow turns status 3 into 1 and 4 into 2, so a later getView shows the row
				// as followed.
				if (item.status > 2) item.status -= 2;
			}

			@Override
			public void onFailure(int resultCode, String error) {
				AppHelper.showToastInfo(mContext, error);
				// On failure, the add image and this adapter as listener are restored so that the
				// user can try again.
				if (item.status != 2 && item.status != 1) {
					((ImageView) v.findViewById(R.id.attention_btn))
							.setImageResource(R.drawable.add_attention);
					v.findViewById(R.id.attention_btn)
							.setOnClickListener(SearchUserAdapter.this);
				}
			}

		});
		// Submitted through the inherited mPm; the listener above handles the answer.
		mPm.submit(action);
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void moveToFirst() {
		super.moveToFirst();
	}
}
