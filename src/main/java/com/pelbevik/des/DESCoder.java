/*
 * Encrypts and decrypts strings with DES/CBC/PKCS5Padding. The key is either derived on each call
 * from a Base64 seed string through initKey or passed in as a SecretKey. The IV is either
 * DEFAULT_IV or a caller-supplied IV string. Every encrypt returns Base64 ciphertext through the
 * inherited encryptBASE64, and every decrypt undoes that with decryptBASE64 before deciphering. A
 * decrypt recovers the text only when it gets the same key material and IV as the matching
 * encrypt, and both directions convert text with the platform default charset.
 */
package com.pelbevik.des;

import com.pelbevik.common.Coder;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES安全编码组件
 */
public class DESCoder extends Coder {
	/**
	 * 加密/解密算法
	 */
	private static final String ALGORITHM = "DES";

	/**
	 * Every overload without an ivParam uses this IV, as does any call whose ivParam is null. It
	 * is 8 bytes long, the DES block size that CBC initialisation requires.
	 */
	private static byte[] DEFAULT_IV = { 0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF };

	/**
	 * 生成密钥，使用SHA1PRNG作为随机数源
	 * @param randomParam 随机数种子（Base64编码），如果为null，则使用默认的随机数源
	 * @return	生成的秘钥
	 * @throws Exception
	 */
	public static SecretKey initKey(String randomParam) throws Exception {
		SecureRandom sr = null;
		// A non-null seed is decoded from Base64 and handed to the generator before it draws any
		// bytes. A null seed leaves the generator to seed itself.
		if (randomParam != null) {
			// 指定固定的随机数种子
			sr = SecureRandom.getInstance("SHA1PRNG");
			sr.setSeed(decryptBASE64(randomParam));
		} else {
			// 使用默认的随机数源
			sr = SecureRandom.getInstance("SHA1PRNG");
		}

		// 为我们选择的DES算法生成一个KeyGenerator对象
		KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM);
		// The key generator takes its randomness from sr instead of a default source, which is
		// what lets the seed reach the generated key.
		kg.init(sr);

