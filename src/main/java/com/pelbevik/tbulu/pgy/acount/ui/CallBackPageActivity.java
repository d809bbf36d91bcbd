/*
 * Shows the feedback conversation held in UmengFeedbackUtil's default conversation and lets the
 * user add replies to it. onCreate binds a ListView to ReplyListAdapter and then starts a sync
 * with the listener. The adapter does not keep its own copy of the replies; it reads the reply
 * list from the shared UmengFeedbackUtil instance on every call. The send button adds the text
 * with a "###" suffix naming the sender, syncs again and reports the network state. The adapter
 * strips that suffix again when it shows the user's own replies.
 */
package com.pelbevik.tbulu.pgy.acount.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.UserImageView;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;
import com.pelbevik.tbulu.pgy.utils.UmengFeedbackUtil;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.List;

public class CallBackPageActivity extends TemplateActivity {

	/**
	 * 会话反馈结果同步监听器。
	 */
	private Conversation.SyncListener listener = new Conversation.SyncListener() {

		/**
		 * 用户回复发送后刷新列表。
		 */
		@Override
		public void onSendUserReply(List<Reply> replies) {
			// The adapter is assigned in onCreate before either sync call hands this listener
			// over, so it is set when this runs.
			adapter.notifyDataSetChanged();
		}

		/**
		 * 收到开发者回复时记录新回复。
		 */
		@Override
		public void onReceiveDevReply(List<DevReply> replyList) {
			// Skips null or empty lists, so newReplys here only ever gets at least one developer
			// reply.
			if (replyList != null && replyList.size() > 0) {
				UmengFeedbackUtil.getInstace(CallBackPageActivity.this).newReplys(replyList);
			}
		}
	};
	private ReplyListAdapter adapter;
	private ListView replyListView;
	private AccountManager mAm;
	private EditText userReplyContentEdit;
	private CacheManager mCm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);
		mTitleBar.setTitle("意见反馈");
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		mAm = getManager(AccountManager.class);
		mCm = getManager(CacheManager.class);
		try {
			this.replyListView = ((ListView) findViewById(R.id.umeng_fb_reply_list));
			// The adapter must exist before the sync call below, because the listener refreshes it
			// once a reply is sent.
			adapter = new ReplyListAdapter(this);
			this.replyListView.setAdapter(adapter);
			// 同步反馈会话
			UmengFeedbackUtil.getInstace(this).sync(listener);
			userReplyContentEdit = (EditText) findViewById(R.id.umeng_fb_reply_content);
			findViewById(R.id.umeng_fb_send).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 将对话添加队列中
					String content = userReplyContentEdit.getEditableText().toString().trim();
					if (!TextUtils.isEmpty(content)) {
						// The field is cleared before sending, since the text is already held in
						// content.
						userReplyContentEdit.getEditableText().clear();
						// The stored reply is "text###showName(userName)" for a logged-in user and
						// "text###" plus the guest label otherwise, e.g. "hello###Name(user)".
						// getView later shows only the part before "###".
						if (mAm.isLogined()) {//发送反馈附加用户显示名与用户名
							UmengFeedbackUtil.getInstace(CallBackPageActivity.this).addUserReply(content + "###" + mAm.getAccountEntry().getShowName() + "(" + mAm.getAccountEntry().accountRole.userName + ")");
						} else {
							UmengFeedbackUtil.getInstace(CallBackPageActivity.this).addUserReply(content + "###" + "游客");
						}
						// 同步
						UmengFeedbackUtil.getInstace(CallBackPageActivity.this).sync(listener);
						// 隐藏软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(userReplyContentEdit.getWindowToken(), 0);
						}
						//如果网络不可用
						if (!AppHelper.isNetAvaliable(CallBackPageActivity.this)) {
							// The reply has been added to the conversation in both branches; these
							// messages only tell the user whether it can go out now.
							AppHelper.showToastInfo(CallBackPageActivity.this, "当前网络不可用，请检查您的网络设置！");
							AppHelper.showToastInfo(CallBackPageActivity.this, "当网络恢复时，系统会自动提交！");
						} else {
							AppHelper.showToastInfo(CallBackPageActivity.this, "发送成功！");
						}
					}
				}
			});
		} catch (Exception e) {
			// Any exception while wiring the views is printed and the screen is closed. finish
			// does not return early, so the newReplys call below still runs.
			e.printStackTrace();
			finish();
		}
		// Passes null here, while the listener only ever passes a non-empty list.
		UmengFeedbackUtil.getInstace(this).newReplys(null);
	}

	@Override
	protected String getPageTag() {
		return "意见反馈界面";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class ReplyListAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public ReplyListAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Reads the live list each time, so new replies appear after notifyDataSetChanged. A
			// null list counts as zero rows.
			List<Reply> replyList = UmengFeedbackUtil.getInstace(CallBackPageActivity.this).getDefaultConversation().getReplyList();
			return replyList == null ? 0 : replyList.size();
		}

		@Override
		public Object getItem(int position) {
			return UmengFeedbackUtil.getInstace(CallBackPageActivity.this).getDefaultConversation().getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only new rows inflate the layout and cache their child views in a ViewHolder;
			// recycled rows reuse the holder stored as their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.umeng_fb_list_item, null);
				holder = new ViewHolder();
				holder.ivRightAvatar = (UserImageView) convertView.findViewById(R.id.ivRightAvatar);
				holder.replyDate = ((TextView) convertView.findViewById(R.id.umeng_fb_reply_date));
				holder.replyContent = ((TextView) convertView.findViewById(R.id.umeng_fb_reply_content));
				holder.replyRightContent = ((TextView) convertView.findViewById(R.id.umeng_fb_reply_content_Right));
				holder.rlLeft = convertView.findViewById(R.id.rlLeft);
				holder.rlRight = convertView.findViewById(R.id.rlRight);
				holder.umeng_fb_list_reply_header = convertView.findViewById(R.id.umeng_fb_list_reply_header);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The first row always shows its date. A later row shows it only when more than
			// 1,200,000 ms (20 minutes) passed since the reply before it. For example, replies at
			// 10:00 and 10:25 are 25 minutes apart, so the header shows; replies at 10:00 and
			// 10:15 hide it.
			Reply reply = UmengFeedbackUtil.getInstace(CallBackPageActivity.this).getDefaultConversation().getReplyList().get(position);
			// 与上一条回复间隔超过20分钟时显示时间头
			if (position == 0) {
				holder.umeng_fb_list_reply_header.setVisibility(View.VISIBLE);
				holder.replyDate.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
			} else {
				Reply preReply = UmengFeedbackUtil.getInstace(CallBackPageActivity.this).getDefaultConversation().getReplyList().get(position - 1);
				if (reply.getDatetime().getTime() - preReply.getDatetime().getTime() > 1000 * 60 * 20) {
					holder.umeng_fb_list_reply_header.setVisibility(View.VISIBLE);
					holder.replyDate.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
				} else {
					// INVISIBLE rather than GONE keeps the header's space in the row. It must be
					// reset here because a recycled row may have had the header visible.
					holder.umeng_fb_list_reply_header.setVisibility(View.INVISIBLE);
				}
			}
			// Developer replies use the left pane. All other replies are the user's own and use
			// the right pane, with the current account's avatar loaded at size 32.
			if (reply instanceof DevReply) {
				holder.rlRight.setVisibility(View.GONE);
				holder.rlLeft.setVisibility(View.VISIBLE);
				holder.replyContent.setText(reply.getContent());
			} else {
				holder.rlRight.setVisibility(View.VISIBLE);
				holder.rlLeft.setVisibility(View.GONE);
				ImageUtil.loadIcon(holder.ivRightAvatar, mAm.getAccountEntry().userRole.avatar, 32);
				//取掉###之后的字符
				if (reply.getContent().contains("###")) {
					// Keeps only the text before the first "###", so "hello###Name(user)" shows as
					// "hello".
					String content = reply.getContent().split("###")[0];
					holder.replyRightContent.setText(content);
				}else
				holder.replyRightContent.setText(reply.getContent());
			}
			return convertView;
		}

		class ViewHolder {
			TextView replyDate;
			TextView replyContent;
			TextView replyRightContent;
			View rlLeft;
			View rlRight;
			UserImageView ivRightAvatar;
			View umeng_fb_list_reply_header;

			/**
			 * Shows the date only when preReply is null; when a previous reply is given, nothing
			 * changes.
			 */
			public void setData(Reply reply, Reply preReply) {
				if (preReply == null) {
					replyDate.setVisibility(View.VISIBLE);
					replyDate.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
				}
			}
		}
	}
}
