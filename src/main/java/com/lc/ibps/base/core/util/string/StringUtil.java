/*
 * String checks delegated to Hutool, plus concatenation and suffix removal.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串工具类。
 *
 */
public class StringUtil {

	/**
	 * Empty means null or zero length; blank also counts whitespace-only text, so " " is blank but
	 * not empty.
	 */
	public static boolean isEmpty(String str) {
		return StrUtil.isEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isBlank(String str) {
		return StrUtil.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 拼接字符串
	 *
	 * @param objs
	 * @return
	 */
	public static String build(Object... objs) {
		StringBuilder builder = new StringBuilder();
		for (Object obj : objs) {
			// append writes "null" for a null element, so build("a", null) gives "anull".
			builder.append(obj);
		}
		return builder.toString();
	}

	/**
	 * 去掉字符串的后缀
	 *
	 * @param str
	 * @param suffix
	 * @return
	 */
	public static String trimSuffix(String str, String suffix) {
		return StrUtil.removeSuffix(str, suffix);
	}
}
