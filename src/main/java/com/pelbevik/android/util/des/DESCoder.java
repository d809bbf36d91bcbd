/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using the class's
 * built-in key constant and DEFAULT_IV in both directions. Ciphertext travels as Base64 through
 * the inherited encryptBASE64 and decryptBASE64 helpers. Text becomes bytes with the platform
 * default charset on both sides, so encrypt and decrypt must run under the same charset.
 */
package com.pelbevik.android.util.des;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES安全编码组件
 */

public class DESCoder extends Coder {
	private static final String ALGORITHM = "DES";
	private static final String privateKey = "YOUR_KEY";
	private static byte[] DEFAULT_IV = {0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};
	
	/**
	 * DES 加密，使用CBC加密模式，填充类型是PKCS5Padding
	 * @param sourceStr 待加密的明文字符串
	 * @return	加密后被Base64编码的密文
	 * @throws Exception
	 */
	public static String encrypt(String sourceStr) throws Exception {
		byte[] inputData = sourceStr.getBytes();
		IvParameterSpec ivParamSPec = new IvParameterSpec(DEFAULT_IV);
		SecretKeySpec key = new SecretKeySpec(privateKey.getBytes(), ALGORITHM);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, ivParamSPec);
		// Padding rounds the byte length up to the next multiple of 8 and adds a full block when
		// the length is already aligned. For example, 5 bytes give 8, and 8 bytes give 16, which
		// Base64 turns into 24 characters.
		byte[] encryptedData = cipher.doFinal(inputData);
		return encryptBASE64(encryptedData);
	}

	/**
	 * DES 解密，使用CBC加密模式，填充类型是PKCS5Padding
	 * @param entryStr	待解密的字符串（使用Base64编码过）
	 * @return	解密后的明文字符串
	 * @throws Exception
	 */
	public static String decrypt(String entryStr) throws Exception {
		byte[] inputData = decryptBASE64(entryStr);
		IvParameterSpec ivParamSPec = new IvParameterSpec(DEFAULT_IV);
		SecretKeySpec key = new SecretKeySpec(privateKey.getBytes(), ALGORITHM);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
		cipher.init(Cipher.DECRYPT_MODE,key,ivParamSPec);
		// A wrong key or corrupted input usually surfaces here as a padding exception from
		// doFinal.
		byte[] decryptedData = cipher.doFinal(inputData);
		return new String(decryptedData);
	}

}
