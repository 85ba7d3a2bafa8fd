/*
 * Reads typed values from servlet request parameters and sends bytes back as a download. Every
 * getter goes through getString, which turns a missing or empty parameter into the default, so ""
 * and an absent parameter behave the same; the typed getters then parse only a non-null value.
 */
package com.lc.ibps.base.web.util;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * 请求工具类。
 *
 */
public class RequestUtil {

	public static String getString(HttpServletRequest request, String key) {
		return getString(request, key, null);
	}

	public static String getString(HttpServletRequest request, String key, String defaultValue) {
		String value = request.getParameter(key);
		return StringUtil.isEmpty(value) ? defaultValue : value;
	}

	public static Boolean getBoolean(HttpServletRequest request, String key, boolean defaultValue) {
		String value = getString(request, key);
		// Boolean.valueOf gives true only for "true" ignoring case; "yes" or "1" give false, not
		// the default.
		return value == null ? defaultValue : Boolean.valueOf(value);
	}

	public static Long getLong(HttpServletRequest request, String key) {
		String value = getString(request, key);
		// A non-numeric value such as "12a" throws NumberFormatException.
		return value == null ? null : Long.valueOf(value);
	}

	/**
	 * 获取以逗号分隔的参数值
	 *
	 * @param request
	 * @param key
	 * @return
	 */
	public static String[] getStringAryByStr(HttpServletRequest request, String key) {
		String value = getString(request, key);
		// Items are not trimmed: "a, b" gives "a" and " b"; "a,,b" keeps an empty middle item,
		// while split drops trailing empty items, so "a," gives only "a".
		return value == null ? new String[0] : value.split(",");
	}

	/**
	 * 获取JSON参数
	 *
	 * @param request
	 * @param key
	 * @return
	 * @throws IOException
	 */
	public static Map<String, Object> getJSONObject(HttpServletRequest request, String key) throws IOException {
		String value = getString(request, key);
		// An absent or empty parameter gives null rather than an empty map; malformed JSON throws.
		return value == null ? null : JacksonUtil.toMap(value);
	}

	/**
	 * 以附件形式下载字节
	 *
	 * @param request
	 * @param response
	 * @param bytes
	 * @param fileName
	 * @throws IOException
	 */
	public static void downLoadFileByByte(HttpServletRequest request, HttpServletResponse response, byte[] bytes,
			String fileName) throws IOException {
		response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION,
				ContentDisposition.attachment().filename(fileName, StandardCharsets.UTF_8).build().toString());
		response.getOutputStream().write(bytes);
	}
}
