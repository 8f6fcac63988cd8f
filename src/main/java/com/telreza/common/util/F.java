/*
 * Holds the app's storage paths on external storage, plus file helpers. The helpers map server
 * image URLs to local names and size variants, save bitmaps, download files over HTTP, and read
 * JSON from offline zip packages in the download directory. A network file name maps to a local
 * name by its last path segment, so the same URL always finds the same local file. downLoadFile
 * blocks on the network, so it must not run on the main thread.
 */
package com.telreza.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.telreza.ae.mobile.JsonTools;
import com.telreza.ae.mobile.ResponseData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 应用目录及文件工具类。目录都在SD卡的KXD下，楼盘资源包由下载管理器存到KXD/Download。
 */
public class F {
	private static final String TAG = "F";

	/**
	 * Built once, when the class loads, from the external storage root.
	 */
	public static final String APP_PATH = Environment.getExternalStorageDirectory() + "/KXD/";
	/** 当前账号的目录，登录后为 APP_PATH + "db/" + id + "/" */
	public static String DB_PATH = APP_PATH + "db/";
	public static final String CAMERA_PATH = APP_PATH + "Camera/";
	public static final String RECORD_PATH = APP_PATH + "Record/";
	public static final String CACHE_PATH = APP_PATH + "Cache/";
	public static final String DOWNLOAD_PATH = APP_PATH + "Download/";
	public static final String BUILDING_PIC_PATH_NoX = APP_PATH + "Building/Pic";
	public static final String BUILDING_PIC_PATH = BUILDING_PIC_PATH_NoX + "/";
	public static final String BROKER_HEAD_PIC_PATH = APP_PATH + "Broker/Head/";
	public static final String DM_PIC_PATH = APP_PATH + "Dm/Pic/";
	public static final String COMMIS_PIC_PATH = APP_PATH + "Commis/Pic/";
	public static final String DMMAKE_PIC_PATH = APP_PATH + "DmMake/Pic/";
	public static final String DMMAKE_FODDER_PIC_PATH = APP_PATH + "DmMake/Fodder/";
	public static final String DMMAKE_VIDEO_PATH = APP_PATH + "DmMake/Video/";
	public static final String CARD_PATH = APP_PATH + "Card/";

	public static String getValidString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 网络文件名转本地文件名：取最后一个"/"之后的部分，如 "/upload/p1/a.jpg" 得 "a.jpg"
	 */
	public static String ConvertNetFileNameToNativeFileName(String url) {
		if (url == null) {
			return "";
		}
		// With no '/', lastIndexOf returns -1, so the whole string is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** 小图地址：a/b.jpg -> a/b_s.jpg */
	public static String AddSmallSizeSuffix(String url) {
		return addSuffix(url, "_s");
	}

	/** 中图地址：a/b.jpg -> a/b_m.jpg */
	public static String AddMiddleSizeSuffix(String url) {
		return addSuffix(url, "_m");
	}

	private static String addSuffix(String url, String suffix) {
		if (url == null || url.isEmpty()) {
			return url;
		}
		int dot = url.lastIndexOf('.');
		// A dot at or before the last slash belongs to a directory name, as in a.b/c. In that case
		// the suffix goes at the end, giving a.b/c_s.
		if (dot <= url.lastIndexOf('/')) {
			return url + suffix;
		}
		return url.substring(0, dot) + suffix + url.substring(dot);
	}

	/**
	 * 保存图片，文件名以.png结尾存为PNG，否则存为JPEG
	 */
	public static void SaveToFile(String dir, String fileName, Bitmap bitmap) {
		File file = new File(dir, fileName);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 only matters for JPEG, because PNG is lossless.
			bitmap.compress(fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			L.e(TAG, e.toString());
		}
	}

	/**
	 * 下载文件到本地路径，只在服务器返回200时写入
	 */
	public static void downLoadFile(String url, String path) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			// A non-200 response writes nothing, and the connection is still disconnected.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				File file = new File(path);
				file.getParentFile().mkdirs();
				// Writing to a .tmp file next to the target and renaming it afterwards keeps a
				// half-downloaded file from appearing under the final path.
				File tmp = new File(path + ".tmp");
				OutputStream out = new FileOutputStream(tmp);
				copy(conn.getInputStream(), out);
				out.close();
				tmp.renameTo(file);
			}
			conn.disconnect();
		} catch (IOException e) {
			L.e(TAG, url + " " + e.toString());
		}
	}

	/**
	 * 读取离线楼盘资源包（DOWNLOAD_PATH下的zip）中的JSON：按类型区分的为 name_类型.json，否则为 name.json。
	 * 没有资源包或没有该项时返回空对象。
	 */
	public static JSONObject getNativeJsonBuildingData(String fileUrl, String propertyType,
			String name, boolean byPropertyType) {
		// For example, name "price" with type "2" and byPropertyType set reads price_2.json;
		// otherwise it reads price.json.
		String entryName = name + (byPropertyType ? "_" + propertyType : "") + ".json";
		try {
			// The zip file is named after the last path segment of fileUrl.
			ZipFile zip = new ZipFile(DOWNLOAD_PATH + ConvertNetFileNameToNativeFileName(fileUrl));
			try {
				ZipEntry entry = zip.getEntry(entryName);
				if (entry != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					copy(zip.getInputStream(entry), out);
					return new JSONObject(out.toString("UTF-8"));
				}
			} finally {
				// The zip is closed even when the parsed object is returned from inside the try.
				zip.close();
			}
		} catch (Exception e) {
			// A missing zip, an unreadable entry or invalid JSON all lead to the empty object
			// below.
			L.e(TAG, e.toString());
		}
		return new JSONObject();
	}

	/**
	 * 离线资源包中的数据，没有时返回null
	 */
	public static ResponseData getNativeJsonData(String fileUrl, String name) {
		JSONObject jo = getNativeJsonBuildingData(fileUrl, "", name, false);
		// An empty object means the data is missing, so an entry that holds just {} also gives
		// null.
		return jo.length() == 0 ? null : JsonTools.getResponseData(jo.toString());
	}

	/**
	 * 用楼盘图片目录下的本地图片显示网络图片
	 */
	public static void setImageViewFromBuildingPicDir(String url, String dir, ImageView imageView) {
		// dir must end with a separator because the file name is appended directly. A missing file
		// leaves the view unchanged.
		Bitmap bitmap = BitmapFactory.decodeFile(dir + ConvertNetFileNameToNativeFileName(url));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Stops at the end of the stream. Only the input is closed, so callers close the output
		// themselves.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
