/*
 * Robolectric tests for the building tab, each run against the server that AppSupport reaches and
 * checked through the screen's own views. setUp signs in through the login screen and picks the
 * city, and open() builds the building screen and waits until rows appear. The helpers names, row
 * and rows rebuild row views from the list's adapter with the header unwrapped. pick clicks an
 * item in a filter view read by reflection through field, and firstRow and titles read the local
 * database and the map markers. The controller field keeps the opened screen, so a test can pause
 * and resume that same instance later.
 */
package com.homelink.kxd;

import static com.homelink.kxd.AppSupport.app;
import static com.homelink.kxd.AppSupport.followStarted;
import static com.homelink.kxd.AppSupport.settle;
import static com.homelink.kxd.AppSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.telreza.app.PushApplication;
import com.telreza.baidumap.BuildingMapActivity;
import com.telreza.common.util.F;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.fxb.BuildingActivity;
import com.telreza.db.BuildingDb;
import com.telreza.fxb.BuildingDetailActivity;
import com.telreza.fxb.PhotoActivity;
import com.telreza.fxb.LoginActivity;
import com.telreza.listadapter.BuildingEntity;
import com.telreza.location.LocationCityActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The building tab: list for the city, filters, switching city, pin to top, the map and the offline package. */
@RunWith(RobolectricTestRunner.class)
public class BuildingJobsTest {

