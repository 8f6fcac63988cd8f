/*
 * Previews a self-made DM flyer in a WebView and publishes and shares it on one of eight social
 * platforms through ShareSDK. The WebView loads a local asset page and gets a JavaScript bridge
 * that carries the video path or the list of picture paths. Choosing a platform starts a chain: an
 * unpublished video is first uploaded to Polyv, then the preview data is saved to the server, then
 * the share runs and a distribution record is posted. The activity fields link the async steps:
 * videoId, hasDeal, shareDmId, shareDisId and sharePlace. ShareSDK results come back through
 * UIHandler to handleMessage, which shows a toast.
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
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.telreza.bean.JSInterface;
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
 * 自制DM单预览
 */
public class ZzDmPreview2Activity extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener,
		PlatformActionListener, Handler.Callback {
	private final static String TAG = ZzDmPreview2Activity.class.getSimpleName();

	private ImageButton imgBtnLeft;
	private TextView title;
	private PopupWindow pw;
	private Button btnRight;
	private int screenHeight;
	private OnekeyShare oks;
	private ProgressDialog mDlg;
	private PolyvSDKClient client;  //视频上传

	// 分享相关字段
	private String dmFodderPath;
	/**
	 * Serialized flyer entity from the intent; initShareData reads its theme and content, so it
	 * must be present before any share.
	 */
	private DmFodderEntity entity;
	String ggyContent;
	private String shareDmId;
	private String shareDisId;
	/**
	 * Channel code sent both in the share URL and in the distribution record: 0 WeChat, 10
	 * Moments, 20 Sina Weibo, 30 QQ, 40 QZone, 50 Tencent Weibo, 60 Renren, 70 Yixin.
	 */
	private int sharePlace;
	private String shareUrl;
	private String shareTitle;
	private String shareText;
	/**
	 * 0 means a video flyer; any other value means a picture flyer. It defaults to -1 when the
	 * intent has no addType extra.
	 */
	private int addType;
	/**
	 * True once the preview has been saved on the server, either passed in by the intent or set
	 * after a successful save. sharePlat then skips the upload and save steps.
	 */
	private boolean hasDeal = false;
	/**
	 * Polyv video id from VideoUploadTask; it is sent as the "url" parameter of the save request
	 * and stays null for picture flyers.
	 */
	private String videoId;  //视频id
	private String imgUrl;
	
	// WebView相关
	private LinearLayout linearLayout = null;
	private WebView webView = null;
	private WebChromeClient chromeClient = null;
	/**
	 * The full-screen view that MyChromeClient has swapped in for the WebView, and its callback; a
	 * non-null myView means full screen is active.
	 */
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	/**
	 * The same file path is rebuilt in sharePlat and VideoUploadTask, so a rename must be made in
	 * all three places.
	 */
	private String videoUrl = F.DMMAKE_VIDEO_PATH+"VID_DM_MAKE.mp4";
	
	private LayoutInflater inflater;
	private GestureDetector myGestureDetector;

	/**
	 * Created when the activity is constructed and handed to the JavaScript bridge.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zz_dm_preview2);
		initStatusStyle(R.color.common_btn_yellow);
		// The order matters: initData writes to title and imgBtnLeft, which initView looks up, and
		// initWebViewConf reads the addType that initData sets.
		this.initView();
		this.initData();
		this.initWebViewConf(savedInstanceState);
		FontManager.changeFonts(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 记录页面打开
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 记录页面关闭
		StatService.onPause(this);
	}

	@Override
	void initView() {
		//初始化ShareSDK
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
				
		inflater = LayoutInflater.from(this);
		this.imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		this.btnRight = (Button) findViewById(R.id.btn_right);
		this.btnRight.setText("发布");
		this.title = (TextView) findViewById(R.id.tv_main_title_bar);
		this.btnRight.setVisibility(View.VISIBLE);
		myGestureDetector = new GestureDetector(this);
	}

	/**
	 * 初始化H5视图
	 * @param savedInstanceState
	 */
	private void initWebViewConf(Bundle savedInstanceState) {
		this.linearLayout = (LinearLayout) findViewById(R.id.linearlayout);
		this.webView = (WebView) findViewById(R.id.webview);
		// 设置属性
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.webView.setWebViewClient(new MyWebviewCient());
		chromeClient = new MyChromeClient();
		this.webView.setWebChromeClient(chromeClient);
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		this.webView.setHorizontalScrollBarEnabled(false);
		this.webView.setVerticalScrollBarEnabled(false);
		// Appends a custom token to the default user agent, so the page can detect that it runs
		// inside the app.
		String USER_AGENT_STRING = this.webView.getSettings().getUserAgentString() + " Rong/2.0";
		this.webView.getSettings().setUserAgentString(USER_AGENT_STRING);
		this.webView.getSettings().setSupportZoom(false); // 禁用网页缩放功能
		this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		this.webView.getSettings().setLoadWithOverviewMode(true);
		// The bridge is exposed to page scripts as "myObject". For a video flyer (addType 0) it
		// gets the video path; otherwise it gets the semicolon-separated picture paths from
		// getImgUrls.
		this.webView.addJavascriptInterface(new JSInterface(this,mHandler,webView,addType,(addType==0)?videoUrl:this.getImgUrls()), "myObject");
		this.webView.loadUrl("file:///android_asset/resellCardTemp.html");
		// Restoring after loadUrl lets saved WebView state, such as history, replace the freshly
		// started load on recreation.
		if (savedInstanceState != null) {
			this.webView.restoreState(savedInstanceState);
		}
	}

	/**
	 * Reads the launch intent and sets up the upload client. The "ggy" extra must be present,
	 * because its length is read.
	 */
	@Override
	void initData() {		
		client = PolyvSDKClient.getInstance();
		client.setReadtoken("YOUR_POLYV_READ_TOKEN");
		client.setWritetoken("YOUR_POLYV_WRITE_TOKEN");
		PushApplication.setReturnIcon(this, imgBtnLeft);
		Intent intent = getIntent();
		String titleStr = intent.getStringExtra("ggy");
		ggyContent = titleStr;
		// Titles longer than six characters are cut: a nine-character text shows its first six
		// characters plus "...", while a six-character text is shown whole.
		if (titleStr.length() > 6) {
			this.title.setText(titleStr.substring(0, 6) + "...");
		} else {
			this.title.setText(titleStr);
		}
		dmFodderPath = intent.getStringExtra("dmFodderPath");
		addType = intent.getIntExtra("addType", -1);
		entity = (DmFodderEntity) intent.getSerializableExtra("entity");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;

		// 如果已经点击过发布，则直接弹出分享框 不用再上传图片生成记录了
		hasDeal = intent.getBooleanExtra("hasDeal", false);
		// 已上传了，有回传了数据
		shareDisId = intent.getStringExtra("shareDisId");
		shareDmId = intent.getStringExtra("shareDmId");
	}
	
	/**
	 * 获取图片路径，以分号分隔
	 * @return
	 */
	public static String getImgUrls() {
		String imgUrls = "";
		ArrayList<String> picNames = PushApplication.getInstance().dmMakePicList;
		if (picNames != null && picNames.size() > 0) {
			for (int i = 0; i < picNames.size(); i++) {
				imgUrls += F.DMMAKE_PIC_PATH + picNames.get(i);
				if (i != picNames.size() - 1) {
					imgUrls += ";";
				}
			}
			return imgUrls;
		} else {
			return imgUrls;
		}
	}

	/**
	 * 分享
	 * 
	 * @param v
	 */
	public void onRightSettingButton(View v) {
		showShareWin(v);
	}

	/**
	 * 返回
	 * @param v
	 */
	public void onLeftButton(View v) {
		finish();
	}

	/**
	 * 弹出分享框
	 * 
	 */
	private void showShareWin(View v) {
		View dialogView = inflater.inflate(R.layout.forecast_showoff_share, null, false);
		View spaceView = dialogView.findViewById(R.id.layout_forecast_left_space);
		// 右侧内容区域
		View contentView = dialogView.findViewById(R.id.layout_forecast_right_content);
		// 中间竖线，高度设为屏幕高度减60
		View vLine = dialogView.findViewById(R.id.layout_forcast_vLine);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vLine.getLayoutParams();
		params.gravity = Gravity.CENTER_VERTICAL;
		// Example: on a 1920-pixel-high screen the divider becomes 1860 pixels high.
		params.height = screenHeight - 60;
		vLine.setLayoutParams(params);

		/** 空白区域点击隐藏，内容区域滑动隐藏 **/
		spaceView.setOnClickListener(this);
		contentView.setLongClickable(true);
		contentView.setOnTouchListener(this);

		pw = new PopupWindow(dialogView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setAnimationStyle(R.style.popwin_anim_style);
		pw.showAtLocation(v, Gravity.TOP, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 空白区域点击处理
		case R.id.layout_forecast_left_space:
			hidePopWin();
			break;
		}
	}

	/**
	 * 隐藏PopupWindow
	 */
	private void hidePopWin() {
		if (pw != null) {
			pw.dismiss();
		}
	}

	/**
	 * 显示分享进度框
	 */
	private void showDlg() {
		// The dialog is created once and reused, so later calls only show it again.
		if (mDlg == null) {
			mDlg = new ProgressDialog(this);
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

	/**
	 * 执行分享操作，并添加分享记录
	 * 
	 * @param v
	 * @param data
	 */
	private void doShare(final View v, ResponseData data) {
		initShareData(data);
		switch (v.getId()) {
		case R.id.iv_plat_wxf:
			sharePlace = 10;
			share(WechatMoments.NAME);
			break;
		case R.id.iv_plat_xlwb:
			sharePlace = 20;
			share(SinaWeibo.NAME);
			break;
		case R.id.iv_plat_wx:
			sharePlace = 0;
			share(Wechat.NAME);
			break;
		case R.id.iv_plat_txwb:
			sharePlace = 50;
			share(TencentWeibo.NAME);
			break;
		case R.id.iv_plat_qqzone:
			sharePlace = 40;
			share(QZone.NAME);
			break;
		case R.id.iv_plat_qq:
			sharePlace = 30;
			share(QQ.NAME);
			break;
		case R.id.iv_plat_yx:
			sharePlace = 70;
			share(YixinMoments.NAME);
			break;
		case R.id.iv_plat_rr:
			sharePlace = 60;
			share(Renren.NAME);
			break;
		}

		// The distribution record is posted right after the share call is made, without waiting
		// for the platform result, and only when a network is present.
		if (NetUtil.isNetConnected(this)) {
			AddDisRecordAsyncTask task = new AddDisRecordAsyncTask(this);
			task.execute();
		}
	}

	/**
	 * 分享
	 * 
	 * @param v
	 */
	public void sharePlat(final View v) {
		// 是否有提交
		if (hasDeal) {
			// Already published: share at once with the ids from the intent.
			doShare(v, null);
		} else {
			// A video flyer goes through VideoUploadTask, which starts the save on success; a
			// picture flyer is saved directly. Both paths end in doShare.
			if (addType == 0) { //视频保存
				File file = new File(F.DMMAKE_VIDEO_PATH+"VID_DM_MAKE.mp4");
				if(!file.exists()) {
					T.showShort(this, "视频文件不存在");
				} else {
					VideoUploadTask uploadTask = new VideoUploadTask(v);
					uploadTask.execute();
				}
			} else {
				if (NetUtil.isNetConnected(this)) {
					SavePreviewDataAsyncTask dataAsyncTask = new SavePreviewDataAsyncTask(this, v);
					dataAsyncTask.execute();
				} else {
					T.showShort(this, "无可用的网络");
				}
			}
		}
	}

	/**
	 * 初始化分享数据
	 * 
	 * @param data
	 */
	private void initShareData(ResponseData data) {
		// The ids are built by string concatenation, so a key missing from the result map gives
		// the text "null".
		if (data != null) {
			shareDisId = data.getResult().get("f_disId") + "";
			shareDmId = data.getResult().get("f_dmID") + "";
		}

		// shareText is reset here on each doShare call, so the link that share appends for the
		// Weibo platforms does not build up across repeated shares.
		shareTitle = entity.theme;
		shareText = entity.content;

	}

	/**
	 * 执行分享
	 * 
	 * @param platName
	 */
	private void share(String platName) {
		// The link carries the DM id, the account id from SpUtil, the distribution id, the channel
		// code and apptype=1.
		shareUrl = HttpUtils.WEB_PATH + "/aewebcontrol/premise/resellDm.jsp?dmId=" + shareDmId + "&mobileId="
				+ PushApplication.getInstance().getSpUtil().getId() + "&disId=" + shareDisId + "&share=" + sharePlace
				+ "&apptype=" + 1;
		// 新浪微博和腾讯微博将链接附在正文后
		if (SinaWeibo.NAME.equals(platName) || TencentWeibo.NAME.equals(platName)) {
			// Sina Weibo and Tencent Weibo get the link appended to the body text.
			shareText = shareText + shareUrl;
		}

		Platform platform = ShareSDK.getPlatform(this, platName);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareUrl);
		sp.setComment("开新单");
		sp.setSite("开新单");
		sp.setSiteUrl(shareUrl);
		sp.setText(shareText);
		sp.setImagePath(dmFodderPath);
		// 微信分享用到
		sp.setUrl(shareUrl);
		// 微信、易信设为网页分享类型
		if (Wechat.NAME.equals(platName) || WechatMoments.NAME.equals(platName) || YixinMoments.NAME.equals(platName)) {
			// WeChat, Moments and Yixin share as a web page that links to shareUrl; the other
			// platforms keep ShareSDK's default type.
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}

	/** 分享回调 **/
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// arg1 encodes the outcome for handleMessage: 1 complete, 2 error, 3 cancel. arg2 carries
		// the ShareSDK action.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		// After a successful share, the cookies and the stored platform account are cleared, so
		// the next share signs in afresh.
		ShareSDK.removeCookieOnAuthorize(true);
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
		hideDlg();
		// An arg1 outside 1 to 3 leaves text empty, and no toast is shown.
		switch (msg.arg1) {
		case 1:
			text = "分享成功";
			// Success marks the flyer as published for the whole app and turns off the DM-making
			// guide.
			PushApplication.isPublished=true;
			// 分享成功后不再显示DM制作引导
			PushApplication.getInstance().getSpUtil().setIsShowDmMakeGuide(false);
			break;
		case 2:
			text = "分享失败";
			break;
		case 3:
			text = "分享已取消";
			break;
		}
		if (!VerificationUtil.verificationIsEmptyStr(text)) {
			T.showShort(this, text);
		}

		// Returning false reports the message as not consumed.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return myGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only a left-to-right fling, where the start x is smaller than the end x, closes the
		// share popup; every other direction is ignored.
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}
	/**
	 * 保存预览数据
	 */
	private class SavePreviewDataAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		/**
		 * This dialog shadows the activity's mDlg, so hideDlg does not close it; onPostExecute
		 * does.
		 */
		Context mContext;
		ProgressDialog mDlg;
		View v;

		public SavePreviewDataAsyncTask(Context pContext, View v) {
			mContext = pContext;
			// The dialog is shown from the constructor, so it appears as soon as the task is
			// created, before execute is called.
			mDlg = new ProgressDialog(mContext);
			this.v = v;
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("分享中...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData data = null;
			if (!NetUtil.isNetConnected(mContext)) {
				data = new ResponseData(0, "无可用的网络");
			} else {
				// 创建请求信息
				RequestData requestData = new RequestData();
				requestData.setModule("discover");
				requestData.setMethodName("saveZzDmPreviewData");

				// 设置请求参数
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
				parameterMap.put("dmFodderId", PushApplication.getInstance().dmSourceId);
				parameterMap.put("content", ggyContent);
				// Null for picture flyers, because videoId is set only by VideoUploadTask.
				parameterMap.put("url", videoId);
				parameterMap.put("addType", addType+"");
				requestData.setParameterMap(parameterMap);

				// 获取照片路径
				List<File> listFiles = new ArrayList<File>();
				ArrayList<String> picPathList = PushApplication.getInstance().dmMakePicList;
				if (picPathList != null && picPathList.size() > 0) {
					for (int i = 0; i < picPathList.size(); i++) {
						File imgFile = new File(F.DMMAKE_PIC_PATH + picPathList.get(i));
						// Picture names whose file no longer exists are skipped, so the upload may
						// hold fewer files than the list has names.
						if (imgFile.exists()) {
							listFiles.add(imgFile);
						}
					}
				}

				// Any exception leaves data null, and onPostExecute reports it as a server
				// connection failure.
				try {
					// Http请求
					data = Send2Web.httpPostFile(HttpUtils.SERVER_PATH, requestData, listFiles);
				} catch (Exception e) {
					L.e(TAG, e.toString());
				}
			}

			return data;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if (mDlg != null && mDlg.isShowing()) {
				mDlg.dismiss();
			}
			if (data == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else if (!data.isSuccess()) {
				L.e(TAG, data.getFMessage());
				T.showLong(mContext, data.getFMessage());
			} else {
				// Setting hasDeal first means a later tap on a platform goes straight to doShare
				// with the ids saved by initShareData.
				hasDeal = true;
				doShare(v, data);
			}
		}
	}
	
	/**
	 * 更新视频标识
	 */
	private class UpdateVideoIdAsyncTask extends AsyncTask<Integer, Integer,ResponseData> {
		Context mContext;
		ProgressDialog mDlg;
		View v;
		
		public UpdateVideoIdAsyncTask(Context pContext, View v) {
			mContext = pContext;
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
			// 创建请求信息
			RequestData requestData = new RequestData();
			requestData.setModule("discover");
			requestData.setMethodName("updateDmVideoId");
			
			//设置请求参数
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String,Object>();
			// Sends only the Polyv video id. This task's dialog is never shown, so its isShowing
			// check finds nothing to close.
			parameterMap.put("videoId", videoId);
			requestData.setParameterMap(parameterMap);
			
			ResponseData responseData = null;
			try{
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,requestData);
			}catch(Exception e){
				L.e(TAG,e.toString());
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			
			if(mDlg.isShowing()) {
				mDlg.dismiss();
			}
			if (data == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else if (!data.isSuccess()) {
				L.e(TAG,data.getFMessage());
				T.showLong(mContext, data.getFMessage());
			} else {
				T.showLong(ZzDmPreview2Activity.this, "上传成功，同步服务器数据成功，开始分享");
			}
		}
	}
	
	
	
	/**
	 * 添加分享记录
	 */
	private class AddDisRecordAsyncTask extends AsyncTask<Integer, Integer,ResponseData> {
		Context mContext;
		ProgressDialog mDlg;
		
		public AddDisRecordAsyncTask(Context pContext) {
			mContext = pContext;
			mDlg = new ProgressDialog(mContext);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			// Without a network, this returns a ResponseData built with code 0 and a message, and
			// makes no request.
			ResponseData data = null ;
			if (!NetUtil.isNetConnected(mContext)) {
				data = new ResponseData(0, "无可用的网络");
			} else {
				// 创建请求信息
				RequestData requestData = new RequestData();
				requestData.setModule("discover");
				requestData.setMethodName("insertZzDmDistribute");

				//设置请求参数
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String,Object>();
				parameterMap.put("acc_id",PushApplication.getInstance().getSpUtil().getId());
				parameterMap.put("dmId",shareDmId);
				parameterMap.put("channel",sharePlace+"");
				// The distribution id is the shared disId followed by the current time in
				// milliseconds, so each record sent for the same disId gets a different value.
				parameterMap.put("disId",shareDisId+System.currentTimeMillis());
				requestData.setParameterMap(parameterMap);

				try{
					data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,requestData);
				}catch(Exception e){
					L.e(TAG,e.toString());
				}
			}
			return data;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData pResponseData) {
			super.onPostExecute(pResponseData);
			// Failures here are only logged, never shown to the user.
			if(mDlg.isShowing()) {
				mDlg.dismiss();
			}
			if(pResponseData == null) {
				L.e("连接服务器失败");
			} else if(!pResponseData.isSuccess()) {
				L.e(TAG,pResponseData.getFMessage());
			}
		}
	}
	
	/**
	 * 处理H5全屏视图及控制台日志
	 */
	public class MyChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second full-screen request while one is active is refused at once through its own
			// callback.
			if (myView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// Swaps the WebView out of the layout for the full-screen view and keeps the callback
			// for onHideCustomView.
			linearLayout.removeView(webView);
			linearLayout.addView(view);
			myView = view;
			myCallBack = callback;
		}

		@Override
		public void onHideCustomView() {
			// Puts the WebView back in place of the full-screen view, then tells the page through
			// the saved callback that full screen has ended.
			if (myView != null) {
				linearLayout.removeView(myView);
				myView = null;
				linearLayout.addView(webView);
				myCallBack.onCustomViewHidden();
			}
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Log.d("ZR", consoleMessage.message() + " at " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
			return super.onConsoleMessage(consoleMessage);
		}
	}
	
	/**
	 * WebView客户端，请求交由默认处理
	 */
	public class MyWebviewCient extends WebViewClient {
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}
	
	/**
	 * 上传视频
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

			// 初始化进度条
			mDlg = new ProgressDialog(ZzDmPreview2Activity.this);
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("视频上传中...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String vid = null;
			// Uploads the fixed recorded file; the upload client uses the tokens set in initData.
			File file = new File(F.DMMAKE_VIDEO_PATH + "VID_DM_MAKE.mp4");
			try {
				// Returns the Polyv vid, or null if the upload throws.
				Video video = client.upload(file.toString(), "自制DM单视频", "tag", "desc", 0L);
				vid = video.getVid();
			} catch(Exception e) {
				L.e(TAG,e.toString());
			}
			return vid;
		}

		@Override
		protected void onPostExecute(String result) {
			if(mDlg != null && mDlg.isShowing()) {
				mDlg.dismiss();
			}
			if(result != null) {
				// On a vid, the save request runs next and carries it as the "url" parameter. A
				// null result stops the chain with a failure toast.
				videoId = result; //获取到了视频id
				if (NetUtil.isNetConnected(ZzDmPreview2Activity.this)) {
					SavePreviewDataAsyncTask dataAsyncTask = new SavePreviewDataAsyncTask(ZzDmPreview2Activity.this, v);
					dataAsyncTask.execute();
				} else {
					T.showShort(ZzDmPreview2Activity.this, "无可用的网络");
				}
			} else {
				T.showShort(ZzDmPreview2Activity.this, "视频上传失败");
			}
		}
	}
}
