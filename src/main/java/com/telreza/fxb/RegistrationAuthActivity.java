/*
 * Shows a paged list of pending-audit records fetched from the "discover" module's
 * "findDistribPendingAudit" method, with pull-to-refresh and automatic paging when the list is
 * scrolled to its end. loadLookQrData starts a GetAuthDataAsyncTask, and loadFlag (0 first load, 1
 * more, 2 refresh) decides whether the result goes to setAdapter, loadMoreData or refreshData. The
 * fields start, count, totalAccount, isRefresh and isLoadingMore are shared by the scroll handler,
 * the task and these three methods to track the page window and block overlapping loads. The
 * adapter's rows use the shared onClickListener to open a date picker or a camera/album popup. A
 * picked photo is saved and shown in the row image that was tapped.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.common.util.CameraAndAlbum;
import com.telreza.common.util.DatePickerPopupWindow;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.listadapter.LookQrEntity;
import com.telreza.listadapter.RegistrationAuthAdapter;
import com.homelink.kxd.R;
import com.img.task.PicUtil;
import com.widget.time.JudgeDate;
import com.xlistview.XListView;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements OnScrollListener itself, so onScrollStateChanged decides when the next page is
 * requested.
 */
public class RegistrationAuthActivity extends BaseActivity implements AbsListView.OnScrollListener
{
   private Context context;
   private LayoutInflater inflater;
   private ImageButton imgBtnLeft;
   private TextView titleTextView;
   private XListView listView;
   private View moreView;
   private ProgressBar pb_loadMore;
   private TextView tv_loadMore;

   private RegistrationAuthAdapter adapter;
   private int screenWidth;
   private int screenHeight;

   private static final String TAG = RegistrationAuthActivity.class.getSimpleName();
   /**
    * Offset of the first record to request; the refresh handler resets it to 0, and the scroll
    * handler sets it to the number of data rows already shown.
    */
   private int start = 0;
   /**
    * Page size sent to the server; the last page shrinks it to the number of records left, and
    * refresh restores it to 10.
    */
   private int count = 10;
   private int loadFlag = 0;// 0：初次加载，1：加载更多，2，刷新加载
   /**
    * Taken from the totalCount of the first entity in a page, and 0 when a page comes back empty.
    */
   private int totalAccount;// 总记录数

   DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
   private TextView dateView;
   private DatePickerPopupWindow dateWindow;
   /**
    * Holds keys y1, m1 (1-based month) and d1; showDatePopWin fills it, and the picker's OK button
    * replaces it with the map stored in its tag.
    */
   private Map<String, Integer> dateMap = new HashMap<String, Integer>();

   private ArrayList<LookQrEntity> lookQrEntityList;

   /**
    * Last row image the user tapped, kept so handleActivityResult knows where to show the chosen
    * photo.
    */
   private ImageView addView;

