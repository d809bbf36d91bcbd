/*
 * Runs a feedback chat on the Umeng feedback library's default conversation through
 * UmengFeedbackUtil. The send button tags the user's text with "###" plus the account's names or a
 * guest marker, adds it as a user reply and syncs. The sync listener refreshes the list after
 * sends and forwards non-empty developer replies to newReplys. ReplyListAdapter keeps no data of
 * its own. Each call reads the conversation's reply list again, shows developer replies on the
 * left and user replies on the right, and shows a date header on the first row and after gaps over
 * twenty minutes.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.UmengFeedbackUtil;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.List;

public class ConversationActivity extends TemplateActivity {

	private EditText userReplyContentEdit;
	private ReplyListAdapter adapter;
	private ListView replyListView;
	private AccountManager mAm;
	private CacheManager mCm;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);
		mTitleBar.setTitle("意见反馈");
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		mAm = getManager(AccountManager.class);
		mCm = getManager(CacheManager.class);
		// Any exception during setup prints and calls finish, skipping the rest of the block; the
		// newReplys(null) call after it still runs.
		try {
			replyListView = (ListView) findViewById(R.id.umeng_fb_reply_list);
			adapter = new ReplyListAdapter(this);
			replyListView.setAdapter(adapter);
			
			// listener is a field initialised when the activity is constructed, so it is non-null
			// here, and adapter is already assigned for its refresh callback.
			UmengFeedbackUtil.getInstace(this).sync(listener);
			userReplyContentEdit = (EditText) findViewById(R.id.umeng_fb_reply_content);
			findViewById(R.id.umeng_fb_send).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Trimmed first, so whitespace-only input is dropped silently and the box is
					// left as is.
					String content = userReplyContentEdit.getEditableText().toString().trim();
					if (!TextUtils.isEmpty(content)) {
						userReplyContentEdit.getEditableText().clear();
						if (mAm.isLogined()) {
							// For example, "hi" from show name Tom with user name tom1 is stored
							// as "hi###Tom(tom1)"; getView hides everything from "###" on.
							UmengFeedbackUtil.getInstace(ConversationActivity.this).addUserReply(
									content + "###" + mAm.getAccountEntry().getShowName()+"("+mAm.getAccountEntry().accountRole.userName+")");
						} else {
							UmengFeedbackUtil.getInstace(ConversationActivity.this).addUserReply(content + "###游客");
						}

						// Syncs with the same listener, whose onSendUserReply refreshes the list.
						UmengFeedbackUtil.getInstace(ConversationActivity.this).sync(listener);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(userReplyContentEdit.getWindowToken(), 0);
						}
						// Which toast shows depends only on the network check at this moment, not
						// on the sync outcome.
						if (!AppHelper.isNetAvaliable(ConversationActivity.this)) {
							AppHelper.showToastInfo(ConversationActivity.this, "当前网络不可用，请检查您的网络设置！");
							AppHelper.showToastInfo(ConversationActivity.this, "当网络恢复时，系统会自动提交！");
						} else {
							AppHelper.showToastInfo(ConversationActivity.this, "发送成功！");
						}
					}

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		UmengFeedbackUtil.getInstace(this).newReplys(null);
	}
	
	@Override
	protected String getPageTag(){
		return "会话界面";
	}

	private Conversation.SyncListener listener = new Conversation.SyncListener() {

		@Override
		public void onSendUserReply(List<Reply> replyList) {
			adapter.notifyDataSetChanged();

		}

		@Override
		public void onReceiveDevReply(List<DevReply> replyList) {
			// Only non-empty developer reply lists are forwarded.
			if (replyList != null && replyList.size() > 0) {
				UmengFeedbackUtil.getInstace(ConversationActivity.this).newReplys(replyList);
			}
		}
	};

	

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	public class ReplyListAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		public ReplyListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		class ViewHolder {
			TextView replyContent;
			TextView replyRightContent;

			TextView replyDate;
			ImageView ivRightAvatar;
			View rlLeft;
			View rlRight;
			View umeng_fb_list_reply_header;

			public void setData(Reply reply, Reply preReply) {
				if (preReply == null) {
					replyDate.setVisibility(View.VISIBLE);
					replyDate.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
				}
			}
		}

		@Override
		public int getCount() {
			// A null reply list counts as 0 rows.
			List<Reply> replyList = UmengFeedbackUtil.getInstace(ConversationActivity.this).getDefaultConversation().getReplyList();
			return replyList == null ? 0 : replyList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.umeng_fb_list_item, null);
				holder = new ViewHolder();
				holder.ivRightAvatar = (ImageView) convertView.findViewById(R.id.image_icon_view);
				holder.replyDate = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
				holder.replyContent = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
				holder.replyRightContent = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content_Right);
				holder.rlLeft = convertView.findViewById(R.id.rlLeft);
				holder.rlRight = convertView.findViewById(R.id.rlRight);
				holder.umeng_fb_list_reply_header = convertView.findViewById(R.id.umeng_fb_list_reply_header);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Reply reply = UmengFeedbackUtil.getInstace(ConversationActivity.this).getDefaultConversation().getReplyList().get(position);
			if (position == 0) {
				holder.umeng_fb_list_reply_header.setVisibility(View.VISIBLE);
				holder.replyDate.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
			} else {
				Reply preReply = UmengFeedbackUtil.getInstace(ConversationActivity.this).getDefaultConversation().getReplyList()
						.get(position - 1);
				// 20 * 60 * 1000 = 1,200,000 ms; replies at 10:00 and 10:25 differ by 1,500,000
				// ms, so the second gets a header.
				if (reply.getDatetime().getTime() - preReply.getDatetime().getTime() > 20 * 60 * 1000) {
					holder.umeng_fb_list_reply_header.setVisibility(View.VISIBLE);
					holder.replyDate.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
				} else {
					// INVISIBLE keeps the header's space, so rows keep the same height.
					holder.umeng_fb_list_reply_header.setVisibility(View.INVISIBLE);
				}
			}
			// DevReply rows use the left layout; all other replies count as the user's and use the
			// right.
			if (reply instanceof DevReply) {
				holder.rlRight.setVisibility(View.GONE);
				holder.rlLeft.setVisibility(View.VISIBLE);
				holder.replyContent.setText(reply.getContent());
			} else {
				holder.rlRight.setVisibility(View.VISIBLE);
				holder.rlLeft.setVisibility(View.GONE);
				if (mAm.isLogined()) {
					// Every user reply shows the signed-in account's avatar, or the default icon
					// when signed out.
					mCm.loadImage(mAm.getAccountEntry().userRole.avatar, Integer.valueOf(32), holder.ivRightAvatar);
				} else {
					holder.ivRightAvatar.setImageResource(R.drawable.ic_user_icon);
				}
				// split keeps the text before the first "###": "hi###Tom(tom1)" shows "hi".
				if (reply.getContent().contains("###")) {
					String content = reply.getContent().split("###")[0];
					holder.replyRightContent.setText(content);
				} else {
					holder.replyRightContent.setText(reply.getContent());
				}

			}
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return UmengFeedbackUtil.getInstace(ConversationActivity.this).getDefaultConversation().getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

	}

}
