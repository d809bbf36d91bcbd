/*
 * Process-wide mutable settings held in static fields: the logged-in user id, an auth code, the
 * product and terminal type, the app version and the server addresses. The address setters also
 * write the matching public field of CommConst, so code that reads CommConst sees the new value.
 */
package com.pelbevik.android.sysconst;

public class BusinessConst {

	// 当前登陆用户Id
	private static long userId = 0L;

	// 跟踪工具服务器地址
	private static String toolSvrAddr;

	// 文件服务器地址
	private static String FILE_SVR_ADDRESS;

	// 产品类型
	private static Byte p_productType = ProductType.KULV.getValue();

	// 客户端类型
	private static Byte p_terminalType = TerminalType.ANDROID.getValue();

	// 应用的版本号
	private static String p_appVersion = "";

	// 用户的串码
	private static String authCode = "";

	public static String getFILE_SVR_ADDRESS() {
		return FILE_SVR_ADDRESS;
	}

	public static void setFILE_SVR_ADDRESS(String fILE_SVR_ADDRESS) {
		FILE_SVR_ADDRESS = fILE_SVR_ADDRESS;
		// Mirrors the address into CommConst so both places hold the same value.
		CommConst.FILE_SVR_ADDRESS = FILE_SVR_ADDRESS;
	}

	public static long getUserId() {
		return userId;
	}

	public static void setUserId(long userId) {
		BusinessConst.userId = userId;
	}

	public static String getToolSvrAddr() {
		return toolSvrAddr;
	}

	public static void setToolSvrAddr(String toolSvrAddr) {
		BusinessConst.toolSvrAddr = toolSvrAddr;
		// Also writes the address to CommConst.CL_SVR_ADDRESS.
		CommConst.CL_SVR_ADDRESS = toolSvrAddr;
	}

	/**
	 * Unlike setFILE_SVR_ADDRESS, this updates only CommConst, so getFILE_SVR_ADDRESS here keeps
	 * returning the earlier value.
	 */
	public static void setFilesSvrAddr(String filesSvrAddr) {
		CommConst.FILE_SVR_ADDRESS = filesSvrAddr;
	}

	public static void setAccountSvrAddr(String accountSvrAddr) {
		// This address is kept only in CommConst; this class has no field or getter for it.
		CommConst.COMMON_SVR_ADDRESS = accountSvrAddr;
	}

	public static String getAuthCode() {
		return authCode;
	}

	public static void setAuthCode(String authCode) {
		BusinessConst.authCode = authCode;
	}

	public static Byte getP_productType() {
		return p_productType;
	}

	public static void setP_productType(Byte p_productType) {
		BusinessConst.p_productType = p_productType;
	}

	public static Byte getP_terminalType() {
		return p_terminalType;
	}

	public static void setP_terminalType(Byte p_terminalType) {
		BusinessConst.p_terminalType = p_terminalType;
	}

	public static String getP_appVersion() {
		return p_appVersion;
	}

	public static void setP_appVersion(String p_appVersion) {
		BusinessConst.p_appVersion = p_appVersion;
	}
}
