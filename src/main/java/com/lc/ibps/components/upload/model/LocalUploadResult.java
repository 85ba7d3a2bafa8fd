/*
 * ResultMessage that starts at result 0 and carries an upload's FileInfo, which is serialized
 * under the key fileInfo.
 */
package com.lc.ibps.components.upload.model;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.entity.ResultMessage;

/**
 * 局部文件上传结果。
 *
 */
public class LocalUploadResult extends ResultMessage {

	private FileInfo fileInfo;

	public LocalUploadResult() {
		super(0);
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
}
