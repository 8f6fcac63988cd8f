// Stand-in for the ShareSDK entry class: platforms by name, and the outcome of the next share (a test setting).
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

public class ShareSDK {
	public static final int COMPLETE = 1, ERROR = 2, CANCEL = 3;
	private static int nextResult = COMPLETE;
	private static String nextPlatform;
	private static HashMap<String, Object> lastShare;

	/**
	 * Does nothing here, while ShareSDK sets itself up for the app key in this call.
	 */
	public static void initSDK(Context context, String appKey) {
	}

	public static void stopSDK(Context context) {
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}

	public static void logDemoEvent(int event, Platform platform) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	/** Outcome of the next share only (COMPLETE, ERROR or CANCEL); afterwards shares complete again. */
	public static synchronized void setNextResult(int result) {
		nextResult = result;
	}

	/** Platform the user picks in the next one-key share panel; by default the first shown one. */
	public static synchronized void setNextPlatform(String name) {
		nextPlatform = name;
	}

	/** Parameters of the last share sent, with the platform's name under "platform". */
	public static synchronized HashMap<String, Object> getLastShare() {
		return lastShare;
	}

	static synchronized int send(Platform platform, Platform.ShareParams sp) {
		lastShare = sp.toMap();
		lastShare.put("platform", platform.getName());
		int result = nextResult;
		nextResult = COMPLETE;
		return result;
	}

	public static synchronized String takeNextPlatform(String byDefault) {
		String name = nextPlatform == null ? byDefault : nextPlatform;
		nextPlatform = null;
		return name;
	}
}
