/*
 * Thin image helpers that delegate downloading and sampled decoding to F and ImageUtil, write a
 * drawable resource out as a PNG and copy files through FileUtil. Failures are logged instead of
 * thrown.
 */
package com.img.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telreza.common.util.F;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件工具类
 */
public class PicUtil {

	/** 下载网络图片并写到本地路径 */
	public static void getbitmapAndwrite(String url, String path) {
		F.downLoadFile(url, path);
	}

	/** 读取缩小的图片（不小于480x800），用于显示和上传 */
	public static Bitmap getSmallBitmap(String path) {
		return ImageUtil.decodeSampledBitmapFromResource(path, 480, 800);
	}

	/** 把图片资源存到SD卡路径，如分享用的应用图标 */
	public static void copyImage2SDCard(Context context, int resId, String path) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		// A resource that cannot be decoded is skipped silently.
		if (bitmap == null) {
			return;
		}
		try {
			File file = new File(path);
			// Creates missing parent folders so opening the stream does not fail.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			L.e("PicUtil", e.toString());
		}
	}

	public static boolean copyFile(String oldPath, String newPath) {
		try {
			// Returns false after logging any IOException, including one for a missing source.
			FileUtil.forTransfer(new File(oldPath), new File(newPath));
			return true;
		} catch (IOException e) {
			L.e("PicUtil", e.toString());
			return false;
		}
	}
}
