/*
 * HTTP endpoints under /components/upload/ for chunked upload with MD5 and chunk checks, chunk
 * merging, download, image preview, editor file access, deletion and raw byte retrieval. Each
 * handler first calls getUploadService() so the shared service field is set, then delegates to it.
 * Upload-related handlers build their parameter map with getUploadParams, which takes the user
 * from the session context or, for phone-side requests carrying phoneWsId, from a user cached in
 * the J2Cache region "ibps.context". A client checks the MD5 and then each chunk, uploads the
 * chunks that are missing, and finishes with mergeChunks.
 */
package com.lc.ibps.components.upload.controller;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.entity.ResultMessage;
import com.lc.ibps.base.core.util.ArrayUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.util.RequestUtil;
import com.lc.ibps.components.upload.model.LocalUploadResult;
import com.lc.ibps.components.upload.util.UploadUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.CacheObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 附件上传处理。
 * 
 */
@Controller
@RequestMapping("/components/upload/")
public class UploadController extends GenericUploadController {
	/**
	 * Not injected; getCache fills it with the J2Cache channel on first use.
	 */
	private CacheChannel cache;
	
	private CacheChannel getCache(){
		if(null == cache) cache = J2CacheUtil.getChannel();
		return cache;
	}
	
    /**
     * 文件分块上传
     * 
     * @param file 上传的文件
     * @param request 请求（fileMd5、isChunk、uploadType、chunk、paramJson等参数）
     * @param response
     * @return LocalUploadResult 局部文件上传结果
     * @throws Exception
     */
    @RequestMapping("upload")
    @ResponseBody
    public LocalUploadResult upload(@RequestParam("file") MultipartFile file, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Result codes: 0 when the phone-side user context is gone, 1 on success, -1 when the
        // service throws.
        LocalUploadResult localUploadResult = new LocalUploadResult();
		Map<String, Object> params = null;
		Map<String, Object> paramJson=RequestUtil.getJSONObject(request, "paramJson");
		// The phone path runs only when paramJson parses to a non-empty map whose "phone" flag is
		// true. Here phoneWsId is read from inside paramJson, while checkChunk and mergeChunks
		// read it as a plain request parameter.
		if(BeanUtils.isNotEmpty(paramJson)&&MapUtil.getBoolean(paramJson, "phone")){
			String phoneWsId=MapUtil.getString(paramJson, "phoneWsId");
			params = getUploadParams(request,phoneWsId);
			if(BeanUtils.isEmpty(params)){//说明前端页面已经被取消或者过期了，用户不用在进行操作了
				// Returns 0 rather than -1, so the client can tell an expired context apart from a
				// failed upload.
				localUploadResult.setResult(0);
				localUploadResult.setMessage("操作失败，请重新打开页面，扫描二维码");
				return localUploadResult ;
			}
		}else{
			params = getUploadParams(request,null);
		}
        getUploadService();
        FileInfo fileInfo = null;
        try {
        	//注,params这个字段用来传递上传附带参数,必须在params中放入原始文件名称、原始文件大小两个key值
        	params.put("originalFilename", file.getOriginalFilename());
    		params.put("fileSize", file.getSize());
            // The service gets the raw part stream plus params, which also carry the chunk number,
            // chunk size and MD5 used to place the piece.
            fileInfo = uploadService.uploadFile(file.getInputStream(), params);
            localUploadResult.setResult(1);
        } catch (Exception e) {
            localUploadResult.setResult(-1);
            // The exception is only logged, with no message set on the result, and fileInfo stays
            // null in the response.
            logger.error(e.getMessage(), e);
        }
        // 不需要返回FileBytes
        if (fileInfo != null) {
            // Clears the content so the JSON response carries only metadata.
            fileInfo.setFileBytes(null);
        }
        localUploadResult.setFileInfo(fileInfo);
        
        return localUploadResult;
    }
    
	
	/**
	 * 获取上传所需的参数。
	 * 
	 * @param request
	 * @param phoneWsId 手机端缓存的上下文标识，为空时取当前用户
	 * @return 上传参数，手机端用户已失效时返回null
	 */
	private Map<String, Object> getUploadParams(HttpServletRequest request,String phoneWsId) {
		
		// Defaults apply when the parameter is absent: uploadType becomes "file" and isChunk
		// becomes true.
		String uploadType = RequestUtil.getString(request, "uploadType", "file");
		String paramJson = RequestUtil.getString(request, "paramJson");
		String fileMd5 = RequestUtil.getString(request, "fileMd5");
		Boolean isChunk = RequestUtil.getBoolean(request, "isChunk", true);
		String chunk = RequestUtil.getString(request, "chunk");
		String chunkSize = RequestUtil.getString(request, "chunkSize");
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uploadType", uploadType);
		params.put("fileMd5", fileMd5);
		params.put("isChunk", isChunk);
		params.put("chunk", chunk);
		params.put("chunkSize", chunkSize);
		// Without phoneWsId the user comes from the current request context.
		if(StringUtil.isEmpty(phoneWsId)){
			params.put("curUserId", ContextUtil.getCurrentUser().getUserId());
			params.put("curAccount", ContextUtil.getCurrentUser().getAccount());
			params.put("curUserName", ContextUtil.getCurrentUser().getFullname());
		}else{
			CacheObject cacheObject=getCache().get("ibps.context", phoneWsId,true);
			User user=(User)cacheObject.getValue();
			// A null return tells the caller that no user is cached under this phoneWsId.
			if(!BeanUtils.isNotEmpty(user)) return null;
			params.put("curUserId", user.getUserId());
			params.put("curAccount", user.getAccount());
			params.put("curUserName", user.getFullname());
		}
		// Extra parameters are merged last, so they can replace uploadType, chunk or any other
		// base key except the three user keys removed below.
		if (StringUtil.isNotBlank(paramJson)) {
			// If paramJson is not valid JSON, the exception is swallowed and the base map is
			// returned unchanged.
			try {
				Map<String, Object> m = JacksonUtil.toMap(paramJson);
				if (BeanUtils.isNotEmpty(m)) {
					//当前用户由服务端设置，不允许附带参数覆盖
					m.keySet().removeAll(Arrays.asList("curUserId", "curAccount", "curUserName"));
					params.putAll(m);
				}
			} catch (Exception e) {
			}
		}
		
		return params;
	}
    
