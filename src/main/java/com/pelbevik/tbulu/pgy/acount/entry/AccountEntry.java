/*
 * Groups the user, account and score roles of the current user with a logged-in flag.
 * creatLastLoggedAccount loads the most recent account and its matching user from AccountDB and
 * UserDB. save and clear then work on both stores through the Context kept at construction, and
 * accountIsOther and isExpireIn read the loaded account role.
 */
package com.pelbevik.tbulu.pgy.acount.entry;

import android.content.Context;

import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.tbulu.pgy.acount.entry.role.AccountRole;
import com.pelbevik.tbulu.pgy.acount.entry.role.ScoreRole;
import com.pelbevik.tbulu.pgy.acount.entry.role.UserRole;
import com.pelbevik.tbulu.pgy.logic.database.table.AccountDB;
import com.pelbevik.tbulu.pgy.logic.database.table.UserDB;

/**
 * 管理用户账户的管理类，他把三大类的整合在一起
 * <p>
 */
public class AccountEntry{
	
	public UserRole userRole;//用户的业务
	public AccountRole accountRole;//用户的账户
	public ScoreRole scoreRole;//用户的分享者的
	public boolean logined;//用户状态
	
	private Context mContext;
	
	/**
	 * With a null userName the two roles are never left null. A missing account, or one without a
	 * uid, is replaced by a fresh AccountRole, and a user lookup by the account's name and type
	 * that finds nothing gets a fresh UserRole.
	 */
	private AccountEntry(Context c , String userName){
		if(userName == null){
			accountRole = AccountDB.getInstance(c).getLastLoggedAccount();
			if(accountRole != null && accountRole.uid != null){
				userRole = UserDB.getInstance(c).getUserByName(accountRole.userName, accountRole.accountType);
			}else{
				accountRole = new AccountRole();
			}
			if(userRole == null){
				userRole = new UserRole();
			}
		}
		this.mContext = c;
	}
	
	/** boolean
	 * 保存该信息到本地数据库，若有旧则更新，若为没有则添加新的一条
	 */
	public boolean save(){
		// The user row is written first, and the account is saved only if that succeeded, so true
		// means both saves reported success.
		boolean result =  UserDB.getInstance(mContext).saveUser(userRole);
		if(result) result &= AccountDB.getInstance(mContext).saveAccount(accountRole);
		return result;
	}
	
	public void clear(){
		UserDB.getInstance(mContext).clear();
		AccountDB.getInstance(mContext).clear();
	}
	
	/**
	 * 读取最后登录的账户
	 * @param c
	 * @return
	 */
	public static AccountEntry creatLastLoggedAccount(Context c){
		return new AccountEntry(c , null);
	}
	
	/**
	 * 获取用户的昵称，如果没有则是名字
	 * @return
	 */
	public String getShowName(){
		return userRole.nickname != null ? userRole.nickname : userRole.username;
	}
	
	/***
	 * 是否为第三方账户
	 * @return
	 */
	public boolean accountIsOther(){
		// Only these three types count as third-party; TEMP and every other type return false.
		return accountRole.accountType == AccountType.QQ_BLOG ||
				accountRole.accountType == AccountType.SINA_BLOG ||
				accountRole.accountType == AccountType.QQ; 
	}
	/**
	 * 是否在有效期
	 * 
	 * @return
	 */
	public boolean isExpireIn() {
		// An expireIn of 0 leaves exprin at 0, so validity then rests on authorizeTime alone.
		// Otherwise the account is valid while authorizeTime + expireIn exceeds currentTimeMillis.
		long exprin = 0;
		try {
			if (accountRole.expireIn != 0) {
				exprin = accountRole.expireIn;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (accountRole.authorizeTime + exprin) > System.currentTimeMillis();
	}
}
