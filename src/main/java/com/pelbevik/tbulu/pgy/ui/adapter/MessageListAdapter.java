/*
 * Drives a pull-to-refresh list of the account's messages. The constructor sets up a MESSAGE_LIST
 * request whose pages are stored in MessageDB under the account id, and the list is refilled from
 * the database rather than from the reply. getView turns each message type into a sentence, adds a
 * reply button for comments, and in delete mode swaps the date for a delete control. Deleting goes
 * through a confirm dialog, removes the message from MessageDB and then from the list, with
 * ProgressListener shown around it.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.database.table.MessageDB;
import com.pelbevik.tbulu.pgy.logic.entry.item.MessageItem;
import com.pelbevik.tbulu.pgy.logic.type.ObjectType;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.ui.CommentListActivity;
import com.pelbevik.tbulu.pgy.ui.UserInfoActivity;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.adapter.PullToRefreshListAdapter;
import com.pelbevik.tbulu.pgy.ui.fragment.MineFragment;
import com.pelbevik.tbulu.pgy.ui.wedget.UserImageView;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.DateUtil;
import com.pelbevik.tbulu.pgy.utils.ImageUtil;

public class MessageListAdapter extends PullToRefreshListAdapter<MessageItem> implements View.OnClickListener
{
	
	/**
	 * Read on every getView call, so a new mode reaches rows as they are next drawn.
	 */
	private boolean iSetDelFlag = false;
	private AccountManager mAm;
	
	private MessageDB db;
	/**
	 * Holds the row picked for deletion until the confirm dialog's button runs.
	 */
	private MessageItem mCurrentMessageItem;
	private ProgressListener mProgressListener;
	
	public MessageListAdapter(Context context)
	{
		super(context);
		mAm = getManager(AccountManager.class);
		db = MessageDB.getInstance(context);
		mAction = new HttpAction(MethodType.MESSAGE_LIST, mContext);
		mAction.putJson("type", 2);
		mAction.setActionListener(new ActionListener<MineFragment.MessageEntry>(){
			
			@Override
			public void onSuccess(MineFragment.MessageEntry result, int pageNo)
			{
				dismissLoading();
				// An empty or missing page returns early and leaves the current rows as they are.
				if (result.msgs == null || result.msgs.size() == 0)
				{
					return;
				}
				// Every page refills the list: everything stored for the account, which holds the
				// pages saved so far, not just this page's messages.
				clear();
				db.saveList(result.msgs, mAm.getAccountId());
				addItems(db.queryAll(mAm.getAccountId()));
			}
			
			@Override
			public void onFailure(int resultCode, String error)
			{
				dismissLoading();
				AppHelper.showToastInfo(mContext, error);
			}
		});
	}
	
	@Override
	public void moveToFirst()
	{
		super.moveToFirst();
		// After the base resets to the first page, the list is filled straight from the messages
		// stored for the account.
		addItems(db.queryAll(mAm.getAccountId()));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MessageItem item = mList.get(position);
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_messagelist, null);
		}
		convertView.findViewById(R.id.iv_icon).setOnClickListener(this);
		convertView.findViewById(R.id.iv_icon).setTag(item);
		ImageUtil.loadIcon((UserImageView) convertView.findViewById(R.id.iv_icon), item.user.picId, item.user.gender);
		((TextView) convertView.findViewById(R.id.user_name)).setText(item.user.nickName);
		((TextView) convertView.findViewById(R.id.date)).setText(DateUtil.getTimeFormat1(item.time));
		
		StringBuffer content = new StringBuffer();
		// Hidden first because a recycled row may have shown a comment; only the comment branch
		// shows it again.
		convertView.findViewById(R.id.resend_btn).setVisibility(View.GONE);
		
		if (item.msgType == 7)// 关注
		{
			content.append(item.user.nickName + " 关注了你" + "!");
			convertView.findViewById(R.id.replay_part).setVisibility(View.GONE);
		}
		else if (item.msgType == 1004)// 评论
		{
			content.append("评论了你的");
			setContent(item, content);
			convertView.findViewById(R.id.replay_part).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.resend_btn).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.resend_btn).setOnClickListener(this);
			convertView.findViewById(R.id.resend_btn).setTag(item);
			if (item.content != null && !item.content.equals(""))
			{
				((TextView) convertView.findViewById(R.id.reply_content)).setText(item.content);
			}
		}
		else if (item.msgType == 1016)// 赞
		{
			content.append("赞了你的");
			setContent(item, content);
			convertView.findViewById(R.id.replay_part).setVisibility(View.GONE);
		}
		
		((TextView) convertView.findViewById(R.id.content)).setText(content);
		// In delete mode the reply button becomes INVISIBLE, keeping its space, and the date gives
		// way to the delete control, which carries the row's item as its tag.
		if (iSetDelFlag)
		{
			convertView.findViewById(R.id.resend_btn).setVisibility(View.INVISIBLE);
			
			convertView.findViewById(R.id.date).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.message_del).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.message_del).setOnClickListener(this);
			convertView.findViewById(R.id.message_del).setTag(item);
		}
		else
		{
			convertView.findViewById(R.id.date).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.message_del).setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	public void iSetDelFlag(boolean flag)
	{
		iSetDelFlag = flag;
	}
	
	/**
	 * Appends the kind of object that was acted on, then the title in quotes when there is one;
	 * any other data type adds only the title.
	 */
	private void setContent(MessageItem item, StringBuffer content)
	{
		if (item.dataType == ObjectType.DIARY)
		{
			content.append("旅行日记");
		}
		else if (item.dataType == ObjectType.TRIP)
		{
			content.append("旅程");
		}
		if (!TextUtils.isEmpty(item.title))
		{
			content.append("“" + item.title + "”");
		}
	}
	
	private void setReplyContent(MessageItem item, StringBuffer content)
	{
		if (!TextUtils.isEmpty(item.title))
		{
			content.append("“" + item.title + "”");
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The avatar's tag is the row's MessageItem, set in getView.
			case R.id.iv_icon:
				// 跳转用户详情页面
				((BaseActivity) mContext)
						.redirect(UserInfoActivity.class, "uid",
								((MessageItem) v.getTag()).user.userId, "userName",
								((MessageItem) v.getTag()).user.nickName);
				break;
			case R.id.message_del:
				mCurrentMessageItem = (MessageItem) v.getTag();
				((BaseActivity) mContext).showAlterDialogNoTitle("", "是否删除选中的消息", new View.OnClickListener(){
					
					@Override
					public void onClick(View view)
					{
						((BaseActivity) mContext).dismissAlterDialog();
						// mProgressListener must be set before a delete is confirmed, since it is
						// called here without a null check.
						mProgressListener.ProgressShow();
						if (mCurrentMessageItem != null && mCurrentMessageItem.id != null)
						{
							// The row leaves the list only if the database delete reports success,
							// and only then is the progress dismissed.
							if (MessageDB.getInstance(mContext).deleteMessage(mCurrentMessageItem))
							{
								removeItem(mCurrentMessageItem);
								mProgressListener.ProgressDismiss();
							}
						}
					}
				});
				break;
			// Opens the comment list for the commented object, passing its data id and type, the
			// author id, and the commenting user's name and id.
			case R.id.resend_btn:
				((BaseActivity) mContext)
						.redirect(CommentListActivity.class, "dataId",
								((MessageItem) v.getTag()).dataId, "dataType",
								((MessageItem) v.getTag()).dataType, "author",
								((MessageItem) v.getTag()).aUid, "responseUserName",
								((MessageItem) v.getTag()).user.nickName, "otherauthor",
								((MessageItem) v.getTag()).user.userId);
				break;
			default:
				break;
		}
		
	}
	
	public void setProgressListener(ProgressListener listener)
	{
		this.mProgressListener = listener;
	}
	
	/**
	 * Lets the host show and hide a progress indicator around a delete.
	 */
	public static interface ProgressListener
	{
		void ProgressShow();
		
		void ProgressDismiss();
	}
}
