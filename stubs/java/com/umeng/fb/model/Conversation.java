// Stand-in for the Umeng feedback SDK class com.umeng.fb.model.Conversation: keeps the replies in
// memory; sync marks queued user replies as sent and answers the listener at once (no developer
// replies ever arrive).
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replyList);

		void onSendUserReply(List<Reply> replyList);
	}

	private final List<Reply> mReplies = new ArrayList<Reply>();
	private final List<Reply> mUnsent = new ArrayList<Reply>();

	/** All replies, oldest first. */
	public List<Reply> getReplyList() {
		return mReplies;
	}

	public void addUserReply(String content) {
		UserReply reply = new UserReply(content);
		mReplies.add(reply);
		mUnsent.add(reply);
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>(mUnsent);
		mUnsent.clear();
		if (listener != null) {
			listener.onReceiveDevReply(new ArrayList<DevReply>());
			listener.onSendUserReply(sent);
		}
	}
}