    /**
     * 验证MD5数据是否存在
     * 
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping("checkMd5")
    public void checkMd5(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// Logs the current user at debug level.
    	if(logger.isDebugEnabled()){
    		logger.debug("", ContextUtil.getCurrentUser());
    	}
        getUploadService();
        String fileMd5 = RequestUtil.getString(request, "fileMd5");

        // 1 means a file with this MD5 is already stored, 0 means it is not. The message is
        // written straight to the response rather than through @ResponseBody.
        boolean isExists = uploadService.checkMd5(fileMd5);
        ResultMessage resultMessage = new ResultMessage(isExists ? 1 : 0);
        writeResultMessage(response.getWriter(), resultMessage);
    }

    /**
     * 检查文件是否存在,断点续传，判断当前chunk是否存在,不存在则在前端发起上传
     * 
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping("checkChunk")
    public void checkChunk(HttpServletRequest request, HttpServletResponse response) throws Exception {
        getUploadService();
        String phoneWsId=RequestUtil.getString(request, "phoneWsId");
        // The whole parameter map (MD5, chunk number, chunk size, user) is handed to the service
        // to decide whether this chunk already exists.
        boolean isExists = uploadService.checkChunk(getUploadParams(request,phoneWsId));
        ResultMessage resultMessage = new ResultMessage(isExists ? 1 : 0);
        writeResultMessage(response.getWriter(), resultMessage);
    }

    /**
     * 文件上传后将分块文件合并(秒传文件时也调用此接口)
     * @param request
     * @return LocalUploadResult 局部文件上传结果
     * @throws Exception
     */
    @RequestMapping("mergeChunks")
    @ResponseBody
    public LocalUploadResult mergeChunks(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String filename = RequestUtil.getString(request, "filename");
        Long fileSize = RequestUtil.getLong(request, "fileSize");
        // True marks an instant upload: the client found the MD5 already stored, so no chunks were
        // sent.
        Boolean fileExists = RequestUtil.getBoolean(request, "fileExists", false);//是否秒传文件
        String phoneWsId = RequestUtil.getString(request, "phoneWsId");
        Map<String, Object> params = getUploadParams(request,phoneWsId);
        //注,params这个字段用来传递上传附带参数,必须在params中放入原始文件名称、原始文件大小两个key值
        params.put("originalFilename", filename);
        params.put("fileSize", fileSize);
        
        getUploadService();

        LocalUploadResult localUploadResult = new LocalUploadResult();
        FileInfo fileInfo = null;
        try {
            if (fileExists) {//是否秒传文件,如果为true直接保存
            	// Saves a record for the existing content without merging anything.
            	fileInfo = uploadService.saveFile(params);
            } else {//否则合并文件块操作
                fileInfo = uploadService.mergeChunks(params);
            }
            localUploadResult.setResult(1);
        } catch (Exception e) {
            localUploadResult.setResult(-1);
            // Unlike upload, a failure here also returns the analysed cause to the client.
            localUploadResult.setMessage(ExceptionUtil.analysisCause(e));
            logger.error(e.getMessage(), e);
        }
        if (fileInfo != null) {
            fileInfo.setFileBytes(null);
        }
        localUploadResult.setFileInfo(fileInfo);

        return localUploadResult;
    }

