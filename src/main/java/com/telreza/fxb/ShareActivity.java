/*
 * Shows a screen of share targets and sends one fixed app-download invitation, naming the broker
 * passed in the launching intent, to the chosen platform through ShareSDK. initView starts the SDK
 * and creates the progress dialog, and initData builds the link, title and text and copies the
 * launcher icon to a cache file; both must run before any share. A tap calls sharePlat, which
 * shows the dialog and calls share. ShareSDK then reports back through onComplete, onError or
 * onCancel, and each packs an outcome code into a Message that handleMessage turns into a hidden
 * dialog and a toast.
 */
package com.telreza.fxb;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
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
import com.telreza.app.PushApplication;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

import java.util.HashMap;

public class ShareActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {

	public static final String TAG = ShareActivity.class.getSimpleName();

	// 标题栏
	private ImageButton btnLeft;
	private TextView titleTextView;
	private Context context;
	/**
	 * Created once in initView and reused for every share; showDlg shows it and handleMessage
	 * hides it when the outcome arrives.
	 */
	private ProgressDialog mDlg; // 分享框

	private String brkName;// 经纪人名字

	// 分享信息
	private String shareUrl;
	private String shareTitle;
	/**
	 * Local file that initData copies the launcher icon to, so the share parameters can point at
	 * an image by path; its directory is one that SplashActivity.defaultValue creates.
	 */
	private String shareImgPath = F.CACHE_PATH + "ic_launcher.png";
	private String shareText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initStatusStyle(R.color.common_btn_yellow);
		initView();// 界面控件初始化
		initData();// 数据处理
		FontManager.changeFonts(this);
	}

	@Override
	void initView() {// 初始化视图
		this.context = this;
		// The SDK is initialised here, before share() asks it for any platform.
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		btnLeft = (ImageButton) findViewById(R.id.imageBtn_left);

		mDlg = new ProgressDialog(this.context);
	}

	@Override
	void initData() {
		// 返回
		PushApplication.setReturnIcon(this, btnLeft);

		titleTextView.setText(this.getResources().getString(R.string.tv_share));

		// 获取intent回传值
		brkName = getIntent().getStringExtra("brkName");

		// The share text already ends with this link, and the link is also passed as title link,
		// site link and page URL in share().
		shareUrl = HttpUtils.WEB_PATH+"/index/KxdAppDownload.html";
		shareTitle = "开新单经纪人";
		shareText = "Hi！我是" + brkName + "，开新单经纪人app不错，楼盘多、结佣快、服务又到位，推荐你试试！下载链接："+shareUrl;
		PicUtil.copyImage2SDCard(context, R.drawable.ic_launcher, shareImgPath);
	}

	@SuppressWarnings("deprecation")
	private void showDlg() {
		mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDlg.setMessage("分享中...");
		mDlg.setIndeterminate(false);
		mDlg.show();
	}

	private void hideDlg() {
		if (mDlg != null && mDlg.isShowing()) {
			mDlg.dismiss();
		}
	}

	/**
	 * Bound to the platform buttons' clicks; the clicked view's id picks the platform, and an id
	 * not listed in the switch starts no share.
	 */
	public void sharePlat(View mView) {
		if (mView.getId() != R.id.iv_plat_wxf) {
			showDlg();
		}
		switch (mView.getId()) {
		case R.id.tv_plat_wx:// 微信好友
			share(Wechat.NAME);
			break;
		case R.id.tv_plat_qq:// qq好友
			share(QQ.NAME);
			break;
		case R.id.tv_plat_wxf:// 微信朋友圈
			share(WechatMoments.NAME);
			break;
		case R.id.tv_plat_qqzone:// qq空间
			share(QZone.NAME);
			break;
		case R.id.tv_plat_xlwb:// 新浪微博
			share(SinaWeibo.NAME);
			break;
		case R.id.tv_plat_txwb:// 腾讯微博
			share(TencentWeibo.NAME);
			break;
		case R.id.tv_plat_yx:// 易信朋友圈
			share(YixinMoments.NAME);
			break;
		case R.id.tv_plat_rr:// 人人网
			share(Renren.NAME);
			break;
		default:
			break;
		}
	}

	private void share(String platName) {
		// Both Weibo platforms get the link appended to this share's text; the field stays as it
		// is, so a further share does not append it again.
		String text = shareText;
		if (SinaWeibo.NAME.equals(platName) || TencentWeibo.NAME.equals(platName)) {
			text += shareUrl;
		}
		Platform plat = ShareSDK.getPlatform(this.context, platName);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(this.shareTitle);
		sp.setTitleUrl(shareUrl); // 标题的超链接
		sp.setComment("");
		sp.setSite("开新单");
		sp.setSiteUrl(shareUrl);
		sp.setText(text);
		sp.setImagePath(shareImgPath);
		sp.setUrl(shareUrl);
		// WeChat friends, WeChat Moments and Yixin Moments get a web-page share that links to
		// shareUrl; the other platforms keep the SDK's default share type.
		if (Wechat.NAME.equals(platName) || WechatMoments.NAME.equals(platName) || YixinMoments.NAME.equals(platName)) {
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}
		// The listener is set before share() so that the outcome callbacks reach this activity.
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// arg1 holds the outcome code read by handleMessage (1 success, 2 failure, 3 cancelled)
		// and arg2 the SDK action.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		// After a successful share the platform's stored account is removed, so a later share on
		// that platform authorises again.
		ShareSDK.removeCookieOnAuthorize(true);
		plat.removeAccount();

		// UIHandler calls this activity's handleMessage with the message, where the dialog and
		// toast are handled.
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
		// Unlike the other callbacks, obj is left unset here; handleMessage reads only arg1.
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text = "";
		hideDlg();
		switch (msg.arg1) {
		case 1: {
			// 成功
			text = "分享成功";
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
		default:
			break;
		}
		if (!VerificationUtil.verificationIsEmptyStr(text)) {
			T.showShort(this.context, text);
		}
		return false;
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void onLeftButton(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面统计
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
