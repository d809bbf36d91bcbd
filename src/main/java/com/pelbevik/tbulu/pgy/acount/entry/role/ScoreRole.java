/*
 * Serializable, Gson-mapped pair of a user profile and an inner UserInfoItem of counts: fans,
 * focus, diary, trip and message counts, plus an isFans flag.
 */
package com.pelbevik.tbulu.pgy.acount.entry.role;

import com.google.gson.annotations.Expose;
import com.pelbevik.tbulu.pgy.acount.entry.UserInfo;

import java.io.Serializable;

/**
 * 分享者角色
 * <p>
 */
public class ScoreRole implements Serializable{

	
	private static final long serialVersionUID = 1L;

	@Expose
	public UserInfo user;
	
	@Expose
	public UserInfoItem extInfo;

	/**
	 * 用户的统计信息
	 */
	public class UserInfoItem extends Role {

		@Expose
		public Integer fansCount;
		@Expose
		public Integer focusCount;
		@Expose
		public Integer diaryCount;
		@Expose
		public Integer tripCount;
		@Expose
		public Integer isFans;
		@Expose
		public Integer msgCount;

	}
}
