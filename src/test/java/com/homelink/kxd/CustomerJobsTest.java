/*
 * Exercises the customer tab of the main tabs: adding, searching and filtering, the detail with
 * its follow-ups, reminders that post notifications, editing and deleting, and follow-ups saved
 * offline. Before each test the broker signs in, tab 0 is selected and its CustomerActivity is
 * kept in customers, which every helper works on. Tests make unique phone numbers with phone(),
 * add customers through the add screen, and then check three places: the rendered list rows, the
 * local CustomerDb and the stub server's state. Screens started from the tabs are followed with
 * followStarted. resume then pauses and resumes the tabs, so their resume code runs as it does
 * when such a screen finishes.
 */
package com.homelink.kxd;

import static com.homelink.kxd.AppSupport.app;
import static com.homelink.kxd.AppSupport.followStarted;
import static com.homelink.kxd.AppSupport.settle;
import static com.homelink.kxd.AppSupport.texts;
import static com.homelink.kxd.AppSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.TabActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.telreza.app.AlarmReceiver;
import com.telreza.app.PushApplication;
import com.telreza.db.CustomerDb;
import com.telreza.fxb.CustomerActivity;
import com.telreza.fxb.CustomerAddActivity;
import com.telreza.fxb.CustomerDetailActivity;
import com.telreza.listadapter.CustomerEntity;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Customers in tab 0 — add, find, detail, follow-up, reminder, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

	/**
	 * The signed-in tab host and the customer screen of tab 0, both set before each test.
	 */
	private TabActivity main;
	private CustomerActivity customers;

	@Before
	public void setUp() throws Exception {
		main = (TabActivity) AppSupport.signIn();
		main.getTabHost().setCurrentTab(0);
		customers = (CustomerActivity) main.getLocalActivityManager().getCurrentActivity();
		// Lets the tab's first load finish before a test reads the list.
		settle(500);
	}

	@Test
	public void addTwoCustomers() throws Exception {
		String p1 = phone(), p2 = phone();
		add("张添一", p1, 2);
		add("李添二", p2, 3);
		// rows joins the text of every data row; both names and the second phone must be there.
		String shown = rows();
		assertTrue(shown, shown.contains("张添一") && shown.contains("李添二") && shown.contains(p2));
		// The server must also list both phones under the signed-in broker.
		assertTrue(serverPhones().containsAll(java.util.Arrays.asList(p1, p2)));
		CustomerEntity stored = local(p1);
		// Spinner position 2 is stored as its house-type text, not as the index.
		assertEquals("二居", stored.houseType);
		// The customer id issued by the server is written back into the local row.
		assertNotNull("server id comes back", stored.customerId);
	}

	@Test
	public void findBySearchAndByFilter() throws Exception {
		String p1 = phone(), p2 = phone();
		add("王搜索", p1, 2);
		add("赵筛选", p2, 4);
		((EditText) customers.findViewById(R.id.et_search_keyword)).setText("王搜");
		// Clicking btn_cancel_search runs the search on the typed keyword; the partial name
		// matches only the first customer.
		customers.findViewById(R.id.btn_cancel_search).performClick();
		String shown = rows();
		assertTrue(shown, shown.contains("王搜索") && !shown.contains("赵筛选"));
		// Clearing the text brings back the full list.
		customers.findViewById(R.id.ib_clear_text).performClick();
		shown = rows();
		assertTrue(shown, shown.contains("王搜索") && shown.contains("赵筛选"));

		((EditText) customers.findViewById(R.id.et_search_keyword)).setText("无此客户");
		customers.findViewById(R.id.btn_cancel_search).performClick();
		// A keyword that matches nothing hides the list and shows the empty-state layout.
		assertEquals(View.VISIBLE, customers.findViewById(R.id.layout_none).getVisibility());

		((EditText) customers.findViewById(R.id.et_search_keyword)).setText("");
		// The search is cleared again before filtering, so only the filter decides which rows
		// show.
		customers.findViewById(R.id.btn_cancel_search).performClick();
		filter(customers, 0, 4); // 户型: 四居
		shown = rows();
		assertTrue(shown, shown.contains("赵筛选") && !shown.contains("王搜索"));
	}

	@Test
	public void openDetailAndAddFollowUp() throws Exception {
		String p = phone();
		add("钱跟进", p, 1);
		CustomerDetailActivity detail = openDetail(p);
		assertTrue(texts(detail.getWindow().getDecorView()).contains(p));
		// Opens the follow-up popup; pressing OK while it is still empty only shows a toast.
		detail.onFollowUpClick(detail.findViewById(R.id.tv_phone));
		View pop = latestPopup();
		pop.findViewById(R.id.BtnOK).performClick();
		assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.editText_followup)).setText("约了周六看房");
		pop.findViewById(R.id.BtnOK).performClick();
		final ListView followups = (ListView) detail.findViewById(R.id.listview_followup);
		// The follow-up is posted and the list reloads asynchronously, so the test polls the
		// detail's follow-up list for the text.
		assertTrue(waitFor(() -> followups.getAdapter() != null && items(followups).contains("约了周六看房"), 8000));
		// The newest follow-up on the server must carry this customer's server id as cst, along
		// with the content.
		State.FollowUp last = AppSupport.server().state().followUps.get(AppSupport.server().state().followUps.size() - 1);
		assertEquals(local(p).customerId + " 约了周六看房", last.cst + " " + last.content);
	}

	@Test
	public void reminderDeliversNotificationAndNews() throws Exception {
		String p = phone();
		add("孙提醒", p, 1);
		// The customer just added is expected as the first data row.
		View row = row(0);
		row.findViewById(R.id.ib_alarm).performClick();
		View pop = latestPopup();
		pop.findViewById(R.id.BtnOK).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.et_content)).setText("回访孙先生");
		pop.findViewById(R.id.BtnOK).performClick();
		// Saving schedules an alarm; the success toast is polled.
		assertTrue(waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 8000));

		AlarmManager am = (AlarmManager) customers.getSystemService(Context.ALARM_SERVICE);
		// The saved intent of the scheduled PendingIntent is handed to a new receiver by hand, in
		// place of the alarm firing.
		Intent fired = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		new AlarmReceiver().onReceive(app(), fired); // a receiver made for this broadcast, as the system does
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's title names the customer and its text is the reminder content.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("客户孙提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("回访孙先生", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(n.contentIntent);
		String all = "";
		// The reminder is also written to the news table; all messages are joined so a single
		// contains check can find it.
		for (com.telreza.bean.NewsItem item : PushApplication.getInstance().getNewsDB().getMsg("table_news", true)) {
			all += item.message;
		}
		assertTrue(all, all.contains("闹钟提醒:客户孙提醒(" + p + ")"));
	}

	@Test
	public void editCustomer() throws Exception {
		String p = phone();
		add("周编辑", p, 1);
		CustomerDetailActivity detail = openDetail(p);
		detail.onRightSettingButton(null);
		CustomerAddActivity edit = (CustomerAddActivity) followStarted();
		// The phone field is disabled when an existing customer is edited.
		assertFalse(edit.findViewById(R.id.edit_phone).isEnabled());
		((EditText) edit.findViewById(R.id.edit_note)).setText("改为看三居");
		((Spinner) edit.findViewById(R.id.spinner_housetype)).setSelection(3);
		// Spinner position 3 is stored as the three-room text checked below.
		edit.findViewById(R.id.btn_right).performClick();
		assertTrue(waitFor(edit::isFinishing, 8000));
		assertEquals("三居", local(p).houseType);
		assertEquals("改为看三居", local(p).note);
		// Resuming the tabs makes the list show the edited house type.
		resume(main);
		settle(300);
		assertTrue(rows().contains("三居"));
	}

	@Test
	public void deleteCustomerFromList() throws Exception {
		String p = phone();
		add("吴删除", p, 1);
		assertTrue(serverPhones().contains(p));
		row(0).findViewById(R.id.ll_delete).performClick();
		// Confirms the delete dialog with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
		// Both the row and the server record must be gone.
		assertFalse(rows().contains(p));
		assertFalse(serverPhones().contains(p));
	}

	@Test
	public void formChecksAndRegisteredCustomerCannotBeDeleted() throws Exception {
		customers.onRightSettingButton(null);
		CustomerAddActivity add = (CustomerAddActivity) followStarted();
		// Saving an empty form is refused with a toast about the name; then a seven-digit phone is
		// refused and the form stays open.
		add.findViewById(R.id.btn_right).performClick();
		assertEquals("客户姓名输入为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edit_name)).setText("郑");
		((EditText) add.findViewById(R.id.edit_phone)).setText("1380000");
		add.findViewById(R.id.btn_right).performClick();
		assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// a customer with a registration on the server: the detail refuses to delete it
		String p = phone();
		add("郑已报", p, 1);
		// RegistrationJobsTest.register files a registration for this customer on the server.
		RegistrationJobsTest.register(p, "郑已报");
		CustomerDetailActivity detail = openDetail(p);
		// The detail's registration list loads asynchronously and must be bound before deletion is
		// tried.
		assertTrue(waitFor(() -> ((ListView) detail.findViewById(R.id.listview_forecast)).getAdapter() != null, 8000));
		detail.showSelectInputDlg(detail.findViewById(R.id.tv_name));
		// The delete button in the edit popup is refused for a registered customer, and the local
		// row remains.
		latestPopup().findViewById(R.id.BtnDelete).performClick();
		assertEquals("已报备客户无法删除", ShadowToast.getTextOfLatestToast());
		assertNotNull(local(p));
	}

	@Test
	public void followUpsFromABuildingOrOfflineArePostedOnceWithTheirCustomer() throws Exception {
		String p = phone();
		add("周补传", p, 1);
		RegistrationJobsTest.register(p, "周补传");
		CustomerDetailActivity detail = openDetail(p);
		ListView forecast = (ListView) detail.findViewById(R.id.listview_forecast);
		assertTrue(waitFor(() -> forecast.getAdapter() != null, 8000));
		// Builds each registration row and clicks the first add-follow-up button that is visible.
		for (int i = 0; i < forecast.getAdapter().getCount(); i++) {
			View add = forecast.getAdapter().getView(i, null, forecast).findViewById(R.id.ll_addFollowUp);
			if (add.getVisibility() == View.VISIBLE) {
				add.performClick();
				break;
			}
		}
		((EditText) latestPopup().findViewById(R.id.editText_followup)).setText("楼盘跟进");
		latestPopup().findViewById(R.id.BtnOK).performClick();
		// Exactly one copy of the follow-up added from the building row reaches the server.
		assertTrue(waitFor(() -> posted("楼盘跟进").size() == 1, 8000));

		// offline the follow-up is only stored; leaving the screen posts it
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saves the network info so it can be restored after the offline save.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		detail.onFollowUpClick(detail.findViewById(R.id.tv_phone));
		((EditText) latestPopup().findViewById(R.id.editText_followup)).setText("离线跟进");
		latestPopup().findViewById(R.id.BtnOK).performClick();
		shadowOf(cm).setActiveNetworkInfo(net);
		// Nothing entered offline has been posted yet.
		assertTrue(posted("离线跟进").isEmpty());
		// Destroys the detail through its own Instrumentation, read by reflection, which runs its
		// destroy callbacks; the stored follow-up is posted then.
		Instrumentation in = ReflectionHelpers.getField(detail, "mInstrumentation");
		in.callActivityOnDestroy(detail);
		assertTrue(waitFor(() -> posted("离线跟进").size() == 1, 8000));
		settle(500);
		// After a further settle the offline follow-up is posted once, under this customer's
		// server id, and the building follow-up has not been sent again.
		assertEquals("[" + local(p).customerId + "]", posted("离线跟进").toString());
		assertEquals(1, posted("楼盘跟进").size());
	}

	/** The customers of the follow-ups with this content on the server. */
	private static List<String> posted(String content) throws Exception {
		// Collects cst from each matching follow-up in the server's list order; an empty list
		// means none was posted.
		List<String> customers = new ArrayList<String>();
		for (State.FollowUp f : AppSupport.server().state().followUps) {
			if (f.content.equals(content)) {
				customers.add(f.cst);
			}
		}
		return customers;
	}

	// ---- helpers ----

	/** The tabs come back to the front, as when a screen started over them finishes. */
	static void resume(Activity a) throws Exception {
		// Pausing and then resuming through the activity's own Instrumentation runs its lifecycle
		// callbacks as the system would.
		Instrumentation in = ReflectionHelpers.getField(a, "mInstrumentation");
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		settle(300);
	}

	/**
	 * Counter that keeps phones made within the same microsecond apart.
	 */
	private static int seq;

	private static String phone() {
		// The prefix 139 plus eight digits: nanoTime in microseconds plus seq, modulo 10^8 and
		// zero-padded. For example, 123456789012 µs with seq 0 gives 56789012, so the phone is
		// 13956789012.
		return "139" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000L);
	}

	/**
	 * Opens the add screen from the list's right button, fills in name, phone and the house type's
	 * spinner position, and saves. It then waits for the add screen to finish and resumes the tabs
	 * so the new row shows.
	 */
	private void add(String name, String phone, int houseType) throws Exception {
		customers.onRightSettingButton(null);
		CustomerAddActivity add = (CustomerAddActivity) followStarted();
		((EditText) add.findViewById(R.id.edit_name)).setText(name);
		((EditText) add.findViewById(R.id.edit_phone)).setText(phone);
		((Spinner) add.findViewById(R.id.spinner_housetype)).setSelection(houseType);
		add.findViewById(R.id.btn_right).performClick();
		assertTrue(waitFor(add::isFinishing, 8000));
		resume(main);
		settle(300);
	}

	private CustomerDetailActivity openDetail(String phone) throws Exception {
		// Builds each row view from the adapter and clicks the first one whose text contains the
		// phone, passing the index as both position and id.
		ListView list = (ListView) customers.findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list);
			if (texts(v).contains(phone)) {
				list.performItemClick(v, i, i);
				return (CustomerDetailActivity) followStarted();
			}
		}
		throw new AssertionError("no row for " + phone);
	}

	private View row(int index) {
		ListView list = (ListView) customers.findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		// The header count is added so that index 0 is the first data row.
		return adapter.getView(index + list.getHeaderViewsCount(), null, list);
	}

	/** Picks item N of the filter tab T (0 户型, 1 类型, 2 状态, 3 排序). */
	static void filter(CustomerActivity customers, int tab, int item) {
		((ViewGroup) customers.findViewById(R.id.expandtab_view)).getChildAt(tab).performClick();
		// The filter's items sit in the latest popup window; clicking the built item view selects
		// it.
		ListView items = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		items.getAdapter().getView(item, null, items).performClick();
	}

	private String rows() {
		return rows(customers);
	}

	static String rows(CustomerActivity customers) {
		ListView list = (ListView) customers.findViewById(R.id.listview);
		// A hidden list, as with the empty state, counts as having no rows.
		return list.getVisibility() == View.VISIBLE ? items(list) : "";
	}

	private static String items(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// Skips header and footer rows; a missing adapter gives an empty string.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			sb.append(texts(adapter.getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	private static View latestPopup() {
		PopupWindow pw = shadowOf(app()).getLatestPopupWindow();
		return pw.getContentView();
	}

	private static CustomerEntity local(String phone) {
		CustomerDb db = new CustomerDb(app());
		db.open();
		// The query matches by name or phone; the first row is converted, or null is returned when
		// there is none.
		Cursor c = db.fetchDataByNameOrPhoneDistinct(phone);
		CustomerEntity e = c.moveToNext() ? db.convertCursor2CustomerEntity(c) : null;
		c.close();
		db.close();
		return e;
	}

	/** The seeded broker's customer phones on the server. */
	private static List<String> serverPhones() throws Exception {
		List<String> phones = new ArrayList<String>();
		for (State.Customer c : AppSupport.server().state().customers.values()) {
			// A1 is the broker that signIn logs in, so only that broker's customers are collected.
			if (c.acc.equals("A1")) {
				phones.add(c.phone);
			}
		}
		return phones;
	}
}
