/*
 * Null-tolerant String checks. isBlank uses trim, so only characters up to U+0020 count as
 * whitespace, and null2blank turns null into "".
 */
package com.zallevan.offcieautomation.util;

public class StringUtil {

	/**
	 * True for null, "" and text of only whitespace.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static String null2blank(String str) {
		return str == null ? "" : str;
	}
}
