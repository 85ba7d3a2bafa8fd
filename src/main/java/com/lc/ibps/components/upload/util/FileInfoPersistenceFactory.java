/*
 * Looks up the persistence service in the Spring context through AppUtil, either by type or by
 * bean name.
 */
package com.lc.ibps.components.upload.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;

/**
 * 附件信息持久化服务的获取。
 *
 */
@SuppressWarnings("rawtypes")
public class FileInfoPersistenceFactory {

	/**
	 * 获取默认的附件信息持久化服务
	 *
	 * @return
	 */
	public static IFileInfoPersistenceService getIUploadResultPersistence() {
		// Throws if the context holds no IFileInfoPersistenceService bean, or more than one.
		return AppUtil.getBean(IFileInfoPersistenceService.class);
	}

	public static IFileInfoPersistenceService getIUploadResultPersistence(String beanId) {
		return (IFileInfoPersistenceService) AppUtil.getBean(beanId);
	}
}
