/*
 * Thin wrappers over java.nio, java.io and Hutool for reading, writing, deleting and naming files.
 */
package com.lc.ibps.base.core.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * 文件工具类。
 *
 */
public class FileUtil {

	public static byte[] readByte(String path) throws IOException {
		return Files.readAllBytes(Paths.get(path));
	}

	/**
	 * 创建文件所在的目录
	 *
	 * @param path 文件路径
	 */
	public static void createFolderFile(String path) {
		// getAbsoluteFile comes first so that a bare name such as a.txt still has a parent folder;
		// the result of mkdirs is ignored.
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
	}

	public static void writeFile(String path, InputStream is) throws IOException {
		// REPLACE_EXISTING makes a repeated write overwrite the file instead of throwing.
		Files.copy(is, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * 获取文件扩展名，a.zip==>zip
	 *
	 * @param fileName
	 * @return
	 */
	public static String getFileExt(String fileName) {
		return cn.hutool.core.io.FileUtil.extName(fileName);
	}
}
