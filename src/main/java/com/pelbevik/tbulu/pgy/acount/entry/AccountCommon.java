/*
 * Holds one account's login name, password, auto-login state and type, plus third-party
 * authorization fields (token, expiry length and authorization time); @Expose marks the fields for
 * Gson. initAccount and initSns fill the two groups separately. isExpireIn adds expireIn to
 * authorizeTime and compares the sum with the current clock.
 */
package com.pelbevik.tbulu.pgy.acount.entry;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.pelbevik.android.sysconst.AccountType;

/**
 * 用于保存用户的账户信息
 * <p>
 */
public class AccountCommon {

	/**
	 * Auto-login states: STATUS_NULL means the state was never set, while setAutoLogin writes
	 * STATUS_AUTO or STATUS_NO.
	 */
	public final static int STATUS_NULL = 0;
	public final static int STATUS_AUTO = 1;
	public final static int STATUS_NO = 2;

	@Expose
	private String name;

	@Expose
	private String password;
	
	@Expose
	private int status = STATUS_NULL;
	
	@Expose
	private AccountType accountType = AccountType.TEMP;
	
	//第三方授权字段
	
	/**
	 * 获取认证所需要的Access Token
	 */
	@Expose
	public String token;
	
	/**
	 * 授权的有效时长，与授权时间相加后和当前毫秒时间比较
	 */
	@Expose
	public String expireIn;
	/**
	 * 保存授权时候的时间（毫秒）
	 */
	@Expose
	public long authorizeTime;

	public void initAccount(String name, String pwd,AccountType accountType){
		this.name = name;
		this.password = pwd;
		this.accountType = accountType;
	}
	
	/**
	 * expireIn must not be null, since toString is called on it. It is stored as its decimal string
	 * and parsed back by isExpireIn.
	 */
	public void initSns(String accessToken ,Long expireIn,long authorizeTime){
		this.token = accessToken;
		this.expireIn = expireIn.toString();
		this.authorizeTime = authorizeTime;
	}
	
	/**
	 * True only when auto-login was switched on and a name is present; a null or empty name turns
	 * it off even under STATUS_AUTO.
	 */
	public boolean isAutoLogin() {
		return status == STATUS_AUTO && !TextUtils.isEmpty(name);
	}

	public void setAutoLogin(boolean isAuto) {
		this.status = isAuto ? STATUS_AUTO : STATUS_NO;
	}
	
	/**
	 * Falls back to TEMP when the field holds null, for example after initAccount was passed a
	 * null type.
	 */
	public AccountType getAccountType() {
		return accountType != null ? accountType : AccountType.TEMP;
	}
	
	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}
	
	/**
	 * 是否在有效期
	 * 
	 * @return
	 */
	public boolean isExpireIn() {
		// A null or unparseable expireIn counts as 0, so the result then rests on authorizeTime
		// alone. Example: authorizeTime 10000 and expireIn "5000" stay valid while
		// currentTimeMillis is below 15000.
		long exprin = 0;
		try {
			if (expireIn != null) {
				exprin = Long.parseLong(expireIn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (authorizeTime + exprin) > System.currentTimeMillis();
	}

}
