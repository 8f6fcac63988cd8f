/*
 * Robolectric tests of pre-registering customers for buildings through the main tabs, run against
 * the stub server, whose State the tests read and alter directly. Each test signs in through
 * AppSupport and reaches the registration tab through openTab1 or another screen. It then drives
 * the app's views and intents by hand and checks both the screens and the server records. Helpers
 * build unique phone numbers, find list rows by their text, submit the form and look records up by
 * phone. openTab1 must run before anything that uses main or forecast.
 */
package com.homelink.kxd;

import static com.homelink.kxd.AppSupport.app;
import static com.homelink.kxd.AppSupport.followStarted;
import static com.homelink.kxd.AppSupport.settle;
import static com.homelink.kxd.AppSupport.texts;
import static com.homelink.kxd.AppSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.contact.ContactListViewActivity;
import com.telreza.contact.CustomerListViewActivity;
import com.telreza.fxb.BuildingActivity;
import com.telreza.fxb.CustomerActivity;
import com.telreza.fxb.CustomerAddActivity;
import com.telreza.fxb.CustomerDetailActivity;
import com.telreza.fxb.ForecastActivity;
import com.telreza.fxb.ForecastShowoffActivity;
import com.telreza.fxb.PreForecastActivity;

import java.util.LinkedHashMap;

