/*
 * Runs the shared tests with file.saveType disk against its own in-memory H2 database, and adds
 * checks for the ueditor endpoints and for the folder layout of stored files under the base path.
 */
package com.lc.ibps.components.upload.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.lc.ibps.base.web.util.AppFileUtil;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(properties = { "file.saveType=disk", "spring.datasource.url=jdbc:h2:mem:disk;DB_CLOSE_DELAY=-1" })
class UploadControllerDiskTest extends AbstractUploadControllerTest {

	@Test
	void ueditorPreview() throws Exception {
		String filePath = info(upload("a.txt", TEXT), "filePath");
		// The stored relative filePath is passed directly as imagePath, so it must resolve against
		// the base path.
		assertThat(call("ueditor/preview", "imagePath", filePath).getContentAsByteArray()).isEqualTo(TEXT);
	}

	@Test
	void ueditorDownload() throws Exception {
		String filePath = info(upload("a.txt", TEXT), "filePath");
		assertThat(call("ueditor/download", "filePath", filePath).getContentAsByteArray()).isEqualTo(TEXT);
	}

	@Test
	void relativeFolderFollowsFormatTemplate() throws Exception {
		Map<String, Object> result = upload("a.txt", TEXT, "uploadType", "img");
		// Fills FORMAT_TPL with uploadType img and today's yyyy and MM, so the expected filePath
		// is img/<yyyy>/<MM>/<id>.txt, with the extension taken from a.txt.
		String folder = AppFileUtil.FORMAT_TPL.replace("{uploadType}", "img")
				.replace("{yyyy}", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy")))
				.replace("{MM}", LocalDate.now().format(DateTimeFormatter.ofPattern("MM")));
		assertThat(info(result, "filePath")).isEqualTo(folder + "/" + info(result, "id") + ".txt");
		// The file at that path, relative to basePath, must hold exactly the uploaded bytes.
		assertThat(new File(basePath, info(result, "filePath"))).hasBinaryContent(TEXT);
	}
}
