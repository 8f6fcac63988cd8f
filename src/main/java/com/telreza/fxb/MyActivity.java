/*
 * Shows the signed-in user's profile page, with avatar, name, company and verification state, plus
 * a grid of menu entries that open other screens. On every resume it refreshes the message red
 * dot. When online, it runs GetMyInfoAsyncTask, which fetches the status and profile, stores them
 * in UserDb, downloads images and then calls initData to redraw. When offline, it redraws from
 * local data at once. initData fills manager, managerTel and bAuthed, which grid clicks and
 * showCallDlg read later, while the background tasks fill authrity for the exclusive-manager
 * permission check.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zenretra.popup.CPopupView;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CNativeData;
import com.telreza.bean.CWebData;
import com.telreza.bean.EnumData;
import com.telreza.common.util.ExitApplication;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.NewsDB;
import com.telreza.db.UserDb;
import com.telreza.listadapter.GridItemAdapter;
import com.homelink.kxd.R;
import com.img.task.PicUtil;
import com.evdario.MicroMsgTabActivity;
import com.view.CircleImageViewB;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Extends BaseActivity, which declares the initView, initData and initListener hooks overridden
 * here. onCreate calls the first two of the view-setup hooks, and initData runs later from
 * onResume or from the info task.
 */
public class MyActivity extends BaseActivity {

    /**
     * Log tag used when GetAuthrityAsyncTask logs a failed request.
     */
    public static final String TAG = MyActivity.class.getSimpleName();
    LinearLayout authLayout;
    LinearLayout notAuthLayout;
    TextView nameTextView;
    TextView companyTextView;
    CircleImageViewB iconImageView;
    GridView gridView;

    /**
     * Written from the server's authResult in GetAuthrityAsyncTask and stored in UserDb. initData
     * and GetMyInfoAsyncTask declare their own local variables with this name, so they neither
     * read nor change this field.
     */
    private int authStatus = 0;//认证状态
    /**
     * Read from the first user row in initData and shown by showCallDlg. Until initData finds a
     * row, this and managerTel stay null and the popup shows empty text.
     */
    private String manager;
    private String managerTel;

    /**
     * Filled on a background thread by either task as "" plus the server's authority value, so a
     * missing value becomes the text "null". It is checked against AUTHRITY_ZSJL after the
     * permission request.
     */
    private String authrity;
    /**
     * Permission code passed to PushApplication.hasAuthrity to decide whether the
     * exclusive-manager dial popup may open.
     */
    private static final int AUTHRITY_ZSJL = 3;

    /**
     * Grid labels in display order. The position cases in onGridViewItemClickListener follow this
     * order, so reordering here needs the same change there and in images.
     */
    private String[] titles = {"消息中心", "个人信息", "我的咨询",
            "专属渠道经理", "意见反馈", "清理缓存", "APP分享", "关于我们", "帮助中心"};

    /**
     * Icons in the same order as titles; both arrays go to GridItemAdapter together.
     */
    private int[] images = {R.drawable.icon_my_1, R.drawable.icon_my_6,
            R.drawable.icon_my_2, R.drawable.icon_my_3, R.drawable.icon_my_8,
            R.drawable.icon_my_9, R.drawable.icon_my_4, R.drawable.icon_my_5,
            R.drawable.icon_my_7
    };

    TextView authStatusTextView;
    TextView msgRedDotNumTextView;

    /**
     * 是否已认证
     */
    boolean bAuthed;

