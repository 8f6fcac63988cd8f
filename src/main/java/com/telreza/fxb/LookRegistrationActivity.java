/*
 * Looks up an agent by mobile number and then, depending on the status the server returns,
 * registers or authenticates that agent or files a pre-registration for a property viewing. A
 * search runs SearchPhoneStatusAsyncTask, and its reply goes through setResult to set status,
 * brkId and the result panel. The operate button then loads cities or premises in a background
 * task, which opens showDlg1 or showDlg2 once the list arrives. Both forms validate their input
 * and hand a map to RegisteOrAuthAsyncTask, which picks the remote method from status, posts it,
 * and on success closes the open form and repeats the search to refresh the panel. Each network
 * call posts through Send2Web.httpPostJson to HttpUtils.SERVER_PATH on an AsyncTask, with a
 * progress dialog shown from onPreExecute until onPostExecute.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.autoComplate.AutoCompleteAdater;
import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.bean.Selection;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.homelink.kxd.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 带看预登记
 */
public class LookRegistrationActivity extends BaseActivity implements OnClickListener {

    /**
     * Log tag for the exceptions caught in the background tasks and for the failure messages the
     * server returns.
     */
    private static final String TAG = LookRegistrationActivity.class.getSimpleName();

    private EditText editText;
    private Button searchBtn;
    private Button operateBtn;
    private TextView brkNameView;
    private TextView companyView;
    private TextView phoneView;
    private TextView infoView;
    private View searchResultView;
    private View tLineView;
    private View bLineView;
    private LayoutInflater inflater;
    private AutoCompleteTextView companyAutoCompleteTextView;

    /**
     * Agent state from the last successful search's f_type. setResult shows 1 as not registered, 2
     * as registered but not authenticated, and 3 as authenticated. It stays 0 until a search
     * succeeds, and at 0 the operate button does nothing. RegisteOrAuthAsyncTask also uses it to
     * pick the remote module and method.
     */
    private int status;
    private ImageButton imgBtnLeft;
    private TextView titleTextView;
    /**
     * Screen width in pixels, read once in initData and used to size the registration dialog.
     */
    private int screenWidth;
    /**
     * Agent id taken from f_fid of the last search; every registration or viewing request sends it
     * as both fid and broker_id.
     */
    private String brkId = null;

    // dialog
    private AlertDialog dialog = null;
    /**
     * Viewing pre-registration popup built by showDlg2. After a success, RegisteOrAuthAsyncTask
     * checks whether this popup or the registration dialog is showing, so it knows which one to
     * close.
     */
    private PopupWindow pw;

