// Stand-in for the Umeng feedback SDK class com.umeng.fb.model.UserReply: a reply written by the
// user (Conversation.addUserReply), or one the feedback service gave back.
package com.umeng.fb.model;

public class UserReply extends Reply {
	UserReply(String content) {
		super(content, System.currentTimeMillis());
	}

	UserReply(String content, long time) {
		super(content, time);
	}
}
