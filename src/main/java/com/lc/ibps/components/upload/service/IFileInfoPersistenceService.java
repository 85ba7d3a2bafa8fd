/*
 * Persists attachment records of one FileInfo type, with lookups by id or MD5 and removal by id.
 */
package com.lc.ibps.components.upload.service;

import com.lc.ibps.api.base.file.FileInfo;

import java.util.Map;

/**
 * 附件信息持久化服务。
 *
 */
public interface IFileInfoPersistenceService<T extends FileInfo> {

	T initFileInfo();

	/**
	 * 保存附件信息，附件信息没有MD5时取params中的fileMd5
	 *
	 * @param fileInfo
	 * @param params
	 * @return
	 */
	T save(T fileInfo, Map<String, Object> params);

	T getLoaclUpload(String id);

	T getByMd5(String md5);

	void deleteInfo(String id);
}
