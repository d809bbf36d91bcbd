package com.pelbevik.rsa;

import com.pelbevik.common.Coder;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 安全编码组件.
 */
public class RSACoder extends Coder {

	/**
	 * 用公钥加密.
	 * @param data 明文 (UTF-8)
	 * @param publicKey BASE64 编码的 X.509 公钥
	 * @return BASE64 编码的密文
	 */
	public static String encryptByPublicKey(String data, String publicKey) throws Exception {
		X509EncodedKeySpec spec = new X509EncodedKeySpec(decryptBASE64(publicKey));
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return encryptBASE64(cipher.doFinal(data.getBytes("UTF-8")));
	}
}
