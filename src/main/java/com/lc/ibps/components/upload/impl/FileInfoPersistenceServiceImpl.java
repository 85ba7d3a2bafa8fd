/*
 * Stores attachment records with Spring JDBC. SimpleJdbcInsert writes a DefaultFileInfo by
 * matching its bean properties to table columns, and queries map rows back through
 * BeanPropertyRowMapper. The JdbcTemplate setter must run before any other method, because it
 * builds both helpers.
 */
package com.lc.ibps.components.upload.impl;

import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.components.upload.model.DefaultFileInfo;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Service;

/**
 * 附件信息持久化的默认实现，附件记录存于表 IBPS_FILE_ATTACHMENT（见 schema.sql）。
 *
 */
@Service
public class FileInfoPersistenceServiceImpl implements IFileInfoPersistenceService<DefaultFileInfo> {

	private static final String TABLE = "IBPS_FILE_ATTACHMENT";

	/**
	 * Maps columns to properties by name, so a column FILE_PATH fills filePath.
	 */
	private final RowMapper<DefaultFileInfo> rowMapper = new BeanPropertyRowMapper<>(DefaultFileInfo.class);

	private JdbcTemplate jdbcTemplate;
	private SimpleJdbcInsert jdbcInsert;

	@Autowired
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
		// The insert reads its column list from table metadata on the first execute, so a missing
		// table fails then, not here.
		this.jdbcInsert = new SimpleJdbcInsert(jdbcTemplate).withTableName(TABLE);
	}

	@Override
	public DefaultFileInfo initFileInfo() {
		return new DefaultFileInfo();
	}

	@Override
	public DefaultFileInfo save(DefaultFileInfo fileInfo, Map<String, Object> params) {
		if (StringUtil.isEmpty(fileInfo.getMd5())) {
			// Reached only when the MD5 is empty; a null params then throws NullPointerException.
			fileInfo.setMd5(MapUtil.getString(params, "fileMd5"));
		}
		jdbcInsert.execute(new BeanPropertySqlParameterSource(fileInfo));
		return fileInfo;
	}

	@Override
	public DefaultFileInfo getLoaclUpload(String id) {
		return getBy("ID", id);
	}

	@Override
	public DefaultFileInfo getByMd5(String md5) {
		return getBy("MD5", md5);
	}

	private DefaultFileInfo getBy(String column, String value) {
		// Only value is bound as a parameter; column is concatenated into the SQL text.
		List<DefaultFileInfo> list = jdbcTemplate.query("SELECT * FROM " + TABLE + " WHERE " + column + " = ?",
				rowMapper, value);
		// Several rows may share an MD5; without ORDER BY, whichever the database returns first is
		// used.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void deleteInfo(String id) {
		jdbcTemplate.update("DELETE FROM " + TABLE + " WHERE ID = ?", id);
	}
}
