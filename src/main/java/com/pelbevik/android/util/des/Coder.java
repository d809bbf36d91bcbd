package com.pelbevik.android.util.des;

import java.util.Base64;

/**
 * 基础编码组件: BASE64 编码/解码 (标准字母表, 带 "=" 填充).
 */
public abstract class Coder {

	/**
	 * BASE64 编码, 不换行.
	 */
	public static String encryptBASE64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * BASE64 解码, 忽略换行等非字母表字符.
	 */
	public static byte[] decryptBASE64(String data) throws Exception {
		return Base64.getMimeDecoder().decode(data);
	}
}
