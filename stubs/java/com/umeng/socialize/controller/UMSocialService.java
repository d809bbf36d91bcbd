// Stand-in for the Umeng social SDK service com.umeng.socialize.controller.UMSocialService: no sign-in
// is made; authorisation succeeds at once with a token made from the platform name (unless a test
// sets setOauthFails(true)) and is kept in SharedPreferences; the profile is derived from the
// platform; a share is kept (platform and text, see shared()) and always succeeds. Callbacks run on
// the caller's thread.
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private static final String PREFS = "umeng_socialize_stand_in";
	private static final String EXPIRES_IN = "7776000";
	private static volatile boolean sOauthFails;
	private static final List<String> sShared = new ArrayList<String>();
	private String mShareContent;

	UMSocialService() {
	}

	/** Test switch: when true, doOauthVerify reports an error. */
	public static void setOauthFails(boolean fails) {
		sOauthFails = fails;
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		if (sOauthFails) {
			listener.onError(new SocializeException("授权失败"), platform);
			return;
		}
		String name = platform.name().toLowerCase();
		prefs(context).edit()
				.putString(name + ".uid", name + "_uid")
				.putString(name + ".token", "token_" + name)
				.apply();
		Bundle value = new Bundle();
		value.putString("uid", name + "_uid");
		value.putString("access_token", "token_" + name);
		value.putString("expires_in", EXPIRES_IN);
		listener.onComplete(value, platform);
	}

	public boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return prefs(context).contains(platform.name().toLowerCase() + ".token");
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeClientListener listener) {
		String name = platform.name().toLowerCase();
		prefs(context).edit().remove(name + ".uid").remove(name + ".token").apply();
		if (listener != null) {
			listener.onStart();
			listener.onComplete(200);
		}
	}

	/** Needs a prior doOauthVerify; otherwise answers status -1 and null. */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
		listener.onStart();
		String name = platform.name().toLowerCase();
		SharedPreferences sp = prefs(context);
		if (!sp.contains(name + ".token")) {
			listener.onComplete(-1, null);
			return;
		}
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", sp.getString(name + ".uid", null));
		info.put("screen_name", name + "_user");
		info.put("gender", "1");
		info.put("profile_image_url", "");
		info.put("access_token", sp.getString(name + ".token", null));
		info.put("expires_in", EXPIRES_IN);
		listener.onComplete(200, info);
	}

	/** Every share posted so far, as "PLATFORM text", oldest first. */
	public static List<String> shared() {
		synchronized (sShared) {
			return new ArrayList<String>(sShared);
		}
	}

	public void setShareContent(String text) {
		mShareContent = text;
	}

	public void setShareMedia(UMImage image) {
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		synchronized (sShared) {
			sShared.add(platform + " " + mShareContent);
		}
		if (listener != null) {
			listener.onStart();
			listener.onComplete(platform, 200);
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