    /**
     * 创建Activity布局
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_v2);

        // initView has to run before initListener, because initListener attaches the click handler
        // to the gridView that initView finds.
        initView();
        initListener();

        // Called after the layout is inflated so the font change reaches the existing views.
        FontManager.changeFonts(this);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so messages read in another screen update the badge when the user
        // comes back.
        setMsgTip();
        // Online, the task reloads from the server and calls initData only on a successful profile
        // response. Offline, initData shows what is already stored locally.
        if (NetUtil.isNetConnected(this)) {
            GetMyInfoAsyncTask task = new GetMyInfoAsyncTask(this);
            task.execute();
        } else {
            initData();
            T.showShort(this, "无可用的网络");
        }

        // Paired with StatService.onPause in onPause so the statistics service can measure time on
        // this page.
        StatService.onResume(this);
    }

    private void setMsgTip() {
        // Opens NewsDB, finds the grid child with id 1002 and shows its red dot only when
        // getNewCount on table_news is nonzero. If that view or its dot is not found, nothing
        // changes. The database is closed on both paths.
        NewsDB msgDb = new NewsDB(this);
        msgDb.open();
        View view = gridView.findViewById(1002);
        if (view != null) {
            View reddot = (View) view.findViewById(R.id.iv_me_griditem_reddot);
            if (reddot != null) {
                // A count of 0 gives INVISIBLE, which hides the dot but keeps its space; any other
                // count gives VISIBLE.
                reddot.setVisibility(0 == msgDb.getNewCount("table_news") ? View.INVISIBLE : View.VISIBLE);
            }
        }
        msgDb.close();
    }

    /**
     * 初始化控件
     */
    @Override
    void initView() {
        authLayout = (LinearLayout) findViewById(R.id.layout_auth);
        notAuthLayout = (LinearLayout) findViewById(R.id.layout_no_auth);
        iconImageView = (CircleImageViewB) findViewById(R.id.cover_user_photo);
        nameTextView = (TextView) findViewById(R.id.tvName);
        companyTextView = (TextView) findViewById(R.id.tvCompany);
        // The launcher icon stays as the placeholder avatar until initData finds a downloaded
        // touxiang.jpg and decodes it.
        Bitmap bmDefault = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        iconImageView.setImageBitmap(bmDefault);
        TextView tvLogout = (TextView) findViewById(R.id.tvLogout);
        // bringToFront draws the logout label above any sibling views that overlap it.
        tvLogout.bringToFront();
        gridView = (GridView) findViewById(R.id.gridview);
        // The adapter receives the titles and images arrays together, one entry per grid cell.
        GridItemAdapter adapter = new GridItemAdapter(titles, images, this);
        gridView.setAdapter(adapter);
    }

