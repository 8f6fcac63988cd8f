// Stand-in for the Baidu push PushManager: keeps the tags the app sets (the push service itself is outside).
package com.baidu.android.pushservice;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class PushManager {
	private static final List<String> tags = new ArrayList<String>();

	/**
	 * The tags are only stored here, while Baidu push sends them to its server.
	 */
	public static synchronized void setTags(Context context, List<String> newTags) {
		for (String tag : newTags) {
			if (!tags.contains(tag)) {
				tags.add(tag);
			}
		}
	}

	public static synchronized List<String> getTags() {
		return new ArrayList<String>(tags);
	}
}
