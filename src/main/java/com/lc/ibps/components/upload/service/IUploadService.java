/*
 * One storage strategy for attachments, named by getSaveType. It covers plain upload, MD5 and
 * chunk checks before a chunked upload, merging chunks or copying by MD5, and reading and deleting
 * stored files, with records kept through the persistence service it is given.
 */
package com.lc.ibps.components.upload.service;

import com.lc.ibps.api.base.file.FileInfo;

import java.io.InputStream;
import java.util.Map;

/**
 * 附件上传服务（存储策略）。
 *
 */
public interface IUploadService<T extends FileInfo> {

	/**
	 * 存储方式，见 SaveType
	 *
	 * @return
	 */
	String getSaveType();

	void setFileInfoPersistenceService(IFileInfoPersistenceService<T> fileInfoPersistenceService);

	T uploadFile(InputStream is, Map<String, Object> params) throws Exception;

	boolean checkMd5(String fileMd5) throws Exception;

	boolean checkChunk(Map<String, Object> params) throws Exception;

	T mergeChunks(Map<String, Object> params) throws Exception;

	/**
	 * 秒传文件：按fileMd5复制已有的文件
	 *
	 * @param params
	 * @return
	 * @throws Exception
	 */
	T saveFile(Map<String, Object> params) throws Exception;

	T downloadFile(String downloadId) throws Exception;

	void deleteFile(String[] deleteIds) throws Exception;

	byte[] getFile(String fileId) throws Exception;

	boolean checkFileExists(FileInfo fileInfo);
}
