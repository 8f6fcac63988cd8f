/*
 * Shows the signed-in user's business card and lets the user share it. Each resume reloads the
 * profile text from the local user database and the avatar and QR images from fixed files. A
 * server-supplied list of card backgrounds is fetched once, downloaded into the card cache folder,
 * and stepped through by horizontal swipes, each step posting the chosen background id back. Share
 * results from ShareSDK arrive on its listener, are wrapped in Messages and shown by handleMessage
 * on the UI thread. cardBgList, currentIndex and authStatus are shared between the UI thread and
 * the background tasks.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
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
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CNativeData;
import com.telreza.bean.CWebData;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.UserDb;
import com.telreza.listadapter.CardEntity;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 名片
 */
public class CardActivity extends BaseActivity implements OnGestureListener,
		OnTouchListener, OnClickListener, PlatformActionListener, Callback {

	private static final String TAG = CardActivity.class.getSimpleName();

	private TextView titleTextView; // 标题
	private TextView distriNameView; // 机构
	private TextView phoneNumView; // 手机号
	private TextView qqNumView; // 腾讯QQ
	private TextView winxinNumView; // 微信
	private TextView nameView; // 姓名
	private TextView workNameView; // 职位
	private TextView nicknameView; // 昵称
	private ImageView icon; // 头像
	private ImageView qrcodeImageView; // 二维码
	private TextView browserNumView; // 浏览人数
	private TextView personSignalView; // 个性签名
	private TextView sexTextView; // 性别
	private TextView phoneMsgView; // 手机号提示
	private TextView qqMsgView; // QQ提示
	private TextView winxinMsgView;// 微信提示
	/**
	 * Share popup built by showShareWin; closed by hidePopWin and by a rightward fling on its
	 * right panel. showGoAuthDlg uses its own local popup and leaves this field alone.
	 */
	private PopupWindow pw;
	/**
	 * Created once by showDlg and reused for every later share.
	 */
	private ProgressDialog mDlg;
	private OnekeyShare oks;

	private GestureDetector myGestureDetector; // 手势操作
	/**
	 * Set on every touch in onTouch: true when the touched view is not the card scroll view, which
	 * tells onFling to close the share popup instead of changing the background.
	 */
	private boolean isShare; // 是否是分享
	private LayoutInflater inflater;

	private String name; // 姓名
	private String nickname; // 昵称
	private String phone; // 手机号
	private int sex; // 性别
	private String qq; // qq号
	private String wxh; // 微信号
	private String workName; // 职位
	private String distriName; // 机构
	/**
	 * Avatar file path, set in initData and reused as the image for both share paths.
	 */
	private String filePath;
	/**
	 * Becomes true when the avatar file exists, even if it failed to decode; onCardClick refuses
	 * to share without it.
	 */
	private boolean existIcon = false; // 名片头像
	private boolean existCode = false; // 名片二维码
	private String shareUrl;
	private String shareTitle;
	private String shareText;
	/**
	 * This default is overwritten with filePath by initShareData before any share.
	 */
	private String shareImgPath = F.CACHE_PATH + "ic_launcher.png";
	/**
	 * Read in initData and used to size the divider line in the share popup.
	 */
	private int screenHeight;
	private View coverLine;
	private View infoLine;
	private View infoLine2;
	/**
	 * onAchieveClick handles 0 (in review), 1 (certified), 2 (failed) and 3 (not certified). It is
	 * loaded from CNativeData in initData and overwritten from a background thread by
	 * GetAuthrityAsyncTask.
	 */
	private int authStatus = 0; // 认证状态
	private View svCard;
	/**
	 * Stays 0 until doCardData runs, so swipes on the card are ignored until the background list
	 * has loaded.
	 */
	private int cardBgCount = 0;
	/**
	 * Index into cardBgList; UpdateCardBgAsyncTask sends the id at this index, so it must be
	 * updated before that task runs.
	 */
	private int currentIndex; // 当前的名片背景的index
	private int defaultIndex; // 默认的名片背景的index
	/**
	 * Assigned on the background thread of GetCardBgAsyncTask and read on the UI thread after it
	 * finishes.
	 */
	private ArrayList<CardEntity> cardBgList; // 名片背景
	/**
	 * Its background drawable shows the selected card background.
	 */
	private View layoutBack;
	private View layoutTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_card);

		// initView must come first: it binds layoutBack, which the background task started next
		// uses when it finishes.
		initView();
		initCardBgData();
		FontManager.changeFonts(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();

		// Profile data is reread on every resume, so edits made in MyInfoEditActivity appear on
		// return.
		initData();

		// 获取消息
		if (!NetUtil.isNetConnected(this)) {
			T.showShort(this, "无可用的网络");
		} else {
			GetCardBrowseAsyncTask taskNews = new GetCardBrowseAsyncTask(this);
			taskNews.execute();
			StatService.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	void initView() {
		// ShareSDK is initialised before any share call; showShare initialises it again on its own
		// path.
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		distriNameView = (TextView) findViewById(R.id.tv_distri);
		phoneNumView = (TextView) findViewById(R.id.tv_phone);
		qqNumView = (TextView) findViewById(R.id.tv_qq);
		winxinNumView = (TextView) findViewById(R.id.tv_winxin);
		nameView = (TextView) findViewById(R.id.tv_name);
		workNameView = (TextView) findViewById(R.id.tv_workname);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		browserNumView = (TextView) findViewById(R.id.tv_browser);
		personSignalView = (TextView) findViewById(R.id.tv_signal);
		icon = (ImageView) findViewById(R.id.cover_user_photo);
		qrcodeImageView = (ImageView) findViewById(R.id.image_code);
		sexTextView = (TextView) findViewById(R.id.tv_sex);
		phoneMsgView = (TextView) findViewById(R.id.tv_phone_msg);
		qqMsgView = (TextView) findViewById(R.id.tv_qq_msg);
		winxinMsgView = (TextView) findViewById(R.id.tv_winxin_msg);
		coverLine = findViewById(R.id.cover_line);
		infoLine = findViewById(R.id.info_line);
		infoLine2 = findViewById(R.id.info_line2);
		svCard = findViewById(R.id.sv_card);
		layoutBack = findViewById(R.id.layout_back);
		layoutTitle = findViewById(R.id.layout_title);

		phoneMsgView.setAlpha(0.64f);
		qqMsgView.setAlpha(0.75f);
		winxinMsgView.setAlpha(0.75f);
		workNameView.setAlpha(0.75f);
		distriNameView.setAlpha(0.75f);
		browserNumView.setAlpha(0.75f);

		coverLine.setAlpha(0.75f);
		infoLine.setAlpha(0.2f);
		infoLine2.setAlpha(0.2f);

		// This activity is the gesture listener, and onTouch feeds it the events. A long-clickable
		// view consumes ACTION_DOWN in its own onTouchEvent when onTouch returns false, so the
		// detector still receives the following move and up events needed to see a fling.
		myGestureDetector = new GestureDetector(this);
		svCard.setLongClickable(true);
		svCard.setOnTouchListener(this);
	}

	@Override
	void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Height in pixels of the current display, read again on every call.
		screenHeight = dm.heightPixels;

		int isDiscover = getIntent().getIntExtra("isDiscover", 0);
		// When the intent carries isDiscover 1, the profile is refreshed from the server into the
		// database and image files. That task's onPostExecute does nothing, so the refreshed data
		// shows only on a later initData.
		if (isDiscover == 1) {
			// 获取自己的信息
			GetMyInfoAsyncTask task = new GetMyInfoAsyncTask(this);
			task.execute();
		}

		authStatus = CNativeData.getAuthStatus(this);
		// The organisation line is shown only for a certified user (status 1).
		if (authStatus != 1) {
			distriNameView.setVisibility(View.GONE);
		}

		// 头像
		icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher));
		filePath = F.DB_PATH + "touxiang.jpg";
		File f = new File(filePath);
		if (f.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, null);
			if (bitmap != null) {
				icon.setImageBitmap(bitmap);
			}
			existIcon = true;
		}

		// 名片二维码
		String qrcodePath = F.DB_PATH + "cardcode.jpg";
		File f1 = new File(qrcodePath);
		if (f1.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(qrcodePath, null);
			if (bitmap != null) {
				qrcodeImageView.setImageBitmap(bitmap);
			}
			existCode = true;
		}

		try {
			// 信息
			UserDb db = new UserDb(this);
			db.open();
			Cursor cursor = db.fetchAllUserInfoData();
			// Only the first row is read. With a null or empty cursor the fields keep their
			// previous values and the views keep their current text.
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(cursor.getColumnIndex("name"));
				nickname = cursor.getString(cursor
						.getColumnIndex("nickname"));
				phone = cursor.getString(cursor
						.getColumnIndex("phone"));
				sex = cursor.getInt(cursor.getColumnIndex("sex"));
				qq = cursor.getString(cursor.getColumnIndex("qqNum"));
				wxh = cursor.getString(cursor.getColumnIndex("wxhNum"));
				workName = cursor.getString(cursor
						.getColumnIndex("job"));
				String signal = cursor.getString(cursor
						.getColumnIndex("signal"));
				distriName = cursor.getString(cursor
						.getColumnIndex("distributor"));

				// For example, name "王" gives the title "王的名片"; a null or empty name gives "名片".
				titleTextView
						.setText(name == null || name.isEmpty() ? "名片"
								: (name + "的名片"));

				distriNameView.setText(distriName);
				phoneNumView.setText(phone);
				// Any sex value other than 1 is shown as female.
				if (sex == 1) {
					sexTextView.setText("男");
				} else {
					sexTextView.setText("女");
				}
				setViewText(nameView, name);
				if (nickname == null || nickname.isEmpty()) {
					// The nickname falls back to the name in the field itself, so onCardClick's
					// nickname check passes whenever a name exists.
					nickname = name;
				}
				nicknameView.setText(nickname == null || nickname.isEmpty() ? "(未设置)" : "(" + nickname + ")");
				setViewText(workNameView, workName);
				setViewText(qqNumView, qq);
				setViewText(winxinNumView, wxh);
				setViewText(personSignalView, signal);
				browserNumView.setText("浏览数："
						+ cursor.getString(cursor
								.getColumnIndex("cardCount")));

				cursor.close();
			}
			db.close();

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Null or empty text is shown as "未设置", meaning not set.
	 */
	public void setViewText(TextView textView, String text) {
		if (text == null || text.isEmpty()) {
			textView.setText("未设置");
		} else {
			textView.setText(text);
		}
	}

	/**
	 * Called only from onCreate, so the background list is fetched once per activity instance.
	 */
	private void initCardBgData() {
		if (NetUtil.isNetConnected(this)) {
			GetCardBgAsyncTask task = new GetCardBgAsyncTask(this);
			task.execute();
		} else {
			T.showShort(this, "无可用的网络");
		}
	}

	/**
	 * Called after each swipe that changes currentIndex. The task reads currentIndex when it runs,
	 * not when it is started.
	 */
	private void updateCardBgData() {
		if (NetUtil.isNetConnected(this)) {
			UpdateCardBgAsyncTask task = new UpdateCardBgAsyncTask(this);
			task.execute();
		} else {
			T.showShort(this, "无可用的网络");
		}
	}

	/**
	 * 显示名片信息
	 * 
	 * @param data
	 */
	private void doCardData(ResponseData data) {
		// The data argument is not read; the list was already parsed into cardBgList in the
		// background. An entry with a defaultCardBgId selects the entry whose cardBgId equals it;
		// otherwise an entry with defaultFlag 1 selects itself. Later matches overwrite earlier
		// ones. For example, if entry 0 names "b" and entry 1 has id "b", both indexes become 1.
		// With no match, the indexes stay unchanged and so does the background.
		if (cardBgList == null || cardBgList.size() <= 0) {
			return;
		}

		cardBgCount = cardBgList.size();
		for (int i = 0; i < cardBgList.size(); i++) {
			CardEntity card = cardBgList.get(i);
			if (!VerificationUtil.verificationIsEmptyStr(card.defaultCardBgId)) {
				for (int j = 0; j < cardBgList.size(); j++) {
					if (card.defaultCardBgId.equals(cardBgList.get(j).cardBgId)) {
						defaultIndex = j;
						currentIndex = j;
						setCardBg(cardBgList.get(j).url);
					}
				}
			} else {
				if (card.defaultFlag == 1) {
					defaultIndex = i;
					currentIndex = i;
					setCardBg(card.url);
				}
			}

		}
	}

	/**
	 * The local file name is the last path segment of the URL, the same name loadPicToLocal saved
	 * it under. For example, "/bg/card3.jpg" maps to F.CARD_PATH + "card3.jpg". A URL made only of
	 * slashes splits to an empty array, which the length check skips.
	 */
	private void setCardBg(String url) {
		if (!VerificationUtil.verificationIsEmptyStr(url)) {
			String[] str = url.split("/");
			if (str.length > 0) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A sample size of 2 decodes at half width and height, a quarter of the pixels. A
				// missing or undecodable file leaves the background as it was.
				opts.inSampleSize = 2;
				opts.inPurgeable = true;
				Bitmap bitmap = BitmapFactory.decodeFile(F.CARD_PATH
						+ str[str.length - 1], opts);
				if (bitmap != null) {
					layoutBack.setBackground(new BitmapDrawable(bitmap));
				}
			}
		}
	}

	/**
	 * 把URL加载到本地
	 * 
	 * @param str
	 */
	private void loadPicToLocal(String str) {
		try {
			str = HttpUtils.WEB_PATH + str;
			String[] array = str.split("/");
			if (array.length > 0) {
				String path = array[array.length - 1];
				File f = new File(F.CARD_PATH + path);
				if (!f.exists()) {
					PicUtil.getbitmapAndwrite(str, F.CARD_PATH + path);
				}
			}
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void onLeftButton(View view) {
		this.finish();
	}

	/**
	 * 编辑名片
	 * 
	 * @param v
	 */
	public void onRightButton(View v) {
		Intent intent = new Intent(this, MyInfoEditActivity.class);
		startActivity(intent);
	}

	/**
	 * 显示前往审核弹窗
	 * 
	 * @param parent
	 */
	public void showGoAuthDlg(View parent) {
		// Builds a full-screen focusable popup anchored at the top. The final local pw is what
		// both button listeners dismiss.
		View dialogView = inflater
				.inflate(R.layout.sub_no_auth_v2, null, false);
		((ImageView) dialogView.findViewById(R.id.iv_auth_tip))
				.setImageResource(R.drawable.icon_default);
		TextView tv_tip = (TextView) dialogView
				.findViewById(R.id.tv_auth_toptip);
		tv_tip.setText(R.string.tv_toptip_no_auth);
		tv_tip.setWidth(getResources().getDimensionPixelSize(
				R.dimen.tv_toptip_no_auth_width));
		tv_tip.setGravity(Gravity.CENTER_HORIZONTAL);

		final PopupWindow pw = new PopupWindow(dialogView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);

		dialogView.findViewById(R.id.layout_no_auth).setVisibility(View.VISIBLE);
		Button btnOk = (Button) dialogView.findViewById(R.id.btn_auth);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}

				// After dismissing, only a failed (2) or uncertified (3) user is sent to
				// AuthActivity.
				if (authStatus == 2 || authStatus == 3) {
					Intent intent = new Intent(CardActivity.this,
							AuthActivity.class);
					startActivity(intent);
				}
			}
		});

		Button btnCancel = (Button) dialogView.findViewById(R.id.btn_know);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
			}
		});

		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 跳转到名片二维码
	 * 
	 * @param v
	 */
	public void onCodeClick(View v) {
		// Works only if the QR file existed at the last initData. Both extras carry the name.
		if (existCode) {
			Intent intent = new Intent(CardActivity.this,
					CardCodeActivity.class);
			intent.putExtra("brokerName", name);
			intent.putExtra("cardCode", name);
			startActivity(intent);
		}
	}

	/**
	 * 跳转到楼盘配置
	 * 
	 * @param v
	 */
	public void onPremisesClick(View v) {
		Intent intent = new Intent(CardActivity.this, MyBuildingActivity.class);
		intent.putExtra("brokerName", name);
		startActivity(intent);
	}

	/**
	 * 跳转到专属码分发
	 * 
	 * @param v
	 */
	public void onDmClick(View v) {
		Intent intent = new Intent(CardActivity.this,
				MyDmDistributeActivity.class);
		intent.putExtra("brokerName", name);
		startActivity(intent);
	}

	/**
	 * 跳转到业绩统计
	 * 
	 * @param v
	 */
	public void onAchieveClick(View v) {

		// The task refreshes authStatus in the background. The switch below reads the value held
		// now, so a changed status applies from a later click.
		GetAuthrityAsyncTask task = new GetAuthrityAsyncTask(this);
		task.execute();

		// Status 0 shows "in review", 1 opens the statistics screen, 2 shows "failed" plus the
		// auth popup, 3 shows only the popup; any other value does nothing.
		switch (authStatus) {
		case 0:
			Toast.makeText(this, "认证审核中", 4000).show();
			break;
		case 1:
			Intent intent = new Intent(CardActivity.this, AchieveActivity.class);
			intent.putExtra("brokerName", name);
			startActivity(intent);
			break;
		case 2:
			Toast.makeText(this, "认证审核失败", 4000).show();
			// 认证审核失败——前往认证
			showGoAuthDlg(v);
			break;
		case 3:
			// 未认证——前往认证
			showGoAuthDlg(v);
			break;
		default:
			break;
		}

	}

	/**
	 * 发送名片
	 * 
	 * @param v
	 */
	public void onCardClick(View v) {
		// Sharing requires name, nickname, phone, QQ, WeChat id and job title all non-empty, plus
		// an avatar file. Otherwise the user is asked to complete the profile.
		if ((name == null || name.isEmpty()) || (nickname == null || nickname.isEmpty()) || (phone == null || phone.isEmpty()) 
			|| (qq == null || qq.isEmpty()) || (wxh == null || wxh.isEmpty()) || (workName == null || workName.isEmpty()) 
			|| !existIcon) {
			Toast.makeText(this, "请完善您的个人信息，再发名片吧！", 2000).show();
		} else {
			showShareWin(v);
		}
	}

	/**
	 * 显示分享窗口
	 * 
	 * @param parent
	 */
	private void showShareWin(View parent) {
		// The left space closes the popup through onClick. The right panel gets the touch
		// listener, so a rightward fling on it closes the popup (isShare is true).
		View dialogView = inflater.inflate(R.layout.forecast_showoff_share,
				null, false);
		View leftView = dialogView
				.findViewById(R.id.layout_forecast_left_space);
		View rightView = dialogView
				.findViewById(R.id.layout_forecast_right_content);
		View vline = dialogView.findViewById(R.id.layout_forcast_vLine);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vline
				.getLayoutParams();
		params.gravity = Gravity.CENTER_VERTICAL;
		// For example, a 1920-pixel screen gives a 1860-pixel divider.
		params.height = screenHeight - 60;
		vline.setLayoutParams(params);

		leftView.setOnClickListener(this);

		rightView.setLongClickable(true);
		rightView.setOnTouchListener(this);

		pw = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		// The empty background drawable lets the popup react to outside touches and the back key
		// on older platform versions.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setAnimationStyle(R.style.popwin_anim_style);
		pw.showAtLocation(parent, Gravity.TOP, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Only the share popup's left space is handled here.
		switch (v.getId()) {
		case R.id.layout_forecast_left_space:
			hidePopWin();
			break;
		default:
			break;
		}
	}

	private void hidePopWin() {
		if (pw != null) {
			pw.dismiss();
		}
	}

	/**
	 * One dialog is reused; later calls only show it again.
	 */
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

	public void sharePlat(View v) {
		// The spinner is shown for every platform except WeChat Moments (iv_plat_wxf), and
		// handleMessage hides it when a result arrives.
		if (v.getId() != R.id.iv_plat_wxf) {
			showDlg();
		}

		// Text is rebuilt before each share because share() appends the URL to shareText for the
		// weibo platforms.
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
		shareImgPath = filePath;
		// The link carries the stored account id and apptype=1.
		shareUrl = HttpUtils.WEB_PATH
				+ "/aewebcontrol/share/brokerCard.jsp?acc_id="
				+ PushApplication.getInstance().getSpUtil().getId()
				+ "&apptype=1";
		shareTitle = name + "的名片";
		if (VerificationUtil.verificationIsEmptyStr(distriName)) {
			// For example, no organisation and job "经理" gives "职位：经理". With an organisation "A",
			// it gives "公司：A职位：经理".
			shareText = "职位：" + workName;
		} else {
			shareText = "公司：" + distriName + "职位：" + workName;
		}
	}

	private void share(String platName) {

		// Both weibo platforms get the link inside the text. Because initShareData resets the text
		// first, it is appended only once per share.
		if (SinaWeibo.NAME.equals(platName)
				|| TencentWeibo.NAME.equals(platName)) {
			shareText += shareUrl;
		}

		Platform plat = ShareSDK.getPlatform(this, platName);
		ShareParams sp = new ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareUrl); // 标题的超链接
		sp.setComment("开新单");
		sp.setSite("开新单");
		sp.setSiteUrl(shareUrl);
		sp.setText(shareText);
		sp.setImagePath(shareImgPath);
		sp.setUrl(shareUrl);

		// WeChat, WeChat Moments and Yixin Moments are sent as a web page, so the URL is the
		// target.
		if (Wechat.NAME.equals(platName) || WechatMoments.NAME.equals(platName)
				|| YixinMoments.NAME.equals(platName)) {
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}

		// Results come back on this activity's onComplete, onCancel or onError, which forward them
		// to handleMessage.
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// arg1 encodes the result for handleMessage: 1 success, 2 error, 3 cancel. arg2 carries
		// the action.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;

		ShareSDK.removeCookieOnAuthorize(true);
		// Drops the platform's stored authorization after a successful share, so the next share to
		// it authorizes again.
		plat.removeAccount();

		// UIHandler delivers the message to handleMessage on the UI thread.
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable throwable) {
		throwable.printStackTrace();
		// No platform is attached here; handleMessage reads only arg1.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text = "";

		// The spinner is hidden for every result. An unknown arg1 leaves the text empty, so no
		// toast appears.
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
			T.showShort(this, text);
		}

		return false;
	}

	/**
	 * 上一个
	 * 
	 * @param v
	 */
	public void onLeftBackClick(View v) {
		// Both this and onRightBackClick open the same screen.
		Intent intent = new Intent(CardActivity.this,
				ZcViewPagerActivity.class);
		startActivity(intent);
	}

	/**
	 * 下一个
	 * 
	 * @param v
	 */
	public void onRightBackClick(View v) {
		Intent intent = new Intent(CardActivity.this,
				ZcViewPagerActivity.class);
		startActivity(intent);
	}

	/**
	 * 分享
	 * 
	 * @param v
	 */
	public void showShare(View v) {
		// A separate share path using OnekeyShare's own platform picker. Its link omits the
		// apptype parameter used in initShareData, and SMS is hidden from the picker.
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		String path = filePath;
		String url = HttpUtils.WEB_PATH
				+ "/aewebcontrol/share/brokerCard.jsp?acc_id="
				+ PushApplication.getInstance().getSpUtil().getId();
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		oks.setTitle(name + "的名片");
		oks.setTitleUrl(url);
		if (distriName == null || distriName.isEmpty()) {
			oks.setText("职位：" + workName);
		} else {
			oks.setText("公司：" + distriName + "职位：" + workName);
		}
		oks.setImagePath(path);
		oks.setUrl(url);
		oks.setComment(name + "的名片");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);

		oks.addHiddenPlatform(ShortMessage.NAME);

		oks.show(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// isShare is set before forwarding, so onFling knows which view the gesture began on.
		isShare = (v.getId() != R.id.sv_card) ? true : false;
		return myGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false here still lets the fling reach onFling, because the long-clickable view
		// consumes the down event.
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
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// On the share panel, a fling ending to the right of where it began closes the popup.
		if (isShare) {
			if (e1.getX() < e2.getX()) {
				if (pw != null) {
					pw.dismiss();
				}
			}
		} else {
			if (cardBgCount == 0) {
				return false;
			}

			// A card swipe counts only if the vertical drift is within 100 pixels either way. A
			// rightward swipe goes to the previous background and a leftward one to the next. For
			// example, with 3 backgrounds and currentIndex 2, a leftward swipe shows "已是最后一张".
			if (e1.getX() < e2.getX()
					&& (e1.getY() - e2.getY() >= -100 && e1.getY() - e2.getY() <= 100)) {
				if (currentIndex <= 0) {
					T.showShort(this, "已是第一张");
				} else {
					CardEntity card = cardBgList.get(currentIndex - 1);
					// The image changes first, then the index, then the update is sent. The update
					// reads currentIndex, so the index must already point at the new background.
					setCardBg(card.url);
					currentIndex--;
					updateCardBgData();
				}
			} else if (e1.getX() > e2.getX()
					&& (e1.getY() - e2.getY() >= -100 && e1.getY() - e2.getY() <= 100)) {
				if (currentIndex + 1 >= cardBgCount) {
					T.showShort(this, "已是最后一张");
				} else {
					CardEntity card = cardBgList.get(currentIndex + 1);
					setCardBg(card.url);
					currentIndex++;
					updateCardBgData();
				}
			}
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

	/**
	 * 获取名片背景
	 * 
	 */
	private class GetCardBgAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		public GetCardBgAsyncTask(Context context) {
			mContext = context;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData responseData = null;

			// Offline, a failure response is returned, and onPostExecute shows its message.
			if (!NetUtil.isNetConnected(mContext)) {
				responseData = new ResponseData(0, "无可用的网络");
				return responseData;
			}

			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("findCardBg");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			requestData.setParameterMap(parameterMap);
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);

				if (responseData != null) {
					// The list is parsed and every image is downloaded before returning, so
					// doCardData in onPostExecute finds the files already on disk.
					cardBgList = CWebData
							.convertResponseData2CardEntity(responseData);
					if (cardBgList != null && cardBgList.size() > 0) {
						for (int i = 0; i < cardBgList.size(); i++) {
							CardEntity card = cardBgList.get(i);
							if (!VerificationUtil
									.verificationIsEmptyStr(card.url)) {
								loadPicToLocal(card.url);
							}
						}
					}
				}
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}

			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);

			// A null response means the request threw or returned nothing.
			if (responseData == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else {
				if (!responseData.isSuccess()) {
					L.e(TAG, responseData.getFMessage());
					T.showLong(mContext, responseData.getFMessage());
				} else {
					// Runs on the UI thread, where setCardBg may change the view background.
					doCardData(responseData);
				}
			}
		}

	}

	/**
	 * 修改名片背景
	 * 
	 */
	private class UpdateCardBgAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		public UpdateCardBgAsyncTask(Context context) {
			mContext = context;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData responseData = null;

			if (!NetUtil.isNetConnected(mContext)) {
				responseData = new ResponseData(0, "无可用的网络");
				return responseData;
			}

			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("updateDefaultCardBg");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			// Reads currentIndex on the background thread at run time.
			parameterMap.put("cardBgId", cardBgList.get(currentIndex).cardBgId);
			requestData.setParameterMap(parameterMap);
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}

			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);

			if (responseData == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else {
				// A successful update shows nothing; only failures are reported.
				if (!responseData.isSuccess()) {
					L.e(TAG, responseData.getFMessage());
					T.showLong(mContext, responseData.getFMessage());
				}
			}
		}

	}

	/**
	 * 名片浏览
	 * 
	 */
	private class GetCardBrowseAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		public GetCardBrowseAsyncTask(Context context) {
			mContext = context;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("logout");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			requestData.setParameterMap(parameterMap);
			ResponseData responseData = null;

			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			// Failures are toasted. A successful response changes no view.
			if (responseData == null) {
				T.showLong(mContext, "连接服务器失败");
			} else {
				if (!responseData.isSuccess()) {
					T.showLong(mContext, responseData.getFMessage());
				} else {
					CWebData.convertResultData2ContentValues(responseData).getAsString("version");
				}
			}
		}

	}

	/**
	 * 获取自己的信息
	 * 
	 */
	private class GetMyInfoAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		public GetMyInfoAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("getBrokerAuth");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			requestData.setParameterMap(parameterMap);

			try {
				ResponseData jsonData = Send2Web.httpPostJson(
						HttpUtils.SERVER_PATH, requestData);
				String result = (String) jsonData.getValueInResult("authResult");
				Integer.parseInt(result);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// The profile request. On success it fills the local database and downloads the avatar
			// and QR images into the files initData reads.
			RequestData requestData1 = new RequestData();
			requestData1.setModule("user");
			requestData1.setMethodName("getBrokerInfo");
			LinkedHashMap<String, Object> parameterMap1 = new LinkedHashMap<String, Object>();
			parameterMap1.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			requestData1.setParameterMap(parameterMap1);
			ResponseData responseData = null;

			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData1);
				if (responseData != null) {
					if (responseData.isSuccess()) {
						// 创建
						UserDb db = new UserDb(mContext);
						db.open();

						// 写入数据
						ContentValues values = CWebData
								.convertResultData2ContentValues(responseData);
						// Stores the profile, then stores the phone with this activity's current
						// authStatus.
						db.insertInfoData(values);
						db.insertInfoData(values.getAsString("phone"), authStatus);

						// 从本地数据库获取信息
						Cursor cursor = db.fetchAllUserInfoData();
						// On a fresh cursor, moveToNext lands on the first row.
						if (cursor != null && cursor.moveToNext()) {
							try {
								String picUrl = cursor.getString(cursor
										.getColumnIndex("picUrl"));
								// A null column or the literal text "null" means there is no image
								// to download.
								if (picUrl != null
										&& !picUrl.equals("null")) {
									String url = HttpUtils.WEB_PATH
											+ cursor.getString(cursor
													.getColumnIndex("picUrl"));
									PicUtil.getbitmapAndwrite(url,
											F.DB_PATH
													+ "touxiang.jpg");// 头像
								}
								String qrcode = cursor.getString(cursor
										.getColumnIndex("cardCode"));
								if (qrcode != null
										&& !qrcode.equals("null")) {
									String barcode = HttpUtils.WEB_PATH
											+ cursor.getString(cursor
													.getColumnIndex("cardCode"));
									PicUtil.getbitmapAndwrite(barcode,
											F.DB_PATH
													+ "cardcode.jpg");// 二维码
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						db.close();
					} else {
						L.e(responseData.getFMessage());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
		}

	}

	/**
	 * 获取认证状态
	 * 
	 */
	private class GetAuthrityAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {

		/**
		 * The context argument is not kept; the database write uses the enclosing activity.
		 */
		public GetAuthrityAsyncTask(Context context) {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("getBrokerAuth");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			requestData.setParameterMap(parameterMap);
			ResponseData jsonData = null;
			try {
				jsonData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
				// A null response or a non-numeric authResult throws, so the error is logged,
				// authStatus stays as it was and nothing is written.
				String result = (String) jsonData.getValueInResult("authResult");
				authStatus = Integer.parseInt(result);
				
				UserDb db = new UserDb(CardActivity.this);
				db.open();
				// Saves the new status under the phone held in the app's stored settings, so
				// CNativeData can read it on a later initData.
				db.insertInfoData(PushApplication.getInstance().getSpUtil().getUserPhone(), authStatus);
				db.close();
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}
			return jsonData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData jsonData) {
			super.onPostExecute(jsonData);
		}

	}
}
