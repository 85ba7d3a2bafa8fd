/*
 * Emptiness checks for any object, delegated to Hutool's ObjectUtil, with a negated form.
 */
package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ObjectUtil;

/**
 * 对象工具类。
 *
 */
public class BeanUtils {

	/**
	 * 是否为空：null、空字符串、空集合、空Map、空数组
	 *
	 * @param o
	 * @return
	 */
	public static boolean isEmpty(Object o) {
		return ObjectUtil.isEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