    /**
     * 从本地文件加载用户头像，并根据数据库中的用户信息设置名称、公司及认证状态
     */
    @Override
    @SuppressLint("NewApi")
    void initData() {
        // touxiang.jpg is written by GetMyInfoAsyncTask. If the file is missing or fails to
        // decode, the current image stays, and any exception only skips this step.
        try {
            String filePath = F.DB_PATH + "touxiang.jpg";
            File file = new File(filePath);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, null);
                if (bitmap != null) {
                    iconImageView.setImageBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置顶部店铺名称及认证状态
        UserDb userDb = new UserDb(this);
        userDb.open();
        Cursor cursor = userDb.fetchAllUserInfoData();
        // Only the first row is read. The fields manager and managerTel are set here for
        // showCallDlg, so they keep their old values when the cursor has no rows.
        if (cursor != null && cursor.moveToFirst()) {
            String name = cursor
                    .getString(cursor.getColumnIndex("name"));
            String company = cursor
                    .getString(cursor.getColumnIndex("distributor"));
            manager = cursor.getString(cursor.getColumnIndex("manager"));
            managerTel = cursor.getString(cursor.getColumnIndex("mngTel"));

            nameTextView.setText(name);

            // Wrapped in its own try so a bad status only skips setting the company text. For
            // example, a stored text "3" is parsed to 3 and passed to EnumData.AuthStatus.valueOf.
            // Only the Authed case shows the distributor name, and the other listed states show
            // 个人.
            try {
                String authStatusText = cursor.getString(cursor.getColumnIndex("authStatus"));
                int authStatus = EnumData.AuthStatus.NoAuth.ordinal();//未认证
                // A null text makes isEmpty throw, which the catch below handles, leaving the
                // company text unchanged. An empty text keeps the NoAuth default.
                if(!authStatusText.isEmpty()) {
                    authStatus = Integer.valueOf(authStatusText);
                }
                switch (EnumData.AuthStatus.valueOf(authStatus)) {
                    case NoAuth://未认证
                        companyTextView.setText("个人");
                        break;
                    case Authing://已提交认证
                        companyTextView.setText("个人");
                        break;
                    case Authed://已认证
                        companyTextView.setText(company);
                        break;
                    case AuthFailed://认证失败
                        companyTextView.setText("个人");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        userDb.close();

        // The layout choice comes from CNativeData.getAuthStatus rather than the value just read
        // from the cursor, so the two sources drive different parts of the header.
        bAuthed = (CNativeData.getAuthStatus(this) ==
                EnumData.AuthStatus.Authed.ordinal());
        // Exactly one of the two header layouts is visible. The other is GONE, so it also takes no
        // space.
        if (bAuthed) {
            authLayout.setVisibility(View.VISIBLE);
            notAuthLayout.setVisibility(View.GONE);
        } else {
            authLayout.setVisibility(View.GONE);
            notAuthLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置菜单网格的点击事件
     */
    @Override
    void initListener() {
        // The listener is a field initialised at construction, so it already exists when initView
        // has created the grid.
        gridView.setOnItemClickListener(onGridViewItemClickListener);
    }

    // 点击个人资料，进入名片界面
    public void onMyInfoClick(View view) {
        Intent intent = new Intent(this, CardActivity.class);
        startActivity(intent);
    }

    // 点击未认证，跳转到认证页面
    public void onAuthClick(View view) {
        // Only the Authing (under review) status blocks entry. Every other value, including
        // Authed, opens AuthActivity.
        int nAuthStatus = CNativeData.getAuthStatus(this);
        if (nAuthStatus != EnumData.AuthStatus.Authing.ordinal()) {
            Intent intent = new Intent(this, AuthActivity.class);
            startActivity(intent);
        } else {
            T.showShort(this, "审核中，无法进入认证页面");
        }
    }

    // 消息中心
    public void onNewsCenterClick(View view) {
        Intent intent = new Intent(this, NewsCenterActivity.class);
        startActivity(intent);
    }

    // 微信法宝
    public void onWeixinClick(View view) {
        Intent intent = new Intent(this, MicroMsgTabActivity.class);
        startActivity(intent);
    }

    // 意见反馈
    public void onFeedbackClick(View view) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    // 点击关于我们
    public void onAboutClick(View view) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    // 检查更新
    public void onUpdateClick(View view) {
        Intent intent = new Intent(this, UpdateActivity.class);
        startActivity(intent);
    }

    /**
     * 自定义对话框（资料未认证）
     */
    public void showGoAuthDlg1(View parent) {
        // Opens a full-screen focusable popup over parent. OK dismisses the popup and then opens
        // AuthActivity without the under-review check used in showGoAuthDlg. The other button only
        // dismisses.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = mLayoutInflater.inflate(R.layout.sub_no_auth_v3, null, false);
        ImageView icon = (ImageView) dialogView.findViewById(R.id.iv_auth_tip);
        icon.setImageResource(R.drawable.icon_default);
        TextView auth_toptip = (TextView) dialogView.findViewById(R.id.tv_auth_toptip);
        auth_toptip.setText("只有通过身份认证才可以查看业务经理哦，快去进行认证吧！");
        final PopupWindow pw = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        pw.setFocusable(true);

        Button btnCancel, btnOk;

        // The layout_no_auth block inside the inflated view is forced visible so its buttons show.
        dialogView.findViewById(R.id.layout_no_auth).setVisibility(View.VISIBLE);
        btnOk = (Button) dialogView.findViewById(R.id.btn_auth);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pw is final and was assigned before the listener was attached, so this check
                // only matters for isShowing.
                if (pw != null && pw.isShowing()) {
                    pw.dismiss();
                }
                // 进入认证页面
                Intent intent = new Intent(MyActivity.this, AuthActivity.class);
                startActivity(intent);
            }
        });
        btnCancel = (Button) dialogView.findViewById(R.id.btn_know);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pw != null && pw.isShowing()) {
                    pw.dismiss();
                }
            }
        });

        // Anchored at the top of parent's window, centred horizontally, with no offset.
        pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 自定义对话框（资料未认证）
     */
    public void showGoAuthDlg(View parent) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = mLayoutInflater.inflate(R.layout.sub_no_auth_v2, null, false);

        final PopupWindow pw = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        pw.setFocusable(true);
        // On older Android releases, a PopupWindow closes on an outside touch or Back only when it
        // has a background, hence the empty BitmapDrawable. showGoAuthDlg1 sets none.
        pw.setBackgroundDrawable(new BitmapDrawable());
        Button btnCancel, btnOk;