		// 生成密钥
		return kg.generateKey();
	}

	/**
	 * DES 加密，使用CBC加密模式，填充类型是PKCS5Padding
	 * 
	 * @param data
	 *            待加密的明文字符串
	 * @param randomParam
	 *            生成秘钥时用作随机数种子
	 * @return 加密后被Base64编码的密文
	 */
	public static String encrypt(String data, String randomParam) throws Exception {
		// The key is regenerated on every call, so decrypt(data, randomParam) must receive the
		// same seed string to rebuild it.
		SecretKey secretKey = initKey(randomParam);

		byte[] inputData = data.getBytes();
		// 使用CBC加密模式，并且填充类型是PKCS5Padding
		// 使用生成的密匙去加密
		IvParameterSpec ivParamSPec = new IvParameterSpec(DEFAULT_IV);
		SecretKeySpec key = new SecretKeySpec(secretKey.getEncoded(), ALGORITHM);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, ivParamSPec);
		// PKCS5 padding rounds up to the next multiple of 8 bytes and adds a full block when the
		// length is already aligned. For example, 13 bytes become 16, and 16 become 24, which
		// Base64 turns into 32 characters.
		byte[] encryptedData = cipher.doFinal(inputData);

		return encryptBASE64(encryptedData);
	}

	/**
	 * DES 解密，使用CBC加密模式，填充类型是PKCS5Padding
	 * 
	 * @param data
	 *            待解密的字符串（使用Base64编码过）
	 * @param randomParam
	 *            生成秘钥时用作随机数种子
	 * @return 解密后的明文字符串
	 */
	public static String decrypt(String data, String randomParam) throws Exception {
		SecretKey secretKey = initKey(randomParam);

		// Base64 is undone first so that doFinal sees the raw cipher bytes, whose count must be a
		// multiple of 8.
		byte[] inputData = decryptBASE64(data);
		IvParameterSpec ivParamSPec = new IvParameterSpec(DEFAULT_IV);
		SecretKeySpec key = new SecretKeySpec(secretKey.getEncoded(), ALGORITHM);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key,ivParamSPec);
		// A wrong key or damaged ciphertext usually shows up here as a padding exception.
		byte[] decryptedData = cipher.doFinal(inputData);

		// Uses the platform default charset, matching data.getBytes() in encrypt.
		return new String(decryptedData);
	}

	/**
	 * DES 加密，使用CBC加密模式，填充类型是PKCS5Padding
	 * 
	 * @param data
	 *            待加密的明文字符串
	 * @param randomParam
	 *            生成秘钥时用作随机数种子
	 * @param ivParam
	 *            初始向量， 长度固定是8字节，为null时使用默认向量
	 * @return 加密后被Base64编码的密文
	 */
	public static String encrypt(String data, String randomParam, String ivParam) throws Exception {
		SecretKey secretKey = initKey(randomParam);
		byte[] inputData = data.getBytes();
		// 使用CBC加密模式，并且填充类型是PKCS5Padding
		// 使用生成的密匙去加密
		byte[] iv;
		if (ivParam == null) {
			iv = DEFAULT_IV;
		} else {
			// Each char of ivParam is cast to a byte, keeping its low 8 bits. For example,
			// "ABCDEFGH" gives bytes 65 to 72, and the char U+0141 becomes 0x41. The result must
			// be exactly 8 bytes, or cipher.init throws InvalidAlgorithmParameterException.
			char[] ivCArr = ivParam.toCharArray();
			iv = new byte[ivCArr.length];
			for (int i = 0; i < ivCArr.length; i++)
				iv[i] = (byte) ivCArr[i];
		}

		IvParameterSpec ivParamSPec = new IvParameterSpec(iv);

		SecretKeySpec key = new SecretKeySpec(secretKey.getEncoded(), ALGORITHM);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, ivParamSPec);
		byte[] encryptedData = cipher.doFinal(inputData);

		return encryptBASE64(encryptedData);
	}

	/**
	 * DES 解密，使用CBC加密模式，填充类型是PKCS5Padding
	 * 
	 * @param data
	 *            待解密的字符串（使用Base64编码过）
	 * @param randomParam
	 *            生成秘钥时用作随机数种子
	 * @param ivParam
	 *            初始化向量， 长度固定是8字节，为null时使用默认向量
	 * @return 解密后的明文字符串
	 */
	public static String decrypt(String data, String randomParam, String ivParam) throws Exception {
		SecretKey secretKey = initKey(randomParam);

		byte[] inputData = decryptBASE64(data);

		// 使用CBC加密模式，并且填充类型是PKCS5Padding
		// 使用生成的密匙去解密
		byte[] iv;
		// Builds the IV the same way as the three-argument encrypt, so both sides must pass the
		// same ivParam string or both must pass null.
		if (ivParam == null) {
			iv = DEFAULT_IV;
		} else {
			char[] ivCArr = ivParam.toCharArray();
			iv = new byte[ivCArr.length];
			for (int i = 0; i < ivCArr.length; i++)
				iv[i] = (byte) ivCArr[i];
		}
		IvParameterSpec ivParamSPec = new IvParameterSpec(iv);

		SecretKeySpec key = new SecretKeySpec(secretKey.getEncoded(), ALGORITHM);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, ivParamSPec);
		// With the right key but a different IV, only the first 8-byte block decrypts wrongly. CBC
		// chains each later block to the preceding ciphertext block, not to the IV.
		byte[] decryptedData = cipher.doFinal(inputData);

		return new String(decryptedData);
	}

	/**
	 * DES 加密，使用CBC加密模式，填充类型是PKCS5Padding
	 * 
	 * @param data
	 *            待加密的明文字符串
	 * @param secretKey
	 *            加密的秘钥
	 * @return 加密后被Base64编码的密文
	 */
	public static String encrypt(String data, SecretKey secretKey) throws Exception {
		// Takes the key as given, for example from initKey, so one key can serve many calls
		// without being derived again.
		byte[] inputData = data.getBytes();
		// 使用CBC加密模式，并且填充类型是PKCS5Padding
		// 使用生成的密匙去加密
		IvParameterSpec ivParamSPec = new IvParameterSpec(DEFAULT_IV);
		// Only secretKey's encoded bytes are used, rewrapped under the DES algorithm name.
		SecretKeySpec key = new SecretKeySpec(secretKey.getEncoded(), ALGORITHM);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, ivParamSPec);
		byte[] encryptedData = cipher.doFinal(inputData);

		return encryptBASE64(encryptedData);

	}

	/**
	 * DES 解密，使用CBC加密模式，填充类型是PKCS5Padding
	 * 
	 * @param data
	 *            待解密的字符串（使用Base64编码过）
	 * @param secretKey
	 *            解密的秘钥
	 * @return 解密后的明文字符串
	 */
	public static String decrypt(String data, SecretKey secretKey) throws Exception {
		// Must receive the same SecretKey as encrypt(data, secretKey); the IV is DEFAULT_IV here
		// as well.
		byte[] inputData = decryptBASE64(data);
		// 使用CBC加密模式，并且填充类型是PKCS5Padding
		// 使用生成的密匙去解密
		IvParameterSpec ivParamSPec = new IvParameterSpec(DEFAULT_IV);
		SecretKeySpec key = new SecretKeySpec(secretKey.getEncoded(), ALGORITHM);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, ivParamSPec);
		byte[] decryptedData = cipher.doFinal(inputData);

		return new String(decryptedData);
	}

	/**
	 * DES 加密，使用CBC加密模式，填充类型是PKCS5Padding
	 * 
	 * @param data
	 *            待加密的明文字符串
	 * @param secretKey
	 *            加密的秘钥
	 * @param ivParam
	 *            初始向量， 长度固定是8字节，为null时使用默认向量
	 * @return 加密后被Base64编码的密文
	 */
	public static String encrypt(String data, SecretKey secretKey, String ivParam) throws Exception {
		byte[] inputData = data.getBytes();
		// 使用CBC加密模式，并且填充类型是PKCS5Padding
		// 使用生成的密匙去加密
		byte[] iv;
		if (ivParam == null) {
			iv = DEFAULT_IV;
		} else {
			char[] ivCArr = ivParam.toCharArray();
			iv = new byte[ivCArr.length];
			for (int i = 0; i < ivCArr.length; i++)
				iv[i] = (byte) ivCArr[i];
		}
		IvParameterSpec ivParamSPec = new IvParameterSpec(iv);

		SecretKeySpec key = new SecretKeySpec(secretKey.getEncoded(), ALGORITHM);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, ivParamSPec);
		byte[] encryptedData = cipher.doFinal(inputData);

		return encryptBASE64(encryptedData);

	}

	/**
	 * DES 解密，使用CBC加密模式，填充类型是PKCS5Padding
	 * 
	 * @param data
	 *            待解密的字符串（使用Base64编码过）
	 * @param secretKey
	 *            解密的秘钥
	 * @param ivParam
	 *            初始化向量， 长度固定是8字节，为null时使用默认向量
	 * @return 解密后的明文字符串
	 */
	public static String decrypt(String data, SecretKey secretKey, String ivParam) throws Exception {
		byte[] inputData = decryptBASE64(data);
		// 使用CBC加密模式，并且填充类型是PKCS5Padding
		// 使用生成的密匙去解密
		byte[] iv;
		// ivParam must match the string passed to encrypt(data, secretKey, ivParam), or both must
		// be null.
		if (ivParam == null) {
			iv = DEFAULT_IV;
		} else {
			char[] ivCArr = ivParam.toCharArray();
			iv = new byte[ivCArr.length];
			for (int i = 0; i < ivCArr.length; i++)
				iv[i] = (byte) ivCArr[i];
		}
		IvParameterSpec ivParamSPec = new IvParameterSpec(iv);

		SecretKeySpec key = new SecretKeySpec(secretKey.getEncoded(), ALGORITHM);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, ivParamSPec);
		byte[] decryptedData = cipher.doFinal(inputData);
		return new String(decryptedData);
	}

}
