/*
 * Stores uploaded files on disk under a relative directory built from upload type and current-user
 * data, and keeps only the metadata through the persistence service. A plain upload writes the
 * stream to that path, hashes the written file and saves the record; a supplied fileId replaces an
 * existing record's file. A chunked upload stages each piece in an MD5-named folder, checkChunk
 * reports which pieces still need sending, and mergeChunks appends them through file channels into
 * the final file. saveFile creates a record for content already stored under the same MD5, either
 * copying the file or sharing its path according to file.duplicate.
 */
package com.lc.ibps.components.upload.impl;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.components.upload.constants.SaveType;
import com.lc.ibps.components.upload.util.UploadUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 磁盘上传文件实现
 *
 */
public class UploadServiceDiskImpl<T extends FileInfo> extends AbstractUploadService<T> {
	
	private static final Logger logger = LoggerFactory.getLogger(UploadServiceDiskImpl.class);
	
	/**
	 * Optional: when it is unset or no user is logged in, no user entries are added to the params
	 * used to build the path.
	 */
	private CurrentContext currentContext;

	private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return false;
            }
            return true;
        }
    };

	@Autowired
	public void setCurrentContext(CurrentContext currentContext) {
		this.currentContext = currentContext;
	}
	
	public String getSaveType() {
		return SaveType.disk.name();
	}

	/**
	 * 	保存文件到硬盘（可能存在更新）
	 */
	@Override
	public T uploadFile(InputStream is, Map<String, Object> params) throws Exception {

		T fileInfo = fileInfoPersistenceService.initFileInfo();

        final Object fileMd5 = params.get("fileMd5");
        final Object chunk = params.get("chunk");

        // A chunk upload only stages the piece and returns the unsaved info from initFileInfo.
        if (BeanUtils.isNotEmpty(fileMd5) && BeanUtils.isNotEmpty(chunk)) {
            saveFileData(is, fileMd5.toString(), chunk.toString());
        } else {
            // With a fileId, the old record is loaded and its physical file deleted, and that
            // record object is reused for the save below.
            if (BeanUtils.isNotEmpty(params.get("fileId"))) {
                String fileId = (String) params.get("fileId");
                fileInfo = fileInfoPersistenceService.getLoaclUpload(fileId);
                if (BeanUtils.isNotEmpty(fileInfo)) {
                    deletePhysicalFile(fileInfo.getFilePath());
                }
            }

            // Assigns a freshly generated relative path, so a replaced file gets a new name rather
            // than its old path.
            fileInfo = getFileInfo(fileInfo, params);

            saveFileData(is, UploadUtil.getAbsolutePath(fileInfo.getFilePath()));
            // The MD5 is computed from the file as written to disk and set just before the record
            // is saved.
            fileInfo.setMd5(EncryptUtil.encryptFileMd5(UploadUtil.getAbsolutePath(fileInfo.getFilePath())));
            fileInfo = fileInfoPersistenceService.save(fileInfo, params);
        }

        return fileInfo;
	}

    /**
     * 保存文件到磁盘
     *
     * @param is
     * @param saveFilePath
     * @throws IOException
     */
    private void saveFileData(InputStream is, String saveFilePath) throws IOException {
        // Parent folders are created first so that writing to a path not yet on disk succeeds.
        FileUtil.createFolderFile(saveFilePath);
        FileUtil.writeFile(saveFilePath, is);
    }

    /**
     * 用于瞬时文件或者是分段文件的保存
     *
     * @param is
     * @param fileMd5
     * @param chunk
     * @throws IOException
     */
    private void saveFileData(InputStream is, String fileMd5, String chunk) throws IOException {
        saveFileData(is, getFileChunkPath(fileMd5, chunk));
    }

    /**
     * 获取文件分片路径
     *
     * @param fileMd5
     * @param chunk
     * @return
     */
    private String getFileChunkPath(String fileMd5, String chunk) {
        // Both parts are checked before the path is built, so values such as "a/b" or ".." cannot
        // point outside the chunk folder. A null part skips the check, which is how mergeChunks
        // passes a null chunk.
        checkPathElement(fileMd5);
        checkPathElement(chunk);
        return UploadUtil.getAbsolutePath(fileMd5, chunk);
    }

    /**
     * 校验路径片段为单一的文件名
     *
     * @param name
     */
    private void checkPathElement(String name) {
        if (name == null) {
            return;
        }
        // Rejects slashes and backslashes, the names "." and "..", and anything that java.io.File
        // would not keep as a bare name.
        if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || ".".equals(name) || "..".equals(name)
                || !new File(name).getName().equals(name)) {
            throw new IllegalArgumentException("非法的文件路径参数：" + name);
        }
    }

    /**
     * 获取保存文件的相对目录路径
     *
     * @param params
     * @return
     */
    private String getSaveRelativeFilePath(Map<String, Object> params) {
    	// Writes the current user's id, account and full name into params in place, before the
    	// directory is built from params; the same map is later passed to save.
    	if (currentContext != null && BeanUtils.isNotEmpty(currentContext.getCurrentUser())) {
            params.put("curUserId", currentContext.getCurrentUser().getUserId());
            params.put("curAccount", currentContext.getCurrentUser().getAccount());
            params.put("curUserName", currentContext.getCurrentUser().getFullname());
        }
        //文件类型
        params.put("uploadType", UploadUtil.getString(params, "uploadType", "file"));
		return UploadUtil.getRelativeDirPath(params);
	}

    @SuppressWarnings("unchecked")
    private T getFileInfo(T fileInfo, Map<String, Object> params) throws Exception {
        // The relative path is the directory from params, then File.separator, then a name
        // generated from the filled info.
        fileInfo = UploadUtil.getFileInfo(fileInfo, params);

        // 获取文件全路径
        fileInfo.setFilePath(StringUtil.build(getSaveRelativeFilePath(params), File.separator, UploadUtil.generateFileName(fileInfo)));
        return fileInfo;
    }

	/**
	 * 物理删除一个文件
	 * @param path
	 */
	private void deletePhysicalFile(String path) {
		// Records hold relative paths, which are resolved to absolute ones only when the disk is
		// touched.
		String filePath = UploadUtil.getAbsolutePath(path);

		FileUtil.deleteFile(filePath);
	}

	@Override
	public void deleteFile(String[] deleteIds) throws Exception {

		// Ids without a record are logged and skipped instead of failing the batch; for each found
		// record the physical file goes first and the record second.
		for (int i = 0; i < deleteIds.length; i++) {
			String deleteId = deleteIds[i];
			FileInfo fileInfo =  fileInfoPersistenceService.getLoaclUpload(deleteId);
			if(BeanUtils.isEmpty(fileInfo)){
				logger.warn("根据主键Id：{},获取不到对应的实体",deleteId);
				continue;
			}
			//物理删除文件
			deletePhysicalFile(fileInfo.getFilePath());
			//删除文件信息
            fileInfoPersistenceService.deleteInfo(deleteId);

		}

	}

	@Override
	public T downloadFile(String downloadId) throws Exception {
		T fileInfo = fileInfoPersistenceService.getLoaclUpload(downloadId);
        // A missing record throws here, so getFile on this service raises an exception instead of
        // returning the empty-array fallback.
        if (BeanUtils.isEmpty(fileInfo)) {
            throw new Exception("根据主键Id：" + downloadId + ",获取不到对应的实体");
        }
		String filePath = UploadUtil.getAbsolutePath(fileInfo.getFilePath());

		// Content is read from disk on each download, because the record stores only the relative
		// path.
		byte[] readByte = FileUtil.readByte(filePath);

		fileInfo.setFileBytes(readByte);

		return fileInfo;
	}

    @Override
    public boolean checkChunk(Map<String, Object> params) {
        // 已存在分段后的累加文件名
        String chunk = (String) params.get("chunk");
        // uid
        String fileMd5 = (String) params.get("fileMd5");
        // 该表中实际保存的每个分块的数据大小
        String chunkSize = (String) params.get("chunkSize");

        // 分片累加文件
        File checkFile = new File(getFileChunkPath(fileMd5, chunk));
        // 若果已经分块上传完成则上传下一块
        if (checkFile.exists() && checkFile.length() == Integer.parseInt(chunkSize)) {
            // Reached only when the staged chunk exists with exactly the expected length. For
            // example, a 600-byte file against a chunkSize of "1024" returns true, and that chunk
            // is sent again.
            return false;
        }
        return true;
    }

    @Override
    public T mergeChunks(Map<String, Object> params) throws Exception {
        // 已存在分段后的累加文件名
        String fileMd5 = (String) params.get("fileMd5");
        // 分片累加文件
        String fileChunkPath = getFileChunkPath(fileMd5, null);
        File f = new File(fileChunkPath);

        // Lists files directly inside the MD5 folder; the result is null when the folder does not
        // exist.
        File[] fileArray = f.listFiles(fileFilter);

        // getFileInfo assigns the final relative path, and the merged file is written there.
        T fileInfo = getFileInfo(params);

        // 文件数组为空直接返回
        if (fileArray == null || fileArray.length == 0) {
            return fileInfo;
        }

        // listFiles guarantees no order, so the chunks are sorted before they are appended.
        List<File> fileList = new ArrayList<>(Arrays.asList(fileArray));

        // 文件排序
        Collections.sort(fileList, new FileComparator());

        FileChannel outChannel = null;
        FileChannel inChannel = null;
        try {
            // The output file is created empty first, and then the sorted chunks are appended to
            // it one by one.
            String outFilePath = UploadUtil.getAbsolutePath(fileInfo.getFilePath());
            File outputFile = new File(outFilePath);
            // 创建文件夹（返回成功或失败）
            FileUtil.createFolderFile(outFilePath);
            // 创建文件
            outputFile.createNewFile();

            // 输出目标文件通道
            outChannel = new FileOutputStream(outputFile).getChannel();
            for (File file : fileList) {
                try {
                    // 输入源文件通道
                    inChannel = new FileInputStream(file).getChannel();
                    // transferTo writes at the output channel's current position and advances it,
                    // so each chunk lands directly after the previous one.
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                } catch (Exception e) {
                	throw new Exception(e);
                } finally {
                    if (inChannel != null) {
                        inChannel.close();
                    }
                }

                // The input channel is already closed in the inner finally before its chunk file
                // is deleted.
                file.delete();// 删除分片
            }
        } catch (Exception e) {
        	throw new Exception(e);
        } finally {
            // Covers a failure in the middle of a chunk; closing a channel that is already closed
            // has no effect.
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }

        // 删除目录
        if (f.isDirectory() && f.exists()) {
            // File.delete removes only an empty directory, so this succeeds once every chunk has
            // been deleted.
            f.delete();
        }

        return fileInfoPersistenceService.save(fileInfo, params);
    }

	/**
     * 获取文件信息实体，并生成完整的相对路径
     *
     * @param params
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private T getFileInfo(Map<String, Object> params) throws Exception {
        T fileInfo = fileInfoPersistenceService.initFileInfo();

        return getFileInfo(fileInfo, params);
    }
    
	@Override
	public T saveFile(Map<String, Object> params) throws Exception {
		final T fileInfo = getFileInfo(params);
		final String fileMd5 = (String) params.get("fileMd5");
		
		T oldFileInfo = fileInfoPersistenceService.getByMd5(fileMd5);
		// With duplication on, the existing file is copied to the new record's own path. Otherwise
		// both records point at one physical file, and deleteFile on either record removes the
		// file they share.
		if (isDuplicate()) {
			transferTo(fileInfo, oldFileInfo);
		} else {
			fileInfo.setFilePath(oldFileInfo.getFilePath());
		}

        return fileInfoPersistenceService.save(fileInfo, params);
	}
	
	private void transferTo(FileInfo fileInfo, FileInfo oldFileInfo) throws Exception {
        FileChannel outChannel = null;
        FileChannel inChannel = null;
		
		try {
            // The target file is created before the source is checked, so a missing source leaves
            // an empty file at the new path and returns without error.
            String outFilePath = UploadUtil.getAbsolutePath(fileInfo.getFilePath());
            File outputFile = new File(outFilePath);
            // 创建文件夹（返回成功或失败）
            FileUtil.createFolderFile(outFilePath);
            // 创建文件
            outputFile.createNewFile();
            
            // 输出目标文件通道
            outChannel = new FileOutputStream(outputFile).getChannel();
            
            File inFile = new File(UploadUtil.getAbsolutePath(oldFileInfo.getFilePath()));
            if (!inFile.exists()) {
            	return;
            }
            
            inChannel = new FileInputStream(inFile).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
        	// Failures are logged and rethrown wrapped, while the finally block still closes both
        	// channels.
        	logger.error(e.getMessage(), e);
        	throw new Exception(e);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
	}

    /**
     * 检查文件是否存在
     *
     * <pre>
     *     实际路径查询是否存在
     * </pre>
     *
     * @param fileInfo 文件信息
     * @return 存在true；不存在false
     */
    @Override
    public boolean checkFileExists(FileInfo fileInfo) {
        // Existence is judged only by the physical file at the record's path, so an MD5 match
        // whose file has been removed is not reused.
        File file = new File(UploadUtil.getAbsolutePath(fileInfo.getFilePath()));
        if (file.exists()) {
            return true;
        }

        return false;
    }

}
