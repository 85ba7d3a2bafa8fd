/*
 * Picks the upload strategy whose getSaveType equals the file.saveType property, which defaults to
 * disk, from every IUploadService bean that Spring injects as a list.
 */
package com.lc.ibps.components.upload;

import com.lc.ibps.components.upload.exception.UploadException;
import com.lc.ibps.components.upload.service.IUploadService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 按配置 file.saveType 选择上传策略。
 *
 */
@Component
@SuppressWarnings("rawtypes")
public class UploadStrategySelector {

	@Value("${file.saveType:disk}")
	private String saveType;

	private List<IUploadService> uploadServices;

	@Autowired
	public void setUploadServices(List<IUploadService> uploadServices) {
		this.uploadServices = uploadServices;
	}

	public IUploadService getIUploadService() throws UploadException {
		for (IUploadService uploadService : uploadServices) {
			// The first match in list order wins, and the comparison is case-sensitive, so DISK
			// matches nothing.
			if (uploadService.getSaveType().equals(saveType)) {
				return uploadService;
			}
		}
		// Thrown on each call when no bean matches, not at startup.
		throw new UploadException("不支持的存储方式：" + saveType);
	}
}
