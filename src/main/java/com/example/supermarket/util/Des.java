/*
 * Encrypts a string with DESCoder under a fixed key held in this class; any exception from
 * DESCoder reaches the caller.
 */
package com.example.supermarket.util;

import com.example.lib.DESCoder;

/**
 * 加密id_member；服务器用同一个密钥解密
 */
public class Des {
	private static final String KEY = "smkt2015";

	public static String encryptDES(String encryptString) throws Exception {
		return DESCoder.encode(KEY, encryptString);
	}
}
