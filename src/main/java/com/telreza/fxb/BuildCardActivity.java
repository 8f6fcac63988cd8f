/*
 * Shows a building's card page in a WebView and lets the user share that card to social platforms
 * through ShareSDK. The intent extras "dmId", "hourseName" and "dmImgUrl" are read once in
 * initData and reused for the page URL, the title and the share parameters. The title bar's right
 * button opens a full-screen popup, and sharePlat maps a tapped icon to a platform, builds fresh
 * share data and calls share. Platform results arrive through onComplete, onError or onCancel and
 * are posted back through UIHandler to handleMessage, which hides the progress dialog and shows a
 * toast. A rightward fling on the popup closes it, and showShare is a separate path that uses
 * OnekeyShare's own platform list instead.
 */
package com.telreza.fxb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.telreza.app.PushApplication;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the gesture and touch listener for the popup, as the ShareSDK result listener and as the
 * Handler.Callback that UIHandler calls with those results.
 */
public class BuildCardActivity extends BaseActivity  implements GestureDetector.OnGestureListener,View.OnTouchListener,PlatformActionListener,Handler.Callback,View.OnClickListener {

    private static final String TAG = BuildCardActivity.class.getSimpleName();
	private ImageButton imgBtnLeft;
	private ImageButton imgBtnRight;
	private TextView title;
	private String dmID;
	private WebView webView;
	private LayoutInflater inflater;
    /**
     * Fed only from onTouch on the popup's right panel; of its callbacks only onFling does
     * anything.
     */
    private GestureDetector myGestureDetector;//手势识别专用类
    private PopupWindow pw;
	private int screenWidth;
	private int screenHeight; 
    private OnekeyShare oks;
	
    private String shareUrl;//分享链接
	private String shareTitle;//分享标题
	private String shareText;//分享内容
	/**
	 * Default share image location; initShareData copies the app icon here before every sharePlat
	 * share.
	 */
	private String shareImgPath = F.CACHE_PATH + "ic_launcher.png" ;//分享图片
	
