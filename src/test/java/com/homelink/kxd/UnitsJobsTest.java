/*
 * Robolectric tests of the building-detail screens against the stub server's building P1 (滨江花园).
 * They cover its layout list and layout detail, its units and 1号楼's sales board, choosing a room,
 * sharing a layout, and the error messages. Screens are started with hand-built intents carrying
 * the building, the property type and, when given, a layout id. Helpers wait for asynchronous
 * loads and read the text of lists and grids, and other test classes use listed() to wait for the
 * building tab.
 */
package com.homelink.kxd;

import static com.homelink.kxd.AppSupport.app;
import static com.homelink.kxd.AppSupport.followStarted;
import static com.homelink.kxd.AppSupport.texts;
import static com.homelink.kxd.AppSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;

import cn.sharesdk.framework.ShareSDK;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.app.PushApplication;
import com.telreza.fxb.BuildingActivity;
import com.telreza.fxb.BuildingDetailActivity;
import com.telreza.fxb.HouseInfoActivity;
import com.telreza.fxb.HouseTypeDetailActivity;
import com.telreza.fxb.HouseTypeListActivity;
import com.telreza.fxb.SaleControlActivity;
import com.telreza.listadapter.BuildingEntity;
import com.telreza.listadapter.HouseTypeEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A building's layouts, its units, the sales board, a room's layout, sharing a layout. */
@RunWith(RobolectricTestRunner.class)
public class UnitsJobsTest {

	@Before
	public void setUp() throws Exception {
		AppSupport.signIn();
		// Selects Shanghai as the city before any screen loads.
		PushApplication.getInstance().getSpUtil().setSelectedCityTag("上海");
	}

	/** 滨江花园 as its detail screen hands it on. */
	private static BuildingEntity building(String id, String name) {
		BuildingEntity b = new BuildingEntity();
		b.houseId = id;
		b.houseName = name;
		return b;
	}

	private static Intent intent(Class<?> cls, String houseType) {
		Intent intent = new Intent(app(), cls);
		intent.putExtra("BuildingEntity", building("P1", "滨江花园"));
		intent.putExtra("propertyType", "20");
		// A null layout id leaves the HouseTypeEntity extra out, for screens that need only the
		// building.
		if (houseType != null) {
			HouseTypeEntity layout = new HouseTypeEntity();
			layout.roomId = houseType;
			intent.putExtra("HouseTypeEntity", layout);
		}
		return intent;
	}

	private static <T extends Activity> T start(Class<T> cls, String houseType) {
		return Robolectric.buildActivity(cls, intent(cls, houseType)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static HouseTypeDetailActivity detailShown(Activity a, String name) throws Exception {
		assertTrue(a instanceof HouseTypeDetailActivity);
		// The layout title is filled after a load, so the test waits until it shows the expected
		// name.
		assertTrue(waitFor(() -> text(a, R.id.tv_housetype).equals(name), 8000));
		return (HouseTypeDetailActivity) a;
	}

	private static SaleControlActivity board() throws Exception {
		Intent intent = intent(SaleControlActivity.class, null);
		// The board is opened for 1号楼 (id B1) of building P1.
		intent.putExtra("houseId", "B1");
		intent.putExtra("houseName", "1号楼");
		SaleControlActivity a = Robolectric.buildActivity(SaleControlActivity.class, intent).setup().get();
		// Waits until the grid has an adapter before tests read the rooms.
		assertTrue(waitFor(() -> grid(a).getAdapter() != null, 8000));
		return a;
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.gridview);
	}

	private static String rooms(Activity a) {
		StringBuilder sb = new StringBuilder();
		GridView g = grid(a);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			// Each grid cell is a TextView; room numbers are joined with a trailing space, as the
			// expected strings show.
			sb.append(((TextView) g.getAdapter().getView(i, null, g)).getText()).append(' ');
		}
		return sb.toString();
	}

