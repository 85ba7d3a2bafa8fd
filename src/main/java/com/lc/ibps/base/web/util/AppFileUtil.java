/*
 * Holds the attachment root folder setting and the template for the relative folder.
 */
package com.lc.ibps.base.web.util;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 附件路径工具类。
 *
 */
public class AppFileUtil {

	/**
	 * 附件的默认存放目录（未配置 file.basePath 时）
	 */
	public static final String ATTACH_PATH = "attachFiles";

	/**
	 * 附件相对目录的格式，占位符取自上传参数及日期（yyyy、yy、MM、M、dd、d）
	 */
	public static final String FORMAT_TPL = "{uploadType}/{yyyy}/{MM}";

	/**
	 * 获取附件存放的根目录
	 *
	 * @return
	 */
	public static String getBasePath() {
		// A relative value such as attachFiles resolves against the working directory of the
		// process.
		return AppUtil.getProperty("file.basePath", ATTACH_PATH);
	}
}
