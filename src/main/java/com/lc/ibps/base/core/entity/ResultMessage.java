/*
 * Result object that controllers write as JSON, holding an int result code, an optional message
 * and an optional cause text.
 */
package com.lc.ibps.base.core.entity;

/**
 * 返回结果消息。
 *
 */
public class ResultMessage {

	private int result;
	private String message;
	private String cause;

	/**
	 * message and cause stay null, and JacksonUtil's default mapper writes them as JSON nulls.
	 */
	public ResultMessage(int result) {
		this.result = result;
	}

	public ResultMessage(int result, String message) {
		this.result = result;
		this.message = message;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}
}
