/*
 * Tests the platform DM screens for sharing, statistics and rankings under Robolectric against the
 * stub server's State. tuoKe signs in, opens the 发现 tab and follows started activities until the
 * 拓客 pager appears. page switches tabs and reads the current child from the pager's "manager"
 * field, and row finds a laid-out list child by its texts. share taps 派发 and 微信好友, then waits for
 * the server's "pf" count for that DM to rise by exactly one. Assertions compare screen text with
 * counts computed from the same State, and DmMakeJobsTest reuses the static helpers.
 */
package com.homelink.kxd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.autoComplate.SearchAutoAdapter;
import com.telreza.bean.JSInterface;
import com.telreza.fxb.AuthActivity;
import com.telreza.fxb.BuildingActivity;
import com.telreza.fxb.DiscoverActivity;
import com.telreza.fxb.DmDetailActivity;
import com.telreza.fxb.DmRankingActivity;
import com.telreza.fxb.PremisesDmDistributeActivity;
import com.telreza.fxb.TuoKeViewPagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Sharing the platform's DMs, DM statistics, rankings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DmShareJobsTest {

	State s;

	@Before
	public void setUp() throws Exception {
		s = AppSupport.server().state();
	}

	/** Signs in, opens 发现 and taps 普通拓客 (or 自制拓客); returns the 拓客 screen the app starts. */
	static TuoKeViewPagerActivity tuoKe(String phone, boolean zz) throws Exception {
		// Every account these tests use signs in with password 123456 and city 上海; seeded accounts
		// store its md5.
		TabActivity main = (TabActivity) AppSupport.signIn(phone, "123456", "上海");
		// Tab 4 of the main screen is 发现.
		main.getTabHost().setCurrentTab(4);
		DiscoverActivity discover = (DiscoverActivity) main.getLocalActivityManager().getCurrentActivity();
		AppSupport.settle(500);
		if (zz) {
			discover.onZzTkClick(null);
		} else {
			discover.onPtTkClick(null);
		}
		Activity a;
		// Intermediate screens may be started before the pager. If the chain runs out,
		// assertNotNull fails instead of looping forever.
		while (!((a = AppSupport.followStarted()) instanceof TuoKeViewPagerActivity)) {
			assertNotNull(a);
		}
		return (TuoKeViewPagerActivity) a;
	}

	/** The activity shown in page (tab) i of the 拓客 screen, after swiping to it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T page(TuoKeViewPagerActivity tk, int i) throws Exception {
		tk.getTabHost().setCurrentTab(i);
		AppSupport.settle(300);
		return (T) ((LocalActivityManager) BuildingJobsTest.field(tk, "manager")).getCurrentActivity();
	}

	static PopupWindow popup() {
		// The popup is whichever the app opened last, so callers must trigger one just before
		// reading it.
		return shadowOf(AppSupport.app()).getLatestPopupWindow();
	}

	/** The list row (a direct child of the list) whose texts hold the text. */
	static View row(ListView list, String text) throws Exception {
		// Only direct children are searched, meaning rows currently laid out. An off-screen row
		// fails with the visible texts in the message.
		AppSupport.settle(200);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppSupport.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + AppSupport.texts(list));
	}

	/** Taps 派发 on a DM row and 微信好友 in the share panel; waits for the share to be recorded. */
	void share(ListView list, String theme, String dmId, String acc) throws Exception {
		// The all-time count for this account and DM is taken first, so the wait accepts exactly
		// one new record and not a stale total.
		int before = State.count(s.shares, acc, "pf", dmId, 0, Long.MAX_VALUE);
		row(list, theme).findViewById(R.id.btn_distribute).performClick();
		popup().getContentView().findViewById(R.id.iv_plat_wx).performClick();
		assertTrue(AppSupport.waitFor(() -> State.count(s.shares, acc, "pf", dmId, 0, Long.MAX_VALUE) == before + 1, 5000));
		AppSupport.settle(200);
	}

	static ListView dmList(Activity dist) throws Exception {
		ListView list = (ListView) dist.findViewById(R.id.lv_dm_distribute);
		// A known platform DM is the readiness gate for every caller that needs the list loaded.
		assertTrue(AppSupport.waitFor(() -> AppSupport.texts(list).contains("紫金府认筹启动"), 5000));
		return list;
	}

	@Test
	public void listAndSearchPlatformDms() throws Exception {
		Activity dist = page(tuoKe("13900000000", false), 2);
		ListView list = dmList(dist);
		assertTrue(AppSupport.texts(list).contains("滨江花园开盘钜惠"));
		((EditText) dist.findViewById(R.id.et_search_keyword)).setText("紫金");
		// btn_cancel_search runs the search with the typed keyword. The keyword is then saved to
		// search history with a trailing comma.
		dist.findViewById(R.id.btn_cancel_search).performClick();
		assertTrue(AppSupport.waitFor(() -> !AppSupport.texts(list).contains("滨江花园开盘钜惠"), 5000));
		assertTrue(AppSupport.texts(list).contains("紫金府认筹启动"));
		assertTrue(dist.getSharedPreferences(SearchAutoAdapter.SEARCH_HISTORY_DB, 0)
				.getString("dm_distribute_search_history", "").startsWith("紫金,"));
	}

	@Test
	public void shareTwoDmsThenSeeTheirHistory() throws Exception {
		ListView list = dmList(page(tuoKe("13900000000", false), 2));
		share(list, "秦淮雅苑洋房加推", "D5", "A1");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		share(list, "世纪商务中心招商", "D3", "A1");
		// The newest share record carries channel "0", the value stored for 微信.
		assertEquals("0", s.shares.get(s.shares.size() - 1).channel);
		View r = row(list, "世纪商务中心招商");
		// The row's counter must equal the server's all-time "pf" total for D3 by this account.
		assertEquals("" + State.count(s.shares, "A1", "pf", "D3", 0, Long.MAX_VALUE),
				((TextView) r.findViewById(R.id.tv_distribute_distriCount)).getText().toString());
		r.findViewById(R.id.ib_footprint).performClick();
		assertTrue(AppSupport.waitFor(() -> AppSupport.texts(list).contains("分享到 微信"), 5000));
	}

	@Test
	public void aFailedShareIsNotRecorded() throws Exception {
		ListView list = dmList(page(tuoKe("13900000000", false), 2));
		int before = s.shares.size();
		// The next ShareSDK result is forced to an error, so the app shows 分享失败 and the share
		// count stays unchanged.
		ShareSDK.setNextResult(ShareSDK.ERROR);
		row(list, "紫金府认筹启动").findViewById(R.id.btn_distribute).performClick();
		popup().getContentView().findViewById(R.id.iv_plat_wx).performClick();
		AppSupport.settle(500);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		assertEquals(before, s.shares.size());
	}

	@Test
	public void openADmRecordsTheBrowse() throws Exception {
		TuoKeViewPagerActivity tk = tuoKe("13900000000", false);
		ListView list = dmList(page(tk, 2));
		View r = row(list, "滨江花园样板间开放");
		// The "A1|D2" key is removed first, so the wait proves this click recorded the browse
		// again.
		s.browsed.remove("A1|D2");
		// The child index plus the first visible position converts a laid-out row into its adapter
		// position.
		list.performItemClick(r, list.indexOfChild(r) + list.getFirstVisiblePosition(), 0);
		Activity detail = AppSupport.followStarted();
		assertTrue(detail instanceof DmDetailActivity);
		assertTrue(AppSupport.waitFor(() -> s.browsed.contains("A1|D2"), 5000));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_dm_detail)).getLastLoadedUrl().contains("dmShow.jsp?dmId=D2"));
	}

	@Test
	public void anUnverifiedBrokerReachesTheShareQuota() throws Exception {
		State.Account a = new State.Account();
		a.id = "A90";
		a.phone = "13900000090";
		a.pwd = State.md5("123456");
		a.name = "新人";
		a.city = "上海";
		a.company = "安居地产";
		s.accounts.put(a.id, a);
		// Two shares on record plus the one made below give A90 three. The next 派发 then shows the
		// verification prompt and records nothing.
		s.event(s.shares, "A90", "D1", "pf", "A90-1");
		s.event(s.shares, "A90", "D2", "pf", "A90-2");
		ListView list = dmList(page(tuoKe("13900000090", false), 2));
		share(list, "滨江花园开盘钜惠", "D1", "A90");
		int shares = s.shares.size();
		row(list, "紫金府认筹启动").findViewById(R.id.btn_distribute).performClick();
		View prompt = popup().getContentView();
		assertTrue(AppSupport.texts(prompt).contains("您还未通过身份认证"));
		assertEquals(shares, s.shares.size());
		prompt.findViewById(R.id.btn_auth).performClick();
		Intent auth = shadowOf(AppSupport.app()).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
		// The auth screen is told it was opened from the distribute page with the value "dist".
		assertEquals("dist", auth.getStringExtra("sourceActivity"));
	}

	@Test
	public void statisticsRiseAfterAShare() throws Exception {
		TuoKeViewPagerActivity tk = tuoKe("13900000000", false);
		ListView list = dmList(page(tk, 2));
		share(list, "滨江花园开盘钜惠", "D1", "A1");
		Activity stat = page(tk, 0);
		AppSupport.settle(1000);
		Gallery g = (Gallery) stat.findViewById(R.id.gly_statistics);
		// Gallery item 0 is the 今日DM单派发数 statistic.
		g.setSelection(0);
		TextView title = (TextView) stat.findViewById(R.id.tv_statistics_title);
		assertTrue(AppSupport.waitFor(() -> title.getText().toString().equals("今日DM单派发数"), 3000));
		// Today's count starts at dayStart(0). Cell 5 shows the all-time total, while the chart's
		// last point must equal today's count.
		String today = "" + State.count(s.shares, "A1", "pf", null, State.dayStart(0), Long.MAX_VALUE);
		assertEquals("" + State.count(s.shares, "A1", "pf", null, 0, Long.MAX_VALUE),
				((TextView) stat.findViewById(R.id.tv_dm_statistics_cell5)).getText().toString());
		JSInterface chart = (JSInterface) shadowOf((WebView) stat.findViewById(R.id.webview)).getJavascriptInterface("myObject");
		assertEquals("7日DM单派发数统计", chart.getTitle());
		assertTrue(chart.getData(), chart.getData().endsWith("\"count\":" + today + "}]"));
	}

	@Test
	public void rankingsShowMyPositionMovingAfterShares() throws Exception {
		TuoKeViewPagerActivity tk = tuoKe("13900000001", false);
		DmRankingActivity rank = page(tk, 1);
		ListView list = (ListView) rank.findViewById(R.id.lv_ranking);
		assertTrue(AppSupport.waitFor(() -> AppSupport.texts(list).contains("王芳"), 5000));
		Gallery g = (Gallery) BuildingJobsTest.field(rank, "gallery");
		g.setSelection(0);
		// Selecting item 0 must switch dmType to 1 and load a list containing 刘强 before the
		// starting position is read.
		assertTrue(AppSupport.waitFor(() -> (Integer) BuildingJobsTest.field(rank, "dmType") == 1 && AppSupport.texts(list).contains("刘强"), 5000));
		int before = (Integer) BuildingJobsTest.field(rank, "myPosition");
		// Six extra shares for A2, the account signed in with 13900000001, raise its count.
		// Selecting 2 and then 0 reloads the ranking.
		for (int i = 0; i < 6; i++) {
			s.event(s.shares, "A2", "D2", "pf", "A2-x" + i);
		}
		g.setSelection(2);
		AppSupport.settle(300);
		g.setSelection(0);
		assertTrue(AppSupport.waitFor(() -> (Integer) BuildingJobsTest.field(rank, "myPosition") == 0, 5000));
		// The starting position is checked to be above 0, so reaching 0 shows a real move up.
		assertTrue(before > 0);
	}

	@Test
	public void shareTheRanking() throws Exception {
		DmRankingActivity rank = page(tuoKe("13900000001", false), 1);
		ListView list = (ListView) rank.findViewById(R.id.lv_ranking);
		assertTrue(AppSupport.waitFor(() -> AppSupport.texts(list).contains("王芳"), 5000));
		rank.findViewById(R.id.layout_share).performClick();
		popup().getContentView().findViewById(R.id.iv_plat_wx).performClick();
		assertTrue(AppSupport.waitFor(() -> ShareSDK.getLastShare() != null
				&& ("" + ShareSDK.getLastShare().get("url")).contains("/aewebcontrol/share/ranking.jsp?mid=A2"), 5000));
		AppSupport.settle(300);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBuildingsDmsFromItsDetail() throws Exception {
		TabActivity main = (TabActivity) AppSupport.signIn();
		// Tab 2 of the main screen is the building list.
		main.getTabHost().setCurrentTab(2);
		BuildingActivity b = (BuildingActivity) main.getLocalActivityManager().getCurrentActivity();
		assertTrue(AppSupport.waitFor(() -> BuildingJobsTest.names(b).contains("滨江花园"), 8000));
		// The building's index is shifted by one because position 0 of the list is taken before
		// the names.
		b.listView.performItemClick(null, BuildingJobsTest.names(b).indexOf("滨江花园") + 1, 0);
		Activity detail = AppSupport.followStarted();
		// The 楼盘DM entry is found by its text among the touchable views rather than by an id.
		for (View v : detail.getWindow().getDecorView().getTouchables()) {
			if (v instanceof TextView && "楼盘DM".equals(((TextView) v).getText().toString())) {
				v.performClick();
			}
		}
		Activity dms = AppSupport.followStarted();
		assertTrue(dms instanceof PremisesDmDistributeActivity);
		ListView list = (ListView) dms.findViewById(R.id.lv_premises_dm_distribute);
		assertTrue(AppSupport.waitFor(() -> AppSupport.texts(list).contains("滨江花园样板间开放"), 5000));
		// Only this building's DMs appear, so 紫金府 must be absent.
		assertFalse(AppSupport.texts(list).contains("紫金府"));
		share(list, "滨江花园开盘钜惠", "D1", "A1");
		((TabHost) dms.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The tab's figure is today's "pf" shares across D1 and D2 for A1, so both counts are
		// added together.
		String today = "" + (State.count(s.shares, "A1", "pf", "D1", State.dayStart(0), Long.MAX_VALUE)
				+ State.count(s.shares, "A1", "pf", "D2", State.dayStart(0), Long.MAX_VALUE));
		TextView pf = (TextView) dms.findViewById(R.id.tv_premises_dm_pf);
		assertTrue(AppSupport.waitFor(() -> pf.getText().toString().equals(today), 5000));
		View r = row(list, "滨江花园开盘钜惠");
		list.performItemClick(r, list.indexOfChild(r) + list.getFirstVisiblePosition(), 0);
		assertTrue(AppSupport.followStarted() instanceof DmDetailActivity);
		list.performItemClick(null, list.getCount() - 2, 0); // the load-more row opens nothing
		assertNull(AppSupport.followStarted());
	}
}
