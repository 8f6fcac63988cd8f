/*
 * Robolectric shadows that replace its stock ones for tab hosts, tab specs, tab and group
 * activities and Activity itself. The empty ones add nothing, so every call reaches the real
 * framework code. Only two behaviours change: parent lookup falls back to the platform's own
 * field, and the SDK sandbox check always answers no.
 */
package com.homelink.kxd;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows of TabHost, its TabSpec, TabActivity and ActivityGroup keep no tab content,
 * and its Activity shadow no tab child's parent. These
 * take their place (robolectric.properties) and let the platform's real code run, as on a device.
 */
public class RealTabs {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The platform asks this only of SDK sandbox activities; no tab child is one. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivity {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent is treated as an ordinary activity launch, so tab children start down
			// the normal path.
			return false;
		}
	}

	/** Robolectric's Activity shadow keeps a parent of its own; a tab child's is the platform's. */
	@Implements(Activity.class)
	public static class ChildActivity extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			// Robolectric's own parent wins when it is set. Otherwise the framework's mParent
			// field is read, which the real code fills when it attaches an activity under a
			// parent.
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}
}
