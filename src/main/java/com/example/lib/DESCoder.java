/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding; text is handled as UTF-8
 * and ciphertext as unwrapped Base64, and decode reverses encode only when given the same key
 * string.
 */
package com.example.lib;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密：DES/CBC/PKCS5Padding，密钥的前8个字节同时作为向量，结果Base64
 */
public class DESCoder {

	public static String encode(String key, String data) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// DESKeySpec reads the first eight key bytes and throws InvalidKeyException if there are
		// fewer, and the vector reuses those bytes.
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		// Padding rounds up to the next multiple of 8 bytes: 5 bytes of text become 8 bytes and 12
		// Base64 characters, and 8 bytes become 16 bytes and 24 characters.
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** encode的逆运算：读回缓存的json */
	public static String decode(String key, String data) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		// A wrong key or altered data usually fails the padding check with BadPaddingException,
		// which propagates to the caller.
		return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
	}
}
