/*
 * ORMLite row of table t_account for one login account, local or third-party. It holds the
 * credentials, token data, expiry length, authorization time, last login and update times, and the
 * account type. AccountEntry loads the last logged-in row and checks authorizeTime + expireIn
 * against the clock.
 */
package com.pelbevik.tbulu.pgy.acount.entry.role;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelbevik.android.sysconst.AccountType;

/**
 * 用户账户的表述，包含登入用户的身份（账户分为本地账户和OAuth2.0第三方账户）
 * <p>
 */
@DatabaseTable( tableName = "t_account")
public class AccountRole extends Role{

	private static final long serialVersionUID = -4057063721094719994L;
	
	/**
	 * Each new instance starts with id 0; AccountEntry uses such an instance when no last account
	 * exists.
	 */
	public AccountRole(){
		id = 0L;
	}
	
	@DatabaseField(columnName = "uid")
	public Long uid;
	
	@DatabaseField(columnName = "user_name")
	public String userName;
	
	@DatabaseField(columnName = "password")
	public String password;
	@DatabaseField(columnName = "open_id")
	public String openId;	
	@DatabaseField(columnName = "accesstoken")
	public String accessToken;
	
	@DatabaseField(columnName = "auth_code")
	public String authCode;
	
	@DatabaseField( columnName = "expire_in")
	public long expireIn;
	
	@DatabaseField( columnName = "authorize_time")
	public long authorizeTime;
	
	@DatabaseField( columnName = "last_loggin_time")
	public Long lastLogginTime;
	@DatabaseField( columnName = "last_update_time")
	public Long lastUpdateTime;

	/**
	 * ENUM_INTEGER stores the enum's ordinal, so reordering the AccountType constants changes how
	 * stored rows are read.
	 */
	@DatabaseField( columnName = "account_type",dataType = DataType.ENUM_INTEGER)
	public AccountType  accountType = AccountType.TEMP;

}
