/*
 * Drives the filing screens reached from Discover as the seeded staff account under Robolectric,
 * checking both the on-screen messages and the stub server's records. Every test starts from the
 * ZcViewPagerActivity that open() reaches. It gets a hosted page through that container's private
 * LocalActivityManager, clicks its controls, and calls AppSupport.settle so background replies
 * land before asserting. Records are looked up by customer name in the stub server's state, which
 * all tests here share, so a test that alters a record puts it back. Popups, dialogs and toasts
 * are read from Robolectric's latest-shown shadows, so each check must follow the action that
 * showed them.
 */
package com.homelink.kxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.telreza.fxb.DiscoverActivity;
import stubserver.State;
import com.telreza.fxb.ScCommisPicsActivity;
import com.telreza.fxb.ZcViewPagerActivity;

/** The filing service, as the seeded staff account, from Discover's 做存档. */
@RunWith(RobolectricTestRunner.class)
public class FilingJobsTest {

	/**
	 * The filing container opened before every test; page lookups go through it, and album results
	 * are delivered to it for pages it hosts.
	 */
	private ZcViewPagerActivity zc;

	@Before
	public void open() throws Exception {
		AppSupport.signIn("13900000000", "123456", "上海");
		DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		// Gives Discover's queued startup work time to run before its click handler is called;
		// followStarted then hands back the activity that click started.
		AppSupport.settle(300);
		discover.onZcClick(null);
		zc = (ZcViewPagerActivity) AppSupport.followStarted();
	}

	/**
	 * The hosted tab activities are reachable only through the container's private manager field,
	 * read here by reflection. LocalActivityManager returns null for an id whose page has not been
	 * started.
	 */
	private Activity page(String id) throws Exception {
		Field manager = ZcViewPagerActivity.class.getDeclaredField("manager");
		manager.setAccessible(true);
		return ((LocalActivityManager) manager.get(zc)).getActivity(id);
	}

	/**
	 * Clicks a task icon on the first page and waits, then returns the page with the given id; the
	 * icon and id must belong together.
	 */
	private Activity task(int icon, String id) throws Exception {
		page("first").findViewById(icon).performClick();
		AppSupport.settle(500);
		return page(id);
	}

	/**
	 * Returns the content of the most recently shown popup anywhere in the app, so it must be
	 * called right after the click that shows the wanted one.
	 */
	private static View popup() {
		return shadowOf(AppSupport.app()).getLatestPopupWindow().getContentView();
	}

