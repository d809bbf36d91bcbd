// Stand-in for the Baidu push SDK class com.baidu.android.pushservice.CustomPushNotificationBuilder:
// keeps the notification settings it is given; with no push service nothing is ever shown.
package com.baidu.android.pushservice;

import android.content.Context;

public class CustomPushNotificationBuilder {
	/** The layout and the ids of its icon, title and text views. */
	public final int layoutId, iconId, titleId, textId;
	public int notificationFlags, notificationDefaults, statusbarIcon, layoutDrawable;

	public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
		this.layoutId = layoutId;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public void setNotificationFlags(int flags) {
		notificationFlags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		notificationDefaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		layoutDrawable = drawable;
	}
}
