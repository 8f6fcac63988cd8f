// Stand-in for the Polyv SDKUtil: the local video store (files kept plain under <vid>.mp4) and the account/video info it answers.
package com.easefun.polyvsdk;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.net.Uri;
import android.os.Environment;

public class SDKUtil {
	static File storeDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "polyvdownload");
		dir.mkdirs();
		return dir;
	}

	public static File getDownloadFileByVid(String vid) {
		return new File(storeDir(), vid + ".mp4");
	}

	/** Stored files are plain, so there is nothing to prepare before playing. */
	public static void saveVideo(String path, char key) {
	}

	public static JSONObject loadUserJson(String userId) throws JSONException {
		return new JSONObject().put("hash", userId).put("readtoken", PolyvSDKClient.getInstance().getReadtoken())
				.put("outflow", false).put("timeoutflow", false);
	}

	public static JSONObject loadVideoJson(String vid) throws JSONException, FileNotFoundException {
		File file = getDownloadFileByVid(vid);
		if (!file.isFile()) {
			throw new FileNotFoundException("no video " + vid);
		}
		return loadUserJson(vid.substring(0, Math.min(10, vid.length()))).put("hlsIndex", "")
				.put("hls", new JSONArray()).put("mp4", new JSONArray().put(Uri.fromFile(file).toString()))
				.put("seed", 0).put("status", 60).put("ratio", 0);
	}
}
