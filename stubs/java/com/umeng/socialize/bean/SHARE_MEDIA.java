// Stand-in for the Umeng social SDK enum com.umeng.socialize.bean.SHARE_MEDIA: the share/login
// platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE
}
