/*
 * Gson-mapped user list entry holding a user string, an icon id, a nickname, and fans and isFans
 * values.
 */
package com.pelbevik.tbulu.pgy.acount.entry;

import com.google.gson.annotations.Expose;
import com.pelbevik.tbulu.pgy.logic.entry.BaseEntry;

/**
 * 用户的业务角色
 * <p>
 */
public class UserItem extends BaseEntry{

	private static final long serialVersionUID = 1L;
	
	@Expose
	public String user;
	
	@Expose
	public Long icon;
	
	@Expose
	public String nickname;
	
	@Expose
	public Long fans;
	
	@Expose
	public Integer isFans;

 	/**
 	 * Falls back to user only when nickname is null, so an empty nickname is still returned.
 	 */
 	public String getShowName(){
		return nickname != null ? nickname : user;
	}
	
}
