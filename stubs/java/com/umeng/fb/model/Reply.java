// Stand-in for the Umeng feedback SDK class com.umeng.fb.model.Reply: a text and the time it was
// written.
package com.umeng.fb.model;

import java.util.Date;

public abstract class Reply {
	private final String mContent;
	private final Date mDatetime;

	Reply(String content, long time) {
		mContent = content;
		mDatetime = new Date(time);
	}

	public String getContent() {
		return mContent;
	}

	public Date getDatetime() {
		return mDatetime;
	}
}
