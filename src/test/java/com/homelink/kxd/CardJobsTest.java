/*
 * Robolectric tests for the card, results, DM and team-query screens, signed in as the seeded
 * manager through AppSupport.signIn. Before each test, openCard opens the My tab and follows its
 * click into the card screen, storing it in card. rows flattens every adapter row into one line of
 * text, and fling drives the card's gesture handler with synthetic events. query goes from
 * Discover into the results menu and calls a button handler by its method name. Chart screens need
 * chartLoaded, which fires the page's JavaScript callback, before their lists are read.
 */
package com.homelink.kxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import stubserver.State;

import com.telreza.bean.JSInterface;
import com.telreza.common.util.F;
import com.telreza.fxb.AchieveActivity;
import com.telreza.fxb.BalanceQueryActivity;
import com.telreza.fxb.BaoBeiQueryActivity;
import com.telreza.fxb.CardActivity;
import com.telreza.fxb.DiscoverActivity;
import com.telreza.fxb.EmployeeDmQueryActivity;
import com.telreza.fxb.MyActivity;
import com.telreza.fxb.MyBuildingActivity;
import com.telreza.fxb.MyDmDistributeActivity;
import com.telreza.fxb.YjQueryActivity;

/** My card, my results and DM history, the team queries; as the seeded manager from the My and Discover tabs. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

	/**
	 * Replaced whenever openCard runs, so tests that sign in again or add a portrait reopen it.
	 */
	private CardActivity card;

	@Before
	public void signIn() throws Exception {
		// Signs in with the given phone, password and city before every test.
		AppSupport.signIn("13900000000", "123456", "上海");
		openCard();
	}

	private void openCard() throws Exception {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// Lets the My screen finish loading before its info click is handled.
		AppSupport.settle(300);
		my.onMyInfoClick(null);
		// The activity the click started becomes the card screen, and the settle lets its content
		// load.
		card = (CardActivity) AppSupport.followStarted();
		AppSupport.settle(500);
	}

	/**
	 * Renders every adapter row, headers and footers included, as one line each; a null adapter
	 * gives an empty string.
	 */
	static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			sb.append(AppSupport.texts(adapter.getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Creates a DOWN and an UP event 50 ms apart, with an x velocity of 1000, and passes them
	 * straight to onFling. For example, fling(100, 400) is a rightward swipe of 300, and
	 * fling(400, 100) is leftward.
	 */
	private void fling(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		card.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0),
				MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 310, 0), 1000, 0);
	}

	@Test
	public void openMyCardChangeItsBackgroundAndShareIt() throws Exception {
		assertEquals("张明的名片", ((TextView) card.findViewById(R.id.tv_main_title_bar)).getText().toString());
		fling(100, 400);
		// Swiping right on the first background is refused with a toast.
		assertEquals("已是第一张", ShadowToast.getTextOfLatestToast());
		fling(400, 100);
		AppSupport.settle(500);
		// Swiping left picks the next background, and the server stores the choice on account A1.
		assertEquals("2", AppSupport.server().state().accounts.get("A1").cardBgId);

		card.onCardClick(card.findViewById(R.id.sv_card));
		// Without a portrait the card cannot be sent yet.
		assertEquals("请完善您的个人信息，再发名片吧！", ShadowToast.getTextOfLatestToast());
		// Writes a 20x20 JPEG as the portrait file, then reopens the card so that a new screen
		// finds it.
		try (FileOutputStream out = new FileOutputStream(F.DB_PATH + "touxiang.jpg")) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		openCard();
		card.onCardClick(card.findViewById(R.id.sv_card));
		PopupWindow popup = shadowOf(AppSupport.app()).getLatestPopupWindow();
		// iv_plat_wx chooses the share platform in the popup.
		popup.getContentView().findViewById(R.id.iv_plat_wx).performClick();
		AppSupport.settle(100);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		String url = (String) ShareSDK.getLastShare().get("url");
		assertTrue(url, url.endsWith("/aewebcontrol/share/brokerCard.jsp?acc_id=A1&apptype=1"));
		// Fetches the shared URL from the server to check that the page renders and contains the
		// card holder's name.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("张明"));
	}

	@Test
	public void listMyBuildings() throws Exception {
		// The started intent is taken and built by hand, so the test holds a controller for the
		// building list.
		card.onPremisesClick(null);
		android.content.Intent opened = shadowOf(card).getNextStartedActivity();
		assertEquals(MyBuildingActivity.class.getName(), opened.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<MyBuildingActivity> controller =
				Robolectric.buildActivity(MyBuildingActivity.class, opened).setup();
		AppSupport.settle(500);
		ListView list = (ListView) controller.get().findViewById(R.id.listview);
		String rows = rows(list);
		assertTrue(rows, rows.contains("滨江花园") && rows.contains("世纪商务中心"));

		// the load-more row is no building; coming back to the screen lists each building once
		list.performItemClick(null, list.getCount() - 2, 0);
		// A full stop and restart cycle, as when returning to the screen from another one.
		controller.pause().stop().restart().start().resume();
		AppSupport.settle(500);
		rows = rows(list);
		// Equal first and last positions mean the building is not listed twice after the reload.
		assertEquals(rows, rows.indexOf("滨江花园"), rows.lastIndexOf("滨江花园"));
	}

	@Test
	public void seeMyAchievements() throws Exception {
		// Signs in again as a different account, whose results include the expected team member,
		// and reopens the card for it.
		AppSupport.signIn("13900000001", "123456", "上海");
		openCard();
		card.onAchieveClick(null);
		Activity achieve = AppSupport.followStarted();
		assertTrue(achieve instanceof AchieveActivity);
		AppSupport.settle(500);
		String rows = rows((ListView) achieve.findViewById(R.id.listview));
		assertTrue(rows, rows.contains("周杰"));
	}

	@Test
	public void seeThePlatformDmsIPushedAndMyOwnDms() throws Exception {
		// Seeds a DM of account A1 straight into the server state, so it should appear only under
		// the broker's own DMs.
		State.ZzDm made = new State.ZzDm();
		made.id = "Zc1";
		made.acc = "A1";
		made.fodder = "T1";
		made.content = "周末看房团报名中";
		made.img = "/upload/tpl/t1.jpg";
		made.time = System.currentTimeMillis();
		AppSupport.server().state().zzDms.put(made.id, made);
		card.onDmClick(null);
		MyDmDistributeActivity dms = (MyDmDistributeActivity) AppSupport.followStarted();
		AppSupport.settle(500);
		// The DM screen is an ActivityGroup, and its two lists live in child activities keyed
		// "broker" and "myself".
		Activity broker = ((ActivityGroup) dms).getLocalActivityManager().getActivity("broker");
		Activity myself = ((ActivityGroup) dms).getLocalActivityManager().getActivity("myself");
		String platform = rows((ListView) broker.findViewById(R.id.lv_dm_distribute));
		assertTrue(platform, platform.contains("滨江花园开盘钜惠"));
		String own = rows((ListView) myself.findViewById(R.id.lv_dm_distribute));
		assertTrue(own, own.contains("周末看房团报名中") && !own.contains("滨江花园开盘钜惠"));
		((ViewPager) dms.findViewById(R.id.viewpager)).setCurrentItem(1);
		// Turning the pager also moves the tab host to the same index.
		assertEquals(1, ((TabHost) dms.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	/**
	 * button names a public YjQueryActivity method taking a View, so one helper can open any of
	 * the three queries. Two activities are followed: the results menu, then the query screen its
	 * handler starts.
	 */
	private Activity query(String button) throws Exception {
		DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		AppSupport.settle(300);
		discover.onYeJiClick(null);
		YjQueryActivity yj = (YjQueryActivity) AppSupport.followStarted();
		YjQueryActivity.class.getMethod(button, View.class).invoke(yj, (View) null);
		Activity screen = AppSupport.followStarted();
		AppSupport.settle(500);
		return screen;
	}

	/** The chart page calls back once drawn; Robolectric runs no JavaScript, so the test does it. */
	private void chartLoaded(Activity screen, int webViewId) throws Exception {
		((JSInterface) shadowOf((WebView) screen.findViewById(webViewId)).getJavascriptInterface("myObject")).onLoaded();
		// Lets the work triggered by the callback fill the list.
		AppSupport.settle(500);
	}

	@Test
	public void queryTheTeamsRegistrations() throws Exception {
		BaoBeiQueryActivity records = (BaoBeiQueryActivity) query("onBaoBeiQueryClick");
		chartLoaded(records, R.id.wv_bb_query);
		String rows = rows((ListView) records.findViewById(R.id.lv_bb_query));
		assertTrue(rows, rows.contains("郑爽"));
	}

	@Test
	public void querySettlementsOverSevenDaysAndACustomRange() throws Exception {
		BalanceQueryActivity balance = (BalanceQueryActivity) query("onJieSuanQueryClick");
		// The first callback is for the chart of the screen's opening tab.
		chartLoaded(balance, R.id.wv_balance_query);
		((TabHost) balance.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		AppSupport.settle(500);
		// Changing tab reloads the chart page, so the callback has to be sent again before the
		// rows are read.
		chartLoaded(balance, R.id.wv_balance_query);
		String week = rows((ListView) balance.findViewById(R.id.lv_balance_query));
		// The seven-day view includes one settlement and leaves out an older one.
		assertTrue(week, week.contains("周杰") && !week.contains("吴敏"));

		// A range far in the past holds no settlements, so only the no-match row shows.
		pickRange(balance, 2000, 1, 1, 2000, 6, 1);
		chartLoaded(balance, R.id.wv_balance_query);
		String old = rows((ListView) balance.findViewById(R.id.lv_balance_query));
		assertTrue(old, old.contains("无匹配数据") && !old.contains("周杰"));
	}

	/**
	 * Tab 3 opens the custom-range popup. Months are given from 1 and lowered to the DatePicker's
	 * 0-based months, so m1 = 5 is set as 4.
	 */
	private void pickRange(Activity balance, int y1, int m1, int d1, int y2, int m2, int d2) throws Exception {
		View custom = ((TabHost) balance.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3);
		custom.performClick();
		PopupWindow popup = shadowOf(AppSupport.app()).getLatestPopupWindow();
		View ok = popup.getContentView().findViewById(R.id.btn_dp_ok);
		((android.widget.DatePicker) popup.getContentView().findViewById(R.id.x_dp_start)).updateDate(y1, m1 - 1, d1);
		((android.widget.DatePicker) popup.getContentView().findViewById(R.id.x_dp_end)).updateDate(y2, m2 - 1, d2);
		ok.performClick();
		AppSupport.settle(500);
	}

	@Test
	public void theCustomRangeChecksShowTheirMessages() throws Exception {
		BalanceQueryActivity balance = (BalanceQueryActivity) query("onJieSuanQueryClick");
		pickRange(balance, 2020, 5, 2, 2020, 5, 1);
		// An end date one day before the start is rejected.
		assertEquals("结束日期不能小于开始日期", ShadowToast.getTextOfLatestToast());
		pickRange(balance, 2019, 1, 1, 2020, 3, 1);
		// A range of fourteen months exceeds the one-year limit.
		assertEquals("时间跨度不能超过1年", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theTeamsDmFiguresSortTwoWays() throws Exception {
		EmployeeDmQueryActivity team = (EmployeeDmQueryActivity) query("onDmQueryClick");
		ListView list = (ListView) team.findViewById(R.id.lv_employee_dm);
		// Each sort reloads the list, and the rows are read only after a settle.
		team.onPfSort(null);
		AppSupport.settle(500);
		String bySends = rows(list);
		team.onYdSort(null);
		AppSupport.settle(500);
		String byReads = rows(list);
		assertTrue(bySends + "/" + byReads, bySends.contains("王芳") && byReads.contains("刘强"));
	}
}