import stubserver.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Pre-register customers for buildings (tab 1) and track the registrations. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

	/**
	 * Set by openTab1, or directly in the last test, and read by the steps that use the tab host
	 * or the registration screen.
	 */
	private TabActivity main;
	private ForecastActivity forecast;

	private void openTab1(Activity tabs) throws Exception {
		main = (TabActivity) tabs;
		main.getTabHost().setCurrentTab(1);
		// The tab's content is an embedded activity owned by the TabActivity's
		// LocalActivityManager, so the registration screen is fetched from there after switching.
		forecast = (ForecastActivity) main.getLocalActivityManager().getCurrentActivity();
		// Gives the tab's first load time to finish before the test reads its lists.
		settle(800);
	}

	/** A new broker, not yet verified, signed in. */
	private static Activity signInUnverified() throws Exception {
		State s = AppSupport.server().state();
		State.Account a = new State.Account();
		a.id = s.id("A");
		// The phone is 136 plus the id's digits padded to eight, so an id of "A7" gives
		// "13600000007". The id must be one letter followed by a number for parseInt to succeed.
		a.phone = "136" + String.format("%08d", Integer.parseInt(a.id.substring(1)));
		a.pwd = State.md5("123456");
		a.city = "上海";
		s.accounts.put(a.id, a);
		// The account is put into the server state first so the sign-in can find it; nothing here
		// marks it verified.
		return AppSupport.signIn(a.phone, "123456", "上海");
	}

	@Test
	public void registerTypedAndPickedCustomersForTwoBuildings() throws Exception {
		Activity tabs = AppSupport.signIn();
		// Two fresh numbers, so records left by earlier tests never match.
		String typed = phone(), picked = phone();
		Activity add = Robolectric.buildActivity(CustomerAddActivity.class,
				new Intent(app(), CustomerAddActivity.class).putExtra("add_customer", true)).setup().get();
		((EditText) add.findViewById(R.id.edit_name)).setText("冯已存");
		((EditText) add.findViewById(R.id.edit_phone)).setText(picked);
		// The picked customer is saved through the add screen first, so that it appears in the
		// customer picker later.
		add.findViewById(R.id.btn_right).performClick();
		assertTrue(waitFor(add::isFinishing, 8000));
		openTab1(tabs);

		PreForecastActivity pre = startPreForecast();
		((Spinner) pre.findViewById(R.id.spinnerSaleHouse)).setSelection(1);
		((EditText) pre.findViewById(R.id.edit_phone)).setText(typed);
		((EditText) pre.findViewById(R.id.edit_name)).setText("陈手输");
		submit(pre);

		// The second registration chooses spinner entry 2 and takes the customer from the list
		// instead of typing it.
		pre = startPreForecast();
		((Spinner) pre.findViewById(R.id.spinnerSaleHouse)).setSelection(2);
		pre.findViewById(R.id.layout_getcustomer).performClick();
		// The picker is not launched by Robolectric. The test builds it from the recorded intent,
		// clicks the saved customer's row and hands the picker's result back to the form by hand.
		Intent pickIntent = shadowOf(pre).getNextStartedActivityForResult().intent;
		CustomerListViewActivity pick = Robolectric.buildActivity(CustomerListViewActivity.class, pickIntent).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.listview);
		list.performItemClick(null, position(list, picked), 0);
		shadowOf(pre).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("冯已存", ((TextView) pre.findViewById(R.id.edit_name)).getText().toString());
		submit(pre);

		State.Record t = record(typed), k = record(picked);
		// Both records are pending (status 1), and the two spinner choices produced different
		// buildings.
		assertTrue(t.status == 1 && k.status == 1 && !t.premisesId.equals(k.premisesId));
		// Resumes the tabs so the lists can load the two new records, then gives the load time to
		// finish.
		CustomerJobsTest.resume(main);
		settle(800);
		((TabHost) forecast.findViewById(android.R.id.tabhost)).setCurrentTab(1); // 待审核
		// items joins every row's text, so one string check covers both names.
		String shown = items((ListView) forecast.findViewById(R.id.listview));
		assertTrue(shown, shown.contains("陈手输") && shown.contains("冯已存"));

		// tab 0 lists the typed customer the registration stored, and still filters by 状态 (the server's status comes with a refresh)
		main.getTabHost().setCurrentTab(0);
		CustomerActivity customers = (CustomerActivity) main.getLocalActivityManager().getCurrentActivity();
		CustomerJobsTest.filter(customers, 2, 11); // 未报备
		assertTrue(CustomerJobsTest.rows(customers).contains("陈手输"));
	}

	@Test
	public void statusDetailLookRecordShowoffAndDelete() throws Exception {
		Activity tabs = AppSupport.signIn();
		State s = AppSupport.server().state();
		String p = phone();
		// The record is created straight through the app's request helper, skipping the form.
		register(p, "褚跟踪");
		openTab1(tabs);
		((TabHost) forecast.findViewById(android.R.id.tabhost)).setCurrentTab(1); // 待审核
		ListView list = (ListView) forecast.findViewById(R.id.listview);
		// getView builds a new row off-screen. Clicking its status area loads that record's
		// history, asynchronously, into the same row's detail view.
		View row = list.getAdapter().getView(position(list, "褚跟踪"), null, list);
		row.findViewById(R.id.fl_status).performClick();
		TextView detail = (TextView) row.findViewById(R.id.tv_statu_detail);
		assertTrue(waitFor(() -> detail.getText().toString().contains("提交预登记"), 8000));

		// 拍照报备: a camera photo, then submit
		forecast.onShowForecastClick(forecast.findViewById(R.id.tv_total));
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.BtnTakePic).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app()).getNextStartedActivity().getAction());
		// Hands back a small bitmap under "data", the extra a camera thumbnail arrives in, with
		// request code 4 and RESULT_OK.
		shadowOf(forecast).callOnActivityResult(4, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// Counting the stored files first lets the next assertion prove exactly one upload.
		int files = s.files.size();
		pop.findViewById(R.id.BtnForecast).performClick();
		assertTrue(waitFor(() -> "提交带看报备成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertEquals(files + 1, s.files.size());

		// the developer records the purchase: the row's 认购 step opens the showoff screen, sharing returns 1007
		s.setRecordStatus(record(p).id, 8);
		// Resuming reloads the list so the row shows the new status before its 认购 step is clicked.
		CustomerJobsTest.resume(main);
		assertTrue(waitFor(() -> items(list).contains("褚跟踪"), 8000));
		list.getAdapter().getView(position(list, "褚跟踪"), null, list).findViewById(R.id.imageView_rengou).performClick();
		ForecastShowoffActivity showoff = (ForecastShowoffActivity) followStarted();
		assertTrue(texts(showoff.findViewById(R.id.tv_showoff)).contains("褚跟踪"));
		showoff.findViewById(R.id.iv_plat_wx).performClick();
		// Lets the share callback run and set the result code.
		settle(100);
		assertEquals(1007, shadowOf(showoff).getResultCode());

		int pos = position(list, "褚跟踪");
		// The long-click listener is called directly, with the row position also passed as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		// Confirming the dialog sends the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertNull(record(p));
		// The row is gone from the list as well as from the server.
		assertFalse(items(list).contains("褚跟踪"));
	}

	@Test
	public void unverifiedBrokerIsAskedToVerifyAndNothingIsSent() throws Exception {
		openTab1(signInUnverified());
		// Counting the records first lets the last check prove nothing was created.
		int before = AppSupport.server().state().records.size();
		forecast.onRightSettingButton(forecast.findViewById(R.id.tv_total));
		settle(800);
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertTrue(texts(pop).contains("只有通过身份认证才可以预登记哦"));
		// No registration screen was started; the popup is all the broker gets.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(before, AppSupport.server().state().records.size());
	}

	@Test
	public void registerFromACustomersDetailAndFromABuildingRowWithAPickedContact() throws Exception {
		main = (TabActivity) AppSupport.signIn();
		String p = phone(), c = phone();
		Activity add = Robolectric.buildActivity(CustomerAddActivity.class,
				new Intent(app(), CustomerAddActivity.class).putExtra("add_customer", true)).setup().get();
		((EditText) add.findViewById(R.id.edit_name)).setText("蒋先生");
		((EditText) add.findViewById(R.id.edit_phone)).setText(p);
		add.findViewById(R.id.btn_right).performClick();
		assertTrue(waitFor(add::isFinishing, 8000));
		main.getTabHost().setCurrentTab(0);
		CustomerJobsTest.resume(main);
		// The customer list lives in tab 0's embedded activity.
		ListView customers = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listview);
		customers.performItemClick(null, position(customers, p), 0);
		CustomerDetailActivity detail = (CustomerDetailActivity) followStarted();
		// The detail screen's registration button opens the form with this customer's name already
		// filled in.
		detail.onForecastClick(detail.findViewById(R.id.tv_phone));
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 8000));
		PreForecastActivity pre = (PreForecastActivity) followStarted();
		assertEquals("蒋先生", ((TextView) pre.findViewById(R.id.edit_name)).getText().toString());
		((Spinner) pre.findViewById(R.id.spinnerSaleHouse)).setSelection(1);
		submit(pre);
		// This path stores sex "1" for the customer, while register() below sends "2".
		assertEquals("1", record(p).sex);

		main.getTabHost().setCurrentTab(2);
		BuildingActivity b = (BuildingActivity) main.getLocalActivityManager().getCurrentActivity();
		assertTrue(waitFor(() -> BuildingJobsTest.names(b).contains("滨江花园"), 8000));
		BuildingJobsTest.row(b, "滨江花园").findViewById(R.id.ll_forecast).performClick();
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 8000));
		pre = (PreForecastActivity) followStarted();
		// Starting from the building row preselects that building in the form's spinner.
		assertEquals("滨江花园", ((Spinner) pre.findViewById(R.id.spinnerSaleHouse)).getSelectedItem().toString());
		// A fake contacts cursor with one row. Column 0 gives the name; any other column gives the
		// number with a space after its first three digits, e.g. "137 12345678".
		shadowOf(app().getContentResolver()).setCursor(Phone.CONTENT_URI, new BaseCursor() {
			int n;
			@Override public boolean moveToNext() { return n++ == 0; }
			@Override public String getString(int col) { return col == 0 ? "韩通讯" : c.substring(0, 3) + " " + c.substring(3); }
			@Override public void close() { }
		});
		pre.findViewById(R.id.layout_getbook).performClick();
		Intent pickIntent = shadowOf(pre).getNextStartedActivityForResult().intent;
		Activity pick = Robolectric.buildActivity(ContactListViewActivity.class, pickIntent).setup().get();
		((ListView) pick.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		shadowOf(pre).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// The form receives the number without the space the cursor added.
		assertEquals(c, ((TextView) pre.findViewById(R.id.edit_phone)).getText().toString());
		submit(pre);
		// The record takes its name from the contact and its building, P1, from the row that was
		// clicked.
		assertTrue("韩通讯".equals(record(c).name) && "P1".equals(record(c).premisesId));
	}

	// ---- helpers ----

	private static int seq;

	private static String phone() {
		// Takes the microseconds plus seq, keeps the last eight digits and pads them; seq
		// separates two calls made in the same microsecond. For 123456789012 µs and seq 0 the
		// result is "13756789012".
		return "137" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000L);
	}

	private PreForecastActivity startPreForecast() throws Exception {
		// For an unverified broker the header button shows a popup instead of starting the form,
		// so the wait below fails the test in that case.
		forecast.onRightSettingButton(forecast.findViewById(R.id.tv_total));
		assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 8000));
		return (PreForecastActivity) followStarted();
	}

	private static void submit(PreForecastActivity pre) throws Exception {
		pre.findViewById(R.id.BtnOK).performClick();
		// Waits for the form to close, then checks the success toast it leaves.
		assertTrue(waitFor(pre::isFinishing, 8000));
		assertEquals("预登记提交成功！审核中", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the first adapter position whose row text contains the given text, building each row
	 * with getView. When none matches, it fails with the whole list's text.
	 */
	private static int position(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (texts(adapter.getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text + " in " + items(list));
	}

	private static String items(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// A hidden list, or one with no adapter, yields an empty string rather than an error.
		for (int i = 0; list.getVisibility() == View.VISIBLE && adapter != null && i < adapter.getCount(); i++) {
			sb.append(texts(adapter.getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	/** Registers a customer for the first building the server offers, as the app's request does. */
	static void register(String phone, String name) throws Exception {
		RequestData r = new RequestData();
		r.setModule("distriRecord");
		r.setMethodName("generateDistribRecord");
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		// The signed-in broker's id, so the record belongs to the account the test used.
		map.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
		map.put("houseID", "P1");
		map.put("phonenumber", phone);
		map.put("name", name);
		map.put("sex", "2");
		r.setParameterMap(map);
		// Fails the test unless the stub server reports success.
		assertTrue(Send2Web.httpPostJson(HttpUtils.SERVER_PATH, r).isSuccess());
	}

	private static State.Record record(String phone) throws Exception {
		State.Record found = null;
		for (State.Record r : AppSupport.server().state().records.values()) {
			// The last matching record wins, and null comes back when no record has the phone.
			found = r.phone.equals(phone) ? r : found;
		}
		return found;
	}
}
