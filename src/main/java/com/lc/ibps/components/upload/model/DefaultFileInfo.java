/*
 * Plain mutable bean implementing FileInfo. The JDBC bean mappers match its property names to
 * table columns, so renaming a property changes which column it reads and writes.
 */
package com.lc.ibps.components.upload.model;

import com.lc.ibps.api.base.file.FileInfo;

/**
 * 附件记录，对应表 IBPS_FILE_ATTACHMENT。
 *
 */
public class DefaultFileInfo implements FileInfo {

	private String id;
	private String fileName;
	private String ext;
	/**
	 * Relative to the base path; the disk test expects folder/id.ext, such as
	 * img/<yyyy>/<MM>/<id>.txt.
	 */
	private String filePath;
	private String md5;
	/**
	 * The db tests expect the content here with filePath null; the disk tests read the content
	 * from filePath instead.
	 */
	private byte[] fileBytes;
	private String creator;
	private String creatorName;
	/**
	 * Boxed, so an unknown size can stay null.
	 */
	private Long totalBytes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public byte[] getFileBytes() {
		return fileBytes;
	}

	public void setFileBytes(byte[] fileBytes) {
		this.fileBytes = fileBytes;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public Long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(Long totalBytes) {
		this.totalBytes = totalBytes;
	}
}
