/*
 * Defines the HTTP tests that both storage strategies must pass. They drive the /components/upload
 * endpoints through MockMvc and check the JSON body, the response bytes, the persistence service
 * and the disk under a temporary base path. Each subclass runs them in its own Spring context,
 * with its own file.saveType and in-memory database. The helpers send parameters as alternating
 * name-value pairs, parse JSON replies into maps and read the fields of the nested fileInfo object
 * as strings.
 */
package com.lc.ibps.components.upload.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.components.upload.impl.FileInfoPersistenceServiceImpl;
import com.lc.ibps.stubs.StubCurrentContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.DigestUtils;

/**
 * 两种存储方式共用的接口测试，子类各用一个上下文。
 *
 */
@AutoConfigureMockMvc
abstract class AbstractUploadControllerTest {

	/**
	 * Its length, 10, is the totalBytes that the upload test expects.
	 */
	static final byte[] TEXT = "hello ibps".getBytes(StandardCharsets.UTF_8);
	/**
	 * Uploaded as p.png to test the endpoints that serve only images.
	 */
	static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2 };

	@Autowired
	MockMvc mvc;
	@Autowired
	FileInfoPersistenceServiceImpl persistence;

	/**
	 * Static because the static property hook fills it, and shared by both subclasses: each new
	 * context overwrites it with its own temporary folder.
	 */
	static String basePath;

	@DynamicPropertySource
	static void basePath(DynamicPropertyRegistry registry) throws Exception {
		// The files child keeps its parent folder empty, so pathElementsRefused can look there for
		// anything written outside the base path.
		String path = Files.createTempDirectory("ibps-upload").resolve("files").toString();
		basePath = path;
		registry.add("file.basePath", () -> path);
	}

	MockHttpServletResponse perform(MockHttpServletRequestBuilder request, String... params) throws Exception {
		// Reads params as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		// No expectations are set, so any status reaches the assertions, while an exception the
		// handler does not catch comes out of perform, as pathElementsRefused expects.
		return mvc.perform(request).andReturn().getResponse();
	}

	Map<String, Object> upload(String name, byte[] bytes, String... params) throws Exception {
		// Sends the bytes as the multipart part named file, with the given original name and no
		// content type.
		return JacksonUtil.toMap(perform(multipart("/components/upload/upload")
				.file(new MockMultipartFile("file", name, null, bytes)), params).getContentAsString());
	}

	@SuppressWarnings("unchecked")
	static String info(Map<String, Object> result, String key) {
		// Throws NullPointerException when the reply has no fileInfo object.
		Object value = ((Map<String, Object>) result.get("fileInfo")).get(key);
		return value == null ? null : value.toString();
	}

	MockHttpServletResponse call(String url, String... params) throws Exception {
		return perform(get("/components/upload/" + url), params);
	}

	Map<String, Object> json(String url, String... params) throws Exception {
		return JacksonUtil.toMap(call(url, params).getContentAsString());
	}

	Map<String, Object> merge(String md5, String filename, boolean fileExists) throws Exception {
		// fileSize is fixed at 11 for every call, which matches the eleven one-byte chunks of
		// mergeChunksInNumberOrder.
		return json("mergeChunks", "fileMd5", md5, "filename", filename, "fileSize", "11", "fileExists",
				String.valueOf(fileExists));
	}

	@Test
	void upload() throws Exception {
		Map<String, Object> result = upload("a.txt", TEXT);
		assertThat(result.get("result")).isEqualTo(1);
		// Expects the original name a.txt to be split into fileName a and ext txt.
		assertThat(info(result, "fileName")).isEqualTo("a");
		assertThat(info(result, "ext")).isEqualTo("txt");
		assertThat(info(result, "totalBytes")).isEqualTo(String.valueOf(TEXT.length));
		assertThat(info(result, "md5")).isEqualTo(DigestUtils.md5DigestAsHex(TEXT));
		assertThat(persistence.getLoaclUpload(info(result, "id"))).isNotNull();
		// A paramJson naming user u9 must not change the creator: the CurrentContext user is still
		// expected.
		result = upload("a.txt", TEXT, "paramJson", "{\"curUserId\":\"u9\",\"curUserName\":\"Phone\"}");
		assertThat(info(result, "creator")).isEqualTo("1");
		assertThat(info(result, "creatorName")).isEqualTo("Administrator");
	}

	@Test
	void checkMd5() throws Exception {
		upload("a.txt", "md5".getBytes());
		// Once the upload is stored, its real digest gives result 1, while an unknown value gives
		// 0.
		assertThat(json("checkMd5", "fileMd5", DigestUtils.md5DigestAsHex("md5".getBytes())).get("result")).isEqualTo(1);
		assertThat(json("checkMd5", "fileMd5", "unknown").get("result")).isEqualTo(0);
	}

	@Test
	void checkChunk() throws Exception {
		String[] chunk = { "fileMd5", "check", "chunk", "0", "chunkSize", String.valueOf(TEXT.length) };
		// checkChunk gives 1 before chunk 0 of fileMd5 check exists, and 0 once a chunk of the
		// same size is uploaded.
		assertThat(json("checkChunk", chunk).get("result")).isEqualTo(1);
		upload("blob", TEXT, "fileMd5", "check", "chunk", "0");
		assertThat(json("checkChunk", chunk).get("result")).isEqualTo(0);
	}

	@Test
	void mergeChunksInNumberOrder() throws Exception {
		// 11个分片：分片10须排在9之后
		for (int i = 0; i <= 10; i++) {
			// Each chunk holds its own index as one byte, so the merged bytes show the order;
			// sorting the names as text would give 0, 1, 10, 2 and so on.
			upload("blob", new byte[] { (byte) i }, "fileMd5", "merge", "chunk", String.valueOf(i));
		}
		Map<String, Object> result = merge("merge", "whole.bin", false);
		assertThat(result.get("result")).isEqualTo(1);
		assertThat(call("download", "downloadId", info(result, "id")).getContentAsByteArray())
				.isEqualTo(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
		// The chunk folder, named by fileMd5 under the base path, is expected to be gone after the
		// merge.
		assertThat(new File(basePath, "merge")).doesNotExist();
		// The merged file is found by the fileMd5 it was merged under, merge, not by the digest of
		// its content.
		assertThat(json("checkMd5", "fileMd5", "merge").get("result")).isEqualTo(1);
	}

	@Test
	void instantUpload() throws Exception {
		String md5 = info(upload("a.txt", "instant".getBytes()), "md5");
		// fileExists true asks for a copy of the stored upload with that MD5 instead of merging
		// chunks; the copy keeps the content but takes the name copy.
		Map<String, Object> result = merge(md5, "copy.txt", true);
		assertThat(result.get("result")).isEqualTo(1);
		assertThat(info(result, "fileName")).isEqualTo("copy");
		assertThat(call("getFile", "id", info(result, "id")).getContentAsByteArray()).isEqualTo("instant".getBytes());
	}

	@Test
	void download() throws Exception {
		MockHttpServletResponse response = call("download", "downloadId", info(upload("a.txt", TEXT), "id"));
		assertThat(response.getContentAsByteArray()).isEqualTo(TEXT);
		// The header must carry the stored name together with its extension.
		assertThat(response.getHeader("Content-Disposition")).contains("a.txt");
	}

	@Test
	void previewOnlyImages() throws Exception {
		assertThat(call("preview", "downloadId", info(upload("p.png", PNG), "id")).getContentAsByteArray()).isEqualTo(PNG);
		// For a text file, preview is expected to return an empty body.
		assertThat(call("preview", "downloadId", info(upload("a.txt", TEXT), "id")).getContentAsByteArray()).isEmpty();
	}

	@Test
	void getImage() throws Exception {
		assertThat(call("getImage", "id", info(upload("p.png", PNG), "id")).getContentAsByteArray()).isEqualTo(PNG);
	}

	@Test
	void getFile() throws Exception {
		assertThat(call("getFile", "id", info(upload("a.txt", TEXT), "id")).getContentAsByteArray()).isEqualTo(TEXT);
	}

	@Test
	void delete() throws Exception {
		Map<String, Object> first = upload("a.txt", TEXT);
		Map<String, Object> second = upload("p.png", PNG);
		// Two ids joined by a comma should delete both records in one call.
		String ids = info(first, "id") + "," + info(second, "id");
		assertThat(json("delete", "deleteIds", ids).get("result")).isEqualTo(1);
		for (Map<String, Object> result : new Map[] { first, second }) {
			assertThat(persistence.getLoaclUpload(info(result, "id"))).isNull();
			// The db subclass expects filePath to be null, so the disk check runs only where a
			// path was stored.
			if (info(result, "filePath") != null) {
				assertThat(new File(basePath, info(result, "filePath"))).doesNotExist();
			}
		}
	}

	@Test
	void phoneUpload() throws Exception {
		// Caches a user in region ibps.context under key ws1, the phoneWsId that the next upload
		// sends.
		J2CacheUtil.getChannel().set("ibps.context", "ws1", new StubCurrentContext.StubUser("u9", "phone", "Phone"));
		Map<String, Object> result = upload("a.txt", TEXT, "paramJson", "{\"phone\":true,\"phoneWsId\":\"ws1\"}");
		// The creator is expected to come from that cached user, not from CurrentContext; an
		// unknown phoneWsId gives result 0 with a message.
		assertThat(info(result, "creator")).isEqualTo("u9");
		assertThat(persistence.getLoaclUpload(info(result, "id")).getCreatorName()).isEqualTo("Phone");
		result = upload("a.txt", TEXT, "paramJson", "{\"phone\":true,\"phoneWsId\":\"unknown\"}");
		assertThat(result.get("result")).isEqualTo(0);
		assertThat(result.get("message")).isNotNull();
	}

	@Test
	void pathElementsRefused() throws Exception {
		// A fileMd5 or chunk that is a path element such as .. gives result -1.
		assertThat(upload("blob", TEXT, "fileMd5", "..", "chunk", "0").get("result")).isEqualTo(-1);
		assertThat(upload("blob", TEXT, "fileMd5", "x", "chunk", "../0").get("result")).isEqualTo(-1);
		// A chunk stored under fileMd5 .. would land as 0 in the parent of the base folder, which
		// is the folder checked here.
		assertThat(new File(basePath).getParentFile().list()).doesNotContain("0");
		// A slash inside fileMd5 is expected to make the handler throw out of perform instead of
		// replying with JSON.
		assertThrows(Exception.class, () -> call("checkChunk", "fileMd5", "a/b", "chunk", "0", "chunkSize", "1"));
	}

	@Test
	void missingFileNameFails() throws Exception {
		// An empty original file name gives -1, and mergeChunks without filename gives -1 with a
		// message naming originalFilename.
		assertThat(upload("", TEXT).get("result")).isEqualTo(-1);
		Map<String, Object> result = json("mergeChunks", "fileMd5", "none");
		assertThat(result.get("result")).isEqualTo(-1);
		assertThat(result.get("message")).asString().contains("originalFilename");
	}
}
