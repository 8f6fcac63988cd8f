/*
 * Measures files or directory trees in bytes and formats sizes in binary units.
 */
package com.telreza.common.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 计算文件或目录大小
 */
public class GetFileSizeUtil {
	private static GetFileSizeUtil instance;

	public static synchronized GetFileSizeUtil getInstance() {
		if (instance == null) {
			instance = new GetFileSizeUtil();
		}
		return instance;
	}

	/** 文件的大小，目录为其下所有文件之和（字节） */
	public long getFileSize(File file) {
		// listFiles returns null for plain files and unreadable directories, which ends the
		// recursion with file.length().
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getFileSize(f);
		}
		return size;
	}

	/** 格式化大小，如 1.25MB */
	public String FormetFileSize(long size) {
		// Up to two decimals, with trailing zeros dropped; for example, 1536 bytes gives 1.5KB.
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}
}
