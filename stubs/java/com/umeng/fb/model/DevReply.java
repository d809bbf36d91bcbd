// Stand-in for the Umeng feedback SDK class com.umeng.fb.model.DevReply: a developer's reply, as the
// feedback service gives it back on sync.
package com.umeng.fb.model;

public class DevReply extends Reply {
	DevReply(String content, long time) {
		super(content, time);
	}
}
