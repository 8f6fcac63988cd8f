/*
 * Drives the account screens under Robolectric against a stub server: logging in, the login form's
 * field checks, resetting a forgotten password with an SMS code, registering, and logging out from
 * the tabs. A StubServer handle is fetched before each test, and its state is read back to check
 * what the app sent, such as account ids and the SMS codes it issued. The login and register
 * helpers each build a fresh screen, fill its fields, press its button and poll until the screen
 * finishes or a toast shows. The polling result is ignored, so each test asserts the outcome
 * itself.
 */
package com.homelink.kxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.tabhost.frameworks.MainTabActivity;
import com.telreza.app.PushApplication;
import com.telreza.db.UserDb;
import com.telreza.fxb.LoginActivity;
import com.telreza.fxb.MyActivity;
import com.telreza.fxb.RegisterActivity;
import com.telreza.location.LocationCityActivity;

import stubserver.StubServer;

/** Log in, recover the password, register, choose the city, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Handle to the stub server, used only to read back its state after the app has made its
	 * requests.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// state() is read at each check rather than kept, so every assertion sees the server's
		// latest data.
		server = AppSupport.server();
	}

	/**
	 * Fills both fields on a new login screen and presses login, then polls for up to 10 s until
	 * the screen finishes (accepted) or any toast appears (refused). Toasts are reset first, so a
	 * toast from an earlier call cannot end this wait at once.
	 */
	private static LoginActivity login(String phone, String password) throws Exception {
		ShadowToast.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.onLoginClick(null);
		// The boolean from waitFor is dropped, so callers tell success from refusal by isFinishing
		// and the latest toast.
		AppSupport.waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 10000);
		return login;
	}

	@Test
	public void logInStoresTheUserAndOpensTheCityChoiceThenTheTabs() throws Exception {
		// signIn returns the activity reached after logging in, which must be the tab host.
		Activity main = AppSupport.signIn();
		assertTrue(main instanceof MainTabActivity);
		PushApplication app = PushApplication.getInstance();
		// The id saved in shared preferences must equal the server's id for the account with
		// PHONE.
		assertEquals(server.state().accountByPhone(AppSupport.PHONE).id, app.getSpUtil().getId());
		assertEquals(AppSupport.CITY, app.getSpUtil().getSelectedCityTag());
		// The local user table must also hold the phone; the database is opened around the query
		// and closed after it.
		UserDb db = new UserDb(app);
		db.open();
		assertTrue(db.isExist(AppSupport.PHONE));
		db.close();
	}

	@Test
	public void logInChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
		// Each call uses a new screen, so the cases do not affect each other: an empty phone, a
		// seven-digit phone, an empty password, then a wrong password.
		login("", "x");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		login("1390000", "x");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("手机号格式不正确"));
		login(AppSupport.PHONE, "");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		LoginActivity refused = login(AppSupport.PHONE, "wrong");
		// A refused login keeps the screen open and shows a non-empty toast; only its presence is
		// checked, not its wording.
		assertFalse(refused.isFinishing());
		assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
	}

	@Test
	public void forgottenPasswordIsChangedWithTheSmsCode() throws Exception {
		String phone = "13900000002";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		// Opens the reset popup directly; it is then read as the application's latest PopupWindow,
		// not through the activity.
		login.showForgetPasswordDlg(login.findViewById(R.id.et_phone));
		View popup = shadowOf(AppSupport.app()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_dtm)).setText("1234");
		popup.findViewById(R.id.btn_getVerCode).performClick();
		// The code request runs asynchronously, so the test polls the server until it has stored a
		// code for this phone.
		AppSupport.waitFor(() -> server.state().smsCode(phone) != null, 5000);
		// OK with the code field still empty must be refused with a toast, leaving the popup in
		// place.
		popup.findViewById(R.id.BtnOK).performClick();
		assertEquals("验证码输入为空", ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.et_vercode)).setText(server.state().smsCode(phone));
		// With the code the server issued, OK opens a second popup for the new password, which
		// becomes the latest popup.
		popup.findViewById(R.id.BtnOK).performClick();
		PopupWindow newPassword = shadowOf(AppSupport.app()).getLatestPopupWindow();
		((EditText) newPassword.getContentView().findViewById(R.id.edit_pwd_new)).setText("654321");
		((EditText) newPassword.getContentView().findViewById(R.id.edit_pwd_new2)).setText("654321");
		newPassword.getContentView().findViewById(R.id.BtnOK).performClick();
		// The new-password popup closing marks the change as done; without this wait the logins
		// below could reach the server before the change does.
		AppSupport.waitFor(() -> !newPassword.isShowing(), 5000);
		// The old password now fails and the new one works; each login builds its own screen.
		assertFalse(login(phone, AppSupport.PASSWORD).isFinishing());
		assertTrue(login(phone, "654321").isFinishing());
	}

	/** Registers PHONE; a null code is the one the server sent by SMS. */
	private RegisterActivity register(String phone, String code) throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.et_phone)).setText(phone);
		((EditText) register.findViewById(R.id.et_dtm)).setText("1234");
		((EditText) register.findViewById(R.id.et_password)).setText("abc123");
		// Requests the code, then settles 500 ms so that, when code is null, the server already
		// holds the code read on the next line.
		register.findViewById(R.id.btn_getVerCode).performClick();
		AppSupport.settle(500);
		((EditText) register.findViewById(R.id.et_vercode)).setText(code != null ? code : server.state().smsCode(phone));
		register.onSubmitClick(null);
		// Waits up to 3 s; on refusal the wait times out and the open screen is returned for the
		// caller to check.
		AppSupport.waitFor(() -> register.isFinishing(), 3000);
		return register;
	}

	@Test
	public void registerWithTheSmsCodeThenChooseTheCity() throws Exception {
		String phone = "13800000001";
		// a tap without a network leaves the code button usable
		RegisterActivity offline = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) offline.findViewById(R.id.et_phone)).setText(phone);
		((EditText) offline.findViewById(R.id.et_dtm)).setText("1234");
		// The active network is saved so it can be restored right after the offline tap, because
		// the registrations below need it.
		ConnectivityManager cm = (ConnectivityManager) AppSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		offline.findViewById(R.id.btn_getVerCode).performClick();
		shadowOf(cm).setActiveNetworkInfo(net);
		// After the offline tap the code button must still be clickable.
		assertTrue(offline.findViewById(R.id.btn_getVerCode).isClickable());
		// A wrong code (000000) is refused, so the screen stays open.
		assertFalse(register(phone, "000000").isFinishing());
		// Clears toasts so the success message checked below can only come from the next
		// registration.
		ShadowToast.reset();
		RegisterActivity done = register(phone, null);
		assertTrue(done.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// A successful registration starts the city chooser; followStarted builds the activity
		// that was last started.
		Activity city = AppSupport.followStarted();
		assertTrue(city instanceof LocationCityActivity);
		assertNotNull(server.state().accountByPhone(phone));
		// Registering the same phone again, even with its valid code, is refused.
		assertFalse(register(phone, null).isFinishing());
	}

	@Test
	public void logOutReturnsToLoginAndTheTabsAskToLogInAgain() throws Exception {
		TabActivity main = (TabActivity) AppSupport.signIn();
		// Tab 3 hosts the account screen, and getCurrentActivity returns the activity of the
		// selected tab.
		main.getTabHost().setCurrentTab(3);
		MyActivity my = (MyActivity) main.getLocalActivityManager().getCurrentActivity();
		my.onLogoutClick(null);
		assertTrue(AppSupport.followStarted() instanceof LoginActivity);
		// Logging out sets the stored id to the empty string.
		assertEquals("", PushApplication.getInstance().getSpUtil().getId());
		// Building the tabs again with no stored id shows a dialog asking the user to log in
		// again; its text is collected from the dialog's decor view.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		assertTrue(AppSupport.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("请重新登录"));
	}
}
