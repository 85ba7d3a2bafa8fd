/*
 * Starts the Spring Boot application and declares one bean for each storage strategy, disk and
 * database, both typed for DefaultFileInfo.
 */
package com.lc.ibps;

import com.lc.ibps.components.upload.impl.UploadServiceDbImpl;
import com.lc.ibps.components.upload.impl.UploadServiceDiskImpl;
import com.lc.ibps.components.upload.model.DefaultFileInfo;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * 附件上传服务启动类。
 *
 */
@SpringBootApplication
public class UploadApplication {

	public static void main(String[] args) {
		SpringApplication.run(UploadApplication.class, args);
	}

	/**
	 * 磁盘存储策略
	 */
	@Bean
	public UploadServiceDiskImpl<DefaultFileInfo> uploadServiceDisk() {
		// Both strategy beans are created whatever file.saveType holds; nothing in this class
		// chooses between them.
		return new UploadServiceDiskImpl<>();
	}

	/**
	 * 数据库存储策略
	 */
	@Bean
	public UploadServiceDbImpl<DefaultFileInfo> uploadServiceDb() {
		return new UploadServiceDbImpl<>();
	}
}
