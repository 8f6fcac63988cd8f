/*
 * Tests a building's detail screen and the screens reachable from it, reusing helpers from
 * BuildingJobsTest and AppSupport. Each test signs in first. tab writes the city into preferences,
 * builds the building tab and waits for its list. detail then clicks the named row and follows the
 * started activity until the developer field appears. tap clicks a touchable text view with an
 * exact label and follows whatever it starts, and page searches a ViewPager's created pages for a
 * view id. The checks cover server data reaching the screens, rows in the local database, the
 * intents that get launched, and the fallback to stored data when there is no network.
 */
package com.homelink.kxd;

import static com.homelink.kxd.AppSupport.app;
import static com.homelink.kxd.AppSupport.followStarted;
import static com.homelink.kxd.AppSupport.texts;
import static com.homelink.kxd.AppSupport.waitFor;
import static com.homelink.kxd.BuildingJobsTest.field;
import static com.homelink.kxd.BuildingJobsTest.names;
import static com.homelink.kxd.BuildingJobsTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import com.nostra13.universalimageloader.ImageGridActivity;
import com.photolist.ui.Img_FullScreenActivity;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.app.PushApplication;
import com.telreza.db.RoomListDb;
import com.telreza.fxb.ActivityActivity;
import com.telreza.fxb.ActivityDetailActivity;
import com.telreza.fxb.AroundDetailActivity;
import com.telreza.fxb.BuildingActivity;
import com.telreza.fxb.BuildingDetailActivity;
import com.telreza.fxb.PhotoActivity;
import com.telreza.fxb.QrCodeActivity;
import com.telreza.fxb.Video360Activity;
import com.telreza.fxb.VideoViewActivity;
import com.view.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A building's detail and what it opens: photos, video and 360 views, surroundings, QR code, promotions. */
@RunWith(RobolectricTestRunner.class)
public class BuildingDetailJobsTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts signed in, through the same helper that BuildingJobsTest uses.
		BuildingJobsTest.signIn();
	}

	/** The building tab of the given city, with its list loaded. */
	private static BuildingActivity tab(String city) throws Exception {
		// The city tag is written before the tab is built, so the list that loads belongs to that
		// city.
		PushApplication.getInstance().getSpUtil().setSelectedCityTag(city);
		final BuildingActivity a = Robolectric.buildActivity(BuildingActivity.class).setup().get();
		// names (from BuildingJobsTest) gives the row names in order; the test fails if none
		// appear within 8 s.
		assertTrue(waitFor(() -> names(a).size() > 0, 8000));
		return a;
	}

	/** Taps the building's row and opens its detail once it is fetched. */
	private static BuildingDetailActivity detail(String city, String name) throws Exception {
		BuildingActivity a = tab(city);
		// The +1 turns a name's index into a ListView position that counts one row ahead of the
		// first name; the first name, index 0, is clicked at position 1.
		a.listView.performItemClick(null, names(a).indexOf(name) + 1, 0);
		final Activity d = followStarted();
		// The developer field label shows only once the fetched detail is bound, so it marks the
		// screen as loaded.
		assertTrue(waitFor(() -> texts(d.getWindow().getDecorView()).contains("开发商名称"), 8000));
		return (BuildingDetailActivity) d;
	}

	private static Activity tap(Activity a, String label) throws Exception {
		// Only touchable views are searched, and the label must equal the text exactly; the first
		// match is clicked and the activity it started is returned.
		for (View v : a.getWindow().getDecorView().getTouchables()) {
			if (v instanceof android.widget.TextView && label.equals(((android.widget.TextView) v).getText().toString())) {
				v.performClick();
				return followStarted();
			}
		}
		throw new AssertionError("no " + label);
	}

	private static View page(ViewPager pager, int id) {
		// Only pages the pager has created as children are searched, so a page it has not built
		// yet is not found.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no page");
	}

	@Test
	public void detailShowsTheFieldsOfTwoBuildings() throws Exception {
		BuildingDetailActivity p1 = detail("上海", "滨江花园");
		String t1 = texts(p1.getWindow().getDecorView());
		assertTrue(t1, t1.contains("滨江花园") && t1.contains("开发商名称:滨江置业有限公司") && t1.contains("一线江景，地铁上盖")
				&& t1.contains("主力户型(2)") && t1.contains("活动：开盘团购送车位"));
		// A drawable on the building image shows that the picture was set.
		assertNotNull(((ImageView) p1.findViewById(R.id.im_building)).getDrawable());
		// a building of two property types stores its main layouts under both
		RoomListDb rooms = new RoomListDb(app(), "P1", (String) ReflectionHelpers.getField(p1, "mPropertyType"), true);
		rooms.open();
		Cursor c = rooms.fetchAllData();
		assertTrue(c.moveToNext());
		// The first stored layout carries both property types joined by a comma. The table is
		// opened with the detail's own private mPropertyType, read by reflection, so it is the
		// table the detail wrote to.
		assertEquals("20,60", rooms.convertCursor2HouseTypeEntity(c).propertyType);
		c.close();
		rooms.close();

		BuildingDetailActivity p2 = detail("上海", "世纪商务中心");
		String t2 = texts(p2.getWindow().getDecorView());
		assertTrue(t2, t2.contains("世纪商务中心") && t2.contains("开发商名称:世纪地产") && t2.contains("主力户型(1)"));
		// The second detail must not show any text left over from the first building.
		assertFalse(t2.contains("滨江"));
	}

	@Test
	public void photosPageByCategoryAndOpenFullScreen() throws Exception {
		final Activity photos = tap(detail("上海", "滨江花园"), "相册");
		assertTrue(photos instanceof PhotoActivity);
		final ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
		// Polls until the adapter exists and the first category has two pages; the page title
		// shows position over count.
		assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2, 8000));
		assertEquals("1/2", pager.getAdapter().getPageTitle(0));
		// A non-zero height shows the pager was laid out.
		assertTrue(pager.getHeight() > 0);
		// The second category button swaps the adapter's content, leaving a single photo.
		photos.findViewById(R.id.btn_photo2).performClick();
		assertEquals(1, pager.getAdapter().getCount());

		// Clicking the image on a created page starts the full-screen viewer with that photo's
		// path under WEB_PATH as imgPath.
		page(pager, R.id.image).performClick();
		Intent full = shadowOf(app()).getNextStartedActivity();
		assertEquals(Img_FullScreenActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(HttpUtils.WEB_PATH + "/upload/p1/ybj1_m.jpg", full.getStringExtra("imgPath"));
		// The viewer is built from the captured intent, and clicking its first content child
		// closes it.
		Activity shown = Robolectric.buildActivity(Img_FullScreenActivity.class, full).setup().get();
		((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(shown.isFinishing());

		// The right title button opens a grid of the building's photos, nine of them in the stub
		// data.
		photos.findViewById(R.id.btn_right).performClick();
		Activity grid = followStarted();
		assertTrue(grid instanceof ImageGridActivity);
		assertEquals(9, ((GridView) grid.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	private static String desc(Activity v) {
		return ((android.widget.TextView) v.findViewById(R.id.tv_desc)).getText().toString();
	}

	@Test
	public void the360ViewShowsEachLayoutsPanoramas() throws Exception {
		final Activity v = tap(detail("上海", "滨江花园"), "视频/360");
		assertTrue(v instanceof Video360Activity);
		final Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
		// Four spinner entries are expected; item 1 is layout A1 with its room counts.
		assertTrue(waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 4, 8000));
		assertEquals("A1 3室2厅2卫", spinner.getAdapter().getItem(1).toString());
		// Each layout's panoramas load asynchronously, so the description is polled until it shows
		// the first panorama of the chosen layout; selection 2 switches it to B2's.
		assertTrue(waitFor(() -> desc(v).equals("A1客厅"), 3000));
		spinner.setSelection(2);
		assertTrue(waitFor(() -> desc(v).equals("B2主卧"), 3000));
	}

	@Test
	public void aVideoPlaysFromTheServer() throws Exception {
		Activity v = tap(detail("南京", "紫金府"), "视频/360");
		final ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		// Waits until the pager has created pages before looking in them for the play button.
		assertTrue(waitFor(() -> pager.getChildCount() > 0, 8000));
		page(pager, R.id.img_play).performClick();
		final Activity player = followStarted();
		assertTrue(player instanceof VideoViewActivity);
		final VideoView video = (VideoView) player.findViewById(R.id.videoView);
		String expected = HttpUtils.WEB_PATH + "/video/p4pano0001_v.mp4";
		// The player sets its URI asynchronously; it must be the video's path under WEB_PATH.
		assertTrue(waitFor(() -> expected.equals(shadowOf(video).getVideoURIString()), 5000));
	}

	@Test
	public void surroundingsAreShown() throws Exception {
		final Activity around = tap(detail("上海", "滨江花园"), "周边");
		assertTrue(around instanceof AroundDetailActivity);
		// The surroundings load asynchronously; once the transit entry shows, the hospital entry
		// is checked in the same text without a further wait.
		assertTrue(waitFor(() -> texts(around.getWindow().getDecorView()).contains("地铁2号线陆家嘴站500米"), 8000));
		assertTrue(texts(around.getWindow().getDecorView()).contains("浦东人民医院"));
	}

	@Test
	public void qrCodeIsShownAndItsPageOpens() throws Exception {
		Activity qr = tap(detail("上海", "滨江花园"), "二维码");
		assertTrue(qr instanceof QrCodeActivity);
		// The QR image is checked at once, with no wait.
		assertNotNull(((ImageView) qr.findViewById(R.id.im_qrcode)).getDrawable());
		Activity web = tap(qr, "查看");
		assertTrue(web instanceof WebViewActivity);
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// Only the prefix is checked: the page must load from the app's web server.
		assertTrue(url, url.startsWith(HttpUtils.WEB_PATH + "/"));
	}

	@Test
	public void aPromotionOpensItsDetailAndTheBuildingAgain() throws Exception {
		BuildingActivity a = tab("上海");
		// row (from BuildingJobsTest) finds the building's list row, and its promotion label opens
		// the promotion list.
		row(a, "滨江花园").findViewById(R.id.tv_activity).performClick();
		Activity list = followStarted();
		assertTrue(list instanceof ActivityActivity);
		final ListView lv = (ListView) list.findViewById(R.id.listview);
		// Two promotions are expected for this building, and clicking position 0 opens the first
		// one's detail.
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 8000));
		lv.performItemClick(null, 0, 0);
		Activity detail = followStarted();
		assertTrue(detail instanceof ActivityDetailActivity);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("开盘当日认购即送车位使用权五年"));
		Activity building = tap(detail, "查看楼盘");
		assertTrue(building instanceof BuildingDetailActivity);
		// The promotion's building link reopens the detail, titled with the building name.
		assertEquals("滨江花园", ((android.widget.TextView) building.findViewById(R.id.tv_main_title_bar)).getText().toString());
	}

	/** The detail's stored manager phone is what the chat's 电话 dials. */
	@Test
	public void theChatCallsTheBuildingsManager() throws Exception {
		detail("上海", "滨江花园").onChatClick(null);
		Activity chat = followStarted();
		((com.evdario.MicroMsgSendActivity) chat).onTelClick(null);
		// The dial intent's data must be the tel: URI of the manager phone the stub server gives
		// for this building.
		assertEquals("tel:13912340001", shadowOf(chat).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutNetworkTheDetailShowsWhatWasStored() throws Exception {
		BuildingDetailActivity online = detail("上海", "滨江花园");
		// Copies the intent of the online detail so the offline screen asks for the same building.
		Intent again = new Intent(online.getIntent());
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the new detail shows a no-network toast but still displays the
		// fields stored during the online visit.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity offline = Robolectric.buildActivity(BuildingDetailActivity.class, again).setup().get();
		assertEquals("无可用的网络", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(offline.getWindow().getDecorView()).contains("开发商名称:滨江置业有限公司"));
	}
}
