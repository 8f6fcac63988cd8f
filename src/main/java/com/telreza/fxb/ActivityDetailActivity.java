/*
 * Shows one property activity passed in through the launching Intent, loads its cached picture
 * from local storage, and lets the user share it to social platforms through ShareSDK. onCreate
 * runs initView before initData, so the views and SDK exist before the Intent extras fill them.
 * Tapping share opens a full-screen popup, and a platform icon in it calls sharePlat, which fills
 * the share fields from the activity entity before share builds the ShareSDK parameters. ShareSDK
 * reports back through the listener callbacks, which post a message with a result code in arg1 to
 * handleMessage; it closes the progress dialog and shows a short toast. A left-to-right fling on
 * the popup's content closes it.
 */
package com.telreza.fxb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.app.PushApplication;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.L;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.listadapter.ActivityEntity;
import com.telreza.listadapter.BuildingEntity;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

import java.util.HashMap;

public class ActivityDetailActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener, PlatformActionListener, Handler.Callback{

	private LayoutInflater inflater;
	private int screenHeight;
	private int screenWidth;
	private GestureDetector myGestureDetector;
	private PopupWindow pw;
	private BuildingEntity mBuildingEntity;
	private String mPropertyType;
	private ActivityEntity entity;//楼盘活动
	private TextView titleView;
	private ProgressDialog mDlg;
	//标题、图片、分享内容、分享链接
	private String shareTitle;
	/**
	 * Default share image; initShareData replaces it with the cached picture when the entity has
	 * an image URL, or else copies the launcher icon to this path.
	 */
	private String shareImgPath = F.CACHE_PATH + "ic_launcher.png";
	private String shareText;
	/**
	 * Built in initShareData from the web root, the member id and the activity id; it is used as
	 * the title link, site link and page link.
	 */
	private String shareUrl;
	//详情界面控件
	private TextView titleTextView;
	private TextView timeTextView; //发布时间
	private TextView detailTextView;
	private TextView activityTimeView;//活动时间
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		initStatusStyle(R.color.common_btn_yellow);
		// initView must run first, because initData writes into titleView and the detail views it
		// looks up.
		initView();
		initData();
		FontManager.changeFonts(this);
	}

	@Override
	void initView() {
		// 初始化
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY"); 
		this.inflater = LayoutInflater.from(this);
		// The activity is its own gesture listener; onTouch feeds touches from the popup's right
		// content to this detector so that onFling can close the popup.
		this.myGestureDetector = new GestureDetector(this);
		this.titleView = (TextView) findViewById(R.id.tv_main_title_bar);
		ImageButton btnLeft = (ImageButton) findViewById(R.id.imageBtn_left);//左键
		PushApplication.setReturnIcon(this, btnLeft);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		timeTextView = (TextView) findViewById(R.id.tv_time);
		imageView = (ImageView) findViewById(R.id.img_activity);
		detailTextView = (TextView) findViewById(R.id.tv_detail);
		activityTimeView = (TextView) findViewById(R.id.tv_activity_time);
	}

	@Override
	void initData() {
		// Screen size is kept for sizing the picture below and the popup divider in showShareWin.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenHeight = dm.heightPixels;
		this.screenWidth = dm.widthPixels;
		Intent intent = getIntent();
		String prsName = intent.getStringExtra("prsName");
		// With no prsName the plain title is used; otherwise the name is put in front of it.
		if(VerificationUtil.verificationIsEmptyStr(prsName)){
			titleView.setText("活动详情");
		}else{
			titleView.setText(prsName +"活动详情");
		}
		// The building and property type are not shown here; onLookBuildDetailClick only passes
		// them on to BuildingDetailActivity.
		mBuildingEntity =  (BuildingEntity) intent.getSerializableExtra("building");
		mPropertyType = intent.getStringExtra("propertyType");
		
		entity = (ActivityEntity)getIntent().getSerializableExtra("entity");

		if(entity != null) {
			titleTextView.setText(entity.title);
			timeTextView.setText(entity.issueTime);
			detailTextView.setText(entity.detail);
			activityTimeView.setText(entity.validTime);

			try{
				// Only the last path segment of the image URL is used, so ".../a/b.jpg" is read
				// from F.BUILDING_PIC_PATH + "b.jpg"; the picture must already be cached there,
				// and a missing file gives a null bitmap that leaves the view unchanged.
				String[] strs =entity.imageUrl.split("/");
				if(strs != null && strs.length >0) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A sample size of 2 halves each side, so a quarter of the pixels are decoded;
					// zoomPic then scales to a square of screen width minus 40, e.g. 680 by 680 on
					// a 720-pixel-wide screen.
					opts.inSampleSize = 2;
					opts.inPurgeable = true;
					Bitmap bitmap = BitmapFactory.decodeFile(F.BUILDING_PIC_PATH + strs[strs.length - 1], opts);
					if(bitmap != null) {
						imageView.setImageBitmap(ImageUtil.zoomPic(bitmap,screenWidth-40, screenWidth-40));
					}
				}
			}catch(OutOfMemoryError e){
				L.e("内存不足");
			}catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * 方法功能：左键（返回）点击事件
	 * 参数：@param v
	 * 返回值：void
	 */
	public void onLeftButton(View v) {
		finish();
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left space of the share popup acts as a tap-outside area that closes it.
		case R.id.layout_forecast_left_space:
			hidePopWin();
			break;
		default:
			break;
		}

	}

	//点击查看楼盘详情事件
	public void onLookBuildDetailClick(View v) {
		Intent intent = new Intent(this, BuildingDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("building", mBuildingEntity);
        
        // BuildingDetailActivity receives the same "building" and "propertyType" extras this
        // screen was started with.
        intent.putExtra("propertyType", mPropertyType);
        intent.putExtras(bundle);
        this.startActivity(intent);
	}
	//分享
	public void onShareClick(View v) {
		//弹出分享窗口、同预测列表
		showShareWin(v);
	}

	private void showShareWin(View parent) {
		// The divider is made 60 pixels shorter than the screen, e.g. 1220 on a 1280-pixel-high
		// screen, and centred vertically.
		View view = inflater.inflate(R.layout.forecast_showoff_share,null, false);
		View leftSpace = view.findViewById(R.id.layout_forecast_left_space);
		View rightContent = view.findViewById(R.id.layout_forecast_right_content);
		View vLine = view.findViewById(R.id.layout_forcast_vLine);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vLine.getLayoutParams();
        params.gravity = Gravity.CENTER_VERTICAL;
        params.height = this.screenHeight - 60;
        vLine.setLayoutParams(params);

		leftSpace.setOnClickListener(this);
		rightContent.setLongClickable(true);
		rightContent.setOnTouchListener(this);

		// Each call makes a new popup and replaces pw, so hidePopWin and onFling only close the
		// most recent one.
		pw = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setAnimationStyle(R.style.popwin_anim_style);
		pw.showAtLocation(parent, Gravity.TOP, 0, 0);
	}

	private void hidePopWin() {
		if(pw != null) {
			pw.dismiss();
		}
	}
	
	/**
	 * The dialog is created once and reused by later shares.
	 */
	private void showDlg() {
		if(mDlg == null) {
			mDlg = new ProgressDialog(this);
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("分享中...");
			mDlg.setIndeterminate(false);
		}
		mDlg.show();
	}
	
	private void hideDlg() {
		if(mDlg != null && mDlg.isShowing()) {
			mDlg.dismiss();;
		}
	}
	
	public void sharePlat(View v){
		// The WechatMoments icon skips the progress dialog; every other icon shows it, and
		// handleMessage hides it when a result arrives.
		if(v.getId() !=R.id.iv_plat_wxf) {
			showDlg();
		}
		
		// Runs before every share so the fields follow the entity; if entity is null they keep
		// their earlier values.
		initShareData();
		switch (v.getId()) {
		case R.id.iv_plat_wxf:
			share(WechatMoments.NAME);
			break;
		case R.id.iv_plat_xlwb:
			share(SinaWeibo.NAME );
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
		if(entity != null) {
			if (!VerificationUtil.verificationIsEmptyStr(entity.imageUrl)) {
				String[] strs = entity.imageUrl.split("/");
				if(strs.length > 0){
					String imgName = strs[strs.length - 1];
					shareImgPath = F.BUILDING_PIC_PATH + imgName;
				}
			} else {
				// Without an image URL the launcher icon is copied to the default path so the
				// share still carries a picture.
				PicUtil.copyImage2SDCard(this, R.drawable.ic_launcher, shareImgPath);
			}
			// The link carries the member id from the shared preferences, the activity id and
			// apptype=1.
			shareUrl = HttpUtils.WEB_PATH + "/aewebcontrol/share/active.jsp?"
					+"mid=" + PushApplication.getInstance().getSpUtil().getId()
					+"&actid=" +entity.activityId+"&apptype=1";
			shareTitle = entity.title;
			shareText = entity.detail;
		}

	}
	/**
	 * 
	 * 方法功能：分享
	 * 参数：@param platName 
	 * 返回值：void
	 *
	 */
	private void share(String platName) {
		// The two weibo platforms get the link appended to the text, so a detail "Open day" is
		// sent as "Open day" followed by shareUrl.
		if(SinaWeibo.NAME.equals(platName) ||TencentWeibo.NAME.equals(platName)){
			shareText = shareText + shareUrl;
		}

		Platform pltform = ShareSDK.getPlatform(this, platName);

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareUrl); // 标题的超链接
		sp.setComment("开新单");
		sp.setSite("开新单");
		sp.setSiteUrl(shareUrl);
		sp.setText(shareText);

		sp.setImagePath(shareImgPath);
		sp.setUrl(shareUrl);
		//默认分享的微信的图文
		if(Wechat.NAME.equals(platName) || WechatMoments.NAME.equals(platName)
				|| YixinMoments.NAME.equals(platName)) {
			// WeChat friends, WeChat moments and Yixin moments send a web-page card with title,
			// text and image; other platforms keep the SDK's default share type.
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}

		// The result comes back to onComplete, onCancel or onError on this activity.
		pltform.setPlatformActionListener(this);

		pltform.share(sp);
	}	


	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// arg1 is the result code read by handleMessage: 1 success, 2 error, 3 cancelled; arg2
		// carries the action.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		ShareSDK.removeCookieOnAuthorize(true);
		// After a successful share the platform's stored account is removed.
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
		// The dialog is hidden for every message before the text is chosen; an unknown code leaves
		// the text empty and no toast is shown.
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
		if(!VerificationUtil.verificationIsEmptyStr(text)) {
			T.showShort(this, text);
		}
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the popup's right content is wired to this method, so gestures elsewhere never
		// reach the detector.
		return this.myGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Only a fling whose end x is greater than its start x closes the popup; speed and
		// vertical movement are ignored, and false is returned either way.
		if (e1.getX() < e2.getX()) {
			if (pw != null)
				pw.dismiss();
			return false;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}
	
}
