/*
 * Null-tolerant string checks used to validate input across the app.
 */
package com.ralleno.photograph.common.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * Eleven digits starting with 1, with a second digit from 3 to 9. 13812345678 matches and
	 * 12812345678 does not; isMobilePhone trims surrounding spaces before matching.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** null 或 "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** null、"" 或只有空白 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 11位大陆手机号 */
	public static boolean isMobilePhone(String str) {
		return str != null && MOBILE.matcher(str.trim()).matches();
	}

	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
