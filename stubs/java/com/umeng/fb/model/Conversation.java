// Stand-in for the Umeng feedback SDK class com.umeng.fb.model.Conversation: the replies of this
// install's feedback user. sync sends the queued user replies, one by one, to the maker's feedback
// service (host from the system property "pgy.umeng.server", default umeng.example) at /feedback and
// takes back the whole conversation that it holds, developer replies included; then, on the main
// thread, the list becomes that conversation plus the replies still queued, and the listener hears
// of the developer replies new to this install and of the user replies sent. Replies that could not
// be sent stay queued for the next sync.
package com.umeng.fb.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class Conversation {

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replyList);

		void onSendUserReply(List<Reply> replyList);
	}

	/** One sync at a time, in the order asked. */
	private static final ExecutorService SYNC = Executors.newSingleThreadExecutor();

	private final String mId;
	private final List<Reply> mReplies = new ArrayList<Reply>();
	private final List<Reply> mUnsent = new ArrayList<Reply>();
	private final Set<String> mKnown = new HashSet<String>();

	public Conversation(String id) {
		mId = id;
	}

	/** The feedback user's id, under which the service keeps this conversation. */
	public String getId() {
		return mId;
	}

	/** All replies, oldest first. */
	public List<Reply> getReplyList() {
		return mReplies;
	}

	public void addUserReply(String content) {
		UserReply reply = new UserReply(content);
		mReplies.add(reply);
		mUnsent.add(reply);
	}

	public void sync(final SyncListener listener) {
		final List<Reply> sending = new ArrayList<Reply>(mUnsent);
		mUnsent.clear();
		SYNC.execute(new Runnable() {
			@Override
			public void run() {
				final List<Reply> sent = new ArrayList<Reply>();
				JSONArray held = null;
				try {
					for (Reply reply : sending) {
						held = call("&content=" + Uri.encode(reply.getContent()));
						sent.add(reply);
					}
					if (held == null) {
						held = call("");
					}
				} catch (Exception e) {
					// what was not sent stays queued
				}
				final JSONArray answer = held;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						sending.removeAll(sent);
						mUnsent.addAll(0, sending);
						List<DevReply> fresh = answer == null ? new ArrayList<DevReply>() : take(answer);
						if (listener != null) {
							listener.onReceiveDevReply(fresh);
							listener.onSendUserReply(sent);
						}
					}
				});
			}
		});
	}

	private JSONArray call(String more) throws Exception {
		String url = "http://" + System.getProperty("pgy.umeng.server", "umeng.example") + "/feedback?fbUser="
				+ Uri.encode(mId) + more;
		Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		try {
			JSONObject json = new JSONObject(in.next());
			if (json.getInt("errCode") != 0) {
				throw new IllegalStateException(json.optString("errMsg"));
			}
			return json.getJSONArray("replies");
		} finally {
			in.close();
		}
	}

	/** Makes the list the service's conversation plus the queued replies; answers the new developer replies. */
	private List<DevReply> take(JSONArray held) {
		List<DevReply> fresh = new ArrayList<DevReply>();
		mReplies.clear();
		for (int i = 0; i < held.length(); i++) {
			JSONObject o = held.optJSONObject(i);
			String id = o.optString("id");
			Reply reply;
			if ("dev_reply".equals(o.optString("type"))) {
				reply = new DevReply(o.optString("content"), o.optLong("time"));
				if (!mKnown.contains(id)) {
					fresh.add((DevReply) reply);
				}
			} else {
				reply = new UserReply(o.optString("content"), o.optLong("time"));
			}
			mKnown.add(id);
			mReplies.add(reply);
		}
		mReplies.addAll(mUnsent);
		return fresh;
	}
}
