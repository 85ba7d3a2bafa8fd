/*
 * Shared base for the upload services. It holds the injected persistence service that subclasses
 * use for record lookups and saves. On top of the subclass methods deleteFile(String[]),
 * downloadFile and checkFileExists, it builds single-id deletion, byte retrieval and the MD5
 * check.
 */
package com.lc.ibps.components.upload.impl;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;
import com.lc.ibps.components.upload.service.IUploadService;

public abstract class AbstractUploadService<T extends FileInfo> implements IUploadService<T> {
    
    protected IFileInfoPersistenceService<T> fileInfoPersistenceService;
    
    @Override
	public void setFileInfoPersistenceService(IFileInfoPersistenceService<T> fileInfoPersistenceService) {
		this.fileInfoPersistenceService = fileInfoPersistenceService;
	}
    
    public void deleteFile(String fileId) throws Exception {
        deleteFile(new String[]{fileId});
    }

    @Override
    public byte[] getFile(String fileId) throws Exception {
        FileInfo fileInfo = downloadFile(fileId);
        if (BeanUtils.isEmpty(fileInfo)) {
            // A missing record yields an empty byte array rather than null, so callers need no
            // null check.
            return "".getBytes();
        }
        return fileInfo.getFileBytes();
    }
    
    @Override
    public boolean checkMd5(String fileMd5) throws Exception {
    	final T fileInfo = fileInfoPersistenceService.getByMd5(fileMd5);
    	if (BeanUtils.isNotEmpty(fileInfo)) {
    		// An MD5 hit only counts when the subclass confirms that the stored content is still
    		// present.
    		return checkFileExists(fileInfo);
    	}
    	
    	return false;
    }

	protected boolean isDuplicate() {
		// Any value other than exactly "true" turns duplication off, and an absent property falls
		// back to "true".
		final String duplicate = AppUtil.getProperty("file.duplicate", "true");
		if("true".equals(duplicate)) return true;
		
		return false;
	}
}
