/*
 * Builds storage paths and metadata for uploaded files. Relative directories come from a template
 * that is filled with the current date and any caller parameters. Absolute paths join the platform
 * base path with non-empty segments using the OS separator. getFileInfo takes the original name,
 * uploader and size from a parameter map to fill a FileInfo, and generateFileName names the stored
 * file after that info's id or a fresh UUID, plus its extension. All members are static and keep
 * no shared state.
 */
package com.lc.ibps.components.upload.util;

import cn.hutool.core.lang.UUID;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.components.upload.exception.UploadException;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UploadUtil {

	public static String getBasePath() {
		// On Windows, forward slashes in the base path become backslashes, so later joins with
		// File.separator produce one consistent separator style.
		String os = System.getProperty("os.name").toLowerCase(); 
		if(os.contains("windows")) {
			return AppFileUtil.getBasePath().replace("/", "\\");
		}else {
			return AppFileUtil.getBasePath();
		}
	}
	
	/**
	 * 获取文件存储路径
	 * @param params 参数
	 * @return 保存路径
	 * @see 自定义文件路径格式
	 */
	public static String getRelativeDirPath(Map<String, Object> params) {
		Map<String, String> p = getMap(params);
		Map<String, String> defaultParams = getDefaultParams();
		// Caller parameters are added after the date defaults, so a caller key such as "yyyy"
		// overrides the current-date value in the template.
		defaultParams.putAll(p);
		return StringFormater.replaceByMap(AppFileUtil.FORMAT_TPL.replace("/", File.separator), defaultParams);
	}


	/**
	 * 因为文字格式化的接口结构限制，这里只能将params转化回string的map
	 * @param params
	 * @return
	 */
	private static Map<String, String> getMap(Map<String, Object> params) {
		Map<String, String> p = new HashMap<String, String>();
		if(BeanUtils.isEmpty(params)) {
			return p;
		}
		for (Map.Entry<String, Object> entry : params.entrySet()) {
    		// Values that BeanUtils treats as empty are stored as an empty string, and all others
    		// through toString, so the formatter always receives a string for each key.
    		p.put(entry.getKey(), BeanUtils.isEmpty(entry.getValue()) ? "" : entry.getValue().toString());
		}
		return p;
	}
	
	
	private static Map<String, String> getDefaultParams() {
		String yyyy = DateFormatUtil.getNowY();
		String yy = DateFormatUtil.getNowPart("yy");
		String MM = DateFormatUtil.getNowPart("MM");
		String M = DateFormatUtil.getNowPart("M");
		String dd = DateFormatUtil.getNowPart("dd");
		String d = DateFormatUtil.getNowPart("d");
		
		
		// Keys match the template placeholders: yyyy, yy, MM and dd are the padded forms, while M
		// and d are unpadded.
		Map<String, String> defaultParams = new HashMap<String, String>();
		
		//日期相关
		defaultParams.put("yyyy", yyyy);
		defaultParams.put("yy", yy);
		defaultParams.put("MM", MM);
		defaultParams.put("M", M);
		defaultParams.put("dd", dd);
		defaultParams.put("d", d);

		return defaultParams;
	}
	
	
	

	/**
	 * 获取文件存储路径（年/月）
	 * @return 保存路径
	 */
	public static String getRelativeDirPath() {
		// Year and month are not zero-padded, and Calendar.MONTH is zero-based, hence the +1;
		// March yields a month segment of "3".
		StringBuffer dirPath = new StringBuffer();
		Calendar c = Calendar.getInstance();

		// 年
		dirPath.append(c.get(Calendar.YEAR)).append(File.separator)
		// 月
		.append((c.get(Calendar.MONTH) + 1));
		return dirPath.toString();
	}

	/**
	 * 获取绝对路径
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getAbsolutePath(String... filePath) {
		return mergeAbsolutePath(getBasePath(), filePath);
	}
	
	
	public static String getAbsolutePath(String filePath) {
		return getAbsolutePath(new String[]{filePath});
	}

	/**
	 * 合并文件路径与相对路径
	 * 
	 * @param configDirPath
	 *            配置的路径
	 * @param fileRelativePath
	 *            文件相对路径
	 * @return
	 */
	public static String mergeAbsolutePath(String configDirPath, String fileRelativePath) {
		return mergeAbsolutePath(configDirPath, new String[] { fileRelativePath });
	}

	/**
	 * 合并绝对路径与文件相对路径， 如：C:/fileupload/201105 20110510155301650.jpg
	 * 
	 * @param configDirPath
	 *            配置的路径 如：C:/fileupload
	 * @param fileRelativePath
	 *            文件的相对路径 如：201105 20110510155301650.jpg
	 * @return
	 */
	public static String mergeAbsolutePath(String configDirPath, String[] fileRelativePath) {
		// Null or empty segments are skipped, so no doubled separators appear; on Unix, base
		// "/data" with {"x", "", "a.jpg"} gives "/data/x/a.jpg".
		StringBuilder builder = new StringBuilder(configDirPath);
		for (String path : fileRelativePath) {
			if(StringUtil.isNotEmpty(path)){
				builder.append(File.separator).append(path);
			}
		}
		return builder.toString();
	}

	/**
	 * 
	 * <pre>
	 * 获取文件名
	 * </pre>
	 * @param fileName
	 * @param fileExt
	 * @return
	 */
	public static String getFileName(String fileName,String fileExt){
		// Without an extension no dot is added: ("a", "zip") gives "a.zip", and ("a", "") gives
		// "a".
		if(StringUtil.isEmpty(fileExt)){
			return StringUtil.build("", fileName);
		}
		return StringUtil.build(fileName,".", fileExt);
	}
	
	/**
	 * 生成文件名：有id时用id，否则用UUID
	 * @param fileInfo
	 * @return
	 */
	public static String generateFileName(FileInfo fileInfo) {
		String newName = "";
		String fileExt = "";
		if (BeanUtils.isNotEmpty(fileInfo)) {
			fileExt = fileInfo.getExt();
		}
		// An existing id is reused, so the stored name matches the record. Otherwise the name is a
		// UUID in its simple form, without hyphens.
		if(BeanUtils.isNotEmpty(fileInfo) && StringUtil.isNotEmpty(fileInfo.getId())){
			newName=fileInfo.getId();
		}else {
			newName = UUID.fastUUID().toString(true);
		}
		return UploadUtil.getFileName(newName, fileExt);
	}
	
	
	
	
	
	/**
	 * 获取参数的字符串值
	 * @param params
	 * @param key
	 * @return
	 */
	public static String getString(Map<String, Object> params,String key) {
		return getString(params, key, "");
	}
	
	
	
	public static String getString(Map<String, Object> params,String key,String defaultValue) {
		Object val = params.get(key);
		if(BeanUtils.isEmpty(val)) {
			return defaultValue;
		}
		// The value is cast rather than converted, so a non-String entry throws
		// ClassCastException.
		return (String)val;
	}
	
	/**
	 * 获取文件大小
	 * @param is
	 * @param params
	 * @return
	 */
	public static Long getFileSize(InputStream is,Map<String, Object> params) {
		// An explicit "fileSize" parameter wins and must be a Long. Otherwise the stream's
		// available() count is used, which is the number of bytes readable without blocking. A
		// null stream or an error yields 0.
		Object fileSize = params.get("fileSize");
		if(BeanUtils.isNotEmpty(fileSize)){
			return (Long)fileSize;
		}
		if(is == null) {
			return 0L;
		}
		try {
			return new Long(is.available());
		} catch (Exception e) {
			e.printStackTrace();
			return 0L;
		}
		
		
	}
	

	
	/**
	 * 移除文件后缀名
	 *      a.zip==>a
	 *      a==>a
	 * @param originalFilename
	 * @return
	 */
	public static String getFileName(String originalFilename) {
		if(StringUtil.isEmpty(originalFilename)) {
			return "";
		}
		if(originalFilename.contains(".")) {
			// The name is cut at the last dot, so "a.b.zip" gives "a.b" and ".env" gives an empty
			// name.
			return originalFilename.substring(0, originalFilename.lastIndexOf("."));
		}
		return originalFilename;
	}

	/**
	 * 获取fileInfo
	 * @param fileInfo
	 * @param params
	 * @return
	 * @throws Exception 
	 */
	public static <T extends FileInfo>  T getFileInfo(T fileInfo,Map<String, Object> params) throws Exception {
		return getFileInfo(fileInfo, params, null);
	}
	
	
	
	
	/**
	 * 获取fileInfo
	 * @param fileInfo
	 * @param params
	 * @return
	 * @throws Exception 
	 */
	public static <T extends FileInfo>  T getFileInfo(T fileInfo,Map<String, Object> params, InputStream is) throws Exception {
		//主要是解析params的大小以及扩展名，定义附件实例的内容
		 String originalFilename = getString(params, "originalFilename");
		 // The method fails before fileInfo is changed, so a missing name leaves the caller's
		 // object untouched.
		 if(StringUtil.isEmpty(originalFilename)) {
			 throw new UploadException(StringUtil.build("请设置上传的文件名：","originalFilename"));
		 }
		 
		 // A new id is assigned on every call and overwrites any previous one; generateFileName
		 // later builds the stored name from this id.
		 fileInfo.setId(UniqueIdUtil.getId());
		 fileInfo.setCreator(BeanUtils.isEmpty(params.get("curUserId"))? "" : params.get("curUserId").toString());
		 fileInfo.setCreatorName(BeanUtils.isEmpty(params.get("curUserName"))? "" : params.get("curUserName").toString());
		 
		 
		 fileInfo.setFileName(getFileName(originalFilename));
		 fileInfo.setExt(FileUtil.getFileExt(originalFilename));
		 fileInfo.setTotalBytes(getFileSize(is,params));
		 return fileInfo;
	}
	
	
	
	
	/**
	 * 基础路径+相对附件路径
	 * @param filePath
	 * @return
	 */
	public static String getFullPath(String filePath) {
		// The trailing separator is removed from the attachment root and filePath is appended
		// directly, so filePath should begin with a separator to form a valid path.
		return StringUtil.build(StringUtil.trimSuffix(AppFileUtil.ATTACH_PATH, File.separator),filePath.replace("/", File.separator));
	}
	
}
