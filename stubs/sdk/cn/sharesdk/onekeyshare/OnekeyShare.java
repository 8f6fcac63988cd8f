// Stand-in for the app's customised OnekeyShare panel: shares to the platform picked (ShareSDK.setNextPlatform, else the first shown).
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.view.View;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	// The panel's platforms in order; a platform's channel code is its position times ten.
	private static final List<String> GRID = Arrays.asList("Wechat", "WechatMoments", "SinaWeibo", "QQ", "QZone",
			"TencentWeibo", "Renren", "YixinMoments");
	private final Platform.ShareParams sp = new Platform.ShareParams();
	private final List<String> hidden = new ArrayList<String>();
	private String disId;
	private ShareContentCustomizeCallback customizeCallback;

	/**
	 * Ignored here, while in OnekeyShare it makes authorisation use a web page instead of the
	 * platform's client app.
	 */
	public void disableSSOWhenAuthorize() {
	}

	/**
	 * Ignored here, while OnekeyShare shows this icon and title in a notification while a share is
	 * sent.
	 */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String v) { sp.setTitle(v); }
	public void setTitleUrl(String v) { sp.setTitleUrl(v); }
	public void setText(String v) { sp.setText(v); }
	public void setImagePath(String v) { sp.setImagePath(v); }
	public void setUrl(String v) { sp.setUrl(v); }
	public void setComment(String v) { sp.setComment(v); }
	public void setSite(String v) { sp.setSite(v); }
	public void setSiteUrl(String v) { sp.setSiteUrl(v); }

	public void setDisId(String disId) {
		this.disId = disId;
	}

	public void addHiddenPlatform(String name) {
		hidden.add(name);
	}

	// The panel's buttons and result view are not drawn by this stand-in.
	public void setCallBackView(View v) {
	}

	public void setmOnClickListener(View.OnClickListener l) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		String first = null;
		for (String name : GRID) {
			if (first == null && !hidden.contains(name)) {
				first = name;
			}
		}
		String name = ShareSDK.takeNextPlatform(first);
		Platform platform = ShareSDK.getPlatform(context, name);
		final int i = GRID.indexOf(name);
		Platform.ShareParams params = new Platform.ShareParams() {
			{
				map.putAll(sp.toMap());
				map.put("channel", i < 0 ? null : Integer.valueOf(i * 10));
				map.put("disId", disId);
			}
		};
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		platform.share(params);
	}
}
