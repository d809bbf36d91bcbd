/*
 * Wraps a FeedbackAgent built on the application context, exposing its default conversation for
 * syncing and sending user replies. It also keeps a synchronized list of developer replies that
 * have not been read yet. getInstace hands out one shared instance and builds a new one only when
 * the application context differs.
 */
package com.pelbevik.tbulu.pgy.utils;

import android.content.Context;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;

import java.util.ArrayList;
import java.util.List;

/**
 * 友盟用户反馈的封装: 默认会话的同步, 发送, 以及未读的开发者回复.
 */
public class UmengFeedbackUtil {

	private static UmengFeedbackUtil instance;

	private final Context mApp;
	private final FeedbackAgent mAgent;
	/** 未读的开发者回复 */
	private final List<DevReply> mNewReplys = new ArrayList<DevReply>();

	private UmengFeedbackUtil(Context app) {
		mApp = app;
		mAgent = new FeedbackAgent(app);
	}

	/**
	 * 每个 Application 一个实例.
	 */
	public static synchronized UmengFeedbackUtil getInstace(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Compared by identity: a different application context replaces the instance, and the
		// unread list goes with the old one.
		if (instance == null || instance.mApp != app) {
			instance = new UmengFeedbackUtil(app);
		}
		return instance;
	}

	public Conversation getDefaultConversation() {
		return mAgent.getDefaultConversation();
	}

	public void sync(Conversation.SyncListener listener) {
		getDefaultConversation().sync(listener);
	}

	public void addUserReply(String content) {
		getDefaultConversation().addUserReply(content);
	}

	/**
	 * 记录新收到的开发者回复; null 表示已读, 清空.
	 */
	public synchronized void newReplys(List<DevReply> replys) {
		// Null clears the list; any other list is appended, so replies passed in twice are kept
		// twice.
		if (replys == null) {
			mNewReplys.clear();
		} else {
			mNewReplys.addAll(replys);
		}
	}
}
