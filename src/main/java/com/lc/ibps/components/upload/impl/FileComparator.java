/*
 * Orders files by their names read as integers, so 10 follows 9; a non-numeric name throws.
 */
package com.lc.ibps.components.upload.impl;

import java.io.File;
import java.util.Comparator;

/**
 * 按分片序号排序分片文件。
 *
 */
public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File o1, File o2) {
		return Integer.compare(Integer.parseInt(o1.getName()), Integer.parseInt(o2.getName()));
	}
}
