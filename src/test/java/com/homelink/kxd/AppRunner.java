/*
 * Drives the launcher activity and then each screen it leads to, up to 12 steps. Each step lets
 * the app settle, prints the screen's texts and a screenshot, then finds the next screen: one the
 * app started by itself, else one reached by tapping BtnOk in a shown dialog, else one reached by
 * tapping btn_welcome_start. The run stops when no next screen turns up.
 */
package com.homelink.kxd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric as a user would: the manifest's launcher under the manifest's
 * Application, then every screen the app itself starts. Prints each screen's class and texts and
 * saves a screenshot in target/screens/. Not a test: run it with `mvn -q test -Dtest=AppRunner`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void start() throws Exception {
		AppSupport.server();
		// Removes screenshots of earlier runs; listFiles returns null when the folder does not
		// exist yet.
		File[] old = new File("target/screens").listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		// The launcher comes from the manifest, so the run starts where an installed app would.
		Intent launch = AppSupport.app().getPackageManager().getLaunchIntentForPackage(AppSupport.app().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		Set<Dialog> answered = new HashSet<Dialog>();
		for (int step = 1; activity != null && step <= 12; step++) {
			AppSupport.settle(500);
			// Between two settles, the main looper runs two seconds ahead so delayed posts fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			AppSupport.settle(300);
			show(step, activity.getClass().getName(), activity.getWindow().getDecorView());
			Activity next = AppSupport.followStarted();
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// A dialog is used only when nothing was started, and the answered set keeps a
				// dialog that stays shown from being tapped again on later steps.
				if (next == null && dialog.isShowing() && dialog.findViewById(R.id.BtnOk) != null && answered.add(dialog)) {
					show(step, activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
					next = tap(dialog.getWindow().getDecorView(), R.id.BtnOk);
				}
			}
			if (next == null) {
				next = tap(activity.getWindow().getDecorView(), R.id.btn_welcome_start);
			}
			activity = next;
		}
	}

	/** A user's tap on the screen's one way on, where it has one. */
	private static Activity tap(View root, int id) throws Exception {
		View view = root.findViewById(id);
		if (view == null) {
			return null;
		}
		// Made visible first, as a user could only tap a visible button.
		view.setVisibility(View.VISIBLE);
		view.performClick();
		AppSupport.settle(300);
		return AppSupport.followStarted();
	}

	private static void show(int step, String name, View view) throws Exception {
		// The file name uses the simple class name: step 3 of a.b.LoginActivity saves
		// 3-LoginActivity.png.
		System.out.println("[" + step + "] " + name + "\n    " + AppSupport.texts(view) + "\n    "
				+ AppSupport.screenshot(view, step + "-" + name.substring(name.lastIndexOf('.') + 1)));
	}
}
