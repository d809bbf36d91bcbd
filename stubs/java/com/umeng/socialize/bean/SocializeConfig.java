// Stand-in for the Umeng social SDK class com.umeng.socialize.bean.SocializeConfig: the registry of
// SSO handlers, looked up by request code.
package com.umeng.socialize.bean;

import java.util.HashMap;
import java.util.Map;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private static final SocializeConfig sConfig = new SocializeConfig();

	private final Map<Integer, UMSsoHandler> mHandlers = new HashMap<Integer, UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return sConfig;
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		mHandlers.put(handler.getRequestCode(), handler);
	}

	public synchronized void removeSsoHandler(SHARE_MEDIA platform) {
		for (UMSsoHandler h : mHandlers.values()) {
			if (h.getPlatform() == platform) {
				mHandlers.remove(h.getRequestCode());
				return;
			}
		}
	}

	/** The handler registered for requestCode, or null. */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		return mHandlers.get(requestCode);
	}
}
