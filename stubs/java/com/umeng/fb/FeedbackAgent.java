// Stand-in for the Umeng feedback SDK class com.umeng.fb.FeedbackAgent: hands out the conversation of
// this install's feedback user, whose id it makes once and keeps in SharedPreferences.
package com.umeng.fb;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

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
				SharedPreferences prefs = mApp.getSharedPreferences("umeng_fb_stand_in", Context.MODE_PRIVATE);
				if (!prefs.contains("user")) {
					prefs.edit().putString("user", UUID.randomUUID().toString()).commit();
				}
				sOwner = mApp;
				sConversation = new Conversation(prefs.getString("user", null));
			}
			return sConversation;
		}
	}
}