        dialogView.findViewById(R.id.layout_no_auth).setVisibility(View.VISIBLE);
        btnOk = (Button) dialogView.findViewById(R.id.btn_auth);
        // Unlike showGoAuthDlg1, OK leaves the popup open and re-checks the stored status,
        // refusing entry while the status is under review.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nAuthStatus = CNativeData.getAuthStatus(MyActivity.this);
                if (nAuthStatus != EnumData.AuthStatus.Authing.ordinal()) {
                    // 进入认证页面
                    Intent intent = new Intent(MyActivity.this, AuthActivity.class);
                    startActivity(intent);
                } else {
                    T.showShort(MyActivity.this, "审核中，无法进入认证页面");
                }
            }
        });
        btnCancel = (Button) dialogView.findViewById(R.id.btn_know);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches StatService.onResume so the page's visit is closed for the statistics service.
        StatService.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity; it asks first. 退出 ends the whole process, 最小化 sends
        // the user to the home screen and leaves this task in the background, and 取消 only closes
        // the dialog.
        AlertDialog.Builder mDialog = new AlertDialog.Builder(MyActivity.this);
        mDialog.setTitle("提示");
        mDialog.setMessage("是否退出开新单?");
        mDialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // System.exit stops the process without running the usual activity finish path.
                System.exit(0);
            }
        });
        mDialog.setNeutralButton("最小化", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An ACTION_MAIN intent with CATEGORY_HOME starts the launcher, which has the same
                // effect as pressing Home.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });
        mDialog.setNegativeButton("取消", null);
        mDialog.show();
    }

    AdapterView.OnItemClickListener onGridViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position is the tapped cell's index, matching the order of titles. Positions without
            // a case do nothing.
            switch (position) {
                case 0: {
                    // 点击消息中心
                    Intent intent = new Intent(MyActivity.this, NewsCenterActivity.class);
                    startActivity(intent);
                }
                break;
                case 1: {
                    // 点击个人信息，进入资料编辑界面
                    Intent intent = new Intent(MyActivity.this, MyInfoEditActivity.class);
                    startActivity(intent);
                }
                break;
                case 2: {
                    // 微信法宝
                    if (bAuthed) {
                        Intent intent = new Intent(MyActivity.this, MicroMsgTabActivity.class);
                        startActivity(intent);
                    } else {
                        showGoAuthDlg(gridView);
                    }
                }
                break;
                case 3: {
                    // The exclusive-manager entry needs the server's permission answer, so the
                    // check runs only when a network is reported.
                    if (!NetUtil.isNetConnected(MyActivity.this)) {
                        T.showShort(MyActivity.this, "无可用的网络");
                    } else {
                        // The tapped cell is passed so that the not-verified popup can anchor on
                        // it.
                        GetAuthrityAsyncTask task = new GetAuthrityAsyncTask(MyActivity.this, view);
                        task.execute();
                    }
                }
                break;
                case 4: {
                    // 意见反馈
                    Intent intent = new Intent(MyActivity.this, FeedbackActivity.class);
                    startActivity(intent);
                }
                break;
                case 5: {
                    // 清理缓存
                    Intent intent = new Intent(MyActivity.this, ClearDataActivity.class);
                    startActivity(intent);
                }
                break;
                case 6: {
                    // app分享
                    Intent intent = new Intent(MyActivity.this, ShareActivity.class);
                    // Passes the currently displayed name as brkName. Before initData has set it,
                    // this is whatever text the layout holds.
                    intent.putExtra("brkName", nameTextView.getText().toString());
                    startActivity(intent);
                }
                break;
                case 7: {
                    // 点击关于我们
                    Intent intent = new Intent(MyActivity.this, AboutActivity.class);
                    startActivity(intent);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 点击了专属渠道经理，验证操作权限：有权限则弹出拨号窗口，否则提示无权限或去认证
     */
    private class GetAuthrityAsyncTask extends
            AsyncTask<Integer, Integer, ResponseData> {
        /**
         * Spinner dialog shown in onPreExecute and dismissed in onPostExecute, blocking repeat
         * taps while the request runs.
         */
        ProgressDialog mDlg;
        View mView;

        public GetAuthrityAsyncTask(Context context, View view) {
            mDlg = new ProgressDialog(context);
            mView = view;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDlg.setMessage("验证权限中...");
            mDlg.setIndeterminate(false);
            mDlg.show();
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
            // Stays null if the request throws. onPostExecute does not use its argument, so it
            // decides from stored status and authrity alone.
            ResponseData responseData = null;
            try {
                responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
                        requestData);

                // Concatenating with "" turns a null authority into the text "null" before it
                // reaches hasAuthrity.
                authrity = "" + responseData.getValueInResult("authority");
                // A missing, non-String or non-numeric authResult throws here, which skips the
                // database write below. authrity keeps the value set on the line above.
                authStatus = Integer.parseInt(
                        (String) responseData.getValueInResult("authResult"));

                UserDb db = new UserDb(MyActivity.this);
                db.open();
                // Stores the fresh status against the phone number kept in the app's preferences.
                db.insertInfoData(PushApplication.getInstance().getSpUtil().getUserPhone(), authStatus);
                db.close();
            } catch (Exception ex) {
                // Any failure is only logged. The dialog still closes in onPostExecute and the
                // decision uses whatever status was already stored.
                L.e(TAG, ex.toString());
            }
            return responseData;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(ResponseData data) {
            super.onPostExecute(data);
            if (mDlg != null) {
                mDlg.dismiss();
            }

            // Reads the status back through CNativeData after the background write. This local
            // bAuthed shadows the activity field and does not update it.
            boolean bAuthed = (CNativeData.getAuthStatus(MyActivity.this) ==
                    EnumData.AuthStatus.Authed.ordinal());

            if (!bAuthed) {
                // Unverified users see the popup anchored on the tapped cell, not on the whole
                // grid.
                showGoAuthDlg1(mView);
            } else {
                // Checks the server's authority text against AUTHRITY_ZSJL. With that permission
                // the dial popup opens; otherwise CPopupView shows a forbidden popup.
                if (PushApplication.hasAuthrity(authrity, AUTHRITY_ZSJL)) {
                    showCallDlg(gridView);//业务经理拨号

                } else {
                    CPopupView.showForbidDlg(gridView, MyActivity.this);
                }
            }
        }
    }

    public void showCallDlg(View parent) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.pop_call, null, false);
        TextView managerName = (TextView) dialogView.findViewById(R.id.tv_name);
        final PopupWindow pw = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        Button btnCancel, btnOk;

        final TextView phoneTextView = (TextView) dialogView.findViewById(R.id.tv_phone);
        // Shows the name and phone from fields set by initData, or empty text when
        // verificationIsEmptyStr reports them empty.
        managerName.setText("业务服务经理：" + (VerificationUtil.verificationIsEmptyStr(manager) ? "" : manager));
        phoneTextView.setText(VerificationUtil.verificationIsEmptyStr(managerTel) ? "" : managerTel);
        btnOk = (Button) dialogView.findViewById(R.id.BtnCall);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials only when a number is shown. The popup closes only after the dialer is
                // started; with no number it stays open and shows a toast.
                if (VerificationUtil.verificationIsEmptyStr(phoneTextView.getText().toString())) {
                    T.showShort(MyActivity.this, "无业务经理电话");
                } else {
                    // For example, the text 4001234 becomes the URI tel:4001234. ACTION_DIAL opens
                    // the dialer with the number filled in but does not place the call.
                    String phonetoStr = "tel:" + phoneTextView.getText().toString();
                    Uri uri = Uri.parse(phonetoStr);
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
                    pw.dismiss();
                }
            }
        });
        btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup without any other action.
                pw.dismiss();
            }
        });

        pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * 获取认证状态及用户信息，保存到数据库并下载头像和名片二维码
     **/
    private class GetMyInfoAsyncTask extends
            AsyncTask<Integer, Integer, ResponseData> {
        Context mContext;

        public GetMyInfoAsyncTask(Context context) {
            // The context is the activity. It is used to open UserDb on the background thread.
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
            // Defaults to 0 and stays 0 if the first request or its parse fails. That 0 is then
            // written alongside the profile below.
            int authStatus = 0;
            // ——————————————认证状态————————————————
            RequestData requestData = new RequestData();
            requestData.setModule("user");
            requestData.setMethodName("getBrokerAuth");
            LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
            parameterMap.put("acc_id", PushApplication.getInstance()
                    .getSpUtil().getId());
            requestData.setParameterMap(parameterMap);
            ResponseData responseData;
            try {
                responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
                        requestData);

                // Same parse as in GetAuthrityAsyncTask. A bad value throws and is caught below,
                // so authrity is not updated on that path.
                authStatus = Integer.parseInt((String) responseData.getValueInResult("authResult"));

                authrity = "" + responseData.getValueInResult("authority");

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The profile request runs whether or not the status request succeeded.
            RequestData requestData1 = new RequestData();
            requestData1.setModule("user");
            requestData1.setMethodName("getBrokerInfo");
            LinkedHashMap<String, Object> parameterMap1 = new LinkedHashMap<String, Object>();
            parameterMap1.put("acc_id", PushApplication.getInstance()
                    .getSpUtil().getId());
            requestData1.setParameterMap(parameterMap1);
            // Reset so that a thrown profile request returns null, and onPostExecute then skips
            // initData.
            responseData = null;
            try {
                responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
                        requestData1);

                if (responseData != null) {
                    if (responseData.isSuccess()) {
                        UserDb db = new UserDb(mContext);
                        db.open();
                        // Converts the server result to ContentValues and inserts the profile. The
                        // status is then written against the phone taken from that same result.
                        ContentValues initialValues = CWebData
                                .convertResultData2ContentValues(responseData);

                        db.insertInfoData(initialValues);

                        db.insertInfoData(initialValues.getAsString("phone"), authStatus);

                        Cursor cursor = db.fetchAllUserInfoData();
                        // On a freshly returned cursor, moveToNext moves to the first row, the
                        // same as moveToFirst.
                        if (cursor != null && cursor.moveToNext()) {
                            try {// 下载头像
                                String picUrlFromDB = cursor.getString(cursor.getColumnIndex("picUrl"));
                                // Both a Java null and the literal text "null" skip the download.
                                // The stored path is relative and gets HttpUtils.WEB_PATH
                                // prepended.
                                if (picUrlFromDB != null && !picUrlFromDB.equals("null")) {
                                    String imageUri = HttpUtils.WEB_PATH + cursor.getString(cursor.getColumnIndex("picUrl"));
                                    PicUtil.getbitmapAndwrite(imageUri, F.DB_PATH + "touxiang.jpg");
                                }
                                String picQrcodeFromDB = cursor.getString(cursor.getColumnIndex("cardCode"));
                                if (picQrcodeFromDB != null && !picQrcodeFromDB.equals("null")) {
                                    String imageUri = HttpUtils.WEB_PATH + cursor.getString(cursor.getColumnIndex("cardCode"));
                                    // The QR image is saved as cardcode.jpg in the same folder
                                    // where initData looks for the avatar.
                                    PicUtil.getbitmapAndwrite(imageUri, F.DB_PATH + "cardcode.jpg");//下载名片二维码
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Closed inside the success branch. On a failed response the database was
                        // never opened.
                        db.close();

                    } else {
                        // A non-success response logs the server message and returns data, whose
                        // isSuccess is false, so initData does not run.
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
        protected void onPostExecute(ResponseData data) {
            super.onPostExecute(data);

            // Only a successful profile response triggers initData. Otherwise the header keeps
            // whatever it showed before.
            if (data != null && data.isSuccess()) {
                initData();
            }
        }

    }

    // 点击注销，退出当前账号并返回登录页面
    public void onLogoutClick(View view) {
        if (NetUtil.isNetConnected(this)) {
            // The task captures the account id before the next lines clear it, so the logout
            // request still names the right account even though it runs after the reset.
            LogOutAsyncTask task = new LogOutAsyncTask(this, PushApplication.getInstance().getSpUtil().getId());
            task.execute();

            // The local session is cleared at once without waiting for the server reply. The
            // password, the forced-logout flag and the selected city are reset as well.
            PushApplication.getInstance().getSpUtil().setId("");
            PushApplication.getInstance().getSpUtil().setUserPwd("");
            PushApplication.getInstance().getSpUtil().setIsForcedLogout(false);
            PushApplication.getInstance().getSpUtil().setSelectedCityTag("");//清空所在城市

            Intent intent = new Intent(this, LoginActivity.class);
            this.startActivity(intent);
            ExitApplication.getInstance().exit();
        } else {
            // Offline, nothing is cleared and the user stays signed in.
            T.showShort(this, "无可用的网络");
        }
    }

    /**
     * 注销登陆
     */
    private class LogOutAsyncTask extends
            AsyncTask<Integer, Integer, ResponseData> {
        /**
         * Account id copied at construction, because the stored id is blanked right after the task
         * starts.
         */
        String accId;
        Context mContext;

        public LogOutAsyncTask(Context context, String id) {
            mContext = context;
            accId = id;
        }

        @SuppressLint("NewApi")
        @Override
        protected ResponseData doInBackground(Integer... params) {
            RequestData requestData = new RequestData();
            requestData.setModule("user");
            requestData.setMethodName("logout");
            LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
            parameterMap.put("acc_id", accId);
            requestData.setParameterMap(parameterMap);
            // Stays null if the request throws; onPostExecute then shows nothing.
            ResponseData responseData = null;
            try {
                responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
                        requestData);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return responseData;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(ResponseData data) {
            super.onPostExecute(data);
            // A null result shows nothing. A failure only logs the server message, since the local
            // session was already cleared.
            if (data != null) {
                if (data.isSuccess()) {
                    T.showShort(mContext, "退出成功");
                    // Clears the city tag again on success, repeating the reset already done in
                    // onLogoutClick.
                    PushApplication.getInstance().getSpUtil().setSelectedCityTag("");
                } else {
                    L.e(data.getFMessage());
                }
            }
        }
    }
}
