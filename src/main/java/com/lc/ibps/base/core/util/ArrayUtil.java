/*
 * Delegates array membership to Hutool's ArrayUtil.contains.
 */
package com.lc.ibps.base.core.util;

/**
 * 数组工具类。
 *
 */
public class ArrayUtil {

	public static <T> boolean contains(T[] array, T value) {
		return cn.hutool.core.util.ArrayUtil.contains(array, value);
	}
}
