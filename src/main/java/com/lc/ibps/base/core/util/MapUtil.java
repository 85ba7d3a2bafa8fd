/*
 * Reads map values as text; getBoolean gives true only for text equal to true ignoring case, and
 * false when the key is absent.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

/**
 * Map工具类。
 *
 */
public class MapUtil {

	public static boolean getBoolean(Map<String, Object> map, String key) {
		return Boolean.parseBoolean(getString(map, key));
	}

	public static String getString(Map<String, Object> map, String key) {
		Object val = map.get(key);
		return val == null ? null : val.toString();
	}
}