    // collects
    private List<Selection> cityList;
    private ArrayAdapter<Selection> cityAdapter;
    /**
     * Premises from the last premises load. showDlg2 inserts a "-1" placeholder at index 0, and
     * each load replaces the whole list, so the list holds only one placeholder.
     */
    private List<Selection> premisesList;
    private ArrayAdapter<Selection> premisesAdapter;
    /**
     * Progress dialog shared with SearchCityAsyncTask, whose constructor replaces it. onClick
     * clears it before each city load, and loadCity dismisses it when there is no network.
     */
    ProgressDialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initData and initListener use
        // the fields that initView fills. FontManager runs only after all of that.
        setContentView(R.layout.activity_lookregistration);
        initView();
        initData();
        initListener();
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
        // Kept so both dialog layouts can be inflated later.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        editText = (EditText) findViewById(R.id.et_search_keyword);
        searchBtn = (Button) findViewById(R.id.btn_cancel_search);
        operateBtn = (Button) findViewById(R.id.btn_zc_ydj);
        brkNameView = (TextView) findViewById(R.id.tv_zc_ydj_name);
        phoneView = (TextView) findViewById(R.id.tv_zc_ydj_phone);
        companyView = (TextView) findViewById(R.id.tv_zc_ydj_company);
        infoView = (TextView) findViewById(R.id.tv_zc_ydj_info);
        searchResultView = findViewById(R.id.layout_search_result);
        // The search box takes the agent's mobile number. The search task and the registration
        // task both read this field again at send time.
        editText.setHint("经纪人手机号");
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
        titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
        tLineView = findViewById(R.id.layout_search_result_tline);
        bLineView = findViewById(R.id.layout_search_result_bline);
    }

    @Override
    void initData() {
        PushApplication.setReturnIcon(this, imgBtnLeft);
        titleTextView.setText(getResources().getString(R.string.tv_zc_ydj));
        /* 取屏幕宽度,用于设置dialog宽度 */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels; // 屏幕宽度
    }


    @Override
    void initListener() {
        searchBtn.setOnClickListener(this);
        operateBtn.setOnClickListener(this);
    }


    public void onLeftButton(View v) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zc_ydj:
                // Status 1 and status 2 both need the city list for the registration form. dlg is
                // cleared here and recreated by SearchCityAsyncTask's constructor.
                if (status == 1 || status == 2) {
                    dlg = null;
                    loadCity(v);
                } else if (status == 3) {
                    // Status 3 opens the viewing form, which needs the premises list first.
                    loadPremises(v);
                }
                break;
            case R.id.btn_cancel_search:
                String userPhoneNum = editText.getText().toString();
                // The search runs only when VerificationUtil accepts the text as a phone number.
                if (VerificationUtil.verificationPhone(this, userPhoneNum)) {
                    doSearch();
                }
                break;
        }

    }

    /**
     * 调用webservice-查询并获取结果
     */
    private void doSearch() {
        // Checking the network here gives immediate feedback. The task checks again on its
        // background thread.
        if (NetUtil.isNetConnected(this)) {
            SearchPhoneStatusAsyncTask task = new SearchPhoneStatusAsyncTask(this);
            task.execute();
        } else {
            T.showShort(this, "无可用的网络");
        }
    }

    /**
     * 公司自动适配
     */
    private void setAutoAdapter() {
        // When the activity runs inside a parent activity, the adapter uses the parent as its
        // context.
        Context context = getParent() == null ? this : getParent();
        // The adapter starts with a null cursor. Each suggestion row shows the "name" column in
        // text1.
        AutoCompleteAdater cursorAdapter = new AutoCompleteAdater(context, R.layout.list_item_simple, null, "name", R.id.text1);
        // Suggestions appear after the first typed character.
        companyAutoCompleteTextView.setThreshold(1);
        companyAutoCompleteTextView.setAdapter(cursorAdapter);
    }

    /**
     * 运行注册认证请求
     *
     * @param map 请求参数
     */
    private void registeOrAuth(Map<String, Object> map) {
        if (NetUtil.isNetConnected(this)) {
            RegisteOrAuthAsyncTask task = new RegisteOrAuthAsyncTask(this, map);
            task.execute();
        } else {
            T.showShort(this, "无可用的网络");
        }
    }

    /**
     * 弹出注册/认证对话框
     */
    public void showDlg1(View v) {
        /** 获取dialog布局 */
        View dialogView = inflater.inflate(R.layout.zc_ydj_dialog1, null, false);
        // This local editText is the dialog's name field and hides the search-box field of the
        // same name inside this method.
        final EditText editText = (EditText) dialogView.findViewById(R.id.et_zc_ydj1_dialog_name);

        // For status 2 the search already returned the agent's name, so the name field is
        // prefilled with it.
        if (status == 2) {
            editText.setText(brkNameView.getText().toString());
        }

        final Spinner citySpinner = (Spinner) dialogView.findViewById(R.id.spn_zc_ydj1_dialog_city);
        View sexView = dialogView.findViewById(R.id.layout_zc_ydj_sex);
        final RadioGroup sexGroup = (RadioGroup) dialogView.findViewById(R.id.rg_zc_ydj1_dialog_sex);

        // With no cities the spinner gets no adapter, so its selected item is null. cityId then
        // becomes "", and OK reports that no city was chosen.
        if (cityList != null && cityList.size() > 0) {
            cityAdapter = new ArrayAdapter<Selection>(this, R.layout.spinner_normal_show, cityList);
            cityAdapter.setDropDownViewResource(R.layout.drop_down_item);
            citySpinner.setAdapter(cityAdapter);
        }

        // The sex section is hidden for status 2. The checks below require a sex only for status
        // 1.
        sexView.setVisibility(status == 2 ? View.GONE : View.VISIBLE);
        // The field is reassigned each time the dialog is built, so setAutoAdapter and the OK
        // handler work on the current dialog's company box.
        companyAutoCompleteTextView = (AutoCompleteTextView) dialogView.findViewById(R.id.et_zc_ydj1_dialog_company);
        setAutoAdapter();
        Button btnOk = (Button) dialogView.findViewById(R.id.btn_zc_ydj1_dialog_ok);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                int checkId = sexGroup.getCheckedRadioButtonId();
                // Sex code: 0 means nothing checked, 1 male, 2 female. It is sent to the server as
                // text.
                int sex = 0;
                if (checkId == R.id.rb_zc_ydj1_dialog_female) {
                    sex = 2;
                } else if (checkId == R.id.rb_zc_ydj1_dialog_male) {
                    sex = 1;
                }
                String companyName = companyAutoCompleteTextView.getText().toString();
                String cityId = citySpinner.getSelectedItem() == null ? "" : ((Selection) citySpinner.getSelectedItem()).getId();
                // The checks stop at the first failure. Example: "张 三" has length 3 but only 2
                // after spaces are removed, so it is rejected as containing spaces. A 13-character
                // name without spaces fails the 12-character limit.
                String nameFilter = name.replace(" ", "");
                if (name.isEmpty()) {
                    T.showShort(LookRegistrationActivity.this, "姓名未填写!");
                } else if (nameFilter.length() < name.length()) {
                    T.showShort(LookRegistrationActivity.this, "姓名有空格!");
                } else if (name.length() > 12) {
                    T.showShort(LookRegistrationActivity.this, "姓名最大长度不能超过12字!");
                } else if (companyName.isEmpty()) {
                    T.showShort(LookRegistrationActivity.this, "公司未填写!");
                } else if (status == 1 && sex == 0) {
                    T.showShort(LookRegistrationActivity.this, "性别未选择!");
                } else if (cityId.isEmpty()) {
                    T.showShort(LookRegistrationActivity.this, "城市未选择!");
                } else {
                    // This map has no phone or premisesId key. RegisteOrAuthAsyncTask therefore
                    // sends houseID as null and phonenumber as the text "null".
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", name);
                    map.put("sex", sex);
                    map.put("cityId", cityId);
                    map.put("companyName", companyName);
                    registeOrAuth(map);
                }

            }
        });
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_zc_ydj1_dialog_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is sent.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // 创建dialog对象
        dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.setView(dialogView, 0, 0, 0, 0);// 自适应dialog的布局,不会导致dialog周边有空距
        dialog.show();
        /** 对话框宽度设为屏幕宽度减20 */
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is applied to the window after show. For example, a 1080-pixel screen gives a
        // 1060-pixel dialog. The transparent window background lets the layout's own background
        // show.
        params.width = (screenWidth - 20);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 异步（加载城市数据）
     */
    private class SearchCityAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
        Context mContext;
        View view;

        public SearchCityAsyncTask(Context context, View v) {
            // The constructor writes the activity's dlg field, not a field of its own, so onClick
            // and loadCity can reach the same dialog.
            dlg = new ProgressDialog(context);
            mContext = context;
            view = v;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dlg.setMessage("加载城市数据中...");
            dlg.setIndeterminate(false);
            dlg.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected ResponseData doInBackground(Integer... params) {
            // result stays null when the post throws, and onPostExecute treats null as a failure
            // to reach the server.
            ResponseData result = null;
            Context ctx = mContext;
            // Network is checked again on the worker thread. When offline, the task returns a
            // ResponseData built with code 0 and a no-network message instead of posting.
            if (!NetUtil.isNetConnected(ctx)) {
                result = new ResponseData(0, "无可用的网络");
            } else {
                RequestData rd = new RequestData();
                rd.setModule("discover");
                rd.setMethodName("findAllCity");
                LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
                // findAllCity takes no arguments, so an empty parameter map is sent.
                rd.setParameterMap(param);

                try {
                    result = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, rd);
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
            }
            return result;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(ResponseData result) {
            super.onPostExecute(result);
            // dlg is a shared field, so it is checked for null before it is dismissed.
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
            if (result == null) {
                L.e("连接服务器失败");
                T.showLong(mContext, "连接服务器失败");
            } else if (!result.isSuccess()) {
                L.e(TAG, result.getFMessage());
                T.showLong(mContext, result.getFMessage());
            } else {
                // cityList is replaced and the form opened only on success. The clicked view
                // travels through the task as the form's argument.
                cityList = CWebData.convertResponseData2SelectionEntity(result);
                showDlg1(view);
            }
        }

    }

    /**
     * Starts the city load that ends in showDlg1. When offline it closes any progress dialog left
     * in dlg and only shows a toast.
     */
    private void loadCity(View v) {
        if (NetUtil.isNetConnected(this)) {
            SearchCityAsyncTask task = new SearchCityAsyncTask(this, v);
            task.execute();
        } else {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
            T.showShort(this, "无可用的网络");
        }
    }

    /**
     * Starts the premises load that ends in showDlg2. When offline it only shows a toast.
     */
    private void loadPremises(View v) {
        if (NetUtil.isNetConnected(this)) {
            SearchPremisesAsyncTask task = new SearchPremisesAsyncTask(this, v);
            task.execute();
        } else {
            T.showShort(this, "无可用的网络");
        }
    }

    /**
     * 异步（加载楼盘数据）
     */
    private class SearchPremisesAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
        Context mContext;
        ProgressDialog mDlg;
        View view;

        public SearchPremisesAsyncTask(Context context, View v) {
            mContext = context;
            // This task owns its progress dialog, unlike the city task, which uses the shared dlg.
            mDlg = new ProgressDialog(context);
            view = v;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDlg.setMessage("加载楼盘数据...");
            mDlg.setIndeterminate(false);
            mDlg.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected ResponseData doInBackground(Integer... params) {
            ResponseData result = null;
            Context ctx = mContext;
            if (!NetUtil.isNetConnected(ctx)) {
                result = new ResponseData(0, "无可用的网络");
            } else {
                RequestData rd = new RequestData();
                rd.setModule("discover");
                rd.setMethodName("findBrokerPremises");
                LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
                // acc_id comes from the application singleton's getSpUtil. This is the same value
                // RegisteOrAuthAsyncTask sends.
                param.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
                rd.setParameterMap(param);

                try {
                    result = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, rd);
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
            }
            return result;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(ResponseData result) {
            super.onPostExecute(result);
            if (mDlg.isShowing()) {
                mDlg.dismiss();
            }
            if (result == null) {
                L.e("连接服务器失败");
                T.showLong(mContext, "连接服务器失败");
            } else if (!result.isSuccess()) {
                L.e(TAG, result.getFMessage());
                T.showLong(mContext, result.getFMessage());
            } else {
                // premisesList is replaced only on success, just before the popup that reads it is
                // built.
                premisesList = CWebData.convertResponseData2SelectionEntity(result);
                showDlg2(view);
            }
        }

    }

    /**
     * 弹出带看预登记窗口
     *
     * @param v 弹出窗口的锚点view
     */
    public void showDlg2(View v) {
        View dialogView = inflater.inflate(R.layout.zc_ydj_dialog2, null, false);
        final EditText phoneText = (EditText) dialogView.findViewById(R.id.et_zc_ydj2_dialog_phone);
        final EditText nameText = (EditText) dialogView.findViewById(R.id.et_zc_ydj2_dialog_name);
        final Spinner prsSpinner = (Spinner) dialogView.findViewById(R.id.spn_zc_ydj2_dialog);
        final RadioGroup sexGroup = (RadioGroup) dialogView.findViewById(R.id.rg_zc_ydj2_dialog_sex);
        // The "-1" placeholder goes first, so the spinner starts on a prompt; the OK handler
        // rejects that id.
        premisesList.add(0, new Selection("-1", "请选择楼盘"));
        if (premisesList != null && premisesList.size() > 0) {
            premisesAdapter = new ArrayAdapter<Selection>(this, R.layout.spinner_normal_show_white_center, premisesList);
            premisesAdapter.setDropDownViewResource(R.layout.drop_down_item);// 设置下拉风格
            prsSpinner.setAdapter(premisesAdapter);// 用spinner显示楼盘
        }
        prsSpinner.setSelection(0);
        prsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items whose isSupport is "1" trigger a hint that the middle four digits of the
                // phone may be entered as 0000.
                String isSupport = ((Selection) prsSpinner.getSelectedItem()).getIsSupport();
                if ("1".equals(isSupport)) {
                    Toast.makeText(LookRegistrationActivity.this, "该项目手机号录入支持前三尾四，中间四位可用“0000”代替", 4000).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // 创建弹出窗口
        pw = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setFocusable(true);// 重点,否则没输入法键盘
        // In ARGB, 0x80000000 is black with alpha 0x80, which is 128 of 255, so the screen behind
        // the form is dimmed about halfway.
        pw.setBackgroundDrawable(new ColorDrawable(0x80000000));// 半透明蒙板
        // The popup window resizes when the keyboard opens, so the form's fields stay above it.
        pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Button btnOk = (Button) dialogView.findViewById(R.id.btn_zc_ydj2_dialog_ok);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameText.getText().toString();
                String phone = phoneText.getText().toString();
                String premisesId = ((Selection) prsSpinner.getSelectedItem()).getId();
                // Check order: premises first, then the phone through VerificationUtil, then name,
                // premises again, then sex. The name check rejects any length over 11, so a
                // 12-character name fails.
                if ("-1".equals(premisesId) || premisesId == null) {
                    T.showShort(LookRegistrationActivity.this, "请选择楼盘!");
                } else {
                    int checkId = sexGroup.getCheckedRadioButtonId();
                    int sex = 0;
                    if (checkId == R.id.rb_zc_ydj2_dialog_female) {
                        sex = 2;
                    } else if (checkId == R.id.rb_zc_ydj2_dialog_male) {
                        sex = 1;
                    }
                    if (VerificationUtil.verificationPhone(LookRegistrationActivity.this, phone)) {
                        if (name.isEmpty()) {
                            T.showShort(LookRegistrationActivity.this, "姓名未填写!");
                        } else if (name.length() > 11) {
                            T.showShort(LookRegistrationActivity.this,
                                    "姓名字数必须在12字内!");
                        } else if (premisesId.isEmpty()) {
                            T.showShort(LookRegistrationActivity.this, "楼盘未选择!");
                        } else if (sex == 0) {
                            T.showShort(LookRegistrationActivity.this, "性别未选择!");
                        } else {
                            // This map has no cityId, companyName or disId, so those parameters go
                            // out as null.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("name", name);
                            map.put("phone", phone);
                            map.put("premisesId", premisesId);
                            map.put("sex", sex);
                            registeOrAuth(map);
                        }
                    }
                }
            }
        });
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_zc_ydj2_dialog_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup; nothing is sent.
                if (pw != null && pw.isShowing()) {
                    pw.dismiss();
                }
            }
        });
        // The popup fills the whole screen (MATCH_PARENT both ways). v only supplies the window
        // token that showAtLocation needs.
        pw.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);//锚点 居中居上！
        // 弹出后获取焦点并弹出输入法
        phoneText.setFocusable(true);
        phoneText.setFocusableInTouchMode(true);
        phoneText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) phoneText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, which opens the keyboard here because it is
        // hidden while the form appears.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * One task serves all three writes: registering, authenticating and filing a viewing. status
     * chooses the remote call, and mMap carries the form values.
     */
    private class RegisteOrAuthAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
        Context mContext;
        ProgressDialog mDlg;
        Map<String, Object> mMap;

        public RegisteOrAuthAsyncTask(Context context, Map<String, Object> map) {
            mContext = context;
            mDlg = new ProgressDialog(context);
            mMap = map;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDlg.setMessage("处理中,请稍候...");
            mDlg.setIndeterminate(false);
            mDlg.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected ResponseData doInBackground(Integer... params) {
            ResponseData result = null;
            Context ctx = mContext;
            if (!NetUtil.isNetConnected(ctx)) {
                result = new ResponseData(0, "无可用的网络");
            } else {
                RequestData rd = new RequestData();
                // Example: status 1 maps to discover/insertMobileAndBroker and status 2 to
                // discover/updateBroker. Any other value, including 3, maps to
                // distriRecord/assistApplyRecord.
                rd.setModule(status == 3 ? "distriRecord" : "discover");
                rd.setMethodName(status == 1 ? "insertMobileAndBroker" : status == 2 ? "updateBroker" : "assistApplyRecord");
                // Every request carries the full parameter set, kept in insertion order by the
                // LinkedHashMap. Keys missing from mMap become null. sex and phone are joined with
                // "", so a missing one becomes the text "null".
                LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
                // phoneNum is read from the search box when the request is sent, not when the form
                // was opened.
                param.put("phoneNum", editText.getText().toString());
                param.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
                param.put("cityId", mMap.get("cityId"));
                param.put("disId", mMap.get("disId"));
                param.put("companyName", mMap.get("companyName"));
                param.put("name", mMap.get("name"));
                param.put("sex", mMap.get("sex") + "");
                param.put("fid", brkId);
                param.put("broker_id", brkId);
                param.put("phonenumber", mMap.get("phone") + "");
                param.put("houseID", mMap.get("premisesId"));
                rd.setParameterMap(param);

                try {
                    result = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, rd);
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
            }
            return result;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(ResponseData result) {
            super.onPostExecute(result);
            if (mDlg.isShowing()) {
                mDlg.dismiss();
            }
            if (result == null) {
                L.e("连接服务器失败");
                T.showLong(mContext, "连接服务器失败");
            } else if (!result.isSuccess()) {
                L.e(TAG, result.getFMessage());
                T.showLong(mContext, result.getFMessage());
            } else {
                // Success closes whichever form is showing. Then searchBtn.performClick runs the
                // phone check and search again, which refreshes status and the result panel.
                if (pw != null && pw.isShowing()) {
                    T.showLong(mContext, "操作成功");
                    pw.dismiss();
                    searchBtn.performClick();
                }
                if (dialog != null && dialog.isShowing()) {
                    T.showLong(mContext, "操作成功");
                    dialog.dismiss();
                    searchBtn.performClick();
                }
            }
        }

    }

    /**
     * Applies a successful findBrokerInfo reply to the screen: it sets status and brkId, then
     * shows the result rows that match that status.
     */
    private void setResult(ResponseData result) {
        Map<String, Object> map = result.getResult();
        // f_type arrives as an Object. String.valueOf before parseInt handles a number and a
        // numeric string alike: Integer 2 and "2" both give 2.
        status = Integer.parseInt(String.valueOf(map.get("f_type")));
        // The panel and its separator lines are shown first. The default case hides them again for
        // any status other than 1, 2 or 3.
        searchResultView.setVisibility(View.VISIBLE);
        tLineView.setVisibility(View.VISIBLE);
        bLineView.setVisibility(View.VISIBLE);
        brkId = String.valueOf(map.get("f_fid"));
        switch (status) {
            case 1:
                brkNameView.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.GONE);
                // INVISIBLE keeps the company row's space in the layout, while GONE removes the
                // phone row entirely.
                companyView.setVisibility(View.INVISIBLE);
                // An unregistered number has no name yet, so the searched phone number is shown in
                // the name row.
                brkNameView.setText(editText.getText().toString());
                infoView.setText("该账号还未注册、认证");
                operateBtn.setText("注册/认证");
                break;
            case 2:
                brkNameView.setVisibility(View.VISIBLE);
                companyView.setVisibility(View.INVISIBLE);
                phoneView.setVisibility(View.VISIBLE);
                brkNameView.setText(String.valueOf(map.get("f_brokerName")));
                phoneView.setText(editText.getText().toString());
                // Registration time comes from f_regtime and is placed into the status line as
                // returned.
                infoView.setText("已于" + map.get("f_regtime") + " 注册未认证");
                operateBtn.setText("帮他认证");
                break;
            case 3:
                brkNameView.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.VISIBLE);
                companyView.setVisibility(View.VISIBLE);
                brkNameView.setText(String.valueOf(map.get("f_brokerName")));
                phoneView.setText(editText.getText().toString());
                companyView.setText(String.valueOf(map.get("f_disName")));
                // Authentication time comes from f_authTime and is shown the same way. The company
                // name comes from f_disName.
                infoView.setText("已于" + map.get("f_authTime") + " 认证成功");
                operateBtn.setText("带看预登记");
                break;
            default:
                searchResultView.setVisibility(View.GONE);
                tLineView.setVisibility(View.GONE);
                bLineView.setVisibility(View.GONE);
                break;
        }

        // The keyboard is closed once results appear, using the window token of the currently
        // focused view.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 收起软键盘
        boolean isOpen = im.isActive();
        if (isOpen == true) {
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    /**
     * Runs the findBrokerInfo lookup for the number in the search box. A successful reply goes to
     * setResult, and failures only show a toast.
     */
    private class SearchPhoneStatusAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
        Context mContext;
        ProgressDialog mDlg;

        public SearchPhoneStatusAsyncTask(Context context) {
            mContext = context;
            mDlg = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDlg.setMessage("搜索中...");
            mDlg.setIndeterminate(false);
            mDlg.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected ResponseData doInBackground(Integer... params) {
            ResponseData result = null;
            Context ctx = mContext;
            if (!NetUtil.isNetConnected(ctx)) {
                result = new ResponseData(0, "无可用的网络");
            } else {
                RequestData rd = new RequestData();
                rd.setModule("discover");
                rd.setMethodName("findBrokerInfo");
                LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
                // The number is read from the search box when the request runs, after onClick has
                // already validated it.
                param.put("phoneNum", editText.getText().toString());
                rd.setParameterMap(param);

                try {
                    result = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, rd);
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
            }
            return result;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(ResponseData result) {
            super.onPostExecute(result);
            if (mDlg.isShowing()) {
                mDlg.dismiss();
            }
            if (result == null) {
                L.e("连接服务器失败");
                T.showLong(mContext, "连接服务器失败");
            } else if (!result.isSuccess()) {
                L.e(TAG, result.getFMessage());
                T.showLong(mContext, result.getFMessage());
            } else {
                // Only a successful reply reaches setResult, so status and brkId keep their
                // previous values when a search fails.
                setResult(result);
            }
        }

    }

}
