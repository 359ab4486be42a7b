/*
 * Treats null and whitespace-only strings as empty.
 */
package com.jallazo.aijia.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null或去掉空格后为空 */
	public static boolean isStringEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
