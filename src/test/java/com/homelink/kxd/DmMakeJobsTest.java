/*
 * Drives the self-made (自制) DM flow under Robolectric against the stub server, whose State each
 * test both seeds and checks. openMake signs in through DmShareJobsTest.tuoKe, moves to page 2 and
 * pulls the compose activity out of two nested LocalActivityManager fields. album and
 * chooseMaterial play the child screens by hand, delivering their results back to the host.
 * publish taps 发布 and 微信好友, then waits for exactly one new stored DM. Child results always go
 * through tk, so openMake or myDms must run before any helper that uses it.
 */
package com.homelink.kxd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.app.PushApplication;
import com.telreza.bean.JSInterface;
import com.telreza.common.util.F;
import com.telreza.fxb.DmMakeActivity;
import com.telreza.fxb.DmMakeGuideActivity;
import com.telreza.fxb.DmMakePicDetailActivity;
import com.telreza.fxb.DmSourceActivity;
import com.telreza.fxb.RecordVideo2Activity;
import com.telreza.fxb.TuoKeViewPagerActivity;
import com.telreza.fxb.ZzDmPreview1Activity;
import com.telreza.fxb.ZzDmPreview2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubserver.State;

/** Making my own DM leaflet, sharing my own DMs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DmMakeJobsTest {

	State s;
	/**
	 * The 拓客 screen hosting the compose page; the compose page's for-result requests are recorded
	 * on it, so the tests read and answer them through tk.
	 */
	TuoKeViewPagerActivity tk;

	@Before
	public void setUp() throws Exception {
		s = AppSupport.server().state();
	}

	/** 自制拓客, 派发 page: the guide's 制作 opens the make pager; returns its compose page. */
	DmMakeActivity openMake() throws Exception {
		// Phone 13900000000 signs in as account A1, which publish later asserts. Passing true taps
		// 自制拓客 instead of 普通拓客.
		tk = DmShareJobsTest.tuoKe("13900000000", true);
		Activity guide = DmShareJobsTest.page(tk, 2);
		// Page 2 is the guide only while the guide flag is on; myDms clears the flag to land on
		// the DM list instead.
		assertTrue(guide instanceof DmMakeGuideActivity);
		guide.findViewById(R.id.layout_dm_make).performClick();
		AppSupport.settle(300);
		// There are two levels of hosting. The 拓客 screen's "manager" holds the pager, and the
		// pager's own "manager" holds the page registered as "makePage".
		Activity pager = ((LocalActivityManager) BuildingJobsTest.field(tk, "manager")).getCurrentActivity();
		return (DmMakeActivity) ((LocalActivityManager) BuildingJobsTest.field(pager, "manager")).getActivity("makePage");
	}

	static ShadowActivity sh(Activity a) {
		// The shadow records started-for-result intents and lets the test deliver results,
		// standing in for the system.
		return Shadow.extract(a);
	}

	static File png(String name) throws Exception {
		// Written under the app's files directory so that Uri.fromFile gives a path the app can
		// open.
		File f = new File(AppSupport.app().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A blank 60x40 bitmap is saved as PNG at quality 100. Only a decodable image file is
			// needed, not any particular content.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Taps 相册 in the open picture popup and hands back the picture as the album would. */
	static void album(Activity asker, String name) throws Exception {
		DmShareJobsTest.popup().getContentView().findViewById(R.id.BtnAlbum).performClick();
		// The album tap starts a picker for result on the asker. The test answers it with
		// RESULT_OK and a file URI, as a real gallery would.
		IntentForResult pick = sh(asker).getNextStartedActivityForResult();
		sh(asker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(name))));
		AppSupport.settle(100);
	}

	/** Opens the material library from the compose page and chooses the material of the theme. */
	void chooseMaterial(DmMakeActivity make, String theme) throws Exception {
		make.findViewById(R.id.iv_dm_make_add2).performClick();
		// The request is recorded on tk, the hosting activity, not on make. It is therefore read
		// and answered there.
		IntentForResult ask = sh(tk).getNextStartedActivityForResult();
		// Robolectric does not launch the requested screen, so it is built from the recorded
		// intent.
		DmSourceActivity src = Robolectric.buildActivity(DmSourceActivity.class, ask.intent).setup().get();
		ListView list = (ListView) src.findViewById(R.id.lv_dm_source);
		// Two readiness gates come before choosing: the theme's row must be listed, and at least
		// one file must exist under F.DMMAKE_FODDER_PIC_PATH.
		assertTrue(AppSupport.waitFor(() -> AppSupport.texts(list).contains(theme), 5000));
		View row = DmShareJobsTest.row(list, theme);
		assertTrue(AppSupport.waitFor(() -> new File(F.DMMAKE_FODDER_PIC_PATH).list().length > 0, 5000));
		row.findViewById(R.id.layout_dm_source_choose).performClick();
		// Choosing must finish the library screen. Its result code and intent are then handed to
		// tk by hand.
		assertTrue(src.isFinishing());
		sh(tk).receiveResult(ask.intent, shadowOf(src).getResultCode(), shadowOf(src).getResultIntent());
		AppSupport.settle(100);
	}

	/** 发布 + 微信好友 on the first preview; returns the DM the server stored. */
	State.ZzDm publish(ZzDmPreview1Activity p1, String slogan) throws Exception {
		// Counting first lets the wait detect exactly one new DM. Reading values() at index before
		// relies on zzDms iterating in insertion order.
		int before = s.zzDms.size();
		p1.findViewById(R.id.btn_right).performClick();
		DmShareJobsTest.popup().getContentView().findViewById(R.id.iv_plat_wx).performClick();
		assertTrue(AppSupport.waitFor(() -> s.zzDms.size() == before + 1, 10000));
		State.ZzDm z = (State.ZzDm) s.zzDms.values().toArray()[before];
		// The share must be stored exactly once as kind "zz" for A1 against the new DM's id.
		assertTrue(AppSupport.waitFor(() -> State.count(s.shares, "A1", "zz", z.id, 0, Long.MAX_VALUE) == 1, 5000));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(slogan, z.content);
		assertEquals("A1", z.acc);
		return z;
	}

	@Test
	public void makeADmFromTwoPhotosPreviewBothStylesPublishAndShare() throws Exception {
		DmMakeActivity make = openMake();
		// With no picture yet, this tap opens the picture popup. After a.png is added, the same
		// tap instead starts DmMakePicDetailActivity for result.
		make.findViewById(R.id.iv_dm_make_add1).performClick();
		album(tk, "a.png");
		make.findViewById(R.id.iv_dm_make_add1).performClick();
		IntentForResult ask = sh(tk).getNextStartedActivityForResult();
		DmMakePicDetailActivity pics = Robolectric.buildActivity(DmMakePicDetailActivity.class, ask.intent).setup().get();
		GridView grid = (GridView) pics.findViewById(R.id.gv_zc_sc_pics);
		AppSupport.settle(200);
		// The last grid cell is the add cell. Its popup belongs to pics, so album answers on pics
		// rather than tk.
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_zc_sc_commis_item).performClick();
		album(pics, "b.png");
		// The left button ends the detail screen, and its result is fed back to tk like the
		// album's.
		pics.onLeftButton(null);
		sh(tk).receiveResult(ask.intent, shadowOf(pics).getResultCode(), shadowOf(pics).getResultIntent());
		chooseMaterial(make, "春季购房节");
		View preview = make.findViewById(R.id.btn_dm_make_preview);
		// Pictures and material are already chosen, but preview stays disabled until the slogan
		// text is filled in.
		assertFalse(preview.isEnabled());
		((EditText) make.findViewById(R.id.dm_make_guangg)).setText("春季特惠，欢迎来电");
		assertTrue(preview.isEnabled());

		preview.performClick();
		ZzDmPreview1Activity p1 = (ZzDmPreview1Activity) AppSupport.followStarted();
		// The 春季购房节 material loads as template T1 in the first preview.
		assertTrue(shadowOf((WebView) p1.findViewById(R.id.wv_dm_zz_preview)).getLastLoadedUrl().contains("resellDmTemp.jsp?id=T1"));
		p1.onGGYClick(null);
		ZzDmPreview2Activity p2 = (ZzDmPreview2Activity) AppSupport.followStarted();
		JSInterface page = (JSInterface) shadowOf((WebView) p2.findViewById(R.id.webview)).getJavascriptInterface("myObject");
		// Type 1 with two ';'-separated entries matches the two photos, a.png and b.png.
		assertEquals(1, page.getType());
		assertEquals(2, page.getData().split(";").length);

		State.ZzDm z = publish(p1, "春季特惠，欢迎来电");
		assertEquals("T1", z.fodder);
		assertEquals(2, z.pics.size());
		// The guide flag reads false after a DM has been made, so the next visit shows the list.
		assertFalse(PushApplication.getInstance().getSpUtil().getIsShowDmMakeGuide());
	}

	@Test
	public void makeADmWithAVideo() throws Exception {
		DmMakeActivity make = openMake();
		make.findViewById(R.id.iv_dm_make_add1).performClick();
		DmShareJobsTest.popup().getContentView().findViewById(R.id.BtnTakeVideo).performClick();
		IntentForResult ask = sh(tk).getNextStartedActivityForResult();
		// The video request uses request code 5, distinct from the picture requests.
		assertEquals(5, ask.requestCode);
		RecordVideo2Activity rec = Robolectric.buildActivity(RecordVideo2Activity.class, ask.intent).setup().get();
		IntentForResult camera = shadowOf(rec).getNextStartedActivityForResult();
		// The recorder immediately asks the system camera for a video through
		// ACTION_VIDEO_CAPTURE.
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
		File recorded = new File(AppSupport.app().getFilesDir(), "rec.mp4");
		// Any bytes will do, because the shadow retriever supplies the duration and frame.
		Files.write(recorded.toPath(), "a recorded video".getBytes("UTF-8"));
		File video = new File(F.DMMAKE_VIDEO_PATH + "VID_DM_MAKE.mp4");
		// Metadata is registered for VID_DM_MAKE.mp4, not rec.mp4: that is the path the duration
		// (3000) and a frame at 1000 are read from.
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000L, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		shadowOf(rec).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
		assertTrue(rec.isFinishing());
		sh(tk).receiveResult(ask.intent, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
		chooseMaterial(make, "品质生活");
		((EditText) make.findViewById(R.id.dm_make_guangg)).setText("精装现房");
		make.findViewById(R.id.btn_dm_make_preview).performClick();
		State.ZzDm z = publish((ZzDmPreview1Activity) AppSupport.followStarted(), "精装现房");
		assertEquals("0", z.addType);
		// The stored hash is compared with the target file's bytes, so the recorded video must
		// have ended up at VID_DM_MAKE.mp4.
		assertEquals(State.md5(Files.readAllBytes(video.toPath())), z.video);
	}

	@Test
	public void aMissingVideoFileIsToldAndNothingIsPublished() throws Exception {
		// Only the signed-in session is needed here; the returned screen is unused.
		DmShareJobsTest.tuoKe("13900000000", true);
		// Removing the expected video file makes publishing stop with a toast before anything
		// reaches the server.
		new File(F.DMMAKE_VIDEO_PATH + "VID_DM_MAKE.mp4").delete();
		// The preview is built directly with a slogan and addType 0, the same value the video test
		// expects to be stored.
		Intent i = new Intent(AppSupport.app(), ZzDmPreview1Activity.class).putExtra("ggy", "视频单").putExtra("addType", 0);
		ZzDmPreview1Activity p1 = Robolectric.buildActivity(ZzDmPreview1Activity.class, i).setup().get();
		int before = s.zzDms.size();
		p1.findViewById(R.id.btn_right).performClick();
		DmShareJobsTest.popup().getContentView().findViewById(R.id.iv_plat_wx).performClick();
		AppSupport.settle(300);
		assertEquals("视频文件不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(before, s.zzDms.size());
	}

	/**
	 * Writes a picture DM (addType "1") straight into State. The fodder key must exist in
	 * s.fodders, or the chained get throws a NullPointerException.
	 */
	State.ZzDm seed(String acc, String fodder, String content) {
		State.ZzDm z = new State.ZzDm();
		z.id = s.id("Z");
		z.acc = acc;
		z.fodder = fodder;
		z.content = content;
		z.addType = "1";
		z.img = s.fodders.get(fodder).get("img");
		// disId is the account and DM id joined by "-", the same shape as the share ids other
		// tests seed.
		z.disId = acc + "-" + z.id;
		z.time = System.currentTimeMillis();
		s.zzDms.put(z.id, z);
		return z;
	}

	/** 自制拓客 once the guide has been shown: the 派发 page is my DM list. */
	ListView myDms(String phone, String theme) throws Exception {
		// Clearing the flag first makes page 2 the list of own DMs rather than the guide.
		PushApplication.getInstance().getSpUtil().setIsShowDmMakeGuide(false);
		tk = DmShareJobsTest.tuoKe(phone, true);
		Activity list = DmShareJobsTest.page(tk, 2);
		ListView lv = (ListView) list.findViewById(R.id.lv_dm_make);
		assertTrue(AppSupport.waitFor(() -> AppSupport.texts(lv).contains(theme), 5000));
		return lv;
	}

	@Test
	public void myDmsWithCountersShareHistoryAndDelete() throws Exception {
		State.ZzDm a = seed("A1", "T3", "限时认购送车位");
		State.ZzDm b = seed("A1", "T4", "名校旁学区房");
		// A view event is seeded before the list opens, so the read counter has a value to show.
		s.event(s.views, "X", a.id, "zz", a.disId);
		ListView lv = myDms("13900000000", "名校旁学区房");
		assertTrue(AppSupport.texts(lv).contains("限时认购送车位"));
		Activity page = DmShareJobsTest.page(tk, 2);
		TextView reads = (TextView) page.findViewById(R.id.tv_employee_yd);
		assertTrue(AppSupport.waitFor(() -> !reads.getText().toString().isEmpty(), 3000));

		DmShareJobsTest.row(lv, "名校旁学区房").findViewById(R.id.btn_distribute).performClick();
		DmShareJobsTest.popup().getContentView().findViewById(R.id.iv_plat_wx).performClick();
		assertTrue(AppSupport.waitFor(() -> State.count(s.shares, "A1", "zz", b.id, 0, Long.MAX_VALUE) == 1, 5000));
		DmShareJobsTest.row(lv, "名校旁学区房").findViewById(R.id.ib_footprint).performClick();
		assertTrue(AppSupport.waitFor(() -> AppSupport.texts(lv).contains("分享到 微信"), 5000));

		View row = DmShareJobsTest.row(lv, "限时认购送车位");
		int pos = lv.getPositionForView(row);
		// The long click is invoked through the listener directly, passing the row's position as
		// both position and id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, pos, pos);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除DM单？", shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting marks the seeded DM with status 20 on the server rather than removing it from
		// zzDms.
		assertTrue(AppSupport.waitFor(() -> a.status == 20, 5000));
		assertTrue(AppSupport.waitFor(() -> !AppSupport.texts(lv).contains("限时认购送车位"), 5000));
	}

	/** A new broker in 上海, not verified, with the password 123456. */
	void newBroker(String id, String phone, String name) {
		State.Account u = new State.Account();
		u.id = id;
		u.phone = phone;
		u.pwd = State.md5("123456");
		u.name = name;
		u.city = "上海";
		s.accounts.put(u.id, u);
	}

	/** A broker who had no DM yet sees the first one that a pull-to-refresh brings. */
	@Test
	public void aFirstDmShowsAfterAPullToRefresh() throws Exception {
		newBroker("A92", "13900000092", "新手二");
		PushApplication.getInstance().getSpUtil().setIsShowDmMakeGuide(false);
		tk = DmShareJobsTest.tuoKe("13900000092", true);
		ListView lv = (ListView) DmShareJobsTest.page(tk, 2).findViewById(R.id.lv_dm_make);
		// The list first loads empty. The DM seeded next can only appear through a refresh.
		AppSupport.settle(500);
		seed("A92", "T2", "第一张自制单");
		long t = android.os.SystemClock.uptimeMillis();
		// Down at y 0, move to 600 after 50, up after 100: a 600-pixel downward drag from the top,
		// which must reload the list for the seeded DM to show.
		lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 0, 600, 0));
		lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 0, 600, 0));
		assertTrue(AppSupport.waitFor(() -> AppSupport.texts(lv).contains("第一张自制单"), 5000));
	}

	@Test
	public void anUnverifiedBrokerReachesTheMakeQuota() throws Exception {
		newBroker("A91", "13900000091", "新手");
		seed("A91", "T2", "第一张自制单");
		myDms("13900000091", "第一张自制单");
		View make = DmShareJobsTest.page(tk, 2).findViewById(R.id.layout_list_dm_make);
		// The tag is compared as text, so a missing tag reads "null" and keeps waiting. The click
		// comes only after the quota count has loaded as 1.
		assertTrue(AppSupport.waitFor(() -> "1".equals("" + make.getTag()), 3000));
		make.performClick();
		assertTrue(AppSupport.texts(DmShareJobsTest.popup().getContentView()).contains("您的DM单制作次数已达上限啦"));
	}
}
