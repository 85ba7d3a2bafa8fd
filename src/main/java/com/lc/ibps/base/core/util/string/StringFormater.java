package com.lc.ibps.base.core.util.string;

import java.util.Map;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串格式化。
 *
 */
public class StringFormater {

	/**
	 * 用Map的值替换模板中的{key}占位符
	 *
	 * @param template 模板，如：{uploadType}/{yyyy}
	 * @param map
	 * @return
	 */
	public static String replaceByMap(String template, Map<String, String> map) {
		// Example: {uploadType}/{MM} with uploadType=img and MM=05 gives img/05.
		return StrUtil.format(template, map);
	}
}
