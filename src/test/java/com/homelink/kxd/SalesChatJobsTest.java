/*
 * Robolectric tests of the building chat. Text typed in the chat and pictures picked from the
 * album must reach the stub server, addressed from the broker to the building, and show in the
 * conversation and in the stored history. Empty text, short voice notes and a missing building are
 * refused. Each test signs in with Shanghai selected and starts from an empty local message
 * database; chat() opens the chat for building P1 once the building tab has loaded.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import com.evdario.MicroMsgSendActivity;
import com.evdario.MicroMsgTabActivity;
import com.telreza.app.PushApplication;
import com.telreza.fxb.BuildingActivity;

import org.junit.Before;
import com.telreza.db.MessageDB;
import com.telreza.common.util.F;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Chatting with a building's sales manager and the stored conversations. */
@RunWith(RobolectricTestRunner.class)
public class SalesChatJobsTest {

	@Before
	public void setUp() throws Exception {
		AppSupport.signIn();
		PushApplication.getInstance().getSpUtil().setSelectedCityTag("上海");
		// The app's folder outlives a test; other tests' chats are not this one's.
		new File(F.DB_PATH + MessageDB.MSG_DBNAME).delete();
	}

	/** The chat as the building's detail opens it, once the building tab has listed the buildings. */
	private static MicroMsgSendActivity chat() throws Exception {
		// Only the tab's loaded list matters here; the tab itself is discarded.
		BuildingActivity tab = Robolectric.buildActivity(BuildingActivity.class).setup().get();
		UnitsJobsTest.listed(tab);
		Intent intent = new Intent(app(), MicroMsgSendActivity.class);
		intent.putExtra("houseId", "P1");
		return Robolectric.buildActivity(MicroMsgSendActivity.class, intent).setup().get();
	}

	private static State.Message last() throws Exception {
		List<State.Message> all = AppSupport.server().state().messages;
		// Returns null when the server holds no messages yet.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	@Test
	public void textAndPictureReachTheManagerAndTheHistory() throws Exception {
		int before = AppSupport.server().state().messages.size();
		MicroMsgSendActivity chat = chat();
		((EditText) chat.findViewById(R.id.et_msg_keyword)).setText("A1户型还有南向的吗");
		chat.onSendClick(null);
		// Sending is asynchronous, so the test waits for the server's message count to grow by
		// one.
		assertTrue(waitFor(() -> AppSupport.server().state().messages.size() == before + 1, 8000));
		// A1 is the sender, and the building id P1 from the intent is the receiver.
		assertEquals("A1", last().sender);
		assertEquals("P1", last().receiver);
		assertEquals("A1户型还有南向的吗", last().content);

		chat.findViewById(R.id.btn_add).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.BtnAlbum).performClick();
		// The album chooser is not launched; its request is taken from the chat and answered with
		// a file Uri.
		ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
		File picture = new File(app().getCacheDir(), "house.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real JPEG on disk gives the upload actual bytes to compare.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(waitFor(() -> AppSupport.server().state().messages.size() == before + 2, 8000));
		// The server's stored file has exactly the local picture's length, so the whole image was
		// uploaded.
		assertEquals(picture.length(), AppSupport.server().state().file(last().file).length);
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// After the picture is added, the typed message sits three rows from the end of the chat
		// list.
		assertTrue(texts(list.getAdapter().getView(list.getAdapter().getCount() - 3, null, list))
				.contains("A1户型还有南向的吗"));

		chat.onRightSettingButton(null);
		MicroMsgTabActivity tab = (MicroMsgTabActivity) followStarted();
		ViewPager pages = (ViewPager) tab.findViewById(R.id.main_viewpager);
		String history = texts(pages);
		// The history names the building's manager and shows the picture as [图片].
		assertTrue(history, history.contains("滨江花园经理") && history.contains("[图片]"));

		// The history's conversation list is in the embedded activity registered as "Home".
		ListView rows = (ListView) tab.getLocalActivityManager().getActivity("Home").findViewById(R.id.listview);
		rows.performItemClick(null, 0, 0);
		MicroMsgSendActivity again = (MicroMsgSendActivity) followStarted();
		// Reopening the conversation from its history row shows four rows in the chat list.
		assertEquals(4, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
	}

	/** An empty text, a too-short voice note, and a chat opened with no building. */
	@Test
	public void emptyTextShortVoiceAndNoBuildingAreRefused() throws Exception {
		int before = AppSupport.server().state().messages.size();
		MicroMsgSendActivity chat = chat();
		// With nothing typed, the send is refused with a toast.
		chat.onSendClick(null);
		assertEquals("输入为空", ShadowToast.getTextOfLatestToast());

		chat.onVoiceClick(null);
		android.view.View record = chat.findViewById(R.id.voice_record_btn);
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A press released 500 ms after it began counts as too short, so nothing is recorded or
		// sent.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
		// Waits so that any late upload would have reached the server before the count is taken.
		AppSupport.settle(300);
		assertEquals(before, AppSupport.server().state().messages.size());

		MicroMsgSendActivity none = Robolectric.buildActivity(MicroMsgSendActivity.class,
				new Intent(app(), MicroMsgSendActivity.class)).setup().get();
		// Without a houseId extra, the chat shows a toast and finishes during setup.
		assertEquals("未找到楼盘销售经理", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}
}