    /**
     * 通过id得到文件流。
     * 
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping("download")
    public void download(HttpServletRequest request, HttpServletResponse response) throws Exception {
        getUploadService();
        String downloadId = RequestUtil.getString(request, "downloadId");
        // When no FileInfo is found, nothing is written and the response stays empty.
        FileInfo fileInfo = uploadService.downloadFile(downloadId);
        if (BeanUtils.isNotEmpty(fileInfo)) {
            byte[] fileBlob = fileInfo.getFileBytes();
            // The download name is built by UploadUtil from the stored name and extension.
            String fileName = UploadUtil.getFileName(fileInfo.getFileName(), fileInfo.getExt());
            try {
                RequestUtil.downLoadFileByByte(request, response, fileBlob, fileName);
            } catch (IOException ignore) {
            	// Only an IOException during streaming is logged and dropped; other exceptions
            	// propagate to the framework.
            	logger.warn(" ignore this exception {} for the moment.", ignore.getMessage());
            }
        }
        
    }
    
    
    /**
     * 通过id得到图片预览
     * 
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping("preview")
    public void preview(HttpServletRequest request, HttpServletResponse response) throws Exception {
        getUploadService();
        String downloadId = RequestUtil.getString(request, "downloadId");
        FileInfo fileInfo = uploadService.downloadFile(downloadId);
        if (BeanUtils.isNotEmpty(fileInfo)) {
        	
        	// Only files with one of these extensions have their bytes sent; for any other
        	// extension bytes stays null.
        	String[] images = new String[] { "bmp", "gif", "jpg", "jpeg", "png" };
            byte[] bytes = null;
            if (ArrayUtil.contains(images, fileInfo.getExt())) {
            	bytes = fileInfo.getFileBytes();
    		}

            try {
                response.getOutputStream().write(bytes);
            } catch (Exception e) {
            	// A write failure is logged at warn and the response is left as it is.
            	logger.warn(e.getMessage(), e);
            }
        }
        
    }

    /**
     * ueditor预览
     * 
     * @param request
     * @param response
     */
    @RequestMapping("ueditor/preview")
    public void ueditorPreview(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            getUploadService();
            String imagePath = RequestUtil.getString(request, "imagePath");
            // Cuts off the query part when the path carries the noCache marker, e.g.
            // "img/a.png?noCache=123" becomes "img/a.png".
            if(StringUtil.isNotEmpty(imagePath) && imagePath.contains("noCache")){
            	imagePath = imagePath.split("\\?")[0];
            }
            // The relative editor path is resolved to a file system path by UploadUtil before it
            // is read.
            String path = UploadUtil.getAbsolutePath(imagePath);
            byte[] readByte = FileUtil.readByte(path);
            response.getOutputStream().write(readByte);
        } catch (Exception e) {
        	// Any failure, including a missing file, is only logged, leaving an empty response.
        	logger.warn(e.getMessage(), e);
        }
    }

    /**
     * ueditor下载
     * 
     * @param request
     * @param response
     */
    @RequestMapping("ueditor/download")
    public void ueditorDownload(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            getUploadService();
            String filePath = RequestUtil.getString(request, "filePath");
            if(StringUtil.isNotEmpty(filePath) && filePath.contains("noCache")){
            	filePath = filePath.split("\\?")[0];
            }
            String path = UploadUtil.getAbsolutePath(filePath);
            byte[] readByte = FileUtil.readByte(path);
            // The absolute path is passed as the file name argument of the download helper.
            RequestUtil.downLoadFileByByte(request, response, readByte, path);
        } catch (Exception e) {
        	logger.warn(e.getMessage(), e);
        }
    }
    /**
     * 将已上传的文件删除。同时删除附件数据库
     * 
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping("delete")
    @ResponseBody
    public void delete(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // This initial state is always replaced by success (1) or failure (-1) before it is
        // written.
        ResultMessage resultMessage = new ResultMessage(0, "删除失败！");
        getUploadService();
        // The ids arrive as one string parameter that RequestUtil splits into an array.
        String[] deleteIds = RequestUtil.getStringAryByStr(request, "deleteIds");
        try {
            uploadService.deleteFile(deleteIds);
            resultMessage.setResult(1);
            resultMessage.setMessage("删除成功！");
        } catch (Exception e) {
            resultMessage.setResult(-1);
            resultMessage.setCause(ExceptionUtil.analysisCause(e));
            logger.error(e.getMessage(), e);
        }
        writeResultMessage(response.getWriter(), resultMessage);
    }

    /**
	 * 获取图像数据。
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping("getImage")
	@ResponseBody
	public void getImage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String fileId = RequestUtil.getString(request, "id");
		getUploadService();
		
		byte[] bytes = uploadService.getFile(fileId);
		
		// A missing or empty file yields an empty body instead of an error.
		if (bytes == null || bytes.length <= 0) {
			bytes = "".getBytes();
		}
		// The JPEG content type is set whatever the stored format is.
		response.setContentType("image/jpeg; charset=UTF-8");
		response.getOutputStream().write(bytes);
	}
	
	/**
	 * 获取文件
	 */
	@RequestMapping("getFile")
	@ResponseBody
	public void getFile(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String fileId = RequestUtil.getString(request, "id");
		
		getUploadService();
		byte[] bytes = uploadService.getFile(fileId);
		
		if (bytes == null || bytes.length <= 0) {
			bytes = "".getBytes();
		}
		// Unlike getImage, no content type is set, so the raw bytes go out as they are.
		response.getOutputStream().write(bytes);
	}
}