	/**
	 * The root must be an Activity or a Dialog, or the cast throws; the id must name a TextView.
	 */
	private static String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void set(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/**
	 * Adds the header count because the ListView's adapter counts its header rows before the data
	 * rows. No view is passed for reuse, so each call asks the adapter for a fresh row view.
	 */
	private static View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.lv_zc_look_qr);
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/**
	 * Linear scan of the shared records, returning the first whose name matches, or null when none
	 * does.
	 */
	private static State.Record record(String customer) throws Exception {
		for (State.Record r : AppSupport.server().state().records.values()) {
			if (customer.equals(r.name)) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Walks rows from position 0 until one's text contains the customer; the loop stops only on a
	 * match, so the customer must be listed.
	 */
	private static int position(Activity screen, String customer) {
		int i = 0;
		while (!AppSupport.texts(row(screen, i)).contains(customer)) {
			i++;
		}
		return i;
	}

	/**
	 * The lookup is run by the button with id btn_cancel_search after the phone is typed, and
	 * settle lets the reply fill the info text.
	 */
	private Activity search(String phone) throws Exception {
		Activity ydj = task(R.id.iv_zc_ydj, "ydj");
		set(ydj.getWindow().getDecorView(), R.id.et_search_keyword, phone);
		ydj.findViewById(R.id.btn_cancel_search).performClick();
		AppSupport.settle(500);
		return ydj;
	}

	/** Picks a picture as the album would hand it back to the container. */
	private void albumGives(Activity host, String name) throws Exception {
		// Writes a real 40x30 JPEG so the code receiving the result can decode the file behind the
		// returned URI.
		File file = new File(host.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		// Takes the pending startActivityForResult intent, so an album request must have just been
		// made. The result goes back with that same intent.
		Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
		shadowOf(host).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		AppSupport.settle(500);
	}

	/**
	 * A known verified phone shows 认证成功, and an unknown one offers registration; once the dialog
	 * is filled in, the info line starts with 已于 and shows the new name.
	 */
	@Test
	public void lookUpBrokersAndRegisterTheNewOne() throws Exception {
		Activity ydj = search("13900000001");
		assertTrue(text(ydj, R.id.tv_zc_ydj_info).contains("认证成功"));
		ydj = search("13811112222");
		assertEquals("该账号还未注册、认证", text(ydj, R.id.tv_zc_ydj_info));
		ydj.findViewById(R.id.btn_zc_ydj).performClick();
		AppSupport.settle(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		set(dialog.getWindow().getDecorView(), R.id.et_zc_ydj1_dialog_name, "钱进");
		set(dialog.getWindow().getDecorView(), R.id.et_zc_ydj1_dialog_company, "合创置业-合创-hczy-002");
		((RadioButton) dialog.findViewById(R.id.rb_zc_ydj1_dialog_male)).setChecked(true);
		// Name, company and gender are all set, so the OK click submits instead of showing a check
		// message.
		dialog.findViewById(R.id.btn_zc_ydj1_dialog_ok).performClick();
		AppSupport.settle(800);
		assertEquals("已于", text(ydj, R.id.tv_zc_ydj_info).substring(0, 2));
		assertEquals("钱进", text(ydj, R.id.tv_zc_ydj_name));
	}

	/**
	 * Each case passes every check before the one it breaks. In order: empty name, a space in the
	 * name, 13 characters against the 12 limit, empty company, then no gender. Each case therefore
	 * shows that the checks run in this order and only the first failure is toasted.
	 */
	@Test
	public void theRegisterDialogsChecksShowTheirMessages() throws Exception {
		Activity ydj = search("13811113333");
		ydj.findViewById(R.id.btn_zc_ydj).performClick();
		AppSupport.settle(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View ok = dialog.findViewById(R.id.btn_zc_ydj1_dialog_ok);
		String[][] cases = { { "", "", "姓名未填写!" }, { "钱 进", "", "姓名有空格!" },
				{ "一二三四五六七八九十一二三", "", "姓名最大长度不能超过12字!" }, { "钱进", "", "公司未填写!" },
				{ "钱进", "合创置业", "性别未选择!" } };
		// The dialog stays open between cases, so every case overwrites both fields; the gender
		// radio is never checked, which lets the last case reach its check.
		for (String[] c : cases) {
			set(dialog.getWindow().getDecorView(), R.id.et_zc_ydj1_dialog_name, c[0]);
			set(dialog.getWindow().getDecorView(), R.id.et_zc_ydj1_dialog_company, c[1]);
			ok.performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	/** Files a visit for the seeded broker 王芳. */
	private void fileVisit(String customer, String phone) throws Exception {
		// This phone is the broker the first test finds verified. For a verified broker the ydj
		// button opens a popup filing form, not the register dialog.
		Activity ydj = search("13900000001");
		ydj.findViewById(R.id.btn_zc_ydj).performClick();
		AppSupport.settle(500);
		View form = popup();
		View ok = form.findViewById(R.id.btn_zc_ydj2_dialog_ok);
		// Submits while incomplete to pin the check order: building, then name, then gender. The
		// phone is filled along with the building, so no phone message ever appears.
		ok.performClick();
		assertEquals("请选择楼盘!", ShadowToast.getTextOfLatestToast());
		((Spinner) form.findViewById(R.id.spn_zc_ydj2_dialog)).setSelection(1);
		set(form, R.id.et_zc_ydj2_dialog_phone, phone);
		ok.performClick();
		assertEquals("姓名未填写!", ShadowToast.getTextOfLatestToast());
		set(form, R.id.et_zc_ydj2_dialog_name, customer);
		ok.performClick();
		assertEquals("性别未选择!", ShadowToast.getTextOfLatestToast());
		((RadioButton) form.findViewById(R.id.rb_zc_ydj2_dialog_female)).setChecked(true);
		ok.performClick();
		AppSupport.settle(800);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Status 1 and acc A2 show that the server stored a new record for this customer under the
		// broker's account.
		assertEquals(1, record(customer).status);
		assertEquals("A2", record(customer).acc);
	}

	/**
	 * Files a visit, sends it to the developer from the sh page, then audits it with two album
	 * pictures and a pass.
	 */
	@Test
	public void fileAVisitSubmitItToTheDeveloperAndAuditIt() throws Exception {
		fileVisit("林月", "13611112222");
		Activity sh = task(R.id.iv_zc_sh, "sh");
		int at = position(sh, "林月");
		// row() builds a fresh view for position at, so the button acts through the adapter's item
		// rather than an on-screen row.
		row(sh, at).findViewById(R.id.btn_zc_ydj_auth_send).performClick();
		View send = popup();
		set(send, R.id.et_zc_auth1_dialog_content, "");
		send.findViewById(R.id.btn_zc_auth1_dialog_ok).performClick();
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		set(send, R.id.et_zc_auth1_dialog_content, new String(new char[51]).replace('\0', '字'));
		// new char[51] starts as 51 NUL characters, and replace turns them into 字, which is one
		// over the 50-character limit.
		send.findViewById(R.id.btn_zc_auth1_dialog_ok).performClick();
		assertEquals("内容超过50个字符!", ShadowToast.getTextOfLatestToast());
		set(send, R.id.et_zc_auth1_dialog_content, "林月看房");
		send.findViewById(R.id.btn_zc_auth1_dialog_ok).performClick();
		// A valid text leads to a share popup, and choosing its wechat entry is what posts the
		// submission, hence the settle after it.
		popup().findViewById(R.id.tv_wechat_share).performClick();
		AppSupport.settle(800);
		assertEquals(1, record("林月").submitCount);
		assertEquals("林月看房", record("林月").submitContent);

		row(sh, at).findViewById(R.id.btn_zc_ydj_auth_auth).performClick();
		Dialog audit = ShadowDialog.getLatestDialog();
		// The album is picked twice; once a picture is set, the label reads 更换图片.
		audit.findViewById(R.id.iv_zc_auth2_dialog_addPic).performClick();
		popup().findViewById(R.id.BtnAlbum).performClick();
		albumGives(zc, "a1.jpg");
		audit.findViewById(R.id.iv_zc_auth2_dialog_addPic).performClick();
		popup().findViewById(R.id.BtnAlbum).performClick();
		albumGives(zc, "a2.jpg");
		assertEquals("更换图片", text(audit, R.id.tv_zc_auth2_dialog_addPic));
		((RadioButton) audit.findViewById(R.id.x_rb_auth_pass)).setChecked(true);
		// A passed audit moves the record from status 1 to 3 and stores an audit picture.
		audit.findViewById(R.id.x_btn_auth_ok).performClick();
		AppSupport.settle(800);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, record("林月").status);
		assertTrue(record("林月").auditPic != null);
	}

	/**
	 * 冯涛 must already be listed on the qr page. Confirming requires a 三联单号 and moves the record to
	 * status 5 with that code as billCode.
	 */
	@Test
	public void confirmAVisit() throws Exception {
		Activity qr = task(R.id.iv_zc_qr, "qr");
		row(qr, position(qr, "冯涛")).findViewById(R.id.btn_zc_qr_auth).performClick();
		AppSupport.settle(500);
		View form = popup();
		View ok = form.findViewById(R.id.btn_zc_qr_dialog_ok);
		ok.performClick();
		assertEquals("三联单号未填写!", ShadowToast.getTextOfLatestToast());
		set(form, R.id.tv_zc_qr_dialog_sldh, "SL-001");
		// Filling the 三联单号 field is enough for the confirmation to go through.
		ok.performClick();
		AppSupport.settle(800);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals(5, record("冯涛").status);
		assertEquals("SL-001", record("冯涛").billCode);
	}

	/** With no consultant at the building the visit is confirmed without one. */
	@Test
	public void confirmAVisitAtABuildingWithoutConsultants() throws Exception {
		// The original consultant list is kept so that finally can put it back whatever happens.
		State.Building p2 = AppSupport.server().state().buildings.get("P2");
		List<Map<String, String>> consultants = p2.consultants;
		p2.consultants = new ArrayList<Map<String, String>>();
		record("冯涛").status = 3; // the server's state is shared by this class's tests
		try {
			confirmAVisit();
		} finally {
			p2.consultants = consultants;
			// Restores status 3 even if the confirmation failed, so a later confirmAVisit still
			// finds the record ready to confirm.
			record("冯涛").status = 3;
		}
	}

	/**
	 * Uploads a commission picture from the sc row, then adds a second and deletes the first from
	 * the commission pictures screen.
	 */
	@Test
	public void uploadTwoCommissionPicturesOfOneTypeAndDeleteOne() throws Exception {
		Activity sc = task(R.id.iv_zc_sc, "sc");
		ListView list = (ListView) sc.findViewById(R.id.lv_zc_look_qr);
		// Measuring and laying out the list at 480x1600 creates its rows as children, so
		// findViewById can reach the row with view id 1001.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		View row = list.findViewById(1001);
		row.findViewById(R.id.tv_zc_sc_upPic).performClick();
		AppSupport.settle(500);
		// The slot tagged 10 is empty at first, so a click leads to the album, and the pick
		// uploads the first picture.
		row.findViewWithTag("10").performClick();
		popup().findViewById(R.id.BtnAlbum).performClick();
		albumGives(zc, "c1.jpg");
		assertEquals(1, AppSupport.server().state().commPics.size());

		// With a picture in the slot, the click starts an activity for result instead; the test
		// builds ScCommisPicsActivity from that recorded intent.
		row.findViewWithTag("10").performClick();
		Intent asked = shadowOf(zc).getNextStartedActivityForResult().intent;
		ScCommisPicsActivity pics = Robolectric.buildActivity(ScCommisPicsActivity.class, asked).setup().get();
		AppSupport.settle(500);
		GridView grid = (GridView) pics.findViewById(R.id.gv_zc_sc_pics);
		// Clicking the grid's last cell leads to the album popup, and the pick adds the second
		// picture.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.iv_zc_sc_commis_item).performClick();
		popup().findViewById(R.id.BtnAlbum).performClick();
		albumGives(pics, "c2.jpg");
		assertEquals(2, AppSupport.server().state().commPics.size());
		// Clicking cell 0 opens a detail popup whose delete brings the server's count from 2 back
		// to 1.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_zc_sc_commis_item).performClick();
		popup().findViewById(R.id.tv_zc_sc_picdetail_del).performClick();
		AppSupport.settle(500);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, AppSupport.server().state().commPics.size());
	}
}
