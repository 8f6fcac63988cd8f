/*
 * Starts camera, gallery and crop activities for a result, and turns picked Uris into file paths.
 * Every start casts the context to Activity, so callers must pass an activity. Results come back
 * in the caller's onActivityResult under the request codes. Code 3 is shared by cropping and by
 * the uncropped gallery pick, so a caller that uses both must tell them apart itself.
 */
package com.telreza.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、相册、裁剪。请求码：1拍照 2相册 3裁剪（GetOriginalAlbum的相册结果也为3）
 */
public class CameraAndAlbum {

	/**
	 * 拍照。bTemp为true时照片存为 CAMERA_PATH/temp.jpg；否则按时间命名，路径记入 pictureCachePath
	 */
	public static void GetCamera(Context context, boolean bTemp) {
		File file = new File(F.CAMERA_PATH, bTemp ? "temp.jpg"
				: "IMG_" + TimeUtil.getTime2(System.currentTimeMillis()) + ".jpg");
		// Creates the camera directory so the capture app can write the output file.
		file.getParentFile().mkdirs();
		if (!bTemp) {
			// Only timestamped shots are remembered, because every temporary capture reuses the
			// name temp.jpg.
			new SharePreferenceUtil(context).setPictureCachePath(file.getPath());
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		((Activity) context).startActivityForResult(intent, 1);
	}

	public static void GetAlbum(Context context) {
		((Activity) context).startActivityForResult(albumIntent(), 2);
	}

	/** 相册选图，不裁剪 */
	public static void GetOriginalAlbum(Activity activity) {
		activity.startActivityForResult(albumIntent(), 3);
	}

	private static Intent albumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/** 裁剪为 width x height，结果图片在返回Intent的"data"中 */
	public static void startPhotoZoom(Uri uri, Activity activity, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 3);
	}

	/** Uri对应的文件路径 */
	public static String getPath(Context context, Uri uri) {
		// A file: Uri already holds the path. A content Uri is looked up through the media DATA
		// column, and the result is null when the query fails or matches nothing.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	public static String getRealPath(Uri uri, Activity activity) {
		return getPath(activity, uri);
	}
}
