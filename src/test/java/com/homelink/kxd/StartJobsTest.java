/*
 * Robolectric tests of the start-up path. On a fresh install the splash screen leads to the guide,
 * the guide to the main tabs, and their offline dialog to login; a second launch skips the guide.
 * launch() drives the splash screen and returns whatever activity it started.
 */
package com.homelink.kxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import com.tabhost.frameworks.MainTabActivity;
import com.telreza.fxb.LoginActivity;
import com.telreza.fxb.SplashActivity;
import com.telreza.fxb.WelcomeActivity;

/** Launch, the first-run guide, and the way to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void setUp() throws Exception {
		AppSupport.server();
	}

	private static Activity launch() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Runs the main looper one second ahead so that whatever the splash screen posted in that
		// time runs, including its next start.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return AppSupport.followStarted();
	}

	@Test
	public void freshInstallGoesThroughTheGuideAndTheOfflineDialogToLogin() throws Exception {
		Activity guide = launch();
		assertTrue(guide instanceof WelcomeActivity);
		guide.findViewById(R.id.btn_welcome_start).performClick();
		Activity main = AppSupport.followStarted();
		assertTrue(main instanceof MainTabActivity);
		Dialog offline = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The offline dialog is the showing one with an OK button; if several match, the last
			// one wins.
			if (dialog.isShowing() && dialog.findViewById(R.id.BtnOk) != null) {
				offline = dialog;
			}
		}
		assertTrue(AppSupport.texts(offline.getWindow().getDecorView()).contains("您已离线，请重新登录"));
		offline.findViewById(R.id.BtnOk).performClick();
		assertTrue(AppSupport.followStarted() instanceof LoginActivity);
	}

	@Test
	public void theGuideShowsOnlyOnce() throws Exception {
		launch().findViewById(R.id.btn_welcome_start).performClick();
		AppSupport.followStarted();
		// The guide's first pass is remembered, so the next launch goes straight to the main tabs.
		assertEquals(MainTabActivity.class, launch().getClass());
	}
}
