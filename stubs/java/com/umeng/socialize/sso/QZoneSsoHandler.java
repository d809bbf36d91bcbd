// Stand-in for the Umeng social SDK class com.umeng.socialize.sso.QZoneSsoHandler: the QZone SSO
// handler (app id and key are not used here).
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(SHARE_MEDIA.QZONE, 5657);
	}
}
