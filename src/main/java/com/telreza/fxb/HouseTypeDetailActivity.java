/*
 * Shows one house layout's details (name, area, orientation, analysis text and a gallery of layout
 * images) and lets the user share them. initData reads the building, property type and layout from
 * the intent. With a network it fetches the layout through GetHouseDetailAsyncTask; without one it
 * searches the locally stored building JSON for the matching layout id. On success both paths fill
 * infoEntity, store missing images under F.BUILDING_PIC_PATH through loadImgToLocal and then call
 * setInfo, which fills the text views and rebuilds the gallery adapter. Sharing opens a
 * full-screen popup; sharePlat builds the share fields and sends them through ShareSDK, whose
 * callbacks are relayed to handleMessage to close the progress dialog and show a toast.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.telreza.ae.mobile.JsonTools;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.gallery.GalleryAdapter;
import com.telreza.listadapter.BuildingEntity;
import com.telreza.listadapter.HouseDetailEntity;
import com.telreza.listadapter.HouseTypeEntity;
import com.homelink.kxd.R;
import com.img.task.PicUtil;
import com.photolist.ui.Img_FullScreenActivity;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 户型介绍
 */
public class HouseTypeDetailActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener, PlatformActionListener, Handler.Callback {

    /**
     * Used as the log tag when the background layout request throws.
     */
    public static final String TAG = HouseTypeDetailActivity.class.getSimpleName();

    private ImageButton imageBtnLeft; // 左边按钮.
    private ImageButton imageBtnRight; // 右边按钮.
    private TextView titleTextView; // 标题.

    private ProgressDialog mDlg;// 通用ProgressDialog.

    TextView tvHouseType; // 户型
    TextView tvArea; // 面积
    TextView tvOrient; // 朝向
    TextView tvNote; // 户型解析内容
    ImageView imageView;// 户型图图片显示
    String imgUrl; // bmp图片地址
    /**
     * Maps a gallery position (the index in the comma-separated layoutImg list) to a bare file
     * name under F.BUILDING_PIC_PATH. It is rebuilt on every loadImgToLocal call and stays null
     * when no layout image was listed.
     */
    private HashMap<Integer, String> imagesCache;// 存储图片缓存
    public static int imageCount = 3; // 底部banner的图片张数

    /**
     * Starts as an empty entity in initData and is replaced by the parsed layout. The network path
     * assigns it on the worker thread in doInBackground and reads it back on the UI thread in
     * onPostExecute.
     */
    HouseDetailEntity infoEntity; // 户型详情

    private LinearLayout ll_focus_indicator_container = null; // adv点标识
    private Gallery gallery = null;
    private int preSelImgIndex = 0;

    private LayoutInflater inflater;
    public GalleryAdapter galleryAdapter;// 底部滚动条
    private PopupWindow pw;
    private GestureDetector myGestureDetector;

    /**
     * Both sizes are read in initData; only screenHeight is used, to size the divider line of the
     * share popup.
     */
    private int screenWidth;// 屏幕宽
    private int screenHeight;// 屏幕高
    /**
     * The building, property type and layout arrive as intent extras, and the building and
     * property type are passed on again to HouseInfoActivity.
     */
    BuildingEntity mBuildingEntity;// 小区bean
    String mPropertyType;// 物业类型
    HouseTypeEntity mHouseTypeEntity;// 户型

    /**
     * The order matters: initView binds the views and the gesture detector, and only then can
     * initData write to them. The offline path in initData already calls setInfo, which needs the
     * gallery and text views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housetype_detail);
        initStatusStyle(R.color.common_btn_yellow);
        initView();
        initData();
        initListener();
        FontManager.changeFonts(this);
    }

    /**
     * Default share image, used when the gallery has no selected item when initShareData or
     * onRightButton1 runs.
     */
    private String shareImgPath = F.CACHE_PATH + "ic_launcher.png";

    @Override
    @SuppressLint("NewApi")
    void initView() {
        // ShareSDK is initialised here, before any ShareSDK.getPlatform call in share can happen.
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APPKEY");
        titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
        imageBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
        imageBtnRight = (ImageButton) findViewById(R.id.imageBtn_right);
        ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
        gallery = (Gallery) findViewById(R.id.housetype_banner_gallery);
        tvHouseType = (TextView) findViewById(R.id.tv_housetype);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvOrient = (TextView) findViewById(R.id.tv_orient);
        tvNote = (TextView) findViewById(R.id.tv_huxingjiexi);
        imageView = (ImageView) findViewById(R.id.im_houseType);
        // 为popupwindow设置布局文件
        inflater = LayoutInflater.from(this);
        // The activity is its own gesture listener. The detector is fed only by onTouch from the
        // popup's content view, so onFling can close the share popup.
        myGestureDetector = new GestureDetector(this);
    }

