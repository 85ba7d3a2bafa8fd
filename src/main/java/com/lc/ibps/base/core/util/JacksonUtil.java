/*
 * Reads JSON into a Map and writes objects as JSON through one shared default ObjectMapper.
 */
package com.lc.ibps.base.core.util;

import java.io.IOException;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON工具类。
 *
 */
public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String json) throws IOException {
		// A top-level JSON array or scalar throws, because it cannot map to a Map.
		return MAPPER.readValue(json, Map.class);
	}

	public static String toJsonString(Object o) throws IOException {
		return MAPPER.writeValueAsString(o);
	}
}
