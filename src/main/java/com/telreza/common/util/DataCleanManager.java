/*
 * Deletes local data. deleteDirectory empties a tree depth-first but keeps the root, and
 * deleteFile reports whether one file was removed.
 */
package com.telreza.common.util;

import java.io.File;

/**
 * 清除本地数据
 */
public class DataCleanManager {

	/** 删除目录下的所有文件和子目录，目录本身保留 */
	public static void deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteDirectory(file);
			}
			file.delete();
		}
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
