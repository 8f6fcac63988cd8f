// Stand-in for the ShareSDK Platform class: share() reports one outcome to the listener on the main thread.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;
	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing here, while ShareSDK clears the platform's saved authorisation.
	 */
	public void removeAccount() {
	}

	/**
	 * The listener is called on the main thread here, while ShareSDK calls it from a background
	 * thread.
	 */
	public void share(ShareParams sp) {
		final int result = ShareSDK.send(this, sp);
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result == ShareSDK.ERROR) {
					l.onError(Platform.this, ACTION_SHARE, new Throwable("分享失败: " + name));
				} else if (result == ShareSDK.CANCEL) {
					l.onCancel(Platform.this, ACTION_SHARE);
				} else {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	public static class ShareParams {
		protected final HashMap<String, Object> map = new HashMap<String, Object>();

		public void setTitle(String v) { map.put("title", v); }
		public void setTitleUrl(String v) { map.put("titleUrl", v); }
		public void setText(String v) { map.put("text", v); }
		public void setImagePath(String v) { map.put("imagePath", v); }
		public void setImageUrl(String v) { map.put("imageUrl", v); }
		public void setUrl(String v) { map.put("url", v); }
		public void setComment(String v) { map.put("comment", v); }
		public void setSite(String v) { map.put("site", v); }
		public void setSiteUrl(String v) { map.put("siteUrl", v); }
		public void setShareType(int v) { map.put("shareType", v); }

		public String getText() {
			return (String) map.get("text");
		}

		/** A copy of the parameters by field name. */
		public HashMap<String, Object> toMap() {
			return new HashMap<String, Object>(map);
		}
	}
}
