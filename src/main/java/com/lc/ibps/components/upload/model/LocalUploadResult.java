package com.lc.ibps.components.upload.model;

import com.lc.ibps.api.base.file.FileInfo;

/**
 * 局部文件上传结果。
 *
 */
public class LocalUploadResult {

	private int result;
	private String message;
	private FileInfo fileInfo;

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

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
}
