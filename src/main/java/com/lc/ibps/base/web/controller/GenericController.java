/*
 * Base for controllers: it gives a logger named after the concrete subclass and writes a
 * ResultMessage as JSON to a writer.
 */
package com.lc.ibps.base.web.controller;

import com.lc.ibps.base.core.entity.ResultMessage;
import com.lc.ibps.base.core.util.JacksonUtil;

import java.io.IOException;
import java.io.PrintWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 控制器基类。
 *
 */
public abstract class GenericController {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 将结果消息以JSON输出
	 *
	 * @param writer
	 * @param resultMessage
	 * @throws IOException
	 */
	protected void writeResultMessage(PrintWriter writer, ResultMessage resultMessage) throws IOException {
		writer.print(JacksonUtil.toJsonString(resultMessage));
		// Flushes but leaves the writer open for its owner.
		writer.flush();
	}
}
