package com.example.supermarket.util;

public class Utils {

	/** null或""都算空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
