/*
 * Formats today's date in the JVM default time zone by a DateTimeFormatter pattern.
 */
package com.lc.ibps.base.core.util.time;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * 日期格式化工具类。
 *
 */
public class DateFormatUtil {

	/**
	 * 获取当前年份，如：2026
	 *
	 * @return
	 */
	public static String getNowY() {
		return getNowPart("yyyy");
	}

	/**
	 * 按格式获取当前日期的部分，如：MM==>05
	 *
	 * @param pattern
	 * @return
	 */
	public static String getNowPart(String pattern) {
		// A time pattern such as HH throws, because LocalDate holds no time.
		return LocalDate.now().format(DateTimeFormatter.ofPattern(pattern));
	}
}
