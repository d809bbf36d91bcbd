/*
 * ORMLite row of table t_user holding a user's profile, local and remote version numbers, area,
 * confirm status, pinyin name and remark name. parseUser fills the profile columns from a
 * UserInfo, and getDisplayName picks the first non-empty name for display.
 */
package com.pelbevik.tbulu.pgy.acount.entry.role;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.tbulu.pgy.acount.entry.UserInfo;
import com.pelbevik.tbulu.pgy.acount.sns.SexType;

/**
 * 用户的业务角色
 * <p>
 */
@DatabaseTable(tableName = "t_user")
public class UserRole extends Role {

	private static final long serialVersionUID = 1036040168708435429L;

	@DatabaseField(columnName = "uid")
	public Long uid;

	@DatabaseField(columnName = "avatar")
	public Long avatar;

	@DatabaseField(columnName = "avatar_url")
	public String avatar_url;

	@DatabaseField(columnName = "nickname")
	public String nickname;

	@DatabaseField(columnName = "username")
	public String username;

	@DatabaseField(columnName = "phone")
	public String phone;

	@DatabaseField(columnName = "interest")
	public String intestine;

	@DatabaseField(columnName = "email")
	public String email;

	@DatabaseField(columnName = "signature")
	public String signature;

	@DatabaseField(columnName = "account_type", dataType = DataType.ENUM_INTEGER)
	public AccountType accountType = AccountType.TEMP;

	/**
	 * Stored as an enum integer. It defaults to MAN until parseUser maps gender through
	 * SexType.toEnum.
	 */
	@DatabaseField(columnName = "sex", dataType = DataType.ENUM_INTEGER)
	public SexType sex = SexType.MAN;

	/**
	 * 是否锁定
	 */
	@DatabaseField(columnName = "is_locked")
	protected boolean isLocked;

	// INFO: 本地数据库主要属性

	@DatabaseField(columnName = "local_version")
	public long local_version;

	@DatabaseField(columnName = "version")
	public long version;

	@DatabaseField(columnName = "area")
	public String area;

	@DatabaseField(columnName = "confirm_status")
	public byte confirmStatus;

	/**
	 * 扩展拼音姓名
	 */
	@DatabaseField(columnName = "py_name")
	public String expandPYName;

	/**
	 * 备注名
	 */
	@DatabaseField(columnName = "remark_name")
	public String remarkName = "";

	

	/**
	 * 根据用户信息填充user角色
	 * 
	 * @param userInfo
	 */
	public void parseUser(UserInfo userInfo) {
		// A null picId or userId becomes 0 rather than null. gender and addConfirm are unboxed, so
		// they must be non-null. Columns this method does not assign, such as area, the version
		// numbers and remarkName, keep their current values.
		if(userInfo.picId!=null)
		this.avatar = userInfo.picId;
		else
		this.avatar = 0L;
		this.nickname = userInfo.nickName;
		this.username = userInfo.userName;
		if(userInfo.userId!=null)
		this.uid = userInfo.userId;
		else
		this.uid = 0L;
		this.phone = userInfo.phone;
		this.sex = SexType.toEnum(userInfo.gender);
		this.signature = userInfo.signature;
		// The wire value (QQ is 6), found by value. A null value throws NullPointerException.
		this.accountType = AccountType.getAccountType(userInfo.accountType.byteValue());
		this.confirmStatus = userInfo.addConfirm;
		this.email = userInfo.mail;
	}

	/**
	 * 显示用户昵称
	 * @return
	 */
	public String getDisplayName() {
		// Checks remark name, then nickname, then username, treating empty strings as missing; a
		// null username yields "", so the result is never null. Example: remarkName "" and
		// nickname "Hiker" give "Hiker".
		if (!TextUtils.isEmpty(remarkName)) {// 优先备注名
			return remarkName;
		} else if (!TextUtils.isEmpty(nickname)) {// 然后昵称
			return nickname;
		} else {// 最后用户名
			return username == null ? "" : username;
		}
	}
}
