// Stand-in for the Getui PushManager: initialize() makes this device's client id and, as the push service does,
// hands it to the app's receiver (action com.igexin.sdk.action.<PUSH_APPID meta-data>, action extra 10002); keeps the tags set.
package com.igexin.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class PushManager {
	private static final PushManager instance = new PushManager();
	private String clientId;
	private final List<String> tags = new ArrayList<String>();

	public static PushManager getInstance() {
		return instance;
	}

	public synchronized void initialize(Context context) {
		if (clientId == null) {
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Derived locally, not issued by Getui's server: the same package and ANDROID_ID
			// always give the same 32 hex characters.
			clientId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + device).getBytes()).toString()
					.replace("-", "");
		}
		try {
			String appId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("PUSH_APPID");
			Intent intent = new Intent("com.igexin.sdk.action." + appId).setPackage(context.getPackageName());
			intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
			intent.putExtra("clientid", clientId);
			context.sendBroadcast(intent);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** This device's client id, null until initialize() has run. */
	public synchronized String getClientid(Context context) {
		return clientId;
	}

	/**
	 * Sends nothing to Getui; only checks initialization and non-null ids.
	 */
	public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return clientId != null && taskid != null && messageid != null;
	}

	/** 0 when the tags are set, 1 before initialize(). */
	public synchronized int setTag(Context context, Tag[] newTags) {
		if (clientId == null) {
			return 1;
		}
		tags.clear();
		for (Tag t : newTags) {
			tags.add(t.getName());
		}
		return 0;
	}

	public synchronized List<String> getTags() {
		return new ArrayList<String>(tags);
	}
}
