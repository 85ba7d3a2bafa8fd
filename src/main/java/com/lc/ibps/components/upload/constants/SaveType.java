package com.lc.ibps.components.upload.constants;

/**
 * 附件存储方式。
 *
 */
public enum SaveType {
	/** 数据库 */
	db,
	/** 磁盘 */
	disk
}
