/*
 * Stores uploaded content as bytes inside the file-info record through the persistence service.
 * Chunked uploads are staged as separate files on disk, in a folder keyed by the file MD5. A
 * client asks checkChunk which chunks are still needed and sends each one through uploadFile with
 * fileMd5 and chunk. It then calls mergeChunks, which joins the staged chunks in FileComparator
 * order into the record's bytes and removes them. saveFile creates a new record from an existing
 * one with the same MD5 instead of receiving the content again.
 */
package com.lc.ibps.components.upload.impl;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.components.upload.constants.SaveType;
import com.lc.ibps.components.upload.exception.UploadException;
import com.lc.ibps.components.upload.util.UploadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * 数据库上传文件实现
 *
 */
public class UploadServiceDbImpl<T extends FileInfo> extends AbstractUploadService<T> {
    
    /**
     * Keeps only regular files when a chunk folder is listed, so subdirectories are never merged.
     */
    private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return false;
            }
            return true;
        }
    };

	public String getSaveType() {
		return SaveType.db.name();
	}

	/**
	 * 将传递的二进制文件内容保存到数据库
	 *
	 * @param is
	 * @param params
	 * @throws Exception
	 */
	@Override
	public T uploadFile(InputStream is, Map<String, Object> params) throws Exception {
		T fileInfo = fileInfoPersistenceService.initFileInfo();

		String fileMd5 = MapUtil.getString(params, "fileMd5");
		final Object chunk = params.get("chunk");

		// A chunk upload only writes the piece to disk and returns the fresh, unsaved info object;
		// no record is persisted until mergeChunks.
		if (BeanUtils.isNotEmpty(fileMd5) && BeanUtils.isNotEmpty(chunk)) {
			saveFileData(is, fileMd5, chunk.toString());
			return fileInfo;
		}

		UploadUtil.getFileInfo(fileInfo, params, is);

		final byte[] byteArray = IOUtils.toByteArray(is);

		fileInfo.setFileBytes(byteArray);
		// An MD5 is computed from the bytes just read and set on the info only when the params
		// supplied none.
		if (StringUtil.isBlank(fileMd5)) {
			fileMd5 = EncryptUtil.encryptMd5(byteArray);
			fileInfo.setMd5(fileMd5);
		}

		return fileInfoPersistenceService.save(fileInfo, params);
	}

	private void saveFileData(InputStream is, String fileMd5, String chunk) throws IOException {
		final String saveFilePath = getFileChunkPath(fileMd5, chunk);

		FileUtil.createFolderFile(saveFilePath);
		FileUtil.writeFile(saveFilePath, is);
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

	@Override
	public void deleteFile(String[] deleteIds) throws Exception {

        // A null or empty id array is an error here, and each id is then removed only from the
        // record store.
        if (BeanUtils.isEmpty(deleteIds)) {
            throw new UploadException("未获取要删除的文件");
        }
		
		for (int i = 0; i < deleteIds.length; i++) {
			fileInfoPersistenceService.deleteInfo(deleteIds[i]);
		}

	}


	@Override
	public T downloadFile(String downloadId) throws Exception {
		return fileInfoPersistenceService.getLoaclUpload(downloadId);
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

        // Built before the empty check, so a missing or empty folder still returns an unsaved info
        // object filled from params.
        T fileInfo = getFileInfo(params);

        // 文件数组为空直接返回
        if (fileArray == null || fileArray.length == 0) {
            return fileInfo;
        }

        // listFiles guarantees no order, so the chunks are sorted before they are concatenated.
        List<File> fileList = new ArrayList<>(Arrays.asList(fileArray));

        // 文件排序
        Collections.sort(fileList, new FileComparator());

        // The whole file is assembled in memory, which matches the byte-array storage used by
        // uploadFile.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream fis = null;
        for (File file : fileList) {
            try {
                // Each chunk stream is closed in finally before that chunk file is deleted.
                fis = new FileInputStream(file);
                byte[] b = new byte[1024];
                int n;
                while ((n = fis.read(b)) != -1) {
                    baos.write(b, 0, n);
                }
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }

            file.delete();// 删除分片
        }

        fileInfo.setFileBytes(baos.toByteArray());

        // 删除目录
        if (f.isDirectory() && f.exists()) {
            // File.delete removes only an empty directory, so this succeeds once every chunk has
            // been deleted.
            f.delete();
        }

        return fileInfoPersistenceService.save(fileInfo, params);
    }

    /**
     * 获取文件信息实体
     *
     * @param params
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private T getFileInfo(Map<String, Object> params) throws Exception {
        T fileInfo = fileInfoPersistenceService.initFileInfo();
        fileInfo = UploadUtil.getFileInfo(fileInfo, params, null);
        return fileInfo;
    }

	@Override
	public T saveFile(Map<String, Object> params) throws Exception {
		final String fileMd5 = (String) params.get("fileMd5");
		final T fileInfo = getFileInfo(params);

		// Reuses the existing record with this MD5. With duplication on, its bytes are copied into
		// the new record; otherwise the new record's file path holds the old record's id as a
		// reference.
		T oldFileInfo = fileInfoPersistenceService.getByMd5(fileMd5);
		if (isDuplicate()) {
			fileInfo.setFileBytes(oldFileInfo.getFileBytes());
		} else {
			fileInfo.setFilePath(oldFileInfo.getId());
		}

		return fileInfoPersistenceService.save(fileInfo, params);
	}

    /**
     * 检查文件是否存在
     *
     * @param fileInfo 文件信息
     * @return 存在true；不存在false
     */
    @Override
    public boolean checkFileExists(FileInfo fileInfo) {
        // Content lives in the record itself, so any record found by MD5 counts as present.
        return true;
    }

}
