// Stand-in for the Polyv SDKUtil: the local video store (files kept plain under <vid>.mp4) and the account/video info it answers; a video not stored here is the one the backend serves at WEB_PATH/video/<vid>.mp4.
package com.easefun.polyvsdk;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.net.Uri;
import android.os.Environment;

import com.telreza.ae.mobile.HttpUtils;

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

	public static JSONObject loadVideoJson(String vid) throws JSONException {
		File file = getDownloadFileByVid(vid);
		String mp4 = file.isFile() ? Uri.fromFile(file).toString() : HttpUtils.WEB_PATH + "/video/" + vid + ".mp4";
		return loadUserJson(vid.substring(0, Math.min(10, vid.length()))).put("hlsIndex", "")
				.put("hls", new JSONArray()).put("mp4", new JSONArray().put(mp4))
				.put("seed", 0).put("status", 60).put("ratio", 0);
	}
}