	final Map<String, Object> objMap = new HashMap<String, Object>();
	/**
	 * Created lazily by showDlg and reused for later shares; hidden by handleMessage.
	 */
	private ProgressDialog mDlg;
	private String hourseName;
	private String dmImgUrl;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dm_detail);
        initStatusStyle(R.color.common_btn_yellow);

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

    void initView()
    {
    	// ShareSDK must be initialized before share() looks up a platform; showShare initializes
    	// it again before using OnekeyShare.
    	ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
        inflater = LayoutInflater.from(this);
        myGestureDetector = new GestureDetector(this);
        
        imgBtnLeft 	= (ImageButton) findViewById(R.id.imageBtn_left);
        imgBtnRight 	= (ImageButton) findViewById(R.id.imageBtn_right);
        title 	= (TextView) findViewById(R.id.tv_main_title_bar);

		imgBtnRight.setVisibility(View.VISIBLE);
        
		webView = (WebView)findViewById(R.id.wv_dm_detail);
		WebSettings setting = webView.getSettings(); 
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setJavaScriptEnabled(true); 
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		setting.setUseWideViewPort(true);
		// LOAD_NO_CACHE makes each visit fetch the card page instead of showing a cached copy.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient());
    }
    
    void initData()
    {
    	PushApplication.setReturnIcon(this, imgBtnLeft);
        // When offline the extras are never read, so the title stays unset, dmID stays null and
        // only a "no network" toast is shown.
        if (NetUtil.isNetConnected(this)) {
        	Intent intent = getIntent();
        	dmID = intent.getStringExtra("dmId");
        	hourseName = intent.getStringExtra("hourseName");
        	dmImgUrl = intent.getStringExtra("dmImgUrl");
        	
        	title.setText(hourseName);
        	
        	String url = "";
        	// Example: with dmId "42" the page is WEB_PATH +
        	// "/aewebcontrol/premise/premisesCard.jsp?card=42&mobileId=<id>&coord=<gps
        	// tag>&apptype=1".
        	url = HttpUtils.WEB_PATH + "/aewebcontrol/premise/premisesCard.jsp?card=" + dmID
        			+ "&mobileId=" + PushApplication.getInstance().getSpUtil().getId() 
        			+ "&coord=" + PushApplication.getInstance().getSpUtil().getBaiduGpsTag()
        			+ "&apptype=1";
			webView.loadUrl(url);

        } else {
        	T.showShort(this, "无可用的网络");
        }
    }

    /**
     * 分享
     * @param v
     */
    public void onRightButton(View v)
    {
    	showShareWin(v);
	}
	
	/**
	 * Only the blank left area of the popup closes it; any other view id is ignored here.
	 */
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_forecast_left_space:
            	hidePopWin();
                break;
        }
	}
	
	private void showShareWin(View v) {
		final View view = inflater.inflate(R.layout.forecast_showoff_share, null, false);
		View left = view.findViewById(R.id.layout_forecast_left_space);
		View right = view.findViewById(R.id.layout_forecast_right_content);
		View mV = view.findViewById(R.id.layout_forcast_vLine);
		LinearLayout.LayoutParams mVParams = (LinearLayout.LayoutParams) mV.getLayoutParams();
		mVParams.gravity = Gravity.CENTER_VERTICAL;
		mVParams.height = screenHeight - 60;
		mV.setLayoutParams(mVParams);

		left.setOnClickListener(this);
		right.setLongClickable(true);
		// Touches on the right panel go to onTouch and from there to the gesture detector, which
		// is how a swipe closes the popup.
		right.setOnTouchListener(this);
		
		// A new popup is built on each call and replaces pw, so hidePopWin and onFling only
		// dismiss the newest one.
		pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 此属性父布局背景需要获取焦点
		pw.setFocusable(true);
		// On older Android versions a PopupWindow needs a background drawable before Back or an
		// outside touch can dismiss it.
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
		if ((mDlg != null) && mDlg.isShowing()) {
			mDlg.dismiss();
		}
	}
	
	public void sharePlat(View view){		
		// WeChat Moments gets no progress dialog; every other platform shows it until
		// handleMessage hides it.
		if (view.getId() != R.id.iv_plat_wxf) {
			showDlg();
		}
		// Share fields are rebuilt on every tap, which also resets shareText to "." so the Weibo
		// URL suffix added in share() does not build up across taps.
		initShareData();
		switch(view.getId()){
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
		 }	    
	}
	
	/**
	 * 初始化分享参数
	 */
	private void initShareData() {
		// Same as the page URL from initData plus "&share=10".
		shareUrl = HttpUtils.WEB_PATH + "/aewebcontrol/premise/premisesCard.jsp?card=" + dmID
				+ "&mobileId=" + PushApplication.getInstance().getSpUtil().getId() 
				+ "&coord=" + PushApplication.getInstance().getSpUtil().getBaiduGpsTag()
				+ "&share=10"
				+ "&apptype=1";
		F.ConvertNetFileNameToNativeFileName(dmImgUrl);
		PicUtil.copyImage2SDCard(this, R.drawable.ic_launcher, shareImgPath);//复制应用图标作为分享图片
		shareTitle = hourseName + "楼盘名片";
		// Base text; share() appends the share URL only for the two Weibo platforms.
		shareText = ".";
	}
	
	private void share(String platName) {
		
		if (SinaWeibo.NAME.equals(platName) || TencentWeibo.NAME.equals(platName)) {			
			shareText += shareUrl;
		}
		
		Platform plat= ShareSDK.getPlatform(this, platName);

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareUrl);// 标题的超链接
		sp.setComment("开新单");
		sp.setSite("开新单");
		sp.setSiteUrl(shareUrl);
		sp.setText(shareText);
		sp.setImagePath(shareImgPath);
		sp.setUrl(shareUrl);
		// WeChat, WeChat Moments and Yixin Moments send the card as a web page; the other
		// platforms keep the default share type.
		if (Wechat.NAME.equals(platName) || WechatMoments.NAME.equals(platName) ||
				YixinMoments.NAME.equals(platName)) {
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}
		
		// The outcome returns through onComplete, onError or onCancel on this activity.
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}
	
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {

		// arg1 carries the outcome code (1 success, 2 error, 3 cancel) that handleMessage switches
		// on; arg2 and obj are not read there.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		
		//每次授权后解除绑定
		ShareSDK.removeCookieOnAuthorize(true);
		plat.removeAccount();		
		// UIHandler hands the message to handleMessage, where the dialog and toast are updated.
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

		// No platform is attached here; handleMessage only needs arg1.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// An arg1 outside 1 to 3 leaves text empty, so the dialog is hidden but no toast appears.
		String text = "";
		hideDlg();
		switch (msg.arg1) {
			case 1:
				text = "分享成功";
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

		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Whatever the detector returns is reported as whether this touch was consumed.
        return myGestureDetector.onTouchEvent(event);
	}

	// 监听触屏事件
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
		// Any rightward move closes the popup whatever the speed, e.g. start x 100 and end x 300;
		// velocities are not checked.
		float startX = e1.getX();
		float endX = e2.getX();

		// 向右滑动
		if (startX < endX && pw != null) {
			pw.dismiss();
		}

		return false;
	}

	/**
	 * This and the remaining gesture callbacks take no action.
	 */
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
	
	public void onLeftButton(View v) {
		
        finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key event is still passed on to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}

    //缓存楼盘分享图片到本地
    private void loadPicToLocal(String bDmImg)
    {
        try {
            // Example: a relative path "/pics/b/12.jpg" gives the local file BUILDING_PIC_PATH +
            // "12.jpg", which is downloaded only if it does not already exist; any error is logged
            // and ignored.
            String imgUrl = HttpUtils.WEB_PATH + bDmImg;
            String[] imgUrlStr = imgUrl.split("/");
            // split can return an empty array, for example when the whole URL is "/", so the last
            // element is read only when one exists.
            if (imgUrlStr.length > 0) {
                String imgFileName = imgUrlStr[imgUrlStr.length - 1];
                File imgFile = new File(F.BUILDING_PIC_PATH + imgFileName);
                if (!imgFile.exists()) {
                    PicUtil.getbitmapAndwrite(imgUrl, F.BUILDING_PIC_PATH + imgFileName);
                }
            }
        } catch (Exception e) {
            L.e(TAG, e.toString());
        }

    }

	/**
	 * Alternative share path: starts the image download in the background, then opens OnekeyShare
	 * with the building's local image path and a share URL that has no share or apptype
	 * parameters.
	 */
	public void showShare(android.view.View view) {

        // Fetched off the UI thread; the share reads the file only once a platform is picked.
        new Thread(new Runnable() {
            public void run() {
                loadPicToLocal(dmImgUrl);
            }
        }).start();
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

        String imgFileName = "";
        String shareImgPath = "";
        // These locals shadow the fields of the same names; when the converted name is empty, the
        // image path stays empty.
        imgFileName = F.ConvertNetFileNameToNativeFileName(dmImgUrl);
        if (!VerificationUtil.verificationIsEmptyStr(imgFileName))
        {
            shareImgPath = F.BUILDING_PIC_PATH + imgFileName;
        }
        String shareUrl = HttpUtils.WEB_PATH + "/aewebcontrol/premise/premisesCard.jsp?card=" + dmID
                + "&mobileId=" + PushApplication.getInstance().getSpUtil().getId()
                + "&coord=" + PushApplication.getInstance().getSpUtil().getBaiduGpsTag();

        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        oks.setTitle(hourseName + "楼盘名片");
        oks.setTitleUrl(shareUrl);
        oks.setText(".");
        oks.setImagePath(shareImgPath);
        oks.setUrl(shareUrl);
        oks.setComment("");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(shareUrl);

        // Hides the SMS platform from the OnekeyShare list.
        oks.addHiddenPlatform(ShortMessage.NAME);
        oks.show(this);

    }

}
