/*
 * Robolectric tests that sign in a verified broker, open the My tab, and drive its grid cells and
 * buttons to check each screen they lead to. Before every test, signIn builds a fresh MyActivity,
 * and openCell clicks one grid position and returns the activity that the click started. The share
 * and update tests read ShareSDK's last share and the DownloadManager shadow, then fetch the URLs
 * they found with status, so they need a live WEB_PATH server. Toasts and dialogs are checked
 * through Robolectric shadows.
 */
package com.homelink.kxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;

import com.evdario.MicroMsgTabActivity;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.app.PushApplication;
import com.telreza.common.util.F;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.fxb.AboutActivity;
import com.telreza.fxb.ClearDataActivity;
import com.telreza.fxb.MyActivity;
import com.telreza.fxb.ShareActivity;
import com.telreza.fxb.UpdateActivity;

/** The My tab's small jobs, each from the My tab of the signed-in verified broker. */
@RunWith(RobolectricTestRunner.class)
public class MySmallJobsTest {

	/**
	 * Rebuilt before each test; openCell and the share test read views from it.
	 */
	private MyActivity my;

	@Before
	public void signIn() throws Exception {
		AppSupport.signIn("13900000000", "123456", "上海");
		// setup() takes the activity through create, start and resume, so the grid has an adapter
		// before any test clicks it.
		my = Robolectric.buildActivity(MyActivity.class).setup().get();
		AppSupport.settle(500);
	}

	/**
	 * Passing a null convertView makes the adapter build a new cell view, and the position is used
	 * as both the position and the id of the click.
	 */
	private Activity openCell(int position) throws Exception {
		GridView grid = (GridView) my.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		AppSupport.settle(300);
		return AppSupport.followStarted();
	}

	@Test
	public void weixinToolsOpenTheMessagePager() throws Exception {
		Activity tools = openCell(2);
		assertTrue(tools instanceof MicroMsgTabActivity);
		assertEquals(2, ((ViewPager) tools.findViewById(R.id.main_viewpager)).getAdapter().getCount());
	}

	@Test
	public void shareTheAppDownloadPage() throws Exception {
		Activity share = openCell(6);
		assertTrue(share instanceof ShareActivity);
		share.findViewById(R.id.tv_plat_wx).performClick();
		AppSupport.settle(100);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		String text = (String) ShareSDK.getLastShare().get("text");
		// The shared text must hold the broker name shown on the My tab and must end with the app
		// download page under WEB_PATH.
		assertTrue(text, text.contains(((TextView) my.findViewById(R.id.tvName)).getText()) && text.endsWith(HttpUtils.WEB_PATH + "/index/KxdAppDownload.html"));
		assertEquals(200, status((String) ShareSDK.getLastShare().get("url")));
		for (int i = 0; i < 2; i++) {
			share.findViewById(R.id.tv_plat_xlwb).performClick();
			AppSupport.settle(100);
		}
		// With limit -1, split keeps the trailing empty piece, so a text that ends with the page
		// name once splits into 2 pieces, and 3 pieces means exactly two occurrences after the two
		// Weibo clicks.
		assertEquals(3, ((String) ShareSDK.getLastShare().get("text")).split("KxdAppDownload.html", -1).length);
		// The QQ click that follows should then report a cancelled share instead of success.
		ShareSDK.setNextResult(ShareSDK.CANCEL);
		share.findViewById(R.id.tv_plat_qq).performClick();
		AppSupport.settle(100);
		assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheAndBuildingData() throws Exception {
		write(new File(my.getCacheDir(), "c.bin"), 3000);
		write(new File(F.DOWNLOAD_PATH, "p1.zip"), 5000);
		Activity clear = openCell(5);
		TextView all = (TextView) clear.findViewById(R.id.tv_alldata);
		// Only the 5000-byte download file counts here: 5000 / 1024 = 4.8828, shown as 4.88KB. The
		// 3000-byte cache file appears only in the total.
		assertEquals("4.88KB", ((TextView) clear.findViewById(R.id.tv_buildingdata)).getText().toString());
		assertTrue(all.getText().toString(), all.getText().toString().endsWith("KB"));
		((ClearDataActivity) clear).OnClearAllClick(all);
		// Nothing is deleted until the confirm button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppSupport.settle(50);
		assertEquals("0B", all.getText().toString());
		assertTrue(!new File(F.DOWNLOAD_PATH, "p1.zip").exists() && !new File(my.getCacheDir(), "c.bin").exists());
	}

	@Test
	public void updateOfferStartsTheDownload() throws Exception {
		my.onUpdateClick(null);
		Activity update = AppSupport.followStarted();
		assertTrue(update instanceof UpdateActivity);
		View ok = update.findViewById(R.id.BtnOk);
		// Polls for up to 5000 ms, until the version check makes the OK button visible.
		assertTrue(AppSupport.waitFor(() -> ok.getVisibility() == View.VISIBLE, 5000));
		assertTrue(AppSupport.texts(update.getWindow().getDecorView()).contains("新版本:"));
		ok.performClick();
		DownloadManager dm = (DownloadManager) update.getSystemService(Activity.DOWNLOAD_SERVICE);
		// One click must enqueue exactly one download.
		assertEquals(1, shadowOf(dm).getRequestCount());
		String url = shadowOf(shadowOf(dm).getRequest(0)).getUri().toString();
		assertTrue(url.startsWith(HttpUtils.WEB_PATH));
		assertEquals(200, status(url));
		assertTrue(update.isFinishing());
	}

	@Test
	public void feedbackKeepsTextPictureAndVoiceNoteButNotAnEmptyText() throws Exception {
		Activity feedback = openCell(4);
		feedback.findViewById(R.id.btn_submit).performClick();
		// An empty submission is refused, and no feedback text is stored.
		assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
		SharePreferenceUtil sp = PushApplication.getInstance().getSpUtil();
		assertEquals("", sp.getFeedbackText());

		((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望增加地图找房");
		feedback.findViewById(R.id.im_picture).performClick();
		// The Album button starts an activity for a result, which receiveResult below answers with
		// this file's URI.
		shadowOf(AppSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.BtnAlbum).performClick();
		File picture = new File(feedback.getCacheDir(), "feedback.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 30×20 JPEG, so that its width of 30 can be checked after the screen is reopened.
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		// The voice button is clicked twice, so that a voice note exists whose path lies under
		// F.RECORD_PATH.
		feedback.findViewById(R.id.btn_voice).performClick();
		feedback.findViewById(R.id.btn_voice).performClick();
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(picture.getPath(), sp.getFeedbackPicturePath());
		assertTrue(sp.getFeedbackVoicePath().startsWith(F.RECORD_PATH));

		// Finishing and then reopening the screen checks that the saved text and picture are
		// restored.
		feedback.finish();
		Activity again = openCell(4);
		assertEquals("希望增加地图找房", ((EditText) again.findViewById(R.id.et_feedback)).getText().toString());
		assertEquals(30, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.im_picture)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		Activity about = openCell(7);
		assertTrue(about instanceof AboutActivity);
		assertTrue(AppSupport.texts(about.getWindow().getDecorView()).contains("开新单 V1.0"));
	}

	/**
	 * Creates missing parent directories, then writes size zero bytes.
	 */
	private static void write(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
	}

	/**
	 * disconnect runs in finally, even when getResponseCode throws.
	 */
	private static int status(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			return c.getResponseCode();
		} finally {
			c.disconnect();
		}
	}
}
