/*
 * Describes an attachment record as paired getters and setters covering identity, name and
 * extension, stored path, MD5, raw content, creator and byte count.
 */
package com.lc.ibps.api.base.file;

/**
 * 附件信息。
 *
 */
public interface FileInfo {

	String getId();

	void setId(String id);

	String getFileName();

	void setFileName(String fileName);

	String getExt();

	void setExt(String ext);

	String getFilePath();

	void setFilePath(String filePath);

	String getMd5();

	void setMd5(String md5);

	byte[] getFileBytes();

	void setFileBytes(byte[] fileBytes);

	String getCreator();

	void setCreator(String creator);

	String getCreatorName();

	void setCreatorName(String creatorName);

	Long getTotalBytes();

	void setTotalBytes(Long totalBytes);
}