	/** The building tab once it lists 滨江花园, and that building's row (after the list header). */
	static int listed(BuildingActivity tab) throws Exception {
		// A one-element array lets the lambda record the row it finds.
		final int[] row = { -1 };
		assertTrue(waitFor(() -> {
			HeaderViewListAdapter rows = (HeaderViewListAdapter) tab.listView.getAdapter();
			for (int i = 0; rows != null && i < rows.getWrappedAdapter().getCount(); i++) {
				View v = rows.getWrappedAdapter().getView(i, null, tab.listView);
				// ListView positions count the header rows, so a match at wrapped index 0 under
				// one header becomes position 1; the last match wins.
				row[0] = texts(v).contains("滨江花园") ? i + rows.getHeadersCount() : row[0];
			}
			return row[0] > 0;
		}, 8000));
		return row[0];
	}

	@Test
	public void layoutsOfABuildingAreListedAndOpened() throws Exception {
		BuildingActivity tab = Robolectric.buildActivity(BuildingActivity.class).setup().get();
		// Clicking the found position opens the building's detail screen.
		tab.listView.performItemClick(null, listed(tab), 0);
		BuildingDetailActivity hub = (BuildingDetailActivity) followStarted();
		hub.onHouseTypeClick(null);
		HouseTypeListActivity list = (HouseTypeListActivity) followStarted();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// The layouts load asynchronously, and the stub server offers three.
		assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3, 8000));
		assertEquals("3室2厅2卫 | A1 | 89平米 |", texts(rows.getAdapter().getView(0, null, rows)));
		// Position 1 is the second layout, B2.
		rows.performItemClick(null, 1, 1);
		HouseTypeDetailActivity b2 = detailShown(followStarted(), "B2(4室2厅2卫)");
		assertEquals("参考面积：143平米", text(b2, R.id.tv_area));
		assertEquals("朝向：南", text(b2, R.id.tv_orient));
	}

	@Test
	public void unitsOfABuildingOpenTheSalesBoard() throws Exception {
		// Layout L1 is A1; its detail button leads to the unit list.
		HouseTypeDetailActivity detail = detailShown(start(HouseTypeDetailActivity.class, "L1"), "A1(3室2厅2卫)");
		detail.onShowHouseInfoClick(null);
		HouseInfoActivity info = (HouseInfoActivity) followStarted();
		ListView rows = (ListView) info.findViewById(R.id.listview);
		assertTrue(waitFor(() -> rows.getAdapter() != null, 8000));
		// The stub reports 24 units, 14 of them for sale, on one line separated by a tab.
		assertEquals("总套数:24套\t可售套数:14套", text(info, R.id.tv_sale_status));
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		String shown = texts(row);
		assertTrue(shown, shown.startsWith("1号楼 | ") && shown.contains("6层") && shown.contains("24户"));
		ListView layouts = (ListView) row.findViewById(R.id.listview);
		// Each building row nests its own list of layouts (three here), each showing its remaining
		// units.
		assertEquals(3, layouts.getAdapter().getCount());
		assertEquals("3室2厅2卫 - A1 | 余8套 |", texts(layouts.getAdapter().getView(0, null, layouts)));
		row.findViewById(R.id.btn_sale_control).performClick();
		SaleControlActivity board = (SaleControlActivity) followStarted();
		assertTrue(waitFor(() -> grid(board).getAdapter() != null, 8000));
		assertEquals("1号楼销控详细", text(board, R.id.tv_main_title_bar));
		assertEquals("1单元(12套) | 2单元(12套) |", texts(board.findViewById(R.id.ll_unit)));
		// Two units of 12 rooms each; the grid lists the twelve rooms of the first unit, two per
		// floor over six floors.
		assertEquals("101 102 201 202 301 302 401 402 501 502 601 602 ", rooms(board));
	}

	@Test
	public void aRoomOnTheBoardLeadsToItsLayout() throws Exception {
		SaleControlActivity board = board();
		// Grid position 3 is room 202, counting from 101 at position 0.
		grid(board).performItemClick(null, 3, 3);
		assertTrue(waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null, 8000));
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		// The room's popup shows its layout, area, price and orientation with two buttons; BtnDo
		// opens that layout's detail screen.
		assertEquals("B2(4室2厅2卫) | 143平米 | 6435000元 | 南 | 查看详情 | 取消 |", texts(pop));
		pop.findViewById(R.id.BtnDo).performClick();
		detailShown(followStarted(), "B2(4室2厅2卫)");
	}

	@Test
	public void aLayoutIsShared() throws Exception {
		HouseTypeDetailActivity detail = detailShown(start(HouseTypeDetailActivity.class, "L1"), "A1(3室2厅2卫)");
		share(detail);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Reads back what the share call sent, so the next lines check its platform, title, link
		// and text.
		Map<String, Object> sent = ShareSDK.getLastShare();
		assertEquals("Wechat", sent.get("platform"));
		assertEquals("滨江花园-A1-89平米", sent.get("title"));
		// The link is built from WEB_PATH with the layout id L1.
		assertEquals(HttpUtils.WEB_PATH + "/aewebcontrol/share/layout.jsp?id=L1&apptype=1", sent.get("url"));
		assertEquals("南北通透，双阳台", sent.get("text"));
	}

	private static void share(HouseTypeDetailActivity detail) throws Exception {
		// The pauses let the detail finish loading before the share popup opens, and let the share
		// result arrive after the click.
		AppSupport.settle(200);
		detail.onRightButton(detail.findViewById(R.id.imageBtn_right));
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.iv_plat_wx).performClick();
		AppSupport.settle(200);
	}

	/** The sales board's status buttons filter the unit shown; a unit button shows all its rooms again. */
	@Test
	public void salesBoardFiltersByStatusAndUnit() throws Exception {
		SaleControlActivity board = board();
		board.onSaleStatusClick(board.findViewById(R.id.btn_daishou));
		// The first status button leaves six rooms and the next leaves only 601, so each filter
		// applies to the whole unit rather than to the previous result.
		assertEquals("201 202 401 501 502 602 ", rooms(board));
		board.onSaleStatusClick(board.findViewById(R.id.btn_feishou));
		assertEquals("601 ", rooms(board));
		((LinearLayout) board.findViewById(R.id.ll_unit)).getChildAt(1).performClick();
		// Clicking the second unit's button shows all 12 of its rooms again, dropping the status
		// filter.
		assertEquals(12, grid(board).getAdapter().getCount());
		board.onSaleStatusClick(board.findViewById(R.id.btn_qianyue));
		// Another status filter then leaves only 101 and 102.
		assertEquals("101 102 ", rooms(board));
	}

	/** Error paths: no building handed on, a building without units, a failed share. */
	@Test
	public void missingBuildingNoUnitsAndFailedShareAreReported() throws Exception {
		// With no BuildingEntity extra, the layout list reports that it cannot get the building
		// id.
		Robolectric.buildActivity(HouseTypeListActivity.class, new Intent(app(), HouseTypeListActivity.class)).setup();
		assertEquals("楼盘Id获取错误", ShadowToast.getTextOfLatestToast());

		Intent intent = new Intent(app(), HouseInfoActivity.class);
		intent.putExtra("BuildingEntity", building("P2", "世纪商务中心"));
		intent.putExtra("propertyType", "100");
		HouseInfoActivity info = Robolectric.buildActivity(HouseInfoActivity.class, intent).setup().get();
		// P2 has no units, so a toast says so and both counts read 0.
		assertTrue(waitFor(() -> "无房源信息".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertEquals("总套数:0套\t可售套数:0套", text(info, R.id.tv_sale_status));

		HouseTypeDetailActivity detail = detailShown(start(HouseTypeDetailActivity.class, "L2"), "B2(4室2厅2卫)");
		// The next share is made to fail, and the toast reports the failure.
		ShareSDK.setNextResult(ShareSDK.ERROR);
		share(detail);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}
}