   /**
    * isRefresh and isLoadingMore stop onScrollStateChanged from starting a page load while another
    * load is still running.
    */
   private boolean isRefresh = false;// 是否正在刷新
   private boolean isLoadingMore = false;// 是否加载更多

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // initView must run before initData and initListener, because both use the views it looks
      // up.
      setContentView(R.layout.activity_look_qr);
      initView();
      initData();
      initListener();
      FontManager.changeFonts(this);
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      StatService.onResume(this);
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      StatService.onPause(this);
   }

   @Override
   protected void onDestroy()
   {
      ShareSDK.logDemoEvent(2, null);
      ShareSDK.stopSDK(this);
      super.onDestroy();
   }

   @Override
   void initView()
   {
      context = this;
      inflater = LayoutInflater.from(this);
      imgBtnLeft = (ImageButton) this.findViewById(R.id.imageBtn_left);
      titleTextView = (TextView) this.findViewById(R.id.tv_main_title_bar);

      listView = (XListView) this.findViewById(R.id.lv_zc_look_qr);
      moreView = inflater.inflate(R.layout.list_load_more, null);
      tv_loadMore = (TextView) moreView.findViewById(R.id.tv_loadmore);
      pb_loadMore = (ProgressBar) moreView.findViewById(R.id.pb_loadmore);
      // The footer shows the paging state text and spinner; XListView's own pull-up loading is
      // disabled because paging is driven from onScrollStateChanged.
      listView.addFooterView(moreView);
      listView.setPullLoadEnable(false);
   }

   @Override
   void initData()
   {
      // 设置左上角返回按钮
      PushApplication.setReturnIcon(this, imgBtnLeft);
      titleTextView.setText(getResources().getString(R.string.tv_zc_sh));
      DisplayMetrics dm = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dm);
      screenWidth = dm.widthPixels;
      screenHeight = dm.heightPixels;
      // loadFlag is still 0 here, so this first request shows the blocking progress dialog and its
      // result goes to setAdapter.
      loadLookQrData();
   }

   @Override
   void initListener()
   {
      listView.setOnScrollListener(this);
      listView.setXListViewListener(new XListView.IXListViewListener()
      {

         @Override
         public void onRefresh()
         {
            loadFlag = 2; // 刷新
            isRefresh = true; // 正在刷新
            start = 0;
            // count is reset because the previous last page may have shrunk it below the normal
            // page size.
            count = 10;
            tv_loadMore.setText("加载更多");
            loadLookQrData();
         }

         @Override
         public void onLoadMore()
         {

         }
      });
   }

   public void onLeftButton(View v)
   {
   }

   public void showNameInputDlg(final View parent)
   {
      View dialogView = inflater.inflate(R.layout.pop_take_pic, null, false);

      // A full-height popup as wide as the screen; the background drawable lets the focusable
      // window handle touches and back presses outside its buttons.
      final PopupWindow pw = new PopupWindow(dialogView, screenWidth, ViewGroup.LayoutParams.MATCH_PARENT, true);
      pw.setFocusable(true);
      pw.setBackgroundDrawable(new BitmapDrawable());

      Button btnTakePic = (Button) dialogView.findViewById(R.id.BtnTakePic);
      btnTakePic.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // The camera and album helpers receive this activity's parent, not this activity.
            CameraAndAlbum.GetCamera(((Activity) context).getParent(), true);
            pw.dismiss();
         }
      });

      Button btnAlbum = (Button) dialogView.findViewById(R.id.BtnAlbum);
      btnAlbum.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            CameraAndAlbum.GetAlbum(((Activity) context).getParent());
            pw.dismiss();
         }
      });

      Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
      btnCancel.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            pw.dismiss();
         }
      });

      // 显示窗口 居中显示
      pw.showAtLocation((View) parent.getParent().getParent(), Gravity.CENTER, 0, 0);
   }

   /**
    * 处理拍照（1）、相册（2）、裁剪（3）返回的图片
    */
   protected void handleActivityResult(int requestCode, int resultCode, Intent data)
   {
      // A cancelled result from any of the three sources is ignored, and the previous picture
      // stays in place.
      if (resultCode != RESULT_CANCELED)
      {
         if (requestCode == 1)
         {
            // The camera result is read from the fixed temp.jpg file, not from the intent, so this
            // branch runs even when data is null.
            Bitmap photo = PicUtil.getSmallBitmap(F.CAMERA_PATH + "temp.jpg");
            
            if (photo !=null)
            {
               F.SaveToFile(F.DB_PATH, "authfail.jpg", photo);
               ByteArrayOutputStream baos = new ByteArrayOutputStream();
               photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
               if (addView != null)
               {
                  addView.setImageBitmap(photo);
                  adapter.setHasFailPic(true);
                  // The label is looked up under the image's parent, so only the label in the same
                  // row as the tapped image changes.
                  View v = (View) addView.getParent();
                  if (v != null)
                  {
                     TextView tv = (TextView) v.findViewById(R.id.tv_zc_auth2_dialog_addPic);
                     if (tv != null)
                     {
                        tv.setText("更换图片");
                     }
                  }
               }
            }
         }

         // Album and crop results arrive in the intent, so both need a non-null data.
         if (data != null)
         {
            if (requestCode == 2)
            {
               // The album returns a content URI, which is turned into a file path before the
               // scaled bitmap is decoded.
               String jpgPath = CameraAndAlbum.getPath(this, data.getData());
               Bitmap photo = PicUtil.getSmallBitmap(jpgPath);
               
               if (photo != null)
               {
                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                  F.SaveToFile(F.DB_PATH, "authfail.jpg", photo);
                  if (addView != null)
                  {
                     addView.setImageBitmap(photo);
                     adapter.setHasFailPic(true);
                     View v = (View) addView.getParent();
                     if (v != null)
                     {
                        TextView tv = (TextView) v.findViewById(R.id.tv_zc_auth2_dialog_addPic);
                        if (tv != null)
                        {
                           tv.setText("更换图片");
                        }
                     }
                  }
               }
            }
            
            if (requestCode == 3)
            {
               // The crop result is the bitmap itself, stored under the "data" extra.
               Bundle extras = data.getExtras();
               if (extras != null && extras.getParcelable("data") != null)
               {
                  Bitmap photo = (Bitmap) extras.getParcelable("data");
                  F.SaveToFile(F.DB_PATH, "authfail.jpg", photo);
                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                  
                  if (addView != null)
                  {
                     addView.setImageBitmap(photo);
                     adapter.setHasFailPic(true);
                     View v = (View) addView.getParent();
                     if (v != null)
                     {
                        TextView tv = (TextView) v.findViewById(R.id.tv_zc_auth2_dialog_addPic);
                        if (tv != null)
                        {
                           tv.setText("更换图片");
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * One listener is shared by the adapter's rows and by the date picker window, and it branches
    * on the id of the clicked view.
    */
   View.OnClickListener onClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View v)
      {
         switch (v.getId())
         {
            // 日期窗口总OK按钮
            case R.id.btn_dp2_ok:
               if (dateWindow != null && dateWindow.isShowing())
               {
                  dateWindow.dismiss();
               }
               // The text is built without zero padding, so a single-digit month or day is written
               // with one digit.
               dateMap = (HashMap<String, Integer>) v.getTag();
               dateView.setText(dateMap.get("y1") + "-" + dateMap.get("m1") + "-" + dateMap.get("d1"));
               break;

            case R.id.tv_zc_auth2_dialog_proPeriod:
               // The tapped date field is remembered so the OK branch knows which TextView to
               // fill.
               dateView = (TextView) v;
               showDatePopWin(v);
               break;

            case R.id.iv_zc_auth2_dialog_addPic:
               addView = (ImageView) v;
               showNameInputDlg(v);

               break;
            default:
               break;
         }
      }
   };

   /**
    * 功能：通过DatePickerPopupWindow来显示弹出日期窗
    */
   private void showDatePopWin(View v)
   {
      // The picker starts at the date already in the field if it parses as yyyy-MM-dd, and
      // otherwise at today's date from Calendar.getInstance().
      TextView textView = (TextView) v;
      String time = textView.getText().toString();

      Calendar calendar = Calendar.getInstance();
      if (JudgeDate.isDate(time, "yyyy-MM-dd"))
      {
         try
         {
            calendar.setTime(dateFormat.parse(time));
         }
         catch (ParseException e)
         {
            L.e(TAG, e.toString());
         }
      }
      dateMap.put("y1", calendar.get(Calendar.YEAR));
      // Calendar months are zero-based, so 1 is added to store a 1-based month.
      dateMap.put("m1", calendar.get(Calendar.MONTH) + 1);
      dateMap.put("d1", calendar.get(Calendar.DAY_OF_MONTH));

      // A new picker window is built on each open, seeded with the current dateMap.
      dateWindow = new DatePickerPopupWindow(this, onClickListener, dateMap);
      dateWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
   }

   // 加载数据
   private void loadLookQrData()
   {
      // When there is no network and this was a refresh, the pull-to-refresh header is closed here
      // because no task will run to close it.
      if (NetUtil.isNetConnected(this))
      {
         GetAuthDataAsyncTask task = new GetAuthDataAsyncTask(this);
         task.execute();
      }
      else
      {
         T.showShort(this, "无可用的网络");
         if (loadFlag == 2)
         {
            listView.stopRefresh();
            isRefresh = false;
         }
      }
   }

   // 加载待审核数据
   private class GetAuthDataAsyncTask extends AsyncTask<Integer, Integer, ResponseData>
   {
      ProgressDialog mDlg;
      Context mContext;

      public GetAuthDataAsyncTask(Context context)
      {
         this.mContext = context;
         mDlg = new ProgressDialog(context);
      }

      /**
       * The modal dialog is shown only for the first load (loadFlag 0); refresh and load-more
       * already show their own header or footer spinner.
       */
      @Override
      protected void onPreExecute()
      {
         super.onPreExecute();
         // 加载更多
         if (loadFlag == 1)
         {
            isLoadingMore = true;
         }
         if (loadFlag != 1 && loadFlag != 2)
         {
            // 显示对话框
            mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDlg.setMessage("数据加载中...");
            mDlg.setIndeterminate(false);
            mDlg.show();
         }
      }

      /**
       * The network is checked again on the worker thread, and if it is gone a response carrying
       * the message is returned without calling the server. Any exception from the post is logged
       * and null is returned, which onPostExecute reports as a server connection failure.
       */
      @SuppressLint("NewApi")
      @Override
      protected ResponseData doInBackground(Integer... params)
      {
         RequestData requestData;
         ResponseData responseData = null;
         if (!NetUtil.isNetConnected(mContext))
         {
            responseData = new ResponseData(0, "无可用的网络");
            return responseData;
         }
         // 调用后台接口方法
         requestData = new RequestData();
         requestData.setModule("discover");
         requestData.setMethodName("findDistribPendingAudit");
         LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
         // All paging values are sent as strings, together with the account id held by the
         // application's stored preferences.
         parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
         parameterMap.put("start", String.valueOf(start));
         parameterMap.put("count", String.valueOf(count));

         requestData.setParameterMap(parameterMap);
         try
         {
            responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
         }
         catch (Exception e)
         {
            L.e(TAG, e.toString());
         }
         return responseData;
      }

      /**
       * Refresh only stops here on failure; on success refreshData stops it after the list is
       * rebuilt. loadFlag is read when the result arrives to pick the handler.
       */
      @SuppressLint("NewApi")
      @Override
      protected void onPostExecute(ResponseData data)
      {
         super.onPostExecute(data);

         if (mDlg.isShowing())
         {
            mDlg.dismiss();
         }
         // 加载更多
         if (loadFlag == 1)
         {
            isLoadingMore = false;
         }
         if (loadFlag == 2 && (data == null || !data.isSuccess()))
         {
            listView.stopRefresh();
            isRefresh = false;
         }

         if (data == null)
         {
            L.e("连接服务器失败");
            T.showShort(mContext, "连接服务器失败");
         }
         else if (!data.isSuccess())
         {
            L.e(TAG, data.getFMessage());
            T.showShort(mContext, data.getFMessage());
         }
         else
         {
            if (loadFlag == 0)
            {
               setAdapter(data);
            }
            else if (loadFlag == 1)
            {
               loadMoreData(data);
            }
            else if (loadFlag == 2)
            {
               refreshData(data);
            }
         }
      }
   }

   /**
    * 初次加载
    */
   private void setAdapter(ResponseData responseData)
   {
      try
      {
         lookQrEntityList = CWebData.convertResponseData2LookQrEntity(responseData);
         // 适配数据
         adapter = new RegistrationAuthAdapter(this, lookQrEntityList, inflater, screenWidth, screenHeight,
               onClickListener);
         if (lookQrEntityList != null && lookQrEntityList.size() > 0)
         {
            // For example, if the first entity reports 25, the footer reads "加载更多" until 25 rows
            // are in the adapter.
            totalAccount = lookQrEntityList.get(0).totalCount;
            listView.setAdapter(adapter);
            setFootViewTip();
         }
         else
         {
            totalAccount = 0;
            // No adapter is attached when the first page is empty, and the footer shows the
            // no-data text.
            listView.setAdapter(null);
            tv_loadMore.setText("无匹配数据");

         }

      }
      catch (Exception e)
      {
         L.e(TAG, e.toString());
      }
   }

   /**
    * 功能：根据总记录数及当前适配器记录数 设置footView的提示信息
    */
   private void setFootViewTip()
   {
      // Compares the adapter's row count with the server total; for example, 25 rows out of 25
      // shows the all-loaded text.
      if (adapter != null && adapter.getCount() == totalAccount)
      {
         tv_loadMore.setText("数据加载完毕");
      }
      else
      {
         tv_loadMore.setText("加载更多");
      }
   }

   /**
    * 加载更多数据
    */
   private void loadMoreData(ResponseData data)
   {
      // Swaps the footer spinner back to its text, undoing what the scroll handler did before the
      // request.
      tv_loadMore.setVisibility(View.VISIBLE);
      pb_loadMore.setVisibility(View.GONE);
      if (start == totalAccount)
      {
         tv_loadMore.setText("数据加载完毕");
      }
      ArrayList<LookQrEntity> moreDataList = CWebData.convertResponseData2LookQrEntity(data);

      if (moreDataList != null && moreDataList.size() > 0)
      {
         // New rows are appended to the same list the adapter holds, so notifying the adapter is
         // enough to show them.
         lookQrEntityList.addAll(moreDataList);
         adapter.notifyDataSetChanged();// 通知适配器更新数据
      }
   }

   /**
    * 刷新当前显示数据
    */
   private void refreshData(ResponseData data)
   {
      // Builds the list and adapter here if the first load never created them, so a refresh can
      // still fill the screen.
      if (adapter == null || lookQrEntityList == null)
      {
         lookQrEntityList = new ArrayList<LookQrEntity>();
         adapter = new RegistrationAuthAdapter(this, lookQrEntityList, inflater, screenWidth, screenHeight,
               onClickListener);
      }
      // 清空之前的数据
      if (lookQrEntityList != null)
      {
         // The existing list is cleared and refilled in place, so the adapter keeps the same
         // backing list.
         lookQrEntityList.clear();
      }
      ArrayList<LookQrEntity> dataList = CWebData.convertResponseData2LookQrEntity(data);
      if (lookQrEntityList != null && dataList != null)
      {
         lookQrEntityList.addAll(dataList);
      }
      // The adapter is created by setAdapter on the first load, or above if that load did not
      // complete.
      adapter.notifyDataSetChanged();// 通知适配器更新数据
      if (dataList != null && dataList.size() > 0)
      {
         totalAccount = dataList.get(0).totalCount;
         // The adapter is attached again, which covers the case where setAdapter had attached null
         // for an empty first page, and the list jumps back to the top.
         listView.setAdapter(adapter);
         listView.setSelection(0);
         setFootViewTip();
      }
      else
      {
         totalAccount = 0;
         tv_loadMore.setText("无匹配数据");
      }
      // 更新数据后停止刷新
      if (loadFlag == 2)
      {
         listView.stopRefresh();
         isRefresh = false;
      }
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
   {
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState)
   {
      // Example: with 10 records the adapter holds 13 items, so adapterCount is 10.
      int adapterCount = view.getAdapter().getCount() - 3;// 去掉3个非数据项后的条数
      // 最后可见项为最后一条数据、滚动已停止，且不在刷新或加载更多时，加载下一页
      if (view.getLastVisiblePosition() - 3 == adapterCount - 1 && scrollState == SCROLL_STATE_IDLE && !isRefresh
            && !isLoadingMore)
      {
         loadFlag = 1; // 加载更多
         // Last visible position 12 gives start 10, the number of data rows already shown, which
         // is the next offset to request.
         start = view.getLastVisiblePosition() - 2;
         if (scrollSetLoadMoreText())
         {
            // The last page is trimmed to what remains; for example, total 25 with 20 shown turns
            // count 10 into 5.
            if ((count + adapterCount) > totalAccount)
            {
               count = totalAccount - adapterCount;
            }

            // The footer text is hidden and its spinner shown until loadMoreData restores the
            // text.
            tv_loadMore.setVisibility(View.GONE);
            pb_loadMore.setVisibility(View.VISIBLE);

            loadLookQrData();
         }
      }
   }

   /**
    * 滚动时，提示加载更多的文字的改变
    * 
    * @return 是否继续加载
    */
   private boolean scrollSetLoadMoreText()
   {
      // Returns false and sets the matching footer text when there is nothing to load: total 0
      // gives the no-data text, and start equal to total (for example 25 of 25) gives the
      // all-loaded text.
      boolean isContinue = true;
      if (totalAccount == 0)
      {
         tv_loadMore.setText("无匹配数据");
         isContinue = false;
      }
      else if (start == totalAccount)
      {
         tv_loadMore.setText("数据加载完毕");
         isContinue = false;
      }
      else
      {
         tv_loadMore.setText("加载更多");
      }
      return isContinue;
   }

}
