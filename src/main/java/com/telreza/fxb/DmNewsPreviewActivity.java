/*
 * Shows the DM page for the dmId passed in the intent in a WebView and lets the user share it to
 * social platforms through ShareSDK. initData loads the page and starts GetPrsDmInfoAsyncTask,
 * which fetches the DM record and caches its picture; a successful result is kept in dmInfo and
 * copied into the share fields by initShareData. The right title button opens a full-screen popup
 * of platform icons whose clicks reach sharePlat, which rebuilds the share fields, makes a fresh
 * disId and calls share. ShareSDK reports the outcome through the PlatformActionListener methods,
 * which post to handleMessage; on success AddDisRecordAsyncTask records the share on the server.
 * showShare is a second share path through the OnekeyShare dialog.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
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
import com.img.task.PicUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DmNewsPreviewActivity extends BaseActivity implements View.OnClickListener,
		GestureDetector.OnGestureListener, View.OnTouchListener, PlatformActionListener, Handler.Callback {
	private static final String TAG = DmNewsPreviewActivity.class.getSimpleName();
	private LayoutInflater inflater;
	private ImageButton imgBtnLeft;
	private ImageButton imgBtnRight;
	private TextView title;
	private WebView webView;
	/**
	 * Null until the first showShareWin, then the latest popup, so hidePopWin and onFling can
	 * dismiss it.
	 */
	private PopupWindow pw;
	/**
	 * Display size in pixels, read in initData; screenHeight sizes the divider in the share popup.
	 */
	private int screenWidth, screenHeight;
	private GestureDetector myGestureDetector;
	/**
	 * Only dmImgUrl is used: initShareData sets it and the Renren branch of showShare reads it.
	 */
	private DistributeEntity entity = new DistributeEntity();
	private ProgressDialog mDlg;
	private String shareUrl;
	private String shareText;
	private String dmId;
	private OnekeyShare oks;
	/**
	 * Keeps the last params map seen by showShare's customize callback, under the key "shareData".
	 */
	final Map<String, Object> objMap=new HashMap<String, Object>();
	/**
	 * shareImgPath is the fixed image that share() attaches; shareImg is the cached DM picture
	 * path set by loadPicToLocal and read only by showShare.
	 */
	private String shareDisId,shareDmId,shareTitle,shareImg,shareImgPath=F.CACHE_PATH+"ic_launcher.png";
	/**
	 * Set by share() and read later by AddDisRecordAsyncTask to pick the channel code, so it must
	 * name the platform of the share being recorded.
	 */
	private String platName;
	/**
	 * Null until GetPrsDmInfoAsyncTask succeeds; sharePlat hands it to initShareData on every
	 * share.
	 */
	private ResponseData dmInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dm_detail);
		this.initStatusStyle(R.color.common_btn_yellow);
		// initView must run first because initData uses title, webView and imgBtnLeft.
		initView();
		initData();
		FontManager.changeFonts(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	    // Baidu page statistics expect onResume and onPause to be reported in pairs.
	    StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	void initView() {
		// ShareSDK has to be initialised before share() calls getPlatform.
		ShareSDK.initSDK(this, "829426e7111a");
		inflater = LayoutInflater.from(this);
		imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		imgBtnRight = (ImageButton) findViewById(R.id.imageBtn_right);
		title = (TextView) findViewById(R.id.tv_main_title_bar);
		imgBtnRight.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.wv_dm_detail);
		WebSettings set = webView.getSettings();
		set.setDefaultTextEncodingName("UTF-8");
		set.setJavaScriptEnabled(true);
		set.setSupportZoom(true);
		set.setBuiltInZoomControls(true);
		set.setUseWideViewPort(true);
		// No cache, so each opening fetches the DM page from the server again.
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient());
		// The detector receives only touches on the popup's right content, forwarded by onTouch,
		// and reports flings to onFling.
		myGestureDetector = new GestureDetector(this);
	}

	@Override
	void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		PushApplication.setReturnIcon(this,imgBtnLeft);
		dmId = getIntent().getStringExtra("dmId");
		title.setText("DM单预览");

		// With dmId "42" and account id "7" this ends in
		// "dmShow.jsp?dmId=42&mobileId=7&apptype=1".
		String dm_show_path = HttpUtils.WEB_PATH + "/aewebcontrol/premise/"
				+ "dmShow.jsp?dmId=" + dmId + "&mobileId="
				+ PushApplication.getInstance().getSpUtil().getId() + "&apptype=1";
		webView.loadUrl(dm_show_path);

		// The page loads either way; only the share data fetch needs the network check.
		if(NetUtil.isNetConnected(DmNewsPreviewActivity.this)){
			GetPrsDmInfoAsyncTask task=new GetPrsDmInfoAsyncTask(DmNewsPreviewActivity.this);
			task.execute();
		}
		else
			T.showShort(DmNewsPreviewActivity.this, "无可用的网络");
	}

	/**
	 * With null data only the URL and an empty disId are set, and title, text and ids keep their
	 * previous values. Each field is read as "" + get(...), so a missing key becomes the text
	 * "null" rather than null.
	 */
	private void initShareData(ResponseData data) {
		// This URL adds the coord parameter to the page URL loaded in initData. It and the disId
		// are built afresh for every share, so share() never appends to an earlier share's values.
		shareUrl = HttpUtils.WEB_PATH + "/aewebcontrol/premise/"+"dmShow.jsp" + "?dmId="+dmId + "&mobileId=" + PushApplication.getInstance().getSpUtil().getId() + "&coord=" + PushApplication.getInstance().getSpUtil().getBaiduGpsTag() + "&apptype=1";
		shareDisId = "";
		if (data != null) {
			String shareName=""+data.getResult().get("f_name");
			if(!VerificationUtil.verificationIsEmptyStr(shareName)){
				// The bar title changes from the fixed preview text to the DM name only when a
				// name is present.
				title.setText(shareName);
			}
			shareDisId=""+data.getResult().get("f_disId");
			shareDmId=""+data.getResult().get("f_dmID");
			shareTitle=""+data.getResult().get("f_theme");
			shareText=""+data.getResult().get("f_degest");
			entity.dmImgUrl=""+data.getResult().get("f_dmImgUrl");
		}
	}

	// 加载图片到本地
	private void loadPicToLocal(String dmImgUrl) {
		try {
			// The file name is the last path segment: "/img/dm/a.jpg" gives "a.jpg"; split drops
			// trailing empty strings, so a path ending in "/" yields its last folder name.
			String[] splitStrings = (HttpUtils.WEB_PATH+dmImgUrl).split("/");
			String imgName = "";
			if(splitStrings.length>0){
				imgName=splitStrings[splitStrings.length-1];
				//判断该图片是否存在
				File file = new File(F.CACHE_PATH + imgName);
				// The file name is the cache key, so an image already on disk is not downloaded
				// again.
				if (!file.exists()) {
					PicUtil.getbitmapAndwrite(HttpUtils.WEB_PATH+dmImgUrl, F.CACHE_PATH + imgName);
				}
				// Reached only when the download did not throw; a failure leaves shareImg
				// unchanged.
				shareImg=F.CACHE_PATH+imgName;
			}
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}

	}

	public void onRightButton(View v){
		showShareWin(v);
	}
	// 活动分享窗口
	private void showShareWin(View v) {
		View view = inflater.inflate(R.layout.forecast_showoff_share, null, false);
		View vLeftSpace = view.findViewById(R.id.layout_forecast_left_space);
		View vRightContent = view.findViewById(R.id.layout_forecast_right_content);
		View vLine = view.findViewById(R.id.layout_forcast_vLine);
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) vLine.getLayoutParams();
		params.gravity=Gravity.CENTER_VERTICAL;
		// The divider is centred and 60 pixels shorter than the screen.
		params.height=screenHeight-60;
		vLine.setLayoutParams(params);
		// Tapping the left space closes the popup; touches on the right content go to the gesture
		// detector so a fling can close it.
		vLeftSpace.setOnClickListener(this);
		vRightContent.setLongClickable(true);
		vRightContent.setOnTouchListener(this);
		// -1 is MATCH_PARENT for width and height, so the popup covers the screen; true makes it
		// focusable.
		pw = new PopupWindow(view, -1, -1, true);
		pw.setFocusable(true);
		// A background drawable lets the popup close on an outside touch or the back key.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setAnimationStyle(R.style.popwin_anim_style);
		pw.showAtLocation(v, Gravity.TOP, 0, 0);
	}

	private void hidePopWin() {
		if (pw != null) {
			pw.dismiss();
		}
	}

	private void showDlg() {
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

	@SuppressWarnings("deprecation")
	public void sharePlat(View v) {
		// No progress dialog for the WeChat Moments button; hideDlg in handleMessage does nothing
		// when none is showing.
		if (v.getId() != R.id.iv_plat_wxf) {
			showDlg();
		}
		initShareData(dmInfo);
		// A timestamp is appended so each share gets its own disId: "15" with 1234 milliseconds
		// gives "151234".
		shareDisId=shareDisId+System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.iv_plat_yx:
			share(YixinMoments.NAME);
			break;
		case R.id.iv_plat_wxf:
			share(WechatMoments.NAME);
			break;
		case R.id.iv_plat_wx:
			share(Wechat.NAME);
			break;
		case R.id.iv_plat_qq:
			share(QQ.NAME);
			break;
		case R.id.iv_plat_rr:
			share(Renren.NAME);
			break;
		case R.id.iv_plat_txwb:
			share(TencentWeibo.NAME);//腾讯微博
			break;
		case R.id.iv_plat_xlwb:
			share(SinaWeibo.NAME);
			break;
		case R.id.iv_plat_qqzone:
			share(QZone.NAME);
			break;
		}
	}
	private void share(String platName) {
		this.platName=platName;
		// The channel code is looked up by platform name, and the disId is appended to the URL
		// that sharePlat has just rebuilt.
		shareUrl=shareUrl+"&share="+PushApplication.getShareChannelMap().get(platName)+"&disId="+shareDisId;
		// Weibo posts carry the link inside the text, so "Look" plus the URL becomes "Look"
		// followed directly by the URL.
		if(SinaWeibo.NAME.equals(platName)||TencentWeibo.NAME.equals(platName)){
			shareText=shareText+shareUrl;
		}
		Platform plat= ShareSDK.getPlatform(this, platName);
		
		Platform.ShareParams sp=new Platform.ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareUrl);
		sp.setComment("开新单");
		sp.setSite("开新单");
		sp.setSiteUrl(shareUrl);
		sp.setText(shareText);
		sp.setImagePath(shareImgPath);
		// These three platforms get a web page share so the link set by setUrl is sent as a page.
		if(Wechat.NAME.equals(platName)||WechatMoments.NAME.equals(platName)||YixinMoments.NAME.equals(platName)){
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}
		sp.setUrl(shareUrl);
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg=new Message();
		msg.arg1=1;msg.arg2=action;msg.obj=plat;
		// The account and authorisation cookies are cleared after each successful share, so the
		// next share asks the user to log in again.
		ShareSDK.removeCookieOnAuthorize(true);
		plat.removeAccount();
		// UIHandler delivers this to handleMessage; arg1 1 means success, arg2 carries the action.
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform palt, int action) {
		Message msg=new Message();
		// Code 3 marks a cancelled share.
		msg.arg1=3;msg.arg2=action;msg.obj=palt;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform palt, int action, Throwable t) {
		t.printStackTrace();
		Message msg=new Message();
		// Code 2 marks a failure; no platform is attached to this message.
		msg.arg1=2;msg.arg2=action;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// An arg1 outside 1 to 3 leaves the text empty, so no toast appears.
		String text="";
		hideDlg();
		switch (msg.arg1) {
		case 1:
			text="分享成功";
			break;
		case 2:
			text="分享失败";
			break;
		case 3:
			text="分享已取消";
			break;
		}
		if(!VerificationUtil.verificationIsEmptyStr(text)){
			T.showShort(DmNewsPreviewActivity.this, text);
		}
		// Only a successful share is recorded, with the platName and shareDisId of the share that
		// just finished.
		if(msg.arg1==1){
			if(NetUtil.isNetConnected(this)){
				AddDisRecordAsyncTask task=new AddDisRecordAsyncTask(this);
				task.execute();
			}
			else
				T.showShort(this, "无可用的网络");
		}
		// Returning false reports the message as not fully handled here.
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return myGestureDetector.onTouchEvent(event);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A left-to-right fling, where the start x is less than the end x, closes the popup; speed
		// is not checked.
		if (e1.getX() < e2.getX() && pw != null) {
			pw.dismiss();
		}
		return false;
	}
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_forecast_left_space:
			hidePopWin();
			break;

		}
	}
	/**
	 * Posts premises.insertBrokerDmDistribute with the account id, dmId, channel code and disId,
	 * under a progress dialog.
	 */
	private class AddDisRecordAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		public AddDisRecordAsyncTask(Context context) {
			mContext = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not created yet when the first share skipped showDlg()
			if (mDlg == null) {
				mDlg = new ProgressDialog(DmNewsPreviewActivity.this);
			}
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("派发中,请稍候...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			ResponseData data = null;
			if (!NetUtil.isNetConnected(mContext)) {
				data = new ResponseData(0, "无可用的网络");
			} else {
				RequestData requestData = new RequestData();
				requestData.setModule("premises");
				requestData.setMethodName("insertBrokerDmDistribute");

				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
				parameterMap.put("premisesDmId", dmId);
				// The channel code is looked up by platform name; "" + turns a missing entry into
				// the text "null".
				parameterMap.put("channel",PushApplication.getShareChannelMap().get(platName)+"");
				parameterMap.put("disId",shareDisId);
				requestData.setParameterMap(parameterMap);
				try {
					data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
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
			// mDlg is never null here because onPreExecute created it if needed.
			if(mDlg.isShowing()){
				mDlg.dismiss();
			}
			// Null data means the request threw; a failed response shows the server's own message.
			if (data == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else {
				if (!data.isSuccess()) {
					L.e(TAG, data.getFMessage());
					T.showLong(mContext, data.getFMessage());
				}
			}
		}
	}
	/**
	 * Posts discover.findPremisesDmInfo with dmId; the result is null when the request throws.
	 */
	private class GetPrsDmInfoAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		public GetPrsDmInfoAsyncTask(Context context) {
			mContext = context;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			ResponseData data = null;
			if (!NetUtil.isNetConnected(mContext)) {
				data = new ResponseData(0, "无可用的网络");
			} else {
				RequestData requestData = new RequestData();
				requestData.setModule("discover");
				requestData.setMethodName("findPremisesDmInfo");

				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("dmId", dmId);
				requestData.setParameterMap(parameterMap);
				try {
					data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
				} catch (Exception e) {
					L.e(TAG, e.toString());
				}
				// The share picture is fetched here, off the UI thread, and shareImg set to its path.
				if (data != null && data.isSuccess()) {
					String dmImgUrl = "" + data.getResult().get("f_dmImgUrl");
					if (!VerificationUtil.verificationIsEmptyStr(dmImgUrl)) {
						loadPicToLocal(dmImgUrl);
					}
				}
			}
			return data;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if (data == null) {
				L.e("连接服务器失败");
			} else {
				if (!data.isSuccess()) {
					L.e(TAG, data.getFMessage());
				} else {
					// Stored only on success; on failure dmInfo stays null and sharePlat builds
					// share data without DM fields.
					dmInfo = data;
					initShareData(data);
				}
			}
		}
	}
	public void onLeftButton(View v) {
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The share text and image come from fields filled by GetPrsDmInfoAsyncTask, as does the
	 * picture that the Renren branch reads from entity.
	 */
	public void showShare(View v) {
		ShareSDK.initSDK(this, "829426e7111a");
		oks = new OnekeyShare();
		
		oks.disableSSOWhenAuthorize();
		// This URL carries the coord parameter but no apptype, share or disId parameters.
		String shareUrl = HttpUtils.WEB_PATH + "/aewebcontrol/premise/"+"dmShow.jsp" + "?dmId="+dmId + "&mobileId=" + PushApplication.getInstance().getSpUtil().getId() + "&coord=" + PushApplication.getInstance().getSpUtil().getBaiduGpsTag();
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		oks.setDisId(shareDisId);
		oks.setTitle(shareTitle);
		oks.setTitleUrl(shareUrl);
		oks.setText(shareText);
		oks.setImagePath(shareImg);
		oks.setUrl(shareUrl);
		oks.setComment("");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		// The SMS platform is left out of the share dialog.
		oks.addHiddenPlatform(ShortMessage.NAME);

		TextView callBackView = (TextView) findViewById(R.id.tv_detail_callback);
		oks.setCallBackView(callBackView);
		oks.setmOnClickListener(onClickListener);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// The map is stored before the per-platform changes below are made.
				objMap.put("shareData",paramsToShare.toMap());
				if(SinaWeibo.NAME.equals(platform.getName())||TencentWeibo.NAME.equals(platform.getName())){
					paramsToShare.setText(paramsToShare.getText()+paramsToShare.toMap().get("url"));
				}
				if (Renren.NAME.equals(platform.getName())) {
					// Renren gets a full image URL built from WEB_PATH and the DM picture path.
					paramsToShare.setImageUrl(HttpUtils.WEB_PATH+entity.dmImgUrl);
				}
				// Without network the user only sees a toast; the share still goes ahead.
				if(!NetUtil.isNetConnected(DmNewsPreviewActivity.this)){
					T.showShort(DmNewsPreviewActivity.this, "无可用的网络");
				}
			}
		});
		oks.show(this);
	}
	View.OnClickListener onClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			v.getId();
		}
	};
}