    @Override
    void initData() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;// 屏幕宽
        screenHeight = dm.heightPixels;// 屏幕高
        titleTextView.setText(getResources().getString(R.string.tv_housetype_detail));// 设置页面标题.
        PushApplication.setReturnIcon(this, imageBtnLeft);
        // 设置第二个按钮
        imageBtnRight.setVisibility(View.VISIBLE);
        imageBtnRight.setImageDrawable(getResources().getDrawable(R.drawable.share3));
        // 初始化户型详情实体对象.
        infoEntity = new HouseDetailEntity();
        // 获取数据
        Intent intent = getIntent();
        mBuildingEntity = (BuildingEntity) intent.getSerializableExtra("BuildingEntity");
        // The property type selects which part of the local building JSON is read, and it is
        // forwarded unchanged to HouseInfoActivity.
        mPropertyType = intent.getExtras().getString("propertyType");
        mHouseTypeEntity = (HouseTypeEntity) intent.getSerializableExtra("HouseTypeEntity");
        // A missing layout extra is replaced by an empty entity, so reading roomId below does not
        // throw; lookups then use that empty entity's roomId.
        if (mHouseTypeEntity == null) {
            mHouseTypeEntity = new HouseTypeEntity();
        }
        // Network path: the request runs in the background, and setInfo is called from
        // onPostExecute only when the server reports success.
        if (NetUtil.isNetConnected(this)) {//有网络获取户型详情
            GetHouseDetailAsyncTask task = new GetHouseDetailAsyncTask(this, mHouseTypeEntity.roomId);
            task.execute();
        } else {//从本地取
            T.showShort(this, "无可用的网络");
            try {
                // Offline path. The expected shape is {"result": {"datas": [{"id": ..., "layout":
                // {...}}, ...]}}. result, datas and layout are read with getString and parsed
                // again, so each may be stored either as a nested object or as JSON text.
                JSONObject jsonObject = F.getNativeJsonBuildingData(mBuildingEntity.fileUrl, mPropertyType, "layoutList", false);
                if (jsonObject.has("result")) {
                    JSONObject jsonArray0 = new JSONObject(jsonObject.getString("result"));
                    if (jsonArray0.has("datas")) {
                        JSONArray jsonArray = new JSONArray(jsonArray0.getString("datas"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subJsonObject = (JSONObject) jsonArray.opt(i);
                            // Entries lacking id or layout are skipped. The match is exact string
                            // equality with roomId; if several entries match, each overwrites
                            // infoEntity and reruns setInfo, so the last one wins.
                            if (subJsonObject.has("id") && subJsonObject.has("layout")) {
                                if (subJsonObject.getString("id").equals(mHouseTypeEntity.roomId)) {
                                    JSONObject object = new JSONObject(subJsonObject.getString("layout"));
                                    // Wraps the stored layout as {"result": {..., "fsuccess": 1}}
                                    // so it passes through the same JsonTools and CWebData
                                    // conversion as a server reply. In org.json, putting a null
                                    // value removes the key, so fmessage ends up absent.
                                    object.put("fsuccess", 1);
                                    object.put("fmessage", null);
                                    JSONObject newJsonObject = new JSONObject();
                                    newJsonObject.put("result", object);
                                    ResponseData data = JsonTools.getResponseData(newJsonObject.toString());
                                    if (data != null) {
                                        ContentValues contentValues = CWebData.convertResultData2ContentValues(data);
                                        infoEntity = HouseDetailEntity.convertContentValue2HouseDataEntity(contentValues);
                                        if (infoEntity!=null&&infoEntity.layoutImg != null && infoEntity.layoutImg.length() > 0) {
                                            // Here loadImgToLocal runs on the UI thread, so
                                            // PicUtil.getbitmapAndwrite is called synchronously
                                            // for every file not yet on disk.
                                            loadImgToLocal(infoEntity.layoutImg);
                                        }
                                        setInfo();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any missing key in the wrong form, parse error or unreadable local file ends the
                // offline path here. If no entry matched before the error, the views stay as laid
                // out.
                e.printStackTrace();
            }

        }

    }

    @Override
    void initListener() {
        // The selection listener does nothing; the current selection is read later through
        // gallery.getSelectedView when sharing.
        gallery.setOnItemSelectedListener(onGalleryItemSelectListener);
        gallery.setOnItemClickListener(onGalleryItemClickListener);
    }

    /**
     * Example: for urls "a/x.jpg,b/y.jpg" it builds WEB_PATH + F.AddMiddleSizeSuffix(each part),
     * then takes the text after the last "/" as the local file name. The file is fetched only when
     * it does not yet exist under BUILDING_PIC_PATH, and the result is cached as {0: name1, 1:
     * name2}. String.split drops trailing empty parts, so "a/x.jpg," yields a single entry.
     */
    private void loadImgToLocal(String urls) {
        // 传入bmp格式图片的网络地址,将其保存在本地
        String[] layoutImgs = urls.split(",");
        imagesCache = new HashMap<Integer, String>();
        if (layoutImgs != null && layoutImgs.length > 0) {
            for (int i = 0; i < layoutImgs.length; i++) {
                String imageUri = HttpUtils.WEB_PATH + F.AddMiddleSizeSuffix(layoutImgs[i]);
                // 获取原始地址
                String[] splitsStrings = imageUri.split("/");
                if (splitsStrings != null && splitsStrings.length > 0) {
                    // 将户型图保存在本地的地址
                    String fileNameString = splitsStrings[splitsStrings.length - 1];
                    // 先去本地找 找不到取网络取
                    if (!new File(F.BUILDING_PIC_PATH + fileNameString).exists()) {
                        PicUtil.getbitmapAndwrite(imageUri, F.BUILDING_PIC_PATH + fileNameString);
                    }
                    imagesCache.put(i, fileNameString);
                }
            }
        }
    }

    /**
     * Called on the UI thread by both load paths. Example: area 89.5 shows as "参考面积：89.5平米".
     * Orientation is written only when non-empty, so otherwise the layout's own text remains.
     */
    private void setInfo() {
        if (infoEntity != null) {
            tvHouseType.setText(infoEntity.layoutName);
            tvArea.setText("参考面积：" + infoEntity.area + "平米");
            if (infoEntity.orient != null && !infoEntity.orient.isEmpty()) {
                tvOrient.setText("朝向：" + infoEntity.orient);
            }
            tvNote.setText(infoEntity.note);
            setAdapter();
        }
    }

    private void setAdapter() {
        // A fresh adapter is built on each setInfo from the current imagesCache, which is null
        // when no images were listed. Click and share code read each item's image path from its
        // view tag R.id.sc__pic1.
        galleryAdapter = new GalleryAdapter(this, imagesCache);
        gallery.setAdapter(galleryAdapter);
    }

    // 选中图片触发事件.
    AdapterView.OnItemSelectedListener onGalleryItemSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int selIndex, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    // 点击图片触发事件.
    AdapterView.OnItemClickListener onGalleryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag is turned into text with + "", so a missing tag is sent as the string
            // "null".
            Intent intent = new Intent(HouseTypeDetailActivity.this, Img_FullScreenActivity.class);
            intent.putExtra("imgPath", view.getTag(R.id.sc__pic1) + "");
            startActivity(intent);

        }
    };

    /**
     * 标题栏左边按钮事件.
     *
     * @param view 当前对象
     */
    public void onLeftButton(View view) {
        finish();
    }

    /**
     * infoEntity is only null here when a conversion returned null, because initData replaces it
     * with an empty entity first.
     */
    public void onRightButton(View v) {
        if (infoEntity == null) {
            T.showShort(this, "分享数据不全");
        } else {
            showShareWin(v);
        }
    }

    /**
     * The left space closes the popup on click. The right content routes its touches to the
     * gesture detector so that a rightward fling also closes it. The divider is made screenHeight
     * - 60 px tall, e.g. 1920 becomes 1860.
     */
    private void showShareWin(View v) {
        View dialogView = inflater.inflate(R.layout.forecast_showoff_share, null, false);
        View spaceView = dialogView.findViewById(R.id.layout_forecast_left_space);
        View contentView = dialogView.findViewById(R.id.layout_forecast_right_content);
        View vLine = dialogView.findViewById(R.id.layout_forcast_vLine);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vLine.getLayoutParams();
        params.gravity = Gravity.CENTER_VERTICAL;
        params.height = screenHeight - 60;
        vLine.setLayoutParams(params);
        spaceView.setOnClickListener(this);
        // onDown returns false, so the detector does not claim ACTION_DOWN and onTouch returns
        // false. Being long-clickable makes the view's own touch handling claim the gesture, so
        // later move and up events still reach onTouch and onFling can fire.
        contentView.setLongClickable(true);
        contentView.setOnTouchListener(this);
        // 设置popwindow为全屏
        pw = new PopupWindow(dialogView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        // 设置popwindow弹出窗体可点击
        pw.setFocusable(true);
        // 设置背景
        pw.setBackgroundDrawable(new BitmapDrawable());
        //设置动画
        pw.setAnimationStyle(R.style.popwin_anim_style);
        // 在屏幕顶部显示
        pw.showAtLocation(v, Gravity.TOP, 0, 0);
    }

    // button监听事件 动态增加的控件.
    @Override
    public void onClick(View v) {
        // Only the popup's left space registers this activity as its click listener, so that is
        // the single case handled.
        switch (v.getId()) {
            case R.id.layout_forecast_left_space:
                hidePopWin();
                break;
        }
    }

    private void hidePopWin() {
        if (pw != null) {
            pw.dismiss();
        }
    }


    /**
     * The dialog is created once and reused; hideDlg, called from handleMessage, closes it after
     * each share result.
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

    // 分享功能.
    public void sharePlat(View v) {
        // WechatMoments shares without the progress dialog; every other platform id shows it until
        // a ShareSDK callback reaches handleMessage.
        if (v.getId() != R.id.iv_plat_wxf) {
            showDlg();
        }
        // Must run before share, which reads shareUrl, shareTitle, shareText and shareImgPath from
        // these fields.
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
            default:
                break;
        }
    }

    private String shareUrl;
    private String shareTitle;
    private String shareText;

    /**
     * The room code is cut before the first "(", e.g. "A1(三室)" becomes "A1", giving a title like
     * "houseName-A1-89.5平米". A name that starts with "(" has index 0 and is kept whole.
     */
    private void initShareData() {
        String roomcode = infoEntity.layoutName;
        int index = roomcode.indexOf("(");
        if (index > 0) {
            roomcode = roomcode.substring(0, index);
        }
        // The share image is the file behind the gallery's currently selected item, when the
        // gallery holds one; otherwise the previous path is kept.
        View selectedView = gallery.getSelectedView();
        if (selectedView != null) {
            shareImgPath = selectedView.getTag(R.id.sc__pic1) + "";
        }
        // The text "&apptype=1" is appended to the server-provided shareUrl after WEB_PATH.
        shareUrl = HttpUtils.WEB_PATH + infoEntity.shareUrl + "&apptype=1";
        shareTitle = mBuildingEntity.houseName + "-" + roomcode + "-" + infoEntity.area + "平米";
        shareText = infoEntity.note;
    }

    /**
     * Both Weibo platforms get the link appended to the text. Since initShareData resets shareText
     * before every call, the link is added once per share. WeChat, WeChat Moments and Yixin
     * Moments are sent as webpage shares; the others use ShareSDK's default type.
     */
    private void share(String platName) {
        if (SinaWeibo.NAME.equals(platName) || TencentWeibo.NAME.equals(platName)) {
            shareText += shareUrl;
        }
        Platform platform = ShareSDK.getPlatform(this, platName);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareTitle);
        sp.setTitleUrl(shareUrl); // 标题的超链接
        sp.setComment("开新单");
        sp.setSite("开新单");
        sp.setSiteUrl(shareUrl);
        sp.setText(shareText);
        sp.setImagePath(shareImgPath);
        sp.setUrl(shareUrl);
        if (Wechat.NAME.equals(platName) || WechatMoments.NAME.equals(platName) || YixinMoments.NAME.equals(platName)) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
        }
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    /**
     * Result codes sent to handleMessage in arg1: 1 success, 2 error, 3 cancel. After a success,
     * the authorisation cookies and the platform's account are removed. The UIHandler relay makes
     * the dialog and toast work run on the UI thread.
     */
    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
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
        // Unlike the other callbacks, msg.obj is not set here; handleMessage uses only arg1.
        t.printStackTrace();

        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * The dialog is hidden for every result. An arg1 outside 1 to 3 leaves text empty, so no toast
     * is shown.
     */
    @Override
    public boolean handleMessage(Message msg) {
        String text = "";
        hideDlg();
        switch (msg.arg1) {
            case 1: {
                text = "分享成功";
            }
            break;
            case 2: {
                text = "分享失败";
            }
            break;
            case 3: {
                text = "分享已取消";
            }
            break;
        }
        if (!VerificationUtil.verificationIsEmptyStr(text)) {
            T.showShort(this, text);
        }
        return false;
    }

    /**
     * Registered only on the share popup's content view; see the long-clickable note in
     * showShareWin.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return myGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Rightward means the move ended further right than it began, e.g. x 100 to 400 closes the
     * popup while 400 to 100 does not. False is returned in both cases.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 向右滑动时关闭分享窗口
        if (e1.getX() < e2.getX()) {
            if (pw != null) {
                pw.dismiss();
            }
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * An alternative share through OnekeyShare's own platform picker, with SMS hidden. The title
     * matches initShareData's, but the link lacks "&apptype=1", and an image is set only when the
     * gallery has a selected item.
     */
    public void onRightButton1(View view) {
        String uriString = HttpUtils.WEB_PATH + infoEntity.shareUrl;
        String imgUrl = F.BUILDING_PIC_PATH + F.ConvertNetFileNameToNativeFileName(mBuildingEntity.imageBuildingId);
        String roomcode = infoEntity.layoutName;
        int index = roomcode.indexOf("(");
        if (index > 0) {
            roomcode = roomcode.substring(0, index);
        }
        String contentString = mBuildingEntity.houseName + "-" +
                roomcode + "-" + infoEntity.area + "平米";
        // 在使用SDK各项功能之前都需要调用，如果不调用此方法，会影响SDK的使用。
        // 第一个参数是当前进行分享的Activity或者Fragment，
        // 第二个参数是ShareSDK在您《官网应用信息》中注册的AppKey。
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APPKEY");
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher,getString(R.string.app_name));
        // title标题,在印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(contentString);
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(uriString);
        // text是分享文本,所有平台都需要这个字段
        oks.setText(infoEntity.note);
        // imagePath是图片的本地路径，Linked-In,Renren,Laiwang以外的平台支持此参数
        View selectedView = gallery.getSelectedView();
        if (selectedView != null) {
            oks.setImagePath(selectedView.getTag(R.id.sc__pic1) + "");//确保SDcard下面存在此张图片
        }
        // url在微信、微博，人人网及微信空间使用,否则可以不提供
        oks.setUrl(uriString);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(contentString);
        // siteUrl是分享此内容的网站地址,仅在QQ空间使用
        oks.setSiteUrl(uriString);

        // 隐藏短信平台并启动分享GUI
        oks.addHiddenPlatform(ShortMessage.NAME);
        oks.show(this);
    }

    /**
     * Opens the building info screen with the same building and property type extras this activity
     * received.
     */
    public void onShowHouseInfoClick(View view) {
        Intent intent = new Intent(this, HouseInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BuildingEntity", mBuildingEntity);
        bundle.putString("propertyType", mPropertyType);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Loads one layout from the server. Its own progress dialog is separate from the activity's
     * share dialog and is shown in onPreExecute and dismissed in onPostExecute. doInBackground
     * also converts the reply and fetches images, so setInfo has everything it needs when called.
     */
    private class GetHouseDetailAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

        Context mContext;
        ProgressDialog mDlg; // 进度提示框
        String layoutId;

        public GetHouseDetailAsyncTask(Context context, String layoutIdString) {
            mContext = context;
            this.layoutId = layoutIdString;
            // Created in the constructor, which runs on the UI thread where the task is built in
            // initData.
            mDlg = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDlg.setMessage("正在获取户型详情...");
            mDlg.setIndeterminate(false);
            mDlg.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected ResponseData doInBackground(Integer... params) {

            RequestData requestData = new RequestData();
            requestData.setModule("premises");
            requestData.setMethodName("getLayout");
            // A LinkedHashMap keeps the parameters in insertion order: acc_id, then layoutId.
            LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
            parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
            parameterMap.put("layoutId", layoutId);
            requestData.setParameterMap(parameterMap);
            ResponseData responseData = null;
            try {
                responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
                // A null reply makes isSuccess throw; the catch only logs, and null is returned,
                // which onPostExecute treats as a failure.
                if (responseData.isSuccess()) {
                    ContentValues contentValues = CWebData.convertResultData2ContentValues(responseData);
                    // This writes the activity's field from the worker thread; AsyncTask runs
                    // onPostExecute after doInBackground returns, so setInfo there sees the new
                    // value.
                    infoEntity = HouseDetailEntity.convertContentValue2HouseDataEntity(contentValues);
                    if (infoEntity!=null&&infoEntity.layoutImg != null && infoEntity.layoutImg.length() > 0) {
                        loadImgToLocal(infoEntity.layoutImg);
                    }
                }
            } catch (Exception e) {
                L.e(TAG, e.toString());
            }
            return responseData;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(ResponseData data) {
            super.onPostExecute(data);
            if (mDlg != null && mDlg.isShowing()) {
                mDlg.dismiss();
            }

            // Null means the request threw. A non-success reply logs the server message; in both
            // cases setInfo is not called and the views stay empty.
            if (data == null) {
                L.e("获取户型详情失败");
            } else {
                if (data.isSuccess()) {
                    L.v("获取户型详情成功");
                    setInfo();
                } else {
                    L.e(data.getFMessage());
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu mobile statistics pair onResume with onPause to track time on this screen.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
