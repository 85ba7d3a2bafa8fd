/*
 * Builds one upload service per controller instance on first request and attaches a file-info
 * persistence service to it before handing it out. The three getters share the uploadService
 * field: whichever runs first creates and configures the service, and later calls return that same
 * instance without using their argument. The strategy selector must already be injected through
 * setUploadStrategySelector before any getter runs.
 */
package com.lc.ibps.components.upload.controller;

import com.lc.ibps.base.web.controller.GenericController;
import com.lc.ibps.components.upload.UploadStrategySelector;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;
import com.lc.ibps.components.upload.service.IUploadService;
import com.lc.ibps.components.upload.util.FileInfoPersistenceFactory;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 附件上传处理。
 * 
 */
public abstract class GenericUploadController extends GenericController {
	protected IUploadService uploadService;
    protected UploadStrategySelector uploadStrategySelector;
    
    @Autowired
    public void setUploadStrategySelector(UploadStrategySelector uploadStrategySelector) {
		this.uploadStrategySelector = uploadStrategySelector;
	}
    
    public IUploadService getUploadService() throws Exception {
    	// Passes whatever the factory returns when given no bean id to the matching overload
    	// below.
    	return getUploadService(FileInfoPersistenceFactory.getIUploadResultPersistence());
    }
    
    public IUploadService getUploadService(String beanId) throws Exception {
    	if(uploadService == null){
    		uploadService = uploadStrategySelector.getIUploadService();
    		uploadService.setFileInfoPersistenceService(FileInfoPersistenceFactory.getIUploadResultPersistence(beanId));
    	}
    	return uploadService;
    }
    
    public IUploadService getUploadService(IFileInfoPersistenceService fileInfoPersistenceService) throws Exception {
    	if(uploadService == null){
    		uploadService = uploadStrategySelector.getIUploadService();
    		uploadService.setFileInfoPersistenceService(fileInfoPersistenceService);
    	}
    	return uploadService;
    }
}
