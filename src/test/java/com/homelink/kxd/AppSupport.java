/*
 * Helpers shared by the tests and AppRunner. server starts the in-process StubServer once and
 * redoes per-test setup on every call. waitFor and settle alternate running the main looper with
 * real sleeps, so work on real background threads can finish and post back. followStarted turns
 * the app's next start request into a running activity, and signIn chains these into the login and
 * city choice flow. texts and screenshot report what a view tree shows.
 */
package com.homelink.kxd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.telreza.fxb.LoginActivity;
import com.telreza.location.LocationCityActivity;

import stubserver.StubServer;

/** What the start runner and the tests share: the in-process server, following started screens, waiting, screenshots. */
public final class AppSupport {

	/**
	 * Kept across tests, so data the app changes on the server persists for later tests in the
	 * same JVM.
	 */
	private static StubServer server;

	private AppSupport() {
	}

	/**
	 * Starts the stand-in backend once per JVM and points the app's HttpUtils at it; grants the
	 * manifest's permissions, as an install of this API 19 app does; mounts the SD card, and lets
	 * URL.getContent hand an image back as a stream, as Android does (the JVM makes it an AWT
	 * image source).
	 */
	public static synchronized StubServer server() throws Exception {
		// Done on every call, since Robolectric resets the environment for each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server == null) {
			// The guard matters because URLConnection throws an Error if a content handler factory
			// is set twice; returning null for other types keeps their default handling.
			URLConnection.setContentHandlerFactory(mime -> !mime.startsWith("image/") ? null : new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
			server = StubServer.start(0);
			System.setProperty("kxd.server", server.serverPath());
			System.setProperty("kxd.web", server.webPath());
		}
		// Permissions are granted again on each call, since each test gets a fresh application.
		shadowOf(app()).grantPermissions(app().getPackageManager().getPackageInfo(app().getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper and lets background tasks finish, until the condition holds or the time is up. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		// Polls about every 20 ms; after the deadline it idles once more and returns the
		// condition's final value, so a result that lands at the end still counts.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			// A real sleep gives background threads time to run, which idling the looper alone
			// does not.
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}

	/** Lets the app settle for a while: background tasks, then the main looper. */
	public static void settle(long millis) throws Exception {
		// A condition that never holds makes waitFor run the whole time.
		waitFor(() -> false, millis);
	}

	/** Starts the next activity the app itself asked for, or returns null. */
	public static Activity followStarted() throws Exception {
		// Each call takes one intent off the application's started-activity queue, so two starts
		// need two calls.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume to visible.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle(300);
		return activity;
	}

	/** The server's seeded broker: verified, authorities 0,1,3,5, working in 上海. */
	public static final String PHONE = "13900000000", PASSWORD = "123456", CITY = "上海";

	/** Signs in as the seeded broker; returns the main tabs. */
	public static Activity signIn() throws Exception {
		return signIn(PHONE, PASSWORD, CITY);
	}

	/**
	 * Signs in through LoginActivity as a user would, then picks the city on the city screen the
	 * app opens; returns the main tabs the app starts.
	 */
	public static Activity signIn(String phone, String password, String city) throws Exception {
		server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.onLoginClick(null);
		// Waits up to 10 seconds for the login screen to finish.
		waitFor(() -> login.isFinishing(), 10000);
		Activity next = followStarted();
		// The city screen is handled only when the app opens it; otherwise next is already the
		// tabs.
		if (next instanceof LocationCityActivity) {
			ListView cities = (ListView) next.findViewById(R.id.lv_city);
			for (int i = 0; i < cities.getCount(); i++) {
				// Items are compared with the city name by equals, so the list's items must be the
				// name strings.
				if (city.equals(cities.getItemAtPosition(i))) {
					cities.performItemClick(null, i, i);
				}
			}
			next = followStarted();
		}
		return next;
	}

	/** The visible texts of a view tree, in order. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString().trim();
	}

	private static void collect(View view, StringBuilder sb) {
		// Hidden or gone views are skipped together with their children.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Texts are joined with a bar, and trim removes only the final space: A and B give "A
			// | B |".
			sb.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Draws the view into target/screens/NAME.png. */
	public static File screenshot(View view, String name) throws Exception {
		// A view never laid out is measured and laid out at 480 by 800, so it has a size to draw.
		int w = view.getWidth() > 0 ? view.getWidth() : 480, h = view.getHeight() > 0 ? view.getHeight() : 800;
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens when it is missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
