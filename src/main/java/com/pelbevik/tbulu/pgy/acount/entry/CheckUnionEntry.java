/*
 * Gson-mapped result of an account check, carrying the account type, a numeric check result, a
 * user id and a username.
 */
package com.pelbevik.tbulu.pgy.acount.entry;

import com.google.gson.annotations.Expose;
import com.pelbevik.tbulu.pgy.logic.entry.BaseEntry;

public class CheckUnionEntry  extends BaseEntry {

	private static final long serialVersionUID = 1L;
	@Expose
	public Integer accountType;
	@Expose
	public Integer checkResult;
	@Expose
	public Long userId;
	@Expose
	public String username;
}
