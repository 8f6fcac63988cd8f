/*
 * Covers the My tab's account jobs against the stub server. Most tests add a fresh unverified
 * broker to the server state and sign in as it, so their edits land on that account alone. The
 * MyActivity controller is kept so refreshMy can pause and resume the tab and make it reload after
 * an edit. Photo picks go through the album popup and then a crop step, both answered by
 * pickPhoto. Assertions read the account's fields and stored files back from State.
 */
package com.homelink.kxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.telreza.common.util.F;
import com.telreza.fxb.AuthActivity;
import com.telreza.fxb.MyActivity;
import com.telreza.fxb.MyInfoEditActivity;

import stubserver.State;

/** The My tab: verification, profile, avatar, password, phone, the channel manager. */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {

	private State state;
	private State.Account acc;
	/**
	 * Kept so refreshMy can pause and resume the same MyActivity instance.
	 */
	private ActivityController<MyActivity> myCtl;
	private MyActivity my;

	@Before
	public void setUp() throws Exception {
		state = AppSupport.server().state();
	}

	/** A new unverified broker of my own, signed in, on the My tab. */
	private void signInNewBroker() throws Exception {
		acc = new State.Account();
		// The id is expected as A plus digits. The phone is 138 followed by that number padded to
		// eight digits, so an id like A7 gives 13800000007.
		acc.id = state.id("A");
		acc.phone = "138" + String.format("%08d", Integer.parseInt(acc.id.substring(1)));
		// The server holds the MD5 of the password, so signing in with 123456 matches it.
		acc.pwd = State.md5("123456");
		acc.name = "钱多多";
		state.accounts.put(acc.id, acc);
		openMy(acc.phone, "123456");
	}

	private void openMy(String phone, String password) throws Exception {
		// signIn returns null on failure, so a rejected sign-in fails here.
		assertNotNull(AppSupport.signIn(phone, password, "上海"));
		myCtl = Robolectric.buildActivity(MyActivity.class).setup();
		my = myCtl.get();
		AppSupport.settle(500);
	}

	private void refreshMy() throws Exception {
		// Pausing then resuming makes the tab reload, and 800 ms lets the server's reply arrive.
		myCtl.pause().resume();
		AppSupport.settle(800);
	}

	private Activity openCell(int position) throws Exception {
		GridView grid = (GridView) my.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		AppSupport.settle(300);
		return AppSupport.followStarted();
	}

	private static View popup(int id) {
		PopupWindow pw = shadowOf(AppSupport.app()).getLatestPopupWindow();
		// Fails unless the latest popup is still showing, which catches a popup that closed on an
		// earlier click.
		assertTrue(pw.isShowing());
		return pw.getContentView().findViewById(id);
	}

	/** Picks a solid-colour photo from the album in the popup just shown, then returns it from the crop screen. */
	private static void pickPhoto(Activity a, int color) throws Exception {
		popup(R.id.BtnAlbum).performClick();
		Bitmap bm = Bitmap.createBitmap(100, 120, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		File f = new File(a.getCacheDir(), "pick.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The album request is answered with the file URI. The app then asks for a crop, answered
		// with the bitmap under data. Leftover started intents are cleared so later lookups see
		// only new ones.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(f)));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", bm));
		shadowOf(AppSupport.app()).clearNextStartedActivities();
	}

	private static boolean reddish(Bitmap bm) {
		// Samples the centre pixel against loose thresholds, because JPEG encoding shifts colours
		// slightly.
		int p = bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
		return Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void submitVerificationWithTwoPhotosShowsPending() throws Exception {
		signInNewBroker();
		// layout_no_auth is visible for the new, unverified account.
		assertEquals(View.VISIBLE, my.findViewById(R.id.layout_no_auth).getVisibility());
		my.onAuthClick(null);
		AuthActivity auth = (AuthActivity) AppSupport.followStarted();
		type(auth, R.id.et_name, "钱多多");
		type(auth, R.id.auto_company, "合创置业-合创-hczy-002");
		auth.onGetIDCardClick(auth.findViewById(R.id.layout_idcard));
		pickPhoto(auth, Color.RED);
		auth.onGetCardClick(auth.findViewById(R.id.layout_card));
		pickPhoto(auth, Color.BLUE);
		auth.onSubmitClick(null);
		// AuthActivity finishes after a successful submit, which the poll waits for.
		assertTrue(AppSupport.waitFor(auth::isFinishing, 5000));
		assertEquals(auth.getString(R.string.toptip_auth_submit), ShadowToast.getTextOfLatestToast());
		assertEquals(0, acc.authStatus);
		// The company was typed as 合创置业-合创-hczy-002, but the account ends up holding only 合创置业.
		assertEquals("合创置业", acc.company);
		// The ID card photo was the red pick, decoded here from the bytes the server stored.
		assertTrue(reddish(BitmapFactory.decodeByteArray(state.file(acc.idcarUrl), 0, state.file(acc.idcarUrl).length)));
		assertNotNull(state.file(acc.busicardUrl));
		refreshMy();
		// After submitting, the tab still reads 您还未认证, and opening verification again is refused
		// while the review is pending.
		assertTrue(AppSupport.texts(my.getWindow().getDecorView()).startsWith("钱多多 | 个人 | 您还未认证"));
		my.onAuthClick(null);
		assertEquals("审核中，无法进入认证页面", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void verificationChecksItsFields() throws Exception {
		signInNewBroker();
		my.onAuthClick(null);
		AuthActivity auth = (AuthActivity) AppSupport.followStarted();
		auth.onSubmitClick(null);
		assertEquals("姓名未填写!", ShadowToast.getTextOfLatestToast());
		type(auth, R.id.et_name, "钱 多");
		auth.onSubmitClick(null);
		assertEquals("姓名有空格!", ShadowToast.getTextOfLatestToast());
		type(auth, R.id.et_name, "钱多多");
		type(auth, R.id.auto_company, "不合作地产");
		auth.onSubmitClick(null);
		assertEquals("输入的公司名称未与我公司合作!", ShadowToast.getTextOfLatestToast());
		type(auth, R.id.auto_company, "安居地产");
		auth.onSubmitClick(null);
		assertEquals("身份证为空!", ShadowToast.getTextOfLatestToast());
		// A rejected submission leaves authStatus at 3, not the 0 that a successful one sets.
		assertEquals(3, acc.authStatus);
	}

	@Test
	public void editedNameShowsOnTheMyTab() throws Exception {
		signInNewBroker();
		MyInfoEditActivity edit = (MyInfoEditActivity) openCell(1);
		assertEquals("钱多多", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
		type(edit, R.id.et_name, "钱满仓");
		type(edit, R.id.et_job, "店长");
		edit.onSaveClick(null);
		assertTrue(AppSupport.waitFor(edit::isFinishing, 5000));
		assertEquals("钱满仓", acc.name);
		assertEquals("店长", acc.job);
		refreshMy();
		assertTrue(AppSupport.texts(my.getWindow().getDecorView()).startsWith("钱满仓 | 个人"));
	}

	@Test
	public void uploadedAvatarIsShownFromTheServer() throws Exception {
		signInNewBroker();
		MyInfoEditActivity edit = (MyInfoEditActivity) openCell(1);
		edit.findViewById(R.id.layout_myinfo).performClick();
		pickPhoto(edit, Color.RED);
		assertTrue(AppSupport.waitFor(() -> !acc.picUrl.isEmpty(), 5000));
		// The cached avatar file must exist to be deleted, and removing it makes the refreshed tab
		// load the picture from the server.
		assertTrue(new File(F.DB_PATH + "touxiang.jpg").delete());
		refreshMy();
		ImageView icon = (ImageView) my.findViewById(R.id.cover_user_photo);
		assertTrue(reddish(((BitmapDrawable) icon.getDrawable()).getBitmap()));
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		signInNewBroker();
		MyInfoEditActivity edit = (MyInfoEditActivity) openCell(1);
		edit.onChangePwdClick(edit.findViewById(R.id.et_phone));
		EditText old = (EditText) popup(R.id.edit_pwd_old), pwd = (EditText) popup(R.id.edit_pwd_new),
				pwd2 = (EditText) popup(R.id.edit_pwd_new2);
		old.setText("654321");
		pwd.setText("abc");
		pwd2.setText("abc");
		popup(R.id.BtnOK).performClick();
		// abc fails the format check, and a mismatched pair fails next, both before the server
		// checks the old password.
		assertEquals("密码格式不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
		pwd.setText("abcdef");
		pwd2.setText("abcdeg");
		popup(R.id.BtnOK).performClick();
		assertEquals("密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		pwd2.setText("abcdef");
		popup(R.id.BtnOK).performClick();
		assertTrue(AppSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		old.setText("123456");
		popup(R.id.BtnOK).performClick();
		assertTrue(AppSupport.waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The new password must now sign in.
		assertNotNull(AppSupport.signIn(acc.phone, "abcdef", "上海"));
	}

	@Test
	public void changedPhoneWithItsCodeLogsIn() throws Exception {
		signInNewBroker();
		// The new phone keeps the account's digits after the prefix, swapping 138 for 137.
		String phone = "137" + acc.phone.substring(3);
		MyInfoEditActivity edit = (MyInfoEditActivity) openCell(1);
		edit.onChangePhone(edit.findViewById(R.id.et_phone));
		((EditText) popup(R.id.edit_phone)).setText(phone);
		// Asking for a code without a 动态码 is refused. Once one is entered, the server records a
		// code for the new phone in smsCodes.
		popup(R.id.btn_getvercode).performClick();
		assertEquals("请输入动态码", ShadowToast.getTextOfLatestToast());
		((EditText) popup(R.id.et_dtm)).setText("1234");
		popup(R.id.btn_getvercode).performClick();
		assertTrue(AppSupport.waitFor(() -> state.smsCodes.containsKey(phone), 5000));
		popup(R.id.BtnOK).performClick();
		assertEquals("验证码输入为空", ShadowToast.getTextOfLatestToast());
		EditText code = (EditText) popup(R.id.edit_vercode);
		// The x prefix makes the code wrong, then the real code from smsCodes succeeds and the new
		// phone signs in.
		code.setText("x" + state.smsCodes.get(phone));
		popup(R.id.BtnOK).performClick();
		assertTrue(AppSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		code.setText(state.smsCodes.get(phone));
		popup(R.id.BtnOK).performClick();
		assertTrue(AppSupport.waitFor(() -> "修改手机号成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(phone, ((EditText) edit.findViewById(R.id.et_phone)).getText().toString());
		assertNotNull(AppSupport.signIn(phone, "123456", "上海"));
	}

	@Test
	public void verifiedBrokerCallsTheChannelManager() throws Exception {
		// The seeded verified broker's cell 3 shows the channel manager popup, whose call button
		// starts a dial intent with the manager's number.
		openMy("13900000000", "123456");
		openCell(3);
		assertTrue(AppSupport.waitFor(() -> shadowOf(AppSupport.app()).getLatestPopupWindow() != null, 5000));
		assertEquals("业务服务经理：李经理", ((TextView) popup(R.id.tv_name)).getText().toString());
		popup(R.id.BtnCall).performClick();
		Intent dial = shadowOf(AppSupport.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000009", dial.getDataString());
	}
}
