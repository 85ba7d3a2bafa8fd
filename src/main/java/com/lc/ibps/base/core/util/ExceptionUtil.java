/*
 * Returns the root cause's message, or the exception's own when it has no cause; the message may
 * be null.
 */
package com.lc.ibps.base.core.util;

import org.springframework.core.NestedExceptionUtils;

/**
 * 异常工具类。
 *
 */
public class ExceptionUtil {

	/**
	 * 获取根异常的消息
	 *
	 * @param e
	 * @return
	 */
	public static String analysisCause(Throwable e) {
		return NestedExceptionUtils.getMostSpecificCause(e).getMessage();
	}
}
