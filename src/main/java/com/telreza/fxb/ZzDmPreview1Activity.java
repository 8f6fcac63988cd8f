/*
 * Shows a preview of a self-made DM sheet in a WebView and lets the user publish it by sharing to
 * a social platform. The right title button opens a full-screen share popup. The first share saves
 * the preview data to the server, after uploading the recorded video first when addType is 0; the
 * server's reply supplies the dm and distribution ids. Each share then builds a link from those
 * ids and the channel code, hands it to ShareSDK and posts a distribution record. ShareSDK results
 * come back as Messages that handleMessage turns into toasts, with hasDeal recording that the save
 * step is done.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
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
import com.telreza.listadapter.DmFodderEntity;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.Video;
import com.homelink.kxd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as the click, touch, gesture, ShareSDK result and Message callback for its own views, so
 * every listener shares the fields below.
 */
public class ZzDmPreview1Activity extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener,
		PlatformActionListener, Handler.Callback {
	private static final String TAG = ZzDmPreview1Activity.class
			.getSimpleName();
	private Button btnRight;
	private View ggyView;
	private TextView ggyText;// 公告语
	private WebView webView;
	/**
	 * Path of the selected main image or image group; used as the shared image and passed on to
	 * the next screen.
	 */
	private String dmFodderPath;
	String ggyContent;
	private int addType;// 视频添加类型
	private DmFodderEntity entity;// dm主图序列化实体类

	private ProgressDialog mDlg;// 提示框
	private PopupWindow pw;
	/**
	 * Full display height in pixels, read once in initData and used to size the divider in the
	 * share popup.
	 */
	private int screenHeight;
	/**
	 * Both ids come from the save response in initShareData and go into the share link, the
	 * distribution record and the next screen.
	 */
	private String shareDmId;// 分享Id
	private String shareDisId;// 分发Id
	private LayoutInflater inflater;
	private PolyvSDKClient client;
	/**
	 * Set by VideoUploadTask once the upload returns a vid, then sent as the "url" parameter when
	 * the preview is saved.
	 */
	private String videoId = null;// 视频返回Id
	private OnekeyShare oks;
	/**
	 * Channel code for the chosen platform (0, 10, 20 … 70), set in doShare and sent both as the
	 * link's share parameter and as the record's channel.
	 */
	private int sharePlace;// 分享到那个平台
	private boolean hasDeal = false;// 是否点击过分享按钮，如果点击过，分享后不需要在发布新单，直接获取id分享
	private GestureDetector myGestureDetector;// 用于监听手势滑动
	private String shareTitle;// 分享标题与显示分享内容
	private String shareText;
	private String shareUrl;
	private ImageButton imgBtnLeft;
	private TextView title;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zz_dm_preview);
		initStatusStyle(R.color.common_btn_yellow);// 设置状态栏颜色
		// initView must run first: initData writes to the title, return icon, notice text and
		// WebView that initView looks up.
		initView();
		initData();
		 FontManager.changeFonts(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	void initView() {
		// ShareSDK has to be initialised here, before share() asks it for a Platform.
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");

		inflater = LayoutInflater.from(this);
		imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		title = (TextView) findViewById(R.id.tv_main_title_bar);
		// 设置Title
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("发布");
		// 获取控件
		ggyView = findViewById(R.id.layout_dm_zz_ggy);
		ggyText = (TextView) findViewById(R.id.tv_dm_zz_ggy);

		webView = (WebView) findViewById(R.id.wv_dm_zz_preview);
		WebSettings setting = webView.getSettings();
		setting.setDefaultTextEncodingName("UTF-8");// 设置网页编码格式
		setting.setJavaScriptEnabled(true);// 支持运行JS
		setting.setSupportZoom(true);// 支持缩放
		setting.setBuiltInZoomControls(true);// 显示放大缩小按钮
		setting.setUseWideViewPort(true);// 屏幕自适应
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		webView.setWebChromeClient(new WebChromeClient());
		// The activity is its own gesture listener; onTouch feeds share-panel touches into this
		// detector so onFling can close the popup.
		myGestureDetector = new GestureDetector(this);

	}

	@Override
	void initData() {
		client = PolyvSDKClient.getInstance();
		client.setReadtoken("YOUR_POLYV_READ_TOKEN");
		client.setWritetoken("YOUR_POLYV_WRITE_TOKEN");
		client.setUserId("YOUR_POLYV_USER_ID");
		PushApplication.setReturnIcon(this, imgBtnLeft);
		title.setText("预  览");
		// 获取Intent传值
		Intent intent = getIntent();
		dmFodderPath = intent.getStringExtra("dmFodderPath");// 获取主图或主图组路径
		ggyContent = intent.getStringExtra("ggy");// 获取公告语
		// Defaults to -1 when the extra is missing; only 0 makes sharePlat upload the video before
		// saving.
		addType = intent.getIntExtra("addType", -1);// 添加类型
		entity = (DmFodderEntity) intent.getSerializableExtra("entity");
		ggyText.setText(ggyContent);// 设置公告语内容
		// 屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		// The preview page is chosen by the application-wide dmSourceId, e.g. WEB_PATH +
		// "/aewebcontrol/premise/resellDmTemp.jsp?id=" + that id + "&apptype=1".
		String weburl = HttpUtils.WEB_PATH
				+ "/aewebcontrol/premise/resellDmTemp.jsp?id="
				+ PushApplication.getInstance().dmSourceId + "&apptype=1";
		webView.loadUrl(weburl);
	}

	/**
	 * 公告语点击，同时传递主图或主图组的选择路径
	 * 
	 * @param v
	 */
	public void onGGYClick(View v) {
		// hasDeal and both share ids travel along so the next screen knows whether the sheet was
		// already saved and which ids it got.
		Intent intent = new Intent(ZzDmPreview1Activity.this,
				ZzDmPreview2Activity.class);
		intent.putExtra("ggy", ggyContent);// 公告语
		intent.putExtra("addType", addType);// 添加类型
		intent.putExtra("entity", entity);
		intent.putExtra("hasDeal", hasDeal);// 帖子是否发布
		intent.putExtra("shareDisId", shareDisId);// 分发id
		intent.putExtra("shareDmId", shareDmId);// dm单id
		intent.putExtra("dmFodderPath", dmFodderPath);
		startActivity(intent);
	}

	/**
	 * 关闭公告语点击
	 * 
	 * @param v
	 */
	public void onCloseGGYClick(View v) {
		if (ggyView != null) {
			ggyView.setVisibility(View.GONE);
		}
	}

	public void onRightSettingButton(View v) {
		showShareWin(v);
	}

	private void setBackIntent() {
		finish();
	}

	public void onLeftButton(View v) {
		setBackIntent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		// Back closes the activity and returns true so the key is consumed; other keys fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBackIntent();
			retValue = true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	/**
	 * 分享窗口
	 * 
	 * @param v
	 */
	private void showShareWin(View v) {
		View formatView = inflater.inflate(R.layout.forecast_showoff_share,
				null, false);
		View leftSpace = formatView
				.findViewById(R.id.layout_forecast_left_space);
		View share = formatView.findViewById(R.id.layout_forecast_right_content);
		View textLine = formatView.findViewById(R.id.layout_forcast_vLine);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textLine
				.getLayoutParams();
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		// Makes the vertical divider nearly as tall as the screen, e.g. a 1920-pixel display gives
		// a 1860-pixel line.
		layoutParams.height = screenHeight - 60;// 设置高度适应手机分辨率
		textLine.setLayoutParams(layoutParams);
		// A tap on the empty left area reaches onClick and closes the popup.
		leftSpace.setOnClickListener(this);
		// Being long-clickable makes the panel consume ACTION_DOWN, because the detector's onDown
		// returns false; without that the later move events, and so onFling, would never arrive.
		share.setLongClickable(true);
		share.setOnTouchListener(this);

		pw = new PopupWindow(formatView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, true);
		pw.setFocusable(true);
		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it.
		pw.setBackgroundDrawable(new BitmapDrawable());// 设置背景
		pw.setAnimationStyle(R.style.popwin_anim_style);
		pw.showAtLocation(v, Gravity.TOP, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_forecast_left_space:
			hidePopWin();
			break;
		}
	}

	/**
	 * Null check covers a tap or fling before any popup was created.
	 */
	private void hidePopWin() {
		if (pw != null) {
			pw.dismiss();
		}
	}

	private void showDlg() {
		// One dialog is created lazily and reused; hideDlg only dismisses it when it is showing.
		if (mDlg == null) {
			mDlg = new ProgressDialog(ZzDmPreview1Activity.this);
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("分享中...");
			mDlg.setIndeterminate(false);
		}
		mDlg.show();
	}

	private void hideDlg() {
		if (mDlg != null && mDlg.isShowing()) {
			mDlg.dismiss();
		}
	}

	private void doShare(View v, ResponseData res) {
		// Must run before share() because it fills the ids and the title and text that the link
		// and ShareParams use.
		initShareData(res);
		switch (v.getId()) {
		// Each icon id maps to one platform name and one channel code; an unknown id shares
		// nothing.
		case R.id.iv_plat_wxf:// 微信
			sharePlace = 10;
			share(WechatMoments.NAME);
			break;
		case R.id.iv_plat_wx:
			sharePlace = 0;
			share(Wechat.NAME);
			break;

		case R.id.iv_plat_qq:
			sharePlace = 30;
			share(QQ.NAME);
			break;

		case R.id.iv_plat_qqzone:
			sharePlace = 40;
			share(QZone.NAME);
			break;

		case R.id.iv_plat_xlwb:
			sharePlace = 20;
			share(SinaWeibo.NAME);
			break;

		case R.id.iv_plat_txwb:
			sharePlace = 50;
			share(TencentWeibo.NAME);
			break;

		case R.id.iv_plat_rr:
			sharePlace = 60;
			share(Renren.NAME);
			break;

		case R.id.iv_plat_yx:
			sharePlace = 70;
			share(YixinMoments.NAME);
			break;

		default:
			break;
		}
		// 将消息传至服务器
		if (NetUtil.isNetConnected(this)) {
			AddDisRecordAsyncTask task = new AddDisRecordAsyncTask(this);
			task.execute();
		}
	}

	/**
	 * 判断是否已经点击过分享按钮，如果没有点，那么先将数据即时至服务器，同时生成分发Id
	 */
	public void sharePlat(View v) {

		// Once saved, a null response keeps the ids from the earlier save, so tapping a second
		// platform skips the upload.
		if (hasDeal) {
			doShare(v, null);
		} else {
			if (addType == 0) {
				// 首先上传视频得到VID在将数据即时至服务器，上传照片，同时生成分发Id
				File video = new File(F.DMMAKE_VIDEO_PATH
						+ "VID_DM_MAKE.mp4");
				if (video.exists()) {
					VideoUploadTask task = new VideoUploadTask(v);
					task.execute();
				} else {
					T.showShort(this, "视频文件不存在");
				}
			} else {
				if (NetUtil.isNetConnected(this)) {
					SavePreviewDataAsyncTask task = new SavePreviewDataAsyncTask(
							this, v);
					task.execute();
				} else {
					T.showShort(this, "无可用的网络");
				}
			}
		}
	}

	private void initShareData(ResponseData res) {
		if (res != null) {
			// String concatenation turns a missing key into the text "null" instead of throwing.
			shareDisId = "" + res.getResult().get("f_disId");
			shareDmId = "" + res.getResult().get("f_dmID");
		}
		// entity must be non-null here; shareText is reset from it on every doShare, so the weibo
		// append in share() starts fresh each time.
		shareTitle = entity.theme;// 分享标题
		shareText = entity.content;// 分享内容
	}

	/**
	 * 分享
	 * 
	 * @param plat
	 */
	private void share(String plat) {
		// For example, a QQ share builds WEB_PATH + "/aewebcontrol/premise/resellDm.jsp?dmId=" +
		// dmId + "&mobileId=" + user id + "&disId=" + disId + "&share=30&apptype=1".
		shareUrl = HttpUtils.WEB_PATH
				+ "/aewebcontrol/premise/resellDm.jsp?dmId=" + shareDmId
				+ "&mobileId=" + PushApplication.getInstance().getSpUtil().getId()
				+ "&disId=" + shareDisId + "&share=" + sharePlace
				+ "&apptype=1";
		// 如果分享的平台是新浪微博或腾讯微博，那么把url拼接到分享内容中
		if (SinaWeibo.NAME.equals(plat) || TencentWeibo.NAME.equals(plat)) {
			// The two weibo platforms carry the link only inside the text, so it is appended to
			// the text field.
			shareText += shareUrl;
		}
		Platform platform = ShareSDK.getPlatform(this, plat);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareUrl); // 标题的超链接
		sp.setComment("开新单");
		sp.setSite("开新单");
		sp.setSiteUrl(shareUrl);
		sp.setText(shareText);
		sp.setImagePath(dmFodderPath);
		sp.setUrl(shareUrl);
		// 如果分享微信、朋友圈、易信那么类型为图文分享
		if (Wechat.NAME.equals(plat) || WechatMoments.NAME.equals(plat)
				|| YixinMoments.NAME.equals(plat)) {
			// The WeChat, Moments and Yixin types are sent as web-page shares so the link opens
			// from the card; other platforms keep the default type.
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}
		// Results arrive in onComplete, onCancel or onError below.
		platform.setPlatformActionListener(this);// 设置分享监听器
		platform.share(sp);// 执行分享
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// arg1 carries the outcome for handleMessage: 1 success, 2 failure, 3 cancel; arg2 keeps
		// the action.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		// true表示启动分享的时候进行授权界面，false：无
		ShareSDK.removeCookieOnAuthorize(true);
		// 从已授权的设备中清除此用户
		plat.removeAccount();
		// handleMessage runs through UIHandler, where the dialog and toasts are handled.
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

	@Override
	public void onError(Platform palt, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the other two callbacks, no platform is attached here; handleMessage does not
		// read obj.
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text = "";
		// Any result, including cancel, closes the "分享中..." dialog.
		hideDlg();
		switch (msg.arg1) {
		case 1: {
			// 成功
			text = "分享成功";
			// Only a successful share marks the sheet as published and turns off the DM-making
			// guide.
			PushApplication.isPublished = true;// 已发布
			// 是否发布帖子
			PushApplication.getInstance().getSpUtil().setIsShowDmMakeGuide(
					false);
		}
			break;
		case 2: {
			// 失败
			text = "分享失败";
		}
			break;
		case 3: {
			// 取消
			text = "分享已取消";
		}
			break;
		}
		// text stays empty only for an unknown arg1, in which case no toast is shown.
		if (!VerificationUtil.verificationIsEmptyStr(text)) {
			T.showShort(this, text);
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result is the touch result, so the panel's own handling still runs
		// whenever it returns false.
		return myGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 设置手势滑动监听
		if (e1.getX() < e2.getX()) {
			if (pw != null) {
				pw.dismiss();
			}
		}
		return false;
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

	/**
	 * 分享后将数据上传至服务器
	 * 
	 */
	private class AddDisRecordAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		ProgressDialog mDlg;

		public AddDisRecordAsyncTask(Context context) {
			mContext = context;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData res = null;
			if (NetUtil.isNetConnected(mContext)) {
				RequestData requestData = new RequestData();
				requestData.setModule("discover");// 发现接口
				requestData.setMethodName("insertZzDmDistribute");// 分享信息存储到服务器
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id", PushApplication.getInstance()
						.getSpUtil().getId());// 获取登陆者id
				parameterMap.put("dmId", shareDmId);// dm单Id
				parameterMap.put("channel", sharePlace + "");
				// The distribution id is joined with the current time in milliseconds as text,
				// e.g. "57" and 1234 give "571234".
				parameterMap.put("disId", shareDisId + System.currentTimeMillis());
				// 分发Id连接当前时间
				requestData.setParameterMap(parameterMap);
				try {
					res = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
							requestData);
				} catch (Exception e) {
					L.e(TAG, e.toString());
				}
			} else {
				// An offline result is a failure response, so onPostExecute logs its message
				// instead of the null case.
				res = new ResponseData(0, "无可用的网络");
			}
			return res;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData res) {
			super.onPostExecute(res);
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}
			// Null means the request threw; the exception was already logged in doInBackground.
			if (res == null) {
				L.e("连接服务器失败");
			} else if (!res.isSuccess()) {
				L.e(TAG, res.getFMessage());
			}
		}
	}

	/**
	 * 保存Dm预览界面数据，将数据传至服务器
	 * 
	 */
	private class SavePreviewDataAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		ProgressDialog mDlg;
		View v;

		public SavePreviewDataAsyncTask(Context context, View v) {
			mContext = context;
			mDlg = new ProgressDialog(mContext);
			this.v = v;
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("分享中...");
			mDlg.setIndeterminate(false);
			// The dialog is shown as soon as the task is constructed, before execute() is called.
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData res = null;
			if (NetUtil.isNetConnected(mContext)) {
				RequestData requestData = new RequestData();
				requestData.setModule("discover");// 发现接口
				requestData.setMethodName("saveZzDmPreviewData");// 发布dm单时，将自制dm数据上传至服务器
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id", PushApplication.getInstance()
						.getSpUtil().getId());// 获取登陆者id
				parameterMap.put("dmFodderId",
						PushApplication.getInstance().dmSourceId);// Dm主图或主图组Id
				parameterMap.put("content", ggyContent);// 公告语
				// videoId is only set after a video upload, so it stays null for the other add
				// types.
				parameterMap.put("url",videoId);// 添加Vid
				parameterMap.put("addType", addType + "");
				requestData.setParameterMap(parameterMap);

				List<File> files = new ArrayList<File>();// 请求服务器的文件
				ArrayList<String> imgs = PushApplication.getInstance().dmMakePicList;
				// Picture names from the application-wide list are resolved under DMMAKE_PIC_PATH;
				// names whose file is missing are skipped.
				if (imgs != null && imgs.size() > 0) {
					for (int i = 0; i < imgs.size(); i++) {
						File file = new File(F.DMMAKE_PIC_PATH
								+ imgs.get(i));
						if (file.exists()) {
							files.add(file);
						}
					}
				}
				try {
					res = Send2Web.httpPostFile(HttpUtils.SERVER_PATH,
							requestData, files);
				} catch (Exception e) {
					L.e(TAG, e.toString());
				}
			} else {
				res = new ResponseData(0, "无可用的网络");
			}
			return res;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData res) {
			super.onPostExecute(res);
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}
			if (res == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else {
				if (res.isSuccess()) {
					// Set before doShare so any later tap goes straight to sharing with the stored
					// ids.
					hasDeal = true;
					// Passing the response lets initShareData take the new distribution and dm
					// ids.
					doShare(v, res);
				} else {
					L.e(TAG, res.getFMessage());
					T.showLong(mContext, res.getFMessage());
				}
			}
		}
	}

	/**
	 * 更新服务器视频Id
	 * 
	 */
	private class UpdateVideoIdAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		ProgressDialog mDlg;
		View v;

		public UpdateVideoIdAsyncTask(Context context, View v) {
			mContext = context;
			mDlg = new ProgressDialog(mContext);
			this.v = v;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("discover");// 发现接口
			requestData.setMethodName("updateZzDmUrl");// 自制dm单视频上传成功后更新服务器视频Id
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("url", videoId);
			requestData.setParameterMap(parameterMap);
			ResponseData res = null;
			try {
				res = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}
			return res;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData res) {
			super.onPostExecute(res);
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}
			if (res == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else {
				if (res.isSuccess()) {
					T.showLong(ZzDmPreview1Activity.this, "上传成功，同步服务器数据成功，开始分享");
				} else {
					L.e(TAG, res.getFMessage());
					T.showLong(mContext, res.getFMessage());
				}
			}
		}
	}

	/**
	 * First step of the video path: uploads the recorded clip through the Polyv client set up in
	 * initData, then chains into the save task.
	 */
	class VideoUploadTask extends AsyncTask<String, Void, String> {
		private ProgressDialog mDlg;
		private View v;

		public VideoUploadTask(View v) {
			this.v = v;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg = new ProgressDialog(ZzDmPreview1Activity.this);
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("视频上传中...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String vid = null;
			File file = new File(F.DMMAKE_VIDEO_PATH + "VID_DM_MAKE.mp4");
			try {
				// Uploads with fixed title, tag and description; any exception leaves vid null.
				Video video = client
						.upload(file.toString(), "自制DM单视频", "tag", "desc", 0L);// 视频上传
				vid = video.getVid();// 获取vid视频id
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}
			return vid;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mDlg != null && mDlg.isShowing()) {
				mDlg.dismiss();
			}
			try {
				// A null or empty vid counts as failure and stops the chain before anything is
				// saved.
				if (VerificationUtil.verificationIsEmptyStr(result)) {
					T.showShort(ZzDmPreview1Activity.this, "视频上传失败");
				} else {
					// Stored before the save task runs, because that task reads videoId as its
					// "url" parameter.
					videoId = result;
					if (NetUtil.isNetConnected(ZzDmPreview1Activity.this)) {
						// 保存至服务器，同时返回分享id
						SavePreviewDataAsyncTask task = new SavePreviewDataAsyncTask(
								ZzDmPreview1Activity.this, v);
						task.execute();
					} else {
						T.showShort(ZzDmPreview1Activity.this, "无可用的网络");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
