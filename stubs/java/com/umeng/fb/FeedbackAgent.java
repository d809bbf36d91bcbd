// Stand-in for the Umeng feedback SDK class com.umeng.fb.FeedbackAgent: hands out one in-memory
// conversation per Application; nothing is sent to a server.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private static Context sOwner;
	private static Conversation sConversation;

	private final Context mApp;

	public FeedbackAgent(Context context) {
		mApp = context.getApplicationContext();
	}

	/** The same conversation for every agent of one Application (a new Application starts empty). */
	public Conversation getDefaultConversation() {
		synchronized (FeedbackAgent.class) {
			if (sConversation == null || sOwner != mApp) {
				sOwner = mApp;
				sConversation = new Conversation();
			}
			return sConversation;
		}
	}
}
