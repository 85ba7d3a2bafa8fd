/*
 * Computes MD5 digests as lowercase hex text with Spring's DigestUtils, either from bytes already
 * in memory or by reading a file from its path.
 */
package com.lc.ibps.base.core.encrypt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.util.DigestUtils;

/**
 * 加密工具类。
 *
 */
public class EncryptUtil {

	public static String encryptMd5(byte[] bytes) {
		return DigestUtils.md5DigestAsHex(bytes);
	}

	/**
	 * 获取文件的MD5
	 *
	 * @param path 文件路径
	 * @return
	 * @throws IOException
	 */
	public static String encryptFileMd5(String path) throws IOException {
		// The stream is closed even when reading throws.
		try (InputStream is = new FileInputStream(path)) {
			return DigestUtils.md5DigestAsHex(is);
		}
	}
}
