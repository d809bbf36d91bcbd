// Stand-in for the Umeng social SDK class com.umeng.socialize.sso.UMSsoHandler: an SSO handler
// registered under its request code; no SSO activity is ever launched, so the result callback does
// nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	private final SHARE_MEDIA mPlatform;
	private final int mRequestCode;

	UMSsoHandler(SHARE_MEDIA platform, int requestCode) {
		mPlatform = platform;
		mRequestCode = requestCode;
	}

	public SHARE_MEDIA getPlatform() {
		return mPlatform;
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
