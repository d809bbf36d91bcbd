/*
 * Gson-mapped short profile of one user: id, nickname, avatar id, signature, gender and background
 * image id, held in boxed types that stay null when unset.
 */
package com.pelbevik.tbulu.pgy.acount.entry;

import com.google.gson.annotations.Expose;
import com.pelbevik.tbulu.pgy.logic.entry.BaseEntry;

public class BriefUserInfo extends BaseEntry {
	/**
	 * 用户id
	 */
	@Expose
	public Long userId;
	/**
	 * 用户昵称
	 */
	@Expose
	public String nickName;
	/**
	 * 头像id
	 */
	@Expose
	public Long picId;
	/**
	 * 用户签名
	 */
	@Expose
	public String signature;
	/**
	 * 性别
	 */
	@Expose
	public Integer gender;
	/**
	 * 背景图片id
	 */
	@Expose
	public Long userBg;
	
	public BriefUserInfo() {
	
	}
}
