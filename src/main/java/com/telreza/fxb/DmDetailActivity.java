/*
 * Shows a distribute entity's page in a WebView and lets the user share it to social platforms
 * through ShareSDK, recording browses and successful shares on the server. initData reads the
 * entity, position and source from the launching intent, builds the page URL and may post a browse
 * record. To share, the right button opens a popup, then sharePlat rebuilds the share data and
 * share hands it to a ShareSDK platform with this activity as listener. Its callbacks are posted
 * back as messages to handleMessage, which toasts the outcome and, on success, starts the server
 * share record. Leaving through the left button or back key returns position, source, the success
 * flag and the share count with result code 1001.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.moments.YixinMoments;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.listadapter.DistributeEntity;
import com.homelink.kxd.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays several listener roles: clicks on the popup's left space, touch and gesture events from
 * the popup's content, ShareSDK share callbacks, and messages that UIHandler delivers back to
 * handleMessage.
 */
public class DmDetailActivity extends BaseActivity implements OnClickListener,
		OnGestureListener, OnTouchListener, PlatformActionListener, Callback {

	private static final String TAG = DmDetailActivity.class.getSimpleName();
	/**
	 * Stays null when there is no network in initData, and then sharePlat and showShare stop with
	 * the no-network toast.
	 */
	private DistributeEntity entity = null;
	/**
	 * Set to the same object as entity in initData; initShareData reads all of its share fields
	 * from it.
	 */
	private DistributeEntity shareEntity = null;
	private GestureDetector myGestureDetector;
	private LayoutInflater inflater;

	/**
	 * Filled in initData; screenHeight sizes the popup's vertical line.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private PopupWindow pw;
	private ProgressDialog mDlg;

	private OnekeyShare oks;

	private TextView title;

	/**
	 * Receives the share parameters map each time showShare's customize callback runs.
	 */
	final Map<String, Object> objMap = new HashMap<String, Object>();
	private ImageButton imgBtnLeft;
	private ImageButton imgBtnRight;
	/**
	 * Read from the intent with default 0 and returned unchanged in the result intent.
	 */
	private int position;
	/**
	 * Defaults to -1. A value of 1 selects resellDm.jsp and leaves out the coord parameter; 0
	 * selects the premises module for the share record and allows the browse record.
	 */
	private int source;

	private WebView webView;
	private int sharePosition;
	private boolean isShareSucc = false;
	private String shareTitle;
	private String shareUrl;
	private String shareText;
	/**
	 * Falls back to the cached launcher icon until initShareData finds a non-empty local name for
	 * the entity image; once replaced, it keeps the last path found.
	 */
	private String shareImgPath = F.CACHE_PATH + "ic_launcher.png";
	private String platName;
	private String dmId;
	/**
	 * Counts success callbacks, whether or not the later server record succeeds.
	 */
	private int shareSuccCount = 0;
	/**
	 * Built from the entity's disId plus the current milliseconds on every initShareData call. The
	 * same value goes into the shared link and the server record, so the two can be matched.
	 */
	private String shareDisId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dm_detail);
		// initView must run before initData, because initData writes to the title, the return
		// button and the WebView that initView looks up.
		initStatusStyle(R.color.common_btn_yellow);
		initView();
		initData();
		FontManager.changeFonts(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 请勿移除
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 请勿移除
		StatService.onPause(this);
	}

	/**
	 * Handed to OnekeyShare in showShare; its switch has no cases, so every click falls through to
	 * default.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};

	@Override
	void initView() {
		// ShareSDK is initialised here, before share asks it for a platform; showShare initialises
		// it again.
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		inflater = LayoutInflater.from(this);
		this.imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		this.imgBtnRight = (ImageButton) findViewById(R.id.imageBtn_right);
		this.title = (TextView) findViewById(R.id.tv_main_title_bar);
		this.imgBtnRight.setVisibility(View.VISIBLE);

		this.webView = (WebView) findViewById(R.id.wv_dm_detail);
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);// 打开webview的js支持
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		// With no cache, each load fetches the page from the server again.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient());

		// Uses this activity as the gesture listener. onTouch feeds the popup's touch events into
		// it, so a fling can reach onFling.
		myGestureDetector = new GestureDetector(this);
	}

	@Override
	void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;

		PushApplication.setReturnIcon(this, this.imgBtnLeft);

		// Without a network, no extras are read and nothing is loaded, so entity and shareEntity
		// stay null.
		if (NetUtil.isNetConnected(this)) {
			Intent intent = getIntent();
			this.entity = (DistributeEntity) intent.getSerializableExtra("entity");
			this.shareEntity = this.entity;
			this.position = intent.getIntExtra("position", 0);
			this.source = intent.getIntExtra("source", -1);
			this.dmId = this.entity.dmID;

			// Keeps only the text before the first "(". A 15-character result is then cut to its
			// first 12 characters of trimmed text plus "...", while 12 or fewer are left as they
			// are.
			if (this.entity.name.indexOf("(") != -1) {
				this.title.setText(this.entity.name.substring(0, this.entity.name.indexOf("(")));
			} else {
				this.title.setText(this.entity.name);
			}
			String titleText = this.title.getText().toString().trim();
			if (!VerificationUtil.verificationIsEmptyStr(titleText)
					&& titleText.length() > 12) {
				this.title.setText(titleText.substring(0, 12) + "...");
			}

			// Defaults to 0; only 0 combined with source 0 lets the browse record be posted below.
			int isBrower = intent.getIntExtra("isBrower", 0);

			// For source 1 this gives WEB_PATH +
			// "/aewebcontrol/premise/resellDm.jsp?dmId=<dmId>&mobileId=<id>&apptype=1"; any other
			// source uses dmShow.jsp with the same query.
			String previewUrl = HttpUtils.WEB_PATH + "/aewebcontrol/premise/"
					+ (this.source == 1 ? "resellDm.jsp" : "dmShow.jsp")
					+ "?dmId=" + this.dmId
					+ "&mobileId=" + PushApplication.getInstance().getSpUtil().getId()
					+ "&apptype=1";
			this.webView.loadUrl(previewUrl);

			if (isBrower == 0 && this.source == 0) {
				AddPreviewRecordListAsyncTask task = new AddPreviewRecordListAsyncTask(this);
				task.execute();
			}
		} else {
			T.showShort(this, "无可用的网络");
		}
	}

	public void onRightButton(View v) {
		showShareWin(v);
	}

	/**
	 * The popup fills the screen. Its vertical line is screenHeight minus 60 pixels tall. Clicks
	 * on the left space reach onClick and dismiss it, and touches on the right content go to the
	 * gesture detector.
	 */
	private void showShareWin(View v) {
		View popupWindow_view = inflater.inflate(R.layout.forecast_showoff_share, null, false);
		View leftView = popupWindow_view.findViewById(R.id.layout_forecast_left_space);
		View rightView = popupWindow_view.findViewById(R.id.layout_forecast_right_content);
		View vLine = popupWindow_view.findViewById(R.id.layout_forcast_vLine);
		LayoutParams param = (LinearLayout.LayoutParams) vLine.getLayoutParams();
		param.gravity = Gravity.CENTER_VERTICAL;
		param.height = this.screenHeight - 60;

		vLine.setLayoutParams(param);

		leftView.setOnClickListener(this);

		// onDown returns false, so the gesture detector does not claim ACTION_DOWN. Being
		// long-clickable makes the view consume it itself, so the move and up events that make up
		// a fling keep arriving at onTouch.
		rightView.setLongClickable(true);
		rightView.setOnTouchListener(this);

		pw = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		// A background drawable together with focus lets outside touches and the back key dismiss
		// the popup.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setAnimationStyle(R.style.popwin_anim_style);
		pw.showAtLocation(v, Gravity.TOP, 0, 0);

	}

	private void hidePopWin() {
		if (this.pw != null) {
			this.pw.dismiss();
		}
	}

	/**
	 * Creates one progress dialog lazily and reuses it. handleMessage and
	 * AddDisRecordAsyncTask.onPostExecute both hide it.
	 */
	private void showDlg() {
		if (this.mDlg == null) {
			this.mDlg = new ProgressDialog(this);
			this.mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.mDlg.setMessage("分享中...");
			this.mDlg.setIndeterminate(false);
		}
		this.mDlg.show();
	}

	private void hideDlg() {
		if (this.mDlg != null && this.mDlg.isShowing()) {
			this.mDlg.dismiss();
		}
	}

	/**
	 * For the iv_plat_wxf button no progress dialog is shown; every other button shows it until a
	 * share callback arrives through handleMessage.
	 */
	public void sharePlat(View v) {
		if (this.shareEntity == null) {
			T.showShort(this, "无可用的网络");
			return;
		}
		if (v.getId() != R.id.iv_plat_wxf) {
			showDlg();
		}

		// Must run before share, which appends to shareUrl and shareText. Rebuilding them here
		// keeps a second share from stacking parameters onto the first.
		initShareData();
		switch (v.getId()) {
		case R.id.iv_plat_wxf:
			share(WechatMoments.NAME);
			break;
		case R.id.iv_plat_xlwb:
			share(SinaWeibo.NAME);
			break;
		case R.id.iv_plat_wx:
			share(Wechat.NAME);
			break;
		case R.id.iv_plat_txwb:
			share(TencentWeibo.NAME);
			break;
		case R.id.iv_plat_qqzone:
			share(QZone.NAME);
			break;
		case R.id.iv_plat_qq:
			share(QQ.NAME);
			break;
		case R.id.iv_plat_yx:
			share(YixinMoments.NAME);
			break;
		case R.id.iv_plat_rr:
			share(Renren.NAME);
			break;
		default:
			break;
		}
	}

	private void initShareData() {
		// Same page as the preview, but for any source other than 1 it also appends "&coord=" with
		// the stored GPS tag.
		shareUrl = HttpUtils.WEB_PATH + "/aewebcontrol/premise/" + (this.source == 1 ? "resellDm.jsp" : "dmShow.jsp") + "?dmId=" + shareEntity.dmID + "&mobileId=" + PushApplication.getInstance().getSpUtil().getId() + "&apptype=1" + (this.source == 1 ? "" : "&coord=" + PushApplication.getInstance().getSpUtil().getBaiduGpsTag());
		String fileName = F.ConvertNetFileNameToNativeFileName(shareEntity.dmImgUrl);
		if (!VerificationUtil.verificationIsEmptyStr(fileName)) {
			shareImgPath = F.DM_PIC_PATH + fileName;
		}
		shareTitle = shareEntity.theme;
		shareText = shareEntity.degest;
		// Example: disId "88" shared at 1700000000000 ms gives "881700000000000".
		shareDisId = shareEntity.disId + "" + System.currentTimeMillis();
	}

	/** 执行图文分享 */
	private void share(String platName) {
		this.platName = platName;
		// Example result: "...&apptype=1&coord=<tag>&share=<channel>&disId=<shareDisId>", where
		// the channel is looked up by platform name.
		shareUrl += "&share=" + PushApplication.getShareChannelMap().get(platName) + "&disId=" + shareDisId;
		// The two Weibo platforms also get the full link appended to their text.
		if (SinaWeibo.NAME.equals(platName) || TencentWeibo.NAME.equals(platName)) {
			shareText += shareUrl;
		}
		Platform plat = ShareSDK.getPlatform(this, platName);
		ShareParams sp = new ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareUrl);
		sp.setComment("开新单");
		sp.setSite("开新单");
		sp.setSiteUrl(shareUrl);
		sp.setText(shareText);
		sp.setImagePath(shareImgPath);
		sp.setUrl(shareUrl);
		// Only these three platforms are told to share as a web page; the others use the
		// platform's default type.
		if (Wechat.NAME.equals(platName) || WechatMoments.NAME.equals(platName) || YixinMoments.NAME.equals(platName)) {
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}
		plat.setPlatformActionListener(this);
		// 执行图文分享
		plat.share(sp);
	}

	/**
	 * Each callback encodes its outcome in arg1 (1 complete, 2 error, 3 cancel) and the action in
	 * arg2. It is handed to UIHandler with this activity as the callback, so it arrives in
	 * handleMessage.
	 */
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;

		// 清除授权信息
		ShareSDK.removeCookieOnAuthorize(true);
		// Drops the platform's stored account after each completed action, together with the
		// cookie clearing above.
		plat.removeAccount();

		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform palt, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Unlike the other callbacks, leaves msg.obj unset; handleMessage uses only arg1.
	 */
	@Override
	public void onError(Platform palt, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text = "";
		// The dialog is hidden for every outcome, including unknown arg1 values, which show no
		// toast.
		hideDlg();
		switch (msg.arg1) {
		case 1: {// 成功
			text = "分享成功";

		}
			break;
		case 2: // 失败
		{
			text = "分享失败";
		}
			break;
		case 3: // 取消
		{
			text = "分享已取消";
		}
			break;
		default:
			break;
		}

		if (!VerificationUtil.verificationIsEmptyStr(text)) {
			T.showShort(this, text);
		}

		// The local count rises before the server call. isShareSucc is set only when
		// AddDisRecordAsyncTask gets a successful response.
		if (msg.arg1 == 1) {
			shareSuccCount++;
			if (NetUtil.isNetConnected(this)) {
				AddDisRecordAsyncTask task = new AddDisRecordAsyncTask(this);
				task.execute();
			} else {
				T.showShort(this, "无可用的网络");
			}
		}
		return false;
	}

	/**
	 * Returns the same extras and result code as the back key, then closes.
	 */
	public void onLeftButton(View v) {
		Intent intent = new Intent();
		intent.putExtra("isShareSucc", this.isShareSucc);
		intent.putExtra("position", this.position);
		intent.putExtra("cardDmSource", this.source);
		intent.putExtra("shareSuccCount", this.shareSuccCount);
		setResult(1001, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("isShareSucc", this.isShareSucc);
			intent.putExtra("position", this.position);
			intent.putExtra("cardDmSource", this.source);
			intent.putExtra("shareSuccCount", this.shareSuccCount);
			setResult(1001, intent);
			finish();
		}
		// super still runs after finish, so the default back handling also applies.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a separate OnekeyShare panel from entity. Its link has neither apptype nor the share
	 * and disId parameters that share adds.
	 */
	public void showShare(View v) {
		if (this.entity == null) {
			T.showShort(this, "无可用的网络");
			return;
		}
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		String imgPath = "";
		String fileName = F.ConvertNetFileNameToNativeFileName(this.entity.dmImgUrl);
		if (!VerificationUtil.verificationIsEmptyStr(fileName)) {
			imgPath = F.DM_PIC_PATH + fileName;
		}
		// Local variable; it hides the shareUrl field, which is left unchanged.
		String shareUrl = HttpUtils.WEB_PATH + "/aewebcontrol/premise/" + (this.source == 1 ? "resellDm.jsp" : "dmShow.jsp") + "?dmId=" + this.entity.dmID + "&mobileId=" + PushApplication.getInstance().getSpUtil().getId() + (this.source == 1 ? "" : "&coord=" + PushApplication.getInstance().getSpUtil().getBaiduGpsTag());

		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// setDisId is called on OnekeyShare with the entity's disId, not the timestamped
		// shareDisId.
		oks.setDisId(this.entity.disId);
		// title标题
		oks.setTitle(this.entity.theme);
		// titleUrl跳转链接
		oks.setTitleUrl(shareUrl);
		// text是分享文本
		oks.setText(this.entity.degest);
		// imagePath是图片的本地路径
		oks.setImagePath(imgPath);
		// url链接
		oks.setUrl(shareUrl);
		// comment是我对这条分享的评论
		oks.setComment(this.entity.theme);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(shareUrl);

		oks.addHiddenPlatform(ShortMessage.NAME);

		TextView callback = (TextView) findViewById(R.id.tv_detail_callback);
		// The callback view carries this row's position as its tag for OnekeyShare.
		callback.setTag(this.position);
		oks.setCallBackView(callback);

		oks.setmOnClickListener(onClickListener);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
				objMap.put("shareData", paramsToShare.toMap());
				if (SinaWeibo.NAME.equals(platform.getName())
						|| TencentWeibo.NAME.equals(platform.getName())) {
					// Weibo platforms get the url parameter appended to their text, matching what
					// share does for them.
					paramsToShare.setText(paramsToShare.getText() + paramsToShare.toMap().get("url"));
				} else if (Renren.NAME.equals(platform.getName())) {
					// Renren gets the image as a web URL built from WEB_PATH and the entity's
					// image path, not as the local file.
					paramsToShare.setImageUrl(HttpUtils.WEB_PATH + DmDetailActivity.this.entity.dmImgUrl);
				}
				if (!NetUtil.isNetConnected(DmDetailActivity.this)) {
					T.showShort(DmDetailActivity.this, "无可用的网络");
				}
			}
		});

		oks.show(this);
	}

	/**
	 * Returns whatever the detector reports; with onDown returning false that is false for
	 * ACTION_DOWN, which is why the content view is long-clickable.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return this.myGestureDetector.onTouchEvent(event);

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling whose end lies to the right of its start, a left-to-right swipe, dismisses the
		// popup; every fling still returns false.
		if (e1.getX() < e2.getX()) {
			if (this.pw != null) {
				this.pw.dismiss();
			}
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_forecast_left_space:
			hidePopWin();
			break;

		default:
			break;
		}
	}

	/**
	 * Posts a share record for the current platform and shareDisId. Source 0 calls
	 * premises/insertBrokerDmDistribute with key premisesDmId; any other source calls
	 * discover/insertZzDmDistribute with key dmId.
	 */
	private class AddDisRecordAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;

		public AddDisRecordAsyncTask(Context context) {
			this.mContext = context;
		}

		@SuppressLint("NewApi") 
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData responseData = null;
			if (!NetUtil.isNetConnected(mContext)) {
				// Without a network it returns a response built from 0 and the message instead of
				// null, so onPostExecute goes down its non-null branch.
				responseData = new ResponseData(0, "无可用的网络");
				return responseData;
			}
			RequestData request = new RequestData();
			request.setModule(source == 0 ? "premises" : "discover");
			request.setMethodName(source == 0 ? "insertBrokerDmDistribute"
					: "insertZzDmDistribute");

			// 请求参数设置
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();

			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put(source == 0 ? "premisesDmId" : "dmId", entity.dmID);
			// Concatenating with "" turns the channel into a string for the request.
			parameterMap.put("channel",PushApplication.getShareChannelMap().get(platName)+"");
			parameterMap.put("disId", shareDisId);
			request.setParameterMap(parameterMap);

			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						request);
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}
			// Stays null when the post throws; onPostExecute reports that as a server connection
			// failure.
			return responseData;
		}

		@SuppressLint("NewApi") 
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			// Hides the activity's shared share dialog if it is still showing.
			if (mDlg != null && mDlg.isShowing()) {
				mDlg.dismiss();
			}
			if (responseData == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else {
				if (!responseData.isSuccess()) {
					L.e(TAG, responseData.getFMessage());
					T.showLong(mContext, responseData.getFMessage());
				} else {
					// Only a successful server response sets the flag returned to the caller.
					isShareSucc = true;
				}
			}

		}
	}

	/**
	 * 预览记录
	 */
	private class AddPreviewRecordListAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {

		/**
		 * Holds its own ProgressDialog, separate from the activity's mDlg field.
		 */
		Context mContext;
		ProgressDialog mDlg;

		public AddPreviewRecordListAsyncTask(Context context) {
			this.mContext = context;
			this.mDlg = new ProgressDialog(context);
		}

		/**
		 * Only configures the dialog's style and message here.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("派发数据加载中...");
			mDlg.setIndeterminate(false);
		}

		@SuppressLint("NewApi") 
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData responseData = null;
			if (!NetUtil.isNetConnected(mContext)) {
				responseData = new ResponseData(0, "无可用的网络");
				return responseData;
			}
			RequestData request = new RequestData();
			// Always uses the premises module, because the task only starts when source is 0.
			request.setModule("premises");
			request.setMethodName("insertBrokerDmBrowser"); // 请求接口名称
			// 请求参数设置
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			// Uses the dmId copied from the entity in initData.
			parameterMap.put("premisesDmId", dmId);
			request.setParameterMap(parameterMap);

			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						request);
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}
			return responseData;
		}

		@SuppressLint("NewApi") 
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			// Its dialog is dismissed only if it is showing.
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}
			if (responseData == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else {
				if (!responseData.isSuccess()) {
					L.e(TAG, responseData.getFMessage());
					T.showLong(mContext, responseData.getFMessage());
				}
			}

		}
	}

}
