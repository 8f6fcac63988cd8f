/*
 * Checks push handling and the message centre: registering the client id, Getui and Baidu push
 * broadcasts becoming notifications and stored rows, reminder alarms, sharing from the DM preview,
 * forced logout and quiet hours. Each test signs in and makes the activity manager report the
 * message centre as the top task. Pushes are sent as broadcasts carrying the fields and payload
 * the receivers read. notification() returns the single notification posted, and open builds the
 * activity named in that notification's content intent. group expands one group of the centre's
 * expandable list and lays it out, so its child views exist before their text is read.
 */
package com.homelink.kxd;

import static com.homelink.kxd.AppSupport.app;
import static com.homelink.kxd.AppSupport.settle;
import static com.homelink.kxd.AppSupport.texts;
import static com.homelink.kxd.AppSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.app.PushApplication;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.common.util.F;
import com.telreza.db.BuildingDb;
import com.telreza.db.MessageDB;
import com.telreza.fxb.BuildingActivity;
import com.telreza.fxb.CustomerActivity;
import com.telreza.fxb.DmNewsPreviewActivity;
import com.telreza.fxb.NewsCenterActivity;
import com.telreza.fxb.NewsCenterSettingActivity;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/** Push messages, the message centre, its settings and reminders. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

	/**
	 * The app's shared preferences, read to check what pushes and settings stored.
	 */
	private SharePreferenceUtil sp;

	@Before
	public void setUp() throws Exception {
		AppSupport.signIn();
		sp = PushApplication.getInstance().getSpUtil();
		// the host reports some other screen on top, so chat pushes are notified
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app(), NewsCenterActivity.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	private static void getui(String payload) throws Exception {
		// Sends a Getui-style broadcast to this package with the action code, app, task and
		// message ids, and the JSON payload as UTF-8 bytes, then settles 200 ms so the receiver
		// can run.
		Intent i = new Intent("com.igexin.sdk.action.kxd").setPackage(app().getPackageName());
		i.putExtra("action", 10001);
		i.putExtra("appid", "kxd");
		i.putExtra("taskid", "t1");
		i.putExtra("messageid", "m1");
		i.putExtra("payload", payload.getBytes("UTF-8"));
		app().sendBroadcast(i);
		settle(200);
	}

	/** The one notification posted, or null. */
	private static Notification notification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// More than one notification fails the test, so each step must post at most one, or
		// replace the earlier one.
		assertTrue(all.size() <= 1);
		return all.isEmpty() ? null : all.get(0);
	}

	private static Activity open(Notification n) throws Exception {
		// The saved intent names the target class; it is loaded by name and built with that
		// intent, then given 500 ms to load.
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		settle(500);
		return a;
	}

	private static String group(NewsCenterActivity a, int group) throws Exception {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expand_list_view);
		list.expandGroup(group);
		settle(100);
		// Measuring and laying out the list at 480 by 2000 makes it create the child row views
		// that texts then reads.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return texts(list);
	}

	private static State.Account broker() throws Exception {
		return AppSupport.server().state().account("A1");
	}

	@Test
	public void clientIdIsRegisteredAtStart() throws Exception {
		Robolectric.buildActivity(CustomerActivity.class).setup(); // tab 0 of the main tabs starts the push service
		// The client id in preferences must be non-empty and equal to the pushId the server holds
		// for the broker.
		assertTrue(waitFor(() -> !sp.getClientId().isEmpty() && sp.getClientId().equals(broker().pushId), 8000));
	}

	@Test
	public void newsPushAndReminderFillTheMessageCentre() throws Exception {
		// The push content becomes the notification's ticker text.
		getui("{\"type\":2,\"content\":\"您报备的客户已带看\",\"imgUrl\":\"\"}");
		Notification n = notification();
		assertEquals("您报备的客户已带看", n.tickerText.toString());
		// An ALARM broadcast with content, name and phone, like the one a reminder sends, adds a
		// row that also shows in the centre.
		Intent alarm = new Intent("ALARM").setPackage(app().getPackageName());
		alarm.putExtra("content", "回访").putExtra("customerName", "王五").putExtra("customerPhone", "13800000001");
		app().sendBroadcast(alarm);
		settle(200);
		NewsCenterActivity centre = (NewsCenterActivity) open(n);
		// The news push is expected in group 1 and the reminder in group 0, as the customer name
		// and phone followed by a tab and the content.
		assertTrue(group(centre, 1).contains("您报备的客户已带看"));
		assertTrue(group(centre, 0).contains("闹钟提醒:客户王五(13800000001)\t回访"));
	}

	@Test
	public void chatPushIsStoredAndOpensTheChat() throws Exception {
		// Building the building tab stores its list locally; the test waits for P1's row before
		// sending a chat push from P1.
		Robolectric.buildActivity(BuildingActivity.class).setup();
		assertTrue(waitFor(() -> {
			BuildingDb db = new BuildingDb(app());
			db.open();
			boolean listed = db.fetchDataByHouseId("P1").moveToNext();
			db.close();
			return listed;
		}, 8000));
		// A message to the signed-in broker A1 from P1: its content is the ticker, and the
		// notification opens P1's chat, which shows the message.
		getui("{\"type\":0,\"receiver\":\"A1\",\"msgs\":[{\"content\":\"周末有优惠\",\"sender\":\"P1\",\"sendTime\":\"2015-05-01 10:00\"}]}");
		Notification n = notification();
		assertEquals("周末有优惠", n.tickerText.toString());
		Activity chat = open(n);
		assertEquals("P1", chat.getIntent().getStringExtra("houseId"));
		assertTrue(texts(chat.getWindow().getDecorView()).contains("周末有优惠"));

		// the next sender's notification opens that sender's chat
		getui("{\"type\":0,\"receiver\":\"A1\",\"msgs\":[{\"content\":\"样板间开放\",\"sender\":\"P2\",\"sendTime\":\"2015-05-01 11:00\"}]}");
		// notification() still finds only one, so the later push from P2 replaces the first and
		// opens P2's chat.
		assertEquals("P2", open(notification()).getIntent().getStringExtra("houseId"));
	}

	@Test
	public void dmPushOpensThePreview() throws Exception {
		// The params field is itself a JSON string carrying the DM id D2.
		getui("{\"type\":3,\"content\":\"新的DM单\",\"imgUrl\":\"\",\"params\":\"{\\\"dmid\\\":\\\"D2\\\"}\"}");
		Activity preview = open(notification());
		assertTrue(preview instanceof DmNewsPreviewActivity);
		assertEquals("D2", preview.getIntent().getStringExtra("dmId"));
		TextView title = (TextView) preview.findViewById(R.id.tv_main_title_bar);
		// The title starts as the preview placeholder and changes to the DM's building name once
		// the DM is loaded.
		assertTrue(waitFor(() -> !"DM单预览".equals(title.getText().toString()), 8000));
		assertEquals("滨江花园", title.getText().toString());

		// each share builds its link and disId afresh; the Renren share carries the DM's picture
		preview.findViewById(R.id.imageBtn_right).performClick();
		android.view.View panel = shadowOf(app()).getLatestPopupWindow().getContentView();
		// Shares twice through the same platform button, so the last share shows whether a
		// repeated share still builds a single link.
		for (int i = 0; i < 2; i++) {
			panel.findViewById(R.id.iv_plat_xlwb).performClick();
			settle(300);
		}
		String url = (String) ShareSDK.getLastShare().get("url");
		// The pattern requires dmShow.jsp, then three more & parameters, a share parameter and a
		// disId ending in -D2 and 13 digits.
		assertTrue(url, url.matches("[^&]*dmShow.jsp[^&]*(&[^&]*){3}&share=[^&]*&disId=\\w+-D2\\d{13}"));
		// Splitting with limit -1 into 2 parts means dmShow.jsp appears exactly once in the text,
		// so the second share added no further link.
		assertEquals(2, ((String) ShareSDK.getLastShare().get("text")).split("dmShow.jsp", -1).length);
		// Routes the next share to Renren; its image URL must be the DM's image path under
		// WEB_PATH.
		ShareSDK.setNextPlatform(Renren.NAME);
		((DmNewsPreviewActivity) preview).showShare(null);
		assertEquals(HttpUtils.WEB_PATH + AppSupport.server().state().dms.get("D2").img, ShareSDK.getLastShare().get("imageUrl"));
	}

	@Test
	public void forcedLogoutPushLogsTheBrokerOut() throws Exception {
		// The forced-logout push clears the id and sets the forced flag; the next screen built
		// shows the offline dialog.
		getui("{\"type\":-1}");
		assertEquals("", sp.getId());
		assertTrue(sp.getIsForcedLogout());
		Robolectric.buildActivity(NewsCenterActivity.class).setup();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您已离线，请重新登录"));
	}

	private static void pick(Activity a, int field, int hour) {
		// Opens the time popup for the given field, sets only the hour and confirms.
		a.findViewById(field).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		((TimePicker) popup.getContentView().findViewById(R.id.x_tp_full_time)).setCurrentHour(hour);
		popup.getContentView().findViewById(R.id.choose).performClick();
	}

	@Test
	public void quietHoursStopTheNotificationButKeepTheRow() throws Exception {
		Activity s = Robolectric.buildActivity(NewsCenterSettingActivity.class).setup().get();
		// An hour twelve away from the current one, for example 2 when it is 14; start and end are
		// both set to it.
		int away = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
		((android.widget.ToggleButton) s.findViewById(R.id.toggleButton1)).setChecked(true);
		pick(s, R.id.et_start, away);
		pick(s, R.id.et_end, away);
		s.findViewById(R.id.btn_right).performClick();
		// Saving stores the toggle and both times as two-digit hour strings ending in :00.
		assertTrue(sp.getPushToggle());
		assertEquals(String.format("%02d:00", away), sp.getPushStartTime());
		assertEquals(String.format("%02d:00", away), sp.getPushEndTime());
		getui("{\"type\":3,\"content\":\"系统维护通知\",\"imgUrl\":\"\"}");
		// With these settings the push must post no notification.
		assertNull(notification());
		NewsCenterActivity centre = Robolectric.buildActivity(NewsCenterActivity.class).setup().get();
		// The message is still stored and shows in the centre's group 2.
		assertTrue(group(centre, 2).contains("系统维护通知"));
	}

	@Test
	public void baiduPushBindsOnceAndDeliversTheSame() throws Exception {
		// The first bind must reach the server as the broker's Baidu user and channel ids.
		baiduBind("u9", "c9");
		assertTrue(waitFor(() -> "u9".equals(broker().baiduUserId) && "c9".equals(broker().baiduChannelId), 8000));
		// A second bind updates preferences, but the server keeps the first pair.
		baiduBind("u10", "c10");
		settle(500);
		assertEquals("u10", sp.getUserId());
		assertEquals("u9", broker().baiduUserId);
		// A Baidu message in the same JSON form as a Getui payload, sent as a string extra, is
		// notified and stored the same way.
		Intent msg = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app().getPackageName());
		msg.putExtra("message_string", "{\"type\":3,\"content\":\"百度推送的系统消息\",\"imgUrl\":\"\"}");
		app().sendBroadcast(msg);
		settle(200);
		NewsCenterActivity centre = (NewsCenterActivity) open(notification());
		assertTrue(group(centre, 2).contains("百度推送的系统消息"));
	}

	private static void baiduBind(String user, String channel) throws Exception {
		Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app().getPackageName());
		bind.putExtra("method", "method_bind");
		bind.putExtra("content", ("{\"response_params\":{\"appid\":\"kxd\",\"channel_id\":\"" + channel
				+ "\",\"user_id\":\"" + user + "\"}}").getBytes("UTF-8"));
		app().sendBroadcast(bind);
	}

	@Test
	public void onlyTheSignedInBrokerAndTheOpenWindowAreNotified() throws Exception {
		// Turns notifications on with a window covering almost the whole day, so the time of day
		// does not stop the second push.
		sp.setPushTimeAndToggle(true, "00:00", "23:59");
		// A message for another broker, A2, posts nothing but is stored in A2's own message
		// database, where two rows from P1 are expected.
		getui("{\"type\":0,\"receiver\":\"A2\",\"msgs\":[{\"content\":\"给王芳的消息\",\"sender\":\"P1\",\"sendTime\":\"2015-05-01 10:00\"}]}");
		assertNull(notification());
		assertEquals(2, new MessageDB(F.APP_PATH + "db/A2/").getMsg("P1", 10).size());
		// A push within the window is notified, with its content as the ticker.
		getui("{\"type\":1,\"content\":\"时段内的通知\",\"imgUrl\":\"\"}");
		assertEquals("时段内的通知", notification().tickerText.toString());
	}
}
