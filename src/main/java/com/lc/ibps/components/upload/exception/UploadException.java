/*
 * Checked upload error carrying only a message, such as an unknown save type.
 */
package com.lc.ibps.components.upload.exception;

/**
 * 上传异常。
 *
 */
public class UploadException extends Exception {

	private static final long serialVersionUID = 1L;

	public UploadException(String message) {
		super(message);
	}
}
