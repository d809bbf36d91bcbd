/*
 * Wraps one user's UserInfo profile (UserInfoHttp) together with an authCode string, both exposed
 * to Gson.
 */
package com.pelbevik.tbulu.pgy.acount.entry;

import com.google.gson.annotations.Expose;
import com.pelbevik.tbulu.pgy.logic.entry.BaseEntry;

/**
 * 用户的资料信息,如果有其他的扩展信息，也可以在这里加
 * <p>
 */
public class UserEntry extends BaseEntry {

	private static final long serialVersionUID = 1L;
	
 	public @Expose UserInfo UserInfoHttp;
 	public @Expose String authCode;
	
}
