// Stand-in for the Umeng feedback SDK class com.umeng.fb.model.UserReply: a reply written by the
// user (Conversation.addUserReply).
package com.umeng.fb.model;

public class UserReply extends Reply {
	UserReply(String content) {
		super(content);
	}
}