	/**
	 * Set by open(); the city test pauses and resumes this same instance so the screen reloads for
	 * the newly chosen city.
	 */
	private ActivityController<BuildingActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Every test starts signed in, with an earlier test's files gone and the selected city
		// fixed.
		signIn();
	}

	/** Signs in through LoginActivity as the seeded verified broker of 上海 (the tabs it then opens are not needed here). */
	static void signIn() throws Exception {
		AppSupport.server();
		// Clears the app folder before login, so the account database, downloads and pictures from
		// an earlier test cannot affect this one.
		deleteAll(new File(F.APP_PATH));
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText("13900000003");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.onLoginClick(null);
		// Login completes in the background; the test fails unless the login screen finishes
		// within the 10000 wait.
		assertTrue(waitFor(() -> login.isFinishing(), 10000));
		// Drops what login started, so later getNextStartedActivity and followStarted calls see
		// only activities the test itself starts.
		shadowOf(app()).clearNextStartedActivities();
		// Written after login has finished, so this is the last city value stored before the
		// building screen reads it.
		PushApplication.getInstance().getSpUtil().setSelectedCityTag("上海");
	}

	/** A located fix 31.2400 N, 121.4990 E, about 1.07 km north of 滨江花园, for the screen's own locating to read. */
	private static void locate() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2400);
		fix.setLongitude(121.4990);
		// The shadow location manager reports this fix, and the screen measures its row distances
		// from it.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	private BuildingActivity open() throws Exception {
		// setup() runs the create, start and resume steps, but the rows arrive later from the
		// server, hence the wait below.
		controller = Robolectric.buildActivity(BuildingActivity.class).setup();
		final BuildingActivity a = controller.get();
		// names() is empty while the adapter is null or the list is hidden, so this waits until
		// the list is both filled and shown.
		assertTrue(waitFor(() -> names(a).size() > 0, 8000));
		return a;
	}

	/** Removes the files an earlier test left (account database, downloads, pictures); the folders stay. */
	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		// listFiles returns null for a plain file or a missing folder, and the loop condition
		// stops on that.
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		// Only files are deleted, so the folder tree stays in place for the app's fixed paths.
		if (f.isFile()) {
			f.delete();
		}
	}

	/**
	 * Walks from the object's class up through its superclasses, so a field declared in a parent
	 * class is still found. The most derived declaration wins, and the field is opened with
	 * setAccessible before it is read.
	 */
	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new NoSuchFieldException(name);
	}

	private static ListAdapter rows(BuildingActivity a) {
		ListAdapter adapter = a.listView.getAdapter();
		// The list has a header view, so its adapter is a HeaderViewListAdapter; unwrapping gives
		// indexes counted from the first building rather than the header.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The building names the rows show, in order (empty while the list is hidden). */
	static List<String> names(BuildingActivity a) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = rows(a);
		// A hidden list yields an empty result, so the empty state reads the same as no rows in
		// waitFor conditions.
		if (adapter == null || a.listView.getVisibility() != View.VISIBLE) {
			return names;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with getView(i, null, ...), which reads the text the adapter
			// binds without depending on laid-out children.
			names.add(((TextView) row(a, i).findViewById(R.id.tv_houseName)).getText().toString());
		}
		return names;
	}

	private static View row(BuildingActivity a, int i) {
		// The index is in the wrapped adapter's terms, so the header is not counted.
		return rows(a).getView(i, null, a.listView);
	}

	static View row(BuildingActivity a, String name) {
		// The name is looked up in the current order, so the row is still found after a pin has
		// moved it.
		return row(a, names(a).indexOf(name));
	}

	/**
	 * Finds the first adapter item equal to text and clicks the view the adapter builds for it;
	 * the test fails if no item matches.
	 */
	private static void pick(Object filterView, String text) {
		ListView list = (ListView) ((View) filterView).findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (text.equals(adapter.getItem(i))) {
				adapter.getView(i, null, list).performClick();
				return;
			}
		}
		fail("no filter item " + text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Used to compare building names without regard to their order in the list.
	 */
	private static HashSet<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	@Test
	public void listShowsTheChosenCitysBuildingsAndOpensOne() throws Exception {
		// The fix is set before the screen opens so that its own locating reads it and rows can
		// show distances.
		locate();
		final BuildingActivity a = open();
		assertTrue(waitFor(() -> set("滨江花园", "世纪商务中心", "梧桐别墅").equals(new HashSet<String>(names(a))), 8000));
		assertEquals("共有3个楼盘", text(a, R.id.tv_total));
		// The distance shown is measured from the simulated fix.
		assertEquals("37km", ((TextView) row(a, "梧桐别墅").findViewById(R.id.tv_distance)).getText().toString());
		assertEquals("9.8折", ((TextView) row(a, "滨江花园").findViewById(R.id.tv_favourable)).getText().toString());

		// performItemClick counts the header view as position 0, so the wrapped adapter's index is
		// shifted by one.
		a.listView.performItemClick(null, names(a).indexOf("梧桐别墅") + 1, 0);
		// The shadow records the intent instead of launching the detail screen, so the test can
		// read its extras.
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(BuildingDetailActivity.class.getName(), next.getComponent().getClassName());
		// The whole building travels as a serializable extra, and the property type travels beside
		// it.
		assertEquals("P3", ((BuildingEntity) next.getSerializableExtra("building")).houseId);
		assertEquals("70", next.getStringExtra("propertyType"));
	}

	@Test
	public void filtersNarrowTheListAndNoMatchShowsTheEmptyState() throws Exception {
		final BuildingActivity a = open();
		// viewRight is the screen's right-hand filter view, reached by reflection.
		pick(field(a, "viewRight"), "江景房");
		assertTrue(waitFor(() -> names(a).equals(Arrays.asList("滨江花园")), 8000));
		assertEquals("共有1个楼盘", text(a, R.id.tv_total));

		pick(field(a, "viewRight"), "学区房");
		// A filter with no match hides the list and shows the empty-state layout instead.
		assertTrue(waitFor(() -> a.findViewById(R.id.layout_no_building).getVisibility() == View.VISIBLE, 8000));
		assertEquals(View.GONE, a.listView.getVisibility());
		assertEquals("暂无符合条件楼盘", text(a, R.id.tv_building_toptip));

		// The unrestricted choice brings all three buildings back.
		pick(field(a, "viewRight"), "不限");
		assertTrue(waitFor(() -> set("滨江花园", "世纪商务中心", "梧桐别墅").equals(new HashSet<String>(names(a))), 8000));
	}

	@Test
	public void switchingCityReloadsTheList() throws Exception {
		final BuildingActivity a = open();
		// The title bar's left label shows the city, and clicking it starts the city picker.
		a.findViewById(R.id.tv_left).performClick();
		Activity cities = followStarted();
		assertTrue(cities instanceof LocationCityActivity);
		// Advances the main looper by three simulated seconds, so work the picker has delayed runs
		// before its located-city label is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("上海", text(cities, R.id.tv_loc_city));
		ListView list = (ListView) cities.findViewById(R.id.lv_city);
		int nanjing = -1;
		// Scans every row for the wanted city; if it appears more than once, the last match is
		// used.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("南京".equals(list.getAdapter().getItem(i))) {
				nanjing = i;
			}
		}
		list.performItemClick(null, nanjing, 0);
		// Choosing a city finishes the picker without starting any other screen.
		assertTrue(cities.isFinishing());
		assertNull(followStarted());
		// Pausing and resuming the original screen stands in for coming back to it, and the reload
		// is expected to use the new city.
		controller.pause().resume();
		assertTrue(waitFor(() -> new HashSet<String>(names(a)).equals(set("紫金府", "秦淮雅苑")), 8000));
		assertEquals("南京", text(a, R.id.tv_left));
	}

	@Test
	public void pinnedBuildingComesFirstUntilUnpinned() throws Exception {
		final BuildingActivity a = open();
		// Precondition: the building to be pinned does not start at the top.
		assertNotEquals("梧桐别墅", names(a).get(0));
		// ll_toTop is the row's pin button; the row is looked up fresh each time because pinning
		// reorders the list.
		row(a, "梧桐别墅").findViewById(R.id.ll_toTop).performClick();
		assertTrue(waitFor(() -> "梧桐别墅".equals(names(a).get(0)), 8000));
		// the list is reloaded from the server after the pin: the flag is the server's
		assertTrue(waitFor(() -> "取消置顶".equals(((TextView) row(a, 0).findViewById(R.id.tv_istop_delete)).getText().toString()), 8000));
		assertEquals("梧桐别墅", names(a).get(0));

		// The same button on a pinned row unpins it.
		row(a, "梧桐别墅").findViewById(R.id.ll_toTop).performClick();
		// The size check comes first, so get(0) is never read on a list that is empty in the
		// middle of a reload.
		assertTrue(waitFor(() -> names(a).size() == 3 && !"梧桐别墅".equals(names(a).get(0)), 8000));
		assertEquals("置顶", ((TextView) row(a, "梧桐别墅").findViewById(R.id.tv_istop_delete)).getText().toString());
	}

	/**
	 * Opens the building database and returns a cursor moved to the first row for the id; the
	 * cursor is left open for the caller to convert.
	 */
	private static android.database.Cursor firstRow(String houseId) {
		BuildingDb db = new BuildingDb(app());
		db.open();
		android.database.Cursor c = db.fetchDataByHouseId(houseId);
		c.moveToFirst();
		return c;
	}

	/**
	 * Marker titles are gathered into a set, so map checks do not depend on marker order.
	 */
	private static HashSet<String> titles(BaiduMap map) {
		HashSet<String> titles = new HashSet<String>();
		for (Marker m : map.getMarkers()) {
			titles.add(m.getTitle());
		}
		return titles;
	}

	/** The download service of the API 19 devices the app targets takes any folder of the external storage. */
	@Implements(DownloadManager.Request.class)
	public static class ShadowAnyDirRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * Robolectric injects the Request being shadowed, and returning it keeps the builder-style
		 * call chain working.
		 */
		@RealObject
		DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// Resolves dirType as a folder directly under the external storage root, so whatever
			// folder name the app asks for is accepted.
			setDestinationFromBase(new File(Environment.getExternalStorageDirectory(), dirType), subPath);
			return request;
		}
	}

	@Test
	public void mapShowsTheBuildingsMarkers() throws Exception {
		locate();
		BuildingActivity a = open();
		// The right-hand title button opens the map screen for the same buildings.
		a.findViewById(R.id.imageBtn_right).performClick();
		Activity map = followStarted();
		assertTrue(map instanceof BuildingMapActivity);
		// The screen's map object is reached by reflection so its markers can be read.
		final BaiduMap baiduMap = (BaiduMap) field(map, "mBaiduMap");
		assertTrue(waitFor(() -> titles(baiduMap).equals(set("滨江花园", "世纪商务中心", "梧桐别墅")), 8000));
		assertEquals("共有3个楼盘", text(map, R.id.tv_total));
		for (Marker m : baiduMap.getMarkers()) {
			if ("滨江花园".equals(m.getTitle())) {
				// The marker sits at the building's stored latitude, within a tolerance of 1e-9.
				assertEquals(31.2304, m.getPosition().latitude, 1e-9);
			}
		}

		pick(field(map, "viewRight"), "江景房");
		assertTrue(waitFor(() -> titles(baiduMap).equals(set("滨江花园")), 8000));
		pick(field(map, "viewRight"), "江景房"); // the value already shown keeps its marker
		// Gives any reload time to run before checking that the marker set is unchanged.
		AppSupport.settle(300);
		assertEquals(set("滨江花园"), titles(baiduMap));
	}

	@Test
	@Config(shadows = ShadowAnyDirRequest.class)
	public void offlinePackageIsDownloadedAndUnpacked() throws Exception {
		BuildingActivity a = open();
		// The row's download button asks for the building's offline package, and the popup's OK
		// button confirms it.
		row(a, "滨江花园").findViewById(R.id.ll_download).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.BtnOk).performClick();

		// the platform's download service: fetch what was asked for, then report it done
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		// The app records each download under a key of the form downloadId_ followed by the id,
		// with the file name as the value; both are read back here.
		Map<String, ?> ids = app().getSharedPreferences(SharePreferenceUtil.DOWNLOAD_ID_FILE, Context.MODE_PRIVATE).getAll();
		// Exactly one download was requested.
		assertEquals(1, ids.size());
		String key = ids.keySet().iterator().next();
		long id = Long.parseLong(key.substring("downloadId_".length()));
		// The shadow download manager keeps the request, so the URI the app asked for can be read
		// back.
		String uri = shadowOf(shadowOf(dm).getRequest(id)).getUri().toString();
		File zip = new File(F.DOWNLOAD_PATH + ids.get(key));
		// The folders may not exist yet, so they are created before the package is written.
		zip.getParentFile().mkdirs();
		// Copies the package by hand in place of the platform's download service, which does not
		// fetch anything under Robolectric.
		try (InputStream in = new URL(uri).openStream(); FileOutputStream out = new FileOutputStream(zip)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
		// The completion broadcast carries the same id, so the app's receiver can match it to the
		// stored request and unpack the package.
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		settle(300);
		assertEquals("楼盘资源包下载完成", ShadowToast.getTextOfLatestToast());
		// A picture from the package on disk shows that the unpacking ran.
		assertTrue(new File(F.BUILDING_PIC_PATH + "xg1_m.jpg").exists());

		// offline, the album reads the package and shows the unpacked pictures
		BuildingEntity p1 = new BuildingDb(app()).convertCursor2CustomerEntity(firstRow("P1"));
		// With no active network the album cannot fetch anything, so it has to read the unpacked
		// package.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity album = Robolectric.buildActivity(PhotoActivity.class,
				new Intent(app(), PhotoActivity.class).putExtra("building", p1).putExtra("propertyType", p1.mainType)).setup().get();
		settle(300);
		ViewPager pager = (ViewPager) album.findViewById(R.id.pager);
		// Two pages, one for each picture in the package.
		assertEquals(2, pager.getAdapter().getCount());
		assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable());
	}

	@Test
	public void rowsShowDeadlinesAndPreRegistrationOnlyForParticipatingBuildings() throws Exception {
		final BuildingActivity a = open();
		// Waits until all three rows are present before their fields are read.
		assertTrue(waitFor(() -> names(a).size() == 3, 8000));
		assertEquals("认购截止:2026-12-31", ((TextView) row(a, "滨江花园").findViewById(R.id.tv_deadlines)).getText().toString());
		assertEquals("签约截止:2026-10-31", ((TextView) row(a, "世纪商务中心").findViewById(R.id.tv_deadlines)).getText().toString());
		// A building with no deadline shows its address in this field instead.
		assertEquals("青浦区梧桐路8号", ((TextView) row(a, "梧桐别墅").findViewById(R.id.tv_deadlines)).getText().toString());
		assertEquals(View.VISIBLE, row(a, "滨江花园").findViewById(R.id.ll_forecast).getVisibility());
		// The pre-registration block shows only for a building that takes part.
		assertEquals(View.GONE, row(a, "梧桐别墅").findViewById(R.id.ll_forecast).getVisibility());
	}
}
