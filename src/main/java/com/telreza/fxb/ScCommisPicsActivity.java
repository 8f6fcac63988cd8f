/*
 * Shows the commission pictures of one record and picture type in a grid, and lets the user
 * enlarge, delete or add pictures through popups. initData reads the record id, picture type and a
 * count spec from the launching Intent, then GetPicsDataAsyncTask fetches the list from the server
 * and hands it to setAdapter. Tapping a grid item with a non-empty tag opens the enlarged view,
 * whose delete button runs DelPicAsyncTask; tapping one without a tag opens the camera/album
 * chooser. onActivityResult saves the chosen image to one local file, which
 * UpdateCommisIconAsyncTask uploads. Both the delete and the upload end in updateAdapter, which
 * edits the shared contentValues list and the picture counts that onLeftButton returns to the
 * caller.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.common.util.CameraAndAlbum;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.listadapter.CommisPicAdapter;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 佣金图片查看
 *
 */
public class ScCommisPicsActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = ScCommisPicsActivity.class.getSimpleName();
    /**
     * Holds only the enlarged-picture popup built by showDlg; onClick and DelPicAsyncTask dismiss
     * it through this field. The chooser popup in showNameInputDlg is a separate local variable
     * and never lands here.
     */
    private PopupWindow pw;
    /** 传入的图片类型*/
    private String picType;
    /**
     * Backing list shared with the grid adapter; updateAdapter and the upload task change it in
     * place, then notify the adapter.
     */
    private List<ContentValues> contentValues;
    /**
     * Id of the picture last tapped in the grid; DelPicAsyncTask sends it and updateAdapter(0)
     * uses it to find the list entry to remove.
     */
    private String commPixId;
    private String disRecordId;
    private CommisPicAdapter adapter;
    private Context context;
    private LayoutInflater inflater;
    private GridView gridView;
    private TextView titleTextView;
    private ImageButton imgBtnLeft;
    /**
     * Screen size in pixels, used to scale the enlarged picture and to place the chooser popup a
     * sixth of the way down.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Counts parsed from the typeInfoSpec extra, adjusted by updateAdapter and returned by
     * onLeftButton; both are kept at zero or above.
     */
    private int picTypeCount;
    private int picCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_commis_pics);
        // initView must run before initData, because initData writes to the title view and the
        // back button that initView looks up.
        initStatusStyle(R.color.common_btn_yellow);

        // 1 初始化界面
        initView();
        // 2 初始化数据
        initData();
        // 3 初始化监听
        initListener();
        // 4 确定页面内所有组件的字体
        FontManager.changeFonts(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //百度统计
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //百度统计
        StatService.onPause(this);
    }

    /**
     * 初始化界面
     */
    @Override
    void initView() {
        context = this;
        inflater = LayoutInflater.from(this);
        titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
        imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
        gridView = (GridView) findViewById(R.id.gv_zc_sc_pics);
    }

    /**
     * 初始化数据
     */
    @Override
    void initData() {
        // 接受来自activity的值
        Intent intent = getIntent();
        // Without an Intent, picType and disRecordId stay null and both counts stay zero, but the
        // picture request is still made.
        if (intent != null) {
            picType = intent.getStringExtra("picType");
            disRecordId = intent.getStringExtra("disRecordId");
            // 解析图片类型数 和 图片张数
            initTypeSpec(intent.getStringExtra("typeInfoSpec"));
        }

        // 保存屏幕宽高, 用于缩放图片和定位弹框
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        PushApplication.setReturnIcon(this, imgBtnLeft);
        titleTextView.setText(getResources().getString(R.string.tv_zc_sc));

        // Starts the server fetch once the ids are known; the grid stays empty until
        // GetPicsDataAsyncTask succeeds.
        loadPicsData();
    }

    /**
     * 解析图片类型数 和 图片张数（"类"字前后各一位数字）
     */
    private void initTypeSpec(String typeInfoSpec){
        // Expects exactly one digit on each side of the character 类; a null spec, a missing 类 or a
        // non-digit neighbour makes substring or parseInt throw during onCreate.
        int indexLei = typeInfoSpec.indexOf("类");

        // For a spec of "3类5张", indexLei is 1, so picTypeCount is parsed from "3" and picCount
        // from "5". Counts of 10 or more cannot be expressed, because each count is read from a
        // single character.
        picTypeCount = Integer.parseInt(typeInfoSpec.substring(indexLei - 1, indexLei));
        picCount = Integer.parseInt(typeInfoSpec.substring(indexLei + 1, indexLei + 2));
    }

    /**
     * 初始化Listener
     */
    @Override
    void initListener() {
    }

    /**
     * 图片数据加载
     */
    private void loadPicsData() {
        // Checked here, before the task starts, so no progress dialog appears when there is no
        // connection; the task checks again in the background.
        if (NetUtil.isNetConnected(this)) {
            GetPicsDataAsyncTask asyncTask = new GetPicsDataAsyncTask(this);
            asyncTask.execute();
        } else {
            T.showShort(this, "无可用的网络");
        }
    }

    private void setAdapter(ResponseData data) {
        // Rebuilds the whole list from the response, so the adapter sees only what the server
        // returned.
        contentValues = CWebData.convertResponseData2ContentValues(data);
        adapter = new CommisPicAdapter(context, contentValues, inflater, onClickListener, screenWidth);
        gridView.setAdapter(adapter);
    }

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A non-empty tag is treated as the id of an existing picture and opens the enlarged
            // view. A null or empty tag is treated as the add slot and opens the camera/album
            // chooser.
            if(v.getTag() != null
                    && !VerificationUtil.verificationIsEmptyStr(v.getTag().toString())){
                // Saved before showDlg, because the delete button inside that popup reaches
                // DelPicAsyncTask only through this field.
                commPixId = v.getTag() + "";
                showDlg(v);
            } else {
                showNameInputDlg(v);
            }
        }
    };

    public void onLeftButton(View v) {
        Intent intent = new Intent();
        // Sends the counts as updated by any deletes and uploads on this screen, so the caller can
        // refresh its summary.
        intent.putExtra("picTypeCount", picTypeCount);
        intent.putExtra("picCount", picCount);
        this.setResult(1001, intent);
        this.finish();// 返回给之前的Activity
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_zc_sc_picdetail://图片放大 弹框
                // Tapping the enlarged picture itself only closes the popup.
                if (pw != null && pw.isShowing()) {
                    pw.dismiss();
                }
                break;
            case R.id.tv_zc_sc_picdetail_del:
                // The delete request uses the commPixId stored when the picture was tapped.
                if(NetUtil.isNetConnected(this)){
                    DelPicAsyncTask asyncTask = new DelPicAsyncTask(this);
                    asyncTask.execute();
                } else {
                    T.showShort(this, "无可用的网络");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 弹框显示 放大的图片
     */
    public void showDlg(View v) {
        // This activity is the click listener for both the picture and the delete button in the
        // inflated layout, so both are handled in its onClick switch.
        View layout = inflater.inflate(R.layout.commis_pic_detail, null, false);
        View delPic = layout.findViewById(R.id.tv_zc_sc_picdetail_del);
        ImageView imgDetail = (ImageView) layout.findViewById(R.id.iv_zc_sc_picdetail);
        delPic.setOnClickListener(this);
        imgDetail.setOnClickListener(this);

        // 按屏幕尺寸缩放图片
        ImageView iv = (ImageView) v;
        // The tag under R.id.sc__pic3 is read as a local file path; the string concatenation turns
        // a missing tag into the text "null", which decodeFile cannot open.
        String picUrl = "" + iv.getTag(R.id.sc__pic3);
        Bitmap bitmap = BitmapFactory.decodeFile(picUrl);
        // Leaves a 20-pixel horizontal and a 150-pixel vertical margin. On a 1080×1920 screen, for
        // example, the bitmap is fitted to 1060×1770.
        imgDetail.setImageBitmap(ImageUtil.zoomPic(
                bitmap, screenWidth - 20, screenHeight - 150));

        // 产生一个弹出菜单(获取当前屏幕的宽和高为弹出菜单的宽和高)
        pw = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        pw.setFocusable(true);
        // A background drawable is set so the focusable full-screen popup receives outside touches
        // and the back key and can be dismissed by them.
        pw.setBackgroundDrawable(new BitmapDrawable());
        // 显示弹出菜单
        pw.showAtLocation(v, Gravity.TOP | Gravity.CENTER, 0, 0);
    }

    /**
     * 弹出框 选择拍照或相册获取图片
     */
    public void showNameInputDlg(View v) {
        View layout = inflater.inflate(R.layout.pop_take_pic, null, false);
        // 产生一个弹出菜单
        final PopupWindow pw = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        // Each call builds a fresh chooser popup; every button closes it through the final local
        // reference.
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());

        Button btnTakePic = (Button) layout.findViewById(R.id.BtnTakePic);
        btnTakePic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives later in onActivityResult; the popup is closed right after
                // the request is made.
                CameraAndAlbum.GetCamera(context, true);
                pw.dismiss();
            }
        });

        Button btnAlbum = (Button) layout.findViewById(R.id.BtnAlbum);
        btnAlbum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraAndAlbum.GetAlbum(context);
                pw.dismiss();
            }
        });

        Button btnCancel = (Button) layout.findViewById(R.id.BtnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        // 设置好参数之后再show
        pw.showAtLocation(v, Gravity.TOP | Gravity.CENTER, 0, screenHeight / 6);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 is Activity.RESULT_CANCELED, so a cancelled capture or pick changes
        // nothing.
        if (resultCode == 0) {
            return;
        }
        // Request code 1 reads the full-size photo from the temp.jpg file under F.CAMERA_PATH
        // rather than from the returned Intent, so it is handled before the data null check.
        if (requestCode == 1) {
            String CameraImgPath = F.CAMERA_PATH + "temp.jpg";

            Bitmap photo = PicUtil.getSmallBitmap(CameraImgPath);
            if (photo != null) {
                // All three branches write to the same commis.jpg under F.DB_PATH, overwriting the
                // previous one; UpdateCommisIconAsyncTask uploads that exact file.
                F.SaveToFile(F.DB_PATH, "commis" + ".jpg", photo);
                if(NetUtil.isNetConnected(this)){
                    UpdateCommisIconAsyncTask asyncTask = new UpdateCommisIconAsyncTask(context);
                    asyncTask.execute();
                } else {
                    T.showShort(this, "无可用的网络");
                }
            }
        }
        // Album picks (code 2) and returned bitmaps (code 3) both depend on the Intent, so they
        // are skipped when data is null.
        if (data != null) {
            if (requestCode == 2) {
                // Turns the content Uri into a file path so PicUtil can decode a reduced bitmap
                // from it.
                String photoPath = CameraAndAlbum.getPath(this, data.getData());

                Bitmap photo = PicUtil.getSmallBitmap(photoPath);
                if (photo != null) {
                    F.SaveToFile(F.DB_PATH, "commis" + ".jpg", photo);
                    if(NetUtil.isNetConnected(this)){
                        UpdateCommisIconAsyncTask asyncTask = new UpdateCommisIconAsyncTask(context);
                        asyncTask.execute();
                    } else {
                        T.showShort(this, "无可用的网络");
                    }
                }
            }
            if (requestCode == 3) {
                Bundle extras = data.getExtras();
                // Code 3 takes the bitmap from the "data" extra and saves it unscaled, without
                // going through PicUtil.
                if (extras != null && extras.getParcelable("data") != null) {
                    Bitmap photo = extras.getParcelable("data");
                    F.SaveToFile(F.DB_PATH, "commis" + ".jpg", photo);
                    if(NetUtil.isNetConnected(this)){
                        UpdateCommisIconAsyncTask asyncTask = new UpdateCommisIconAsyncTask(context);
                        asyncTask.execute();
                    } else {
                        T.showShort(this, "无可用的网络");
                    }
                }
            }
            // The superclass receives the result only when an Intent came back.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 添加图片或删除图片后，刷新页面
     */
    private void updateAdapter(int addOrDel) {
        // 删除图片操作
        if (addOrDel == 0) {
            // Tracks whether an entry was removed, so the adapter is notified only when the list
            // actually changed.
            boolean needRefresh = false;
            if (contentValues != null && contentValues.size() > 0) {
                ContentValues value = null;
                for (int i = 0; i < contentValues.size(); i++) {
                    value = (ContentValues) contentValues.get(i);
                    if (commPixId.equals(value.getAsString("commPixId"))) {
                        // Removes only the first match and then stops, since changing the list
                        // inside this loop would shift the following indices.
                        contentValues.remove(value);
                        needRefresh = true;
                        break;
                    }
                }
            }
            if (needRefresh) {
                adapter.notifyDataSetChanged();
            }
            // The counts change even if no entry matched. For example, with picCount 1 a delete
            // gives 0 and picTypeCount is reset to 0; with picCount 3 and one entry left,
            // picTypeCount drops by one.
            picCount--;
            if(picCount == 0){
                picTypeCount = 0;
            } else {
                // A list of size 1 after the removal is taken to mean only one entry remains, so
                // this type no longer counts toward picTypeCount.
                if(contentValues.size() == 1){
                    picTypeCount--;
                }
            }
        } else if (addOrDel == 1) {
            // 添加图片操作
            ContentValues value = new ContentValues();
            // Blank id and URL mark this entry as the add slot, which the grid click listener
            // treats as an add request.
            value.put("commPixId", "");
            value.put("picUrl", "");
            if (contentValues != null) {
                contentValues.add(value);
            }
            adapter.notifyDataSetChanged();
            // The first picture added to an empty set also makes this type count, so picTypeCount
            // becomes 1.
            picCount++;
            if(picCount == 1){
                picTypeCount = 1;
            }
        }
        // Clamping keeps both counts non-negative. For example, deleting when picCount is already
        // 0 gives -1 here, which is stored as 0.
        picCount = picCount < 0 ? 0 : picCount;
        picTypeCount = picTypeCount < 0 ? 0 : picTypeCount;

    }

    /**
     * 类型：AsyncTask
     * 作用：获取服务器上的图片数据
     */
    private class GetPicsDataAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
        Context mContext;
        ProgressDialog mDlg;

        public GetPicsDataAsyncTask(Context context) {
            mContext = context;
            // The dialog is created on the UI thread in the constructor, because onPreExecute and
            // onPostExecute use it later.
            mDlg = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDlg.setMessage("图片加载中...");
            mDlg.setIndeterminate(false);
            mDlg.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected ResponseData doInBackground(Integer... params) {
            ResponseData responseData = null;

            // Without a connection the task returns a response carrying the no-network message
            // instead of null, so onPostExecute reports that text rather than the server-failure
            // toast.
            if (!NetUtil.isNetConnected(mContext)) {
                responseData = new ResponseData(0, "无可用的网络");
            } else {
                RequestData requestData = new RequestData();
                // Asks the discover module for the picture list filtered by record id and picture
                // type.
                requestData.setModule("discover");
                requestData.setMethodName("findCommPixList");

                LinkedHashMap<String, Object> dataMap = new LinkedHashMap<String, Object>();
                dataMap.put("disRecordId", disRecordId);
                dataMap.put("picType", picType);

                requestData.setParameterMap(dataMap);

                try {
                    responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
                            requestData);
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
                // The pictures are fetched here, off the UI thread, for the grid to decode.
                if (responseData != null && responseData.isSuccess()) {
                    // The response is converted a second time here only to collect the picture
                    // URLs; the list shown in the grid is built again in setAdapter.
                    for (ContentValues value : CWebData.convertResponseData2ContentValues(responseData)) {
                        if (!VerificationUtil.verificationIsEmptyStr(value.getAsString("picUrl"))) {
                            CommisPicAdapter.loadPicToLocal(value.getAsString("picUrl"));
                        }
                    }
                }
            }

            // Null here means the request threw; onPostExecute reports that case as a server
            // connection failure.
            return responseData;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(ResponseData result) {
            super.onPostExecute(result);
            if (mDlg.isShowing()) {
                mDlg.dismiss();
            }

            // The dialog is dismissed first, so it closes on failure as well as on success.
            if (result == null) {
                L.e("连接服务器失败");
                T.showShort(mContext, "连接服务器失败");
            } else if (!result.isSuccess()) {
                L.e(TAG, result.getFMessage());
                T.showShort(mContext, result.getFMessage());
            } else {
                // 加载图片
                setAdapter(result);
            }
        }
    }

    /**
     * 类型：AsyncTask 作用：上传图片
     */
    private class UpdateCommisIconAsyncTask extends
            AsyncTask<Integer, Integer, ResponseData> {
        Context mContext;

        public UpdateCommisIconAsyncTask(Context context) {
            mContext = context;
        }

        // doInBackground方法内部执行后台任务,不可在此方法内修改UI
        @SuppressLint("NewApi")
        @Override
        protected ResponseData doInBackground(Integer... params) {
            // Sends the picture type and record id as form parameters together with the saved
            // image file.
            RequestData requestData = new RequestData();
            requestData.setModule("discover");
            requestData.setMethodName("insertCommPixImage");

            LinkedHashMap<String, Object> picMap = new LinkedHashMap<String, Object>();
            picMap.put("picType", picType);
            picMap.put("disRecordId", disRecordId);
            requestData.setParameterMap(picMap);

            // 图片集合
            List<File> listFiles = new ArrayList<File>();
            // Same path that onActivityResult writes; if the file is missing, the request is still
            // sent with an empty file list.
            File file = new File(F.DB_PATH + "" + "commis" + ".jpg");
            if (file.exists()) {
                listFiles.add(file);
            }

            ResponseData responseData = null;
            try {
                responseData = Send2Web.httpPostFile(
                        HttpUtils.SERVER_PATH, requestData, listFiles);
            } catch (Exception e) {
                L.e(TAG, e.toString());
            }
            // Downloads the new picture's URL in the background so the grid can show it from local
            // storage.
            if (responseData != null && responseData.isSuccess()) {
                CommisPicAdapter.loadPicToLocal(responseData.getResult().get("picUrl") + "");
            }

            return responseData;
        }

        // onPostExecute方法用于在执行完后台任务后更新UI,显示结果
        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(ResponseData result) {
            super.onPostExecute(result);
            if (result == null) {
                L.e("连接服务器失败");
                T.showShort(mContext, "连接服务器失败");
            } else if (!result.isSuccess()) {
                L.e(TAG, result.getFMessage());
                T.showShort(mContext, result.getFMessage());
            } else {
                T.showShort(mContext, result.getFMessage());

                ContentValues value = new ContentValues();
                // Builds the grid entry from the server's id and URL. The +"" turns a missing
                // value into the text "null", not into an empty string.
                value.put("commPixId", result.getResult().get("commPixId") + "");
                value.put("picUrl", result.getResult().get("picUrl") + "");

                if (contentValues != null) {
                    // 用上传后的图片替换结尾项, 再由updateAdapter补上新的空白项
                    contentValues.remove(contentValues.size() - 1);
                    contentValues.add(value);
                }
                // Adds a new blank add slot and updates the counts, following the replacement
                // above.
                updateAdapter(1);
            }
        }
    }

    /**
     * 类型：AsyncTask 作用：删除图片
     */
    private class DelPicAsyncTask extends
            AsyncTask<Integer, Integer, ResponseData> {
        Context mContext;
        ProgressDialog mDlg;

        public DelPicAsyncTask(Context context) {
            mContext = context;
            mDlg = new ProgressDialog(context);
        }

        // onPreExecute方法用于在执行后台任务前做一些UI操作
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDlg.setMessage("图片删除中...");
            mDlg.setIndeterminate(false);
            mDlg.show();
        }

        /**
         * doInBackground方法内部执行后台任务,不可在此方法内修改UI
         */
        @SuppressLint("NewApi")
        @Override
        protected ResponseData doInBackground(Integer... params) {
            ResponseData responseData = null;

            // The delete depends on commPixId having been set by the grid click that opened the
            // enlarged view.
            if (!NetUtil.isNetConnected(mContext)) {
                responseData = new ResponseData(0, "无可用的网络");
            } else {
                RequestData requestData = new RequestData();
                requestData.setModule("discover");
                requestData.setMethodName("deleteCommPixImage");

                LinkedHashMap<String, Object> dataMap = new LinkedHashMap<String, Object>();
                dataMap.put("commPixId", commPixId);

                requestData.setParameterMap(dataMap);

                try {
                    responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
                            requestData);
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
            }

            return responseData;
        }

        /**
         * onPostExecute方法用于在执行完后台任务后更新UI,显示结果
         */
        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(ResponseData result) {
            super.onPostExecute(result);
            if (mDlg.isShowing()) {
                mDlg.dismiss();
            }

            if (result == null) {
                L.e("连接服务器失败");
                T.showShort(mContext, "连接服务器失败");
            } else if (!result.isSuccess()) {
                L.e(TAG, result.getFMessage());
                T.showShort(mContext, result.getFMessage());
            } else {
                // 刷新数据
                T.showShort(mContext, "删除成功");
                // The field pw is set by showDlg, which is the only path to the delete button, so
                // it refers to the enlarged-picture popup closed here.
                if (pw.isShowing()) {
                    pw.dismiss();
                }
                // The local list and counts are updated only after the server confirms the delete.
                updateAdapter(0);
            }
        }
    }
}
