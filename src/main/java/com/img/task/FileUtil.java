/*
 * Provides a channel-based file copy and a helper that takes the last path segment.
 */
package com.img.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 文件工具类
 */
public class FileUtil {

	/** 复制文件 */
	public static void forTransfer(File source, File dest) throws IOException {
		FileInputStream in = new FileInputStream(source);
		FileOutputStream out = new FileOutputStream(dest);
		try {
			FileChannel inChannel = in.getChannel();
			// Copies inChannel.size() bytes from offset 0; the destination was truncated when
			// opened.
			inChannel.transferTo(0, inChannel.size(), out.getChannel());
		} finally {
			in.close();
			out.close();
		}
	}

	/** 地址或路径中的文件名，即最后一个"/"之后的部分 */
	public static String getFileName(String path) {
		// With no '/' lastIndexOf gives -1, so the whole string is returned. "a/b/c.jpg" gives
		// "c.jpg", and a trailing '/' gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
