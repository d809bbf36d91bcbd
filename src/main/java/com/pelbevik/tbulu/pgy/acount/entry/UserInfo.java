/*
 * Serializable, Gson-mapped user profile whose boxed fields may be null. UserRole.parseUser copies
 * it into a database row; there accountType, gender and addConfirm must be non-null, while a null
 * picId or userId becomes 0.
 */
package com.pelbevik.tbulu.pgy.acount.entry;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 用户的业务角色
 * <p>
 */
public class UserInfo  implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Expose
	public Long userId;
	
	/**用户头像相册 */
	@Expose
	public Long picId;
	
	@Expose
	public Long userBg;
	/**用户昵称*/
	@Expose
	public String nickName;
	
	@Expose
	public String userName;
	
	@Expose
	public String phone;
	
	@Expose
	public String interest;
	
	@Expose
	public String mail;
	/**个性签名*/
	@Expose
	public String signature;
	
	@Expose
	public Integer accountType;
	
	@Expose
	public Byte addConfirm;
	
	@Expose
	public Integer addressId;
	
	/**
	 * 性别
	 */
	@Expose
	public Integer gender;
	
	/**
	 * 备注
	 */
	@Expose
	public String remark;
	
	@Expose
	public Long user;
}
