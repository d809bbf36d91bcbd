// Stand-in for the Umeng feedback SDK class com.umeng.fb.model.DevReply: a developer's reply; with
// no feedback server none is ever received here.
package com.umeng.fb.model;

public class DevReply extends Reply {
	DevReply(String content) {
		super(content);
	}
}
