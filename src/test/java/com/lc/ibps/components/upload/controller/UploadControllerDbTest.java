/*
 * Runs the shared tests with file.saveType db against its own in-memory H2 database. It also
 * checks that content is kept in the record itself with no filePath, and that an empty delete list
 * fails with result -1.
 */
package com.lc.ibps.components.upload.controller;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(properties = { "file.saveType=db", "spring.datasource.url=jdbc:h2:mem:db;DB_CLOSE_DELAY=-1" })
class UploadControllerDbTest extends AbstractUploadControllerTest {

	@Test
	void bytesKeptInRecord() throws Exception {
		Map<String, Object> result = upload("a.txt", TEXT);
		assertThat(info(result, "filePath")).isNull();
		assertThat(persistence.getLoaclUpload(info(result, "id")).getFileBytes()).isEqualTo(TEXT);
		// Two one-byte chunks merged under fileMd5 db should leave the bytes 1 then 2 in the
		// record.
		upload("blob", new byte[] { 1 }, "fileMd5", "db", "chunk", "0");
		upload("blob", new byte[] { 2 }, "fileMd5", "db", "chunk", "1");
		result = merge("db", "two.bin", false);
		assertThat(persistence.getLoaclUpload(info(result, "id")).getFileBytes()).isEqualTo(new byte[] { 1, 2 });
	}

	@Test
	void deleteWithoutIdsFails() throws Exception {
		assertThat(json("delete", "deleteIds", "").get("result")).isEqualTo(-1);
	}
}
