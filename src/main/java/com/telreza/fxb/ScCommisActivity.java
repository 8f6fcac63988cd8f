/*
 * Shows a paged list of commission records fetched from the server and lets the user attach photos
 * to each record. onCreate builds the views, fires the first page request and wires the scroll and
 * pull-to-refresh listeners. Every list request goes through GetWaitCommisDataAsyncTask, whose
 * onPostExecute picks setAdapter, loadMoreData or refreshData from the shared loadFlag, with start
 * and count as the page window. Tapping an add-picture view either opens ScCommisPicsActivity or
 * shows a camera/album popup. Results come back through handleActivityResult, which saves the
 * bitmap to commis.jpg and starts UpdateCommisIconAsyncTask to upload it and update the row's
 * counters.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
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
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.listadapter.LookQrEntity;
import com.telreza.listadapter.ScCommisAdapter;
import com.homelink.kxd.R;
import com.img.task.PicUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.xlistview.XListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ScCommisActivity extends FragmentActivity implements OnScrollListener {

	private static final String TAG = ScCommisActivity.class.getSimpleName();

	private Context context;
	private LayoutInflater inflater;

	private int screenWidth;
	private int screenHeight;

	private ImageButton imgBtnLeft;
	private TextView titleTextView;
	private XListView listView;
	private ScCommisAdapter adapter;

	private View moreView;// 加载更多
	private TextView tv_loadMore;
	private ProgressBar pb_loadMore;

	/**
	 * Paging window sent with each request: start is the offset and count the page size. Refresh
	 * resets both to 0 and 10, and the scroll handler rewrites them before a load-more.
	 */
	private int start = 0, count = 10;
	/**
	 * Taken from totalCount of the first entity in a response and compared with start and
	 * adapter.getCount() to decide the footer text.
	 */
	private int totalAccount;// 服务器符合条件的总数
	/**
	 * Read in the task's onPreExecute and onPostExecute, so it must be set before
	 * loadWaitCommisData is called.
	 */
	private int loadFlag = 0;// 初次加载为0，加载更多为1，下拉刷新为2
	/**
	 * These two flags stop onScrollStateChanged from starting a load-more while a refresh or
	 * another load-more is in flight.
	 */
	private boolean isRefresh = false;
	private boolean isLoadingMore = false;

	private ArrayList<LookQrEntity> lookQrEntityList;

	/**
	 * The add-picture view last tapped; the upload task reads its tags for request parameters and
	 * updates it after success, so it must stay set until the upload finishes.
	 */
	private ImageView addView;
	/**
	 * List position of the row whose pictures screen was opened; refreshSourceTable turns it into
	 * that row's view id.
	 */
	private int clickHasPicPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, since initData uses the title views and starts a load
		// that renders into listView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_qr);
		initView();
		initData();
		initListener();
		FontManager.changeFonts(this);
	}

	/**
	 * Tints the status bar with the given color resource; on versions below KITKAT nothing
	 * changes.
	 */
	void initStatusStyle(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			// 自定义颜色
			tintManager.setStatusBarTintResource(color);
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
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

	/**
	 * Called after the pictures screen returns result 1001. It finds the row by view id
	 * clickHasPicPosition + 1001 (position 4 gives id 1005) and rewrites its counter text from the
	 * picTypeCount and picCount extras. If the row is no longer on screen, findViewById returns
	 * null and nothing is updated.
	 */
	private void refreshSourceTable(Intent data) {
		// 找到上传图片所在的table
		View sourceListItem = listView.findViewById(clickHasPicPosition + 1001);
		if (sourceListItem != null) {
			TextView typeInfoView = (TextView) sourceListItem
					.findViewById(R.id.tv_zc_sc_picSpec);
			String mText = "已上传图片：" + data.getIntExtra("picTypeCount", 0)
					+ "类" + data.getIntExtra("picCount", 0) + "张";
			typeInfoView.setText(mText);

			View layoutView = sourceListItem.findViewById(R.id.tv_zc_sc_upPic);
			TableLayout tableLayout = (TableLayout) sourceListItem
					.findViewById(R.id.tl_pic);
			// Hides the picture table and clicks the row's upload toggle so the table is rebuilt
			// with the new pictures.
			if (layoutView != null && tableLayout != null) {
				tableLayout.setVisibility(View.GONE);
				layoutView.performClick();
			}
		}
	}

	void initView() {
		context = this;
		inflater = LayoutInflater.from(this);

		imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		listView = (XListView) findViewById(R.id.lv_zc_look_qr);

		// The footer inflated here carries the load-more text and progress bar. Pull-to-load is
		// disabled, so more pages are requested only by onScrollStateChanged.
		moreView = inflater.inflate(R.layout.list_load_more, null);
		tv_loadMore = (TextView) moreView.findViewById(R.id.tv_loadmore);
		pb_loadMore = (ProgressBar) moreView.findViewById(R.id.pb_loadmore);
		listView.addFooterView(moreView);
		listView.setPullLoadEnable(false);

	}

	void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		PushApplication.setReturnIcon(this, imgBtnLeft);
		titleTextView.setText(this.getResources().getString(R.string.tv_zc_sc));

		loadWaitCommisData();
	}

	private void initListener() {
		// Scroll events drive load-more, and the XListView listener handles only pull-to-refresh;
		// its onLoadMore is left empty.
		listView.setOnScrollListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 加载最新数据
				loadFlag = 2;
				isRefresh = true;
				start = 0;
				count = 10;

				loadWaitCommisData();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	private void loadWaitCommisData() {
		// When offline no task runs, so a pending pull-to-refresh has to be stopped here or the
		// header would keep spinning.
		if (NetUtil.isNetConnected(ScCommisActivity.this)) {
			GetWaitCommisDataAsyncTask task = new GetWaitCommisDataAsyncTask(
					ScCommisActivity.this);
			task.execute();
		} else {
			T.showShort(ScCommisActivity.this, "无可用的网络");
			if (loadFlag == 2) {
				listView.stopRefresh();
				isRefresh = false;
			}
		}
	}

	/**
	 * 设置adapter
	 * 
	 * @param data
	 */
	private void setAdapter(ResponseData data) {
		// Builds a new adapter over the converted list and attaches it even when the list is
		// empty, so later refreshes can add to it. Conversion failures are only logged.
		try {

			lookQrEntityList = CWebData.convertResponseData2LookQrEntity(data);
			adapter = new ScCommisAdapter(this, lookQrEntityList, inflater,
					listView, screenWidth, screenHeight);

			if (lookQrEntityList != null && lookQrEntityList.size() > 0) {
				totalAccount = lookQrEntityList.get(0).totalCount;
				listView.setAdapter(adapter);
				setFootViewTip();
			} else {
				totalAccount = 0;
				listView.setAdapter(adapter);
				tv_loadMore.setText("无匹配数据");
			}

		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}

	private void setFootViewTip() {
		// Compares rows shown with the server total; for example 10 rows of 10 shows the
		// all-loaded text, and 10 of 14 invites loading more.
		if (adapter != null && adapter.getCount() == totalAccount) {
			tv_loadMore.setText("数据加载完毕");
		} else {
			tv_loadMore.setText("加载更多");
		}
	}

	/**
	 * 加载更多数据
	 * 
	 * @param data
	 */
	private void loadMoreData(ResponseData data) {

		tv_loadMore.setVisibility(View.VISIBLE);
		pb_loadMore.setVisibility(View.GONE);

		// start was set by the scroll handler to the offset being fetched, so reaching
		// totalAccount means no more rows remain.
		if (start == totalAccount) {
			tv_loadMore.setText("数据加载完毕");
		}

		ArrayList<LookQrEntity> moreDataList = CWebData
				.convertResponseData2LookQrEntity(data);
		if (moreDataList != null && moreDataList.size() > 0) {
			// New rows are appended to the list the adapter already holds, so notifyDataSetChanged
			// is enough to show them.
			lookQrEntityList.addAll(moreDataList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新数据
	 * 
	 * @param data
	 */
	private void refreshData(ResponseData data) {
		// Clearing first makes a refresh replace the current rows rather than add to them.
		if (lookQrEntityList != null) {
			lookQrEntityList.clear();
		}

		ArrayList<LookQrEntity> dataList = CWebData
				.convertResponseData2LookQrEntity(data);
		// If setAdapter has not run yet, lookQrEntityList and adapter are built here by it.
		if (adapter == null) {
			setAdapter(data);
		} else {
			adapter.setNotifyAdapter(true);
			lookQrEntityList.addAll(dataList);
			adapter.notifyDataSetChanged();
		}

		// totalAccount and the footer are reset from the fresh page, and the list scrolls back to
		// the top.
		if (dataList != null && dataList.size() > 0) {
			totalAccount = dataList.get(0).totalCount;
			listView.setSelection(0);
			setFootViewTip();
		} else {
			totalAccount = 0;
			tv_loadMore.setText("无匹配数据");
		}

		// Ends the pull-to-refresh animation only when this call came from a refresh.
		if (loadFlag == 2) {
			listView.stopRefresh();
			isRefresh = false;
		}
	}

	public void onLeftButton(View v) {
	}

	/**
	 * 图片添加
	 */
	public void onAddPicClick(View v) {

		// Tags carry the row data: the plain tag is the picture type, sc__pic1 the record id,
		// sc__position the list position, and sc__pic2 becomes "hasPic" once an upload succeeds.
		addView = (ImageView) v;
		addView.setTag(v.getTag());
		addView.setTag(R.id.sc__pic1, v.getTag(R.id.sc__pic1));
		if ("hasPic".equals(v.getTag(R.id.sc__pic2))) {
			clickHasPicPosition = Integer
					.parseInt(v.getTag(R.id.sc__position) + "");
			// 找到上传图片所在的table
			View sourceListItem = listView.findViewById(clickHasPicPosition
					+ 1001);
			// The pictures screen is started from the parent activity with request code 1000, and
			// its result is expected back through handleActivityResult.
			Intent intent = new Intent(this, ScCommisPicsActivity.class);
			intent.putExtra("picType", v.getTag() + "");
			intent.putExtra("disRecordId", v.getTag(R.id.sc__pic1) + "");
			intent.putExtra("typeInfoSpec",
					((TextView) sourceListItem
							.findViewById(R.id.tv_zc_sc_picSpec)).getText()
							.toString());
			((Activity) context).getParent().startActivityForResult(intent,
					1000);
		} else {
			showNameInputDlg(v);
		}
	}

	public void showNameInputDlg(View parent) {
		View dialogView;
		dialogView = inflater.inflate(R.layout.pop_take_pic, null, false);
		// Full-screen focusable popup; the empty BitmapDrawable background lets it be dismissed by
		// touches outside its content.
		final PopupWindow pw = new PopupWindow(dialogView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		Button btnTakePic = (Button) dialogView.findViewById(R.id.BtnTakePic);
		btnTakePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Camera and album are both started on the parent activity, so their results reach
				// that activity and not this one directly.
				CameraAndAlbum.GetCamera(((Activity) context).getParent(), true);
				pw.dismiss();
			}
		});

		Button btnAlbum = (Button) dialogView.findViewById(R.id.BtnAlbum);
		btnAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraAndAlbum.GetAlbum(((Activity) context).getParent());
				pw.dismiss();
			}
		});

		Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		// Placed one sixth of the screen height below the top; on a 1920-pixel screen that is 320
		// pixels.
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, screenHeight / 6);
	}

	/** 返回值处理 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 reads the fixed temp camera file, 2 resolves the returned album Uri, 3 takes
		// the bitmap from the "data" extra, and 1000 with result 1001 refreshes a row. Each
		// successful upload start returns at once; a missing photo or no network falls through to
		// the later checks, none of which match.
		if (resultCode != 0) {

			// 拍照返回
			if (requestCode == 1) {
				String jpgPath = F.CAMERA_PATH + "temp.jpg";
				Bitmap photo = PicUtil.getSmallBitmap(jpgPath);
				if (photo != null) {
					// Each path saves the bitmap to commis.jpg first, because the upload task
					// sends that file and not the in-memory bitmap.
					F.SaveToFile(F.DB_PATH, "commis.jpg", photo);
					if (NetUtil.isNetConnected(ScCommisActivity.this)) {
						// 网络可用
						UpdateCommisIconAsyncTask task = new UpdateCommisIconAsyncTask(
								context, photo);
						task.execute();
						return;
					} else {
						T.showShort(ScCommisActivity.this, "无可用的网络");
					}
				}
			}

			if (data != null) {
				String jpgPath;
				Bitmap photo;
				// 按返回的Uri取得照片的路径
				if (requestCode == 2) {
					jpgPath = CameraAndAlbum.getPath(this, data.getData());
					photo = PicUtil.getSmallBitmap(jpgPath);
					if (photo != null) {
						F.SaveToFile(F.DB_PATH, "commis.jpg",
								photo);
						if (NetUtil.isNetConnected(ScCommisActivity.this)) {
							// 网络可用
							UpdateCommisIconAsyncTask task = new UpdateCommisIconAsyncTask(
									context, photo);
							task.execute();
							return;
						} else {
							T.showShort(ScCommisActivity.this, "无可用的网络");
						}
					}
				}

				// 照片由返回的extras带回
				if (requestCode == 3) {
					Bundle extras = data.getExtras();
					if (extras != null && extras.getParcelable("data") != null) {
						photo = (Bitmap) extras.getParcelable("data");
						F.SaveToFile(F.DB_PATH, "commis.jpg",
								photo);
						if (NetUtil.isNetConnected(ScCommisActivity.this)) {
							// 网络可用
							UpdateCommisIconAsyncTask task = new UpdateCommisIconAsyncTask(
									context, photo);
							task.execute();
							return;
						} else {
							T.showShort(ScCommisActivity.this, "无可用的网络");
						}
					}
				}

				if (requestCode == 1000 && resultCode == 1001) {
					refreshSourceTable(data);
				}

			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The adapter count here includes XListView's header and footer rows, so the test holds
		// when the last adapter position is visible and scrolling has stopped. With count 13,
		// remainCount is 10 and the load runs when the last visible position is 12.
		int remainCount = view.getAdapter().getCount() - 3;
		if (view.getLastVisiblePosition() - 3 == remainCount - 1
				&& scrollState == SCROLL_STATE_IDLE) {
			if (isRefresh || isLoadingMore) {
				return;
			}
			loadFlag = 1;
			// The new offset is the last visible position minus 2; for 12 that is 10, the number
			// of data rows already shown.
			start = view.getLastVisiblePosition() - 2;
			if (scrollSetLoadMoreText()) {
				// Trims the page so it does not pass the total; with 10 rows loaded and a total of
				// 14, count becomes 4. Only a refresh resets count to 10 afterwards.
				if ((count + remainCount) > totalAccount) {
					count = totalAccount - remainCount;
				}
				tv_loadMore.setVisibility(View.GONE);
				pb_loadMore.setVisibility(View.VISIBLE);

				loadWaitCommisData();
			}
		}
	}

	/**
	 * Sets the footer text and returns false when there is nothing to load, either because the
	 * total is 0 or because start has reached it.
	 */
	private boolean scrollSetLoadMoreText() {
		boolean isContinue = true;
		if (totalAccount == 0) {
			tv_loadMore.setText("无匹配数据");
			isContinue = false;
		} else if (start == totalAccount) {
			tv_loadMore.setText("数据加载完毕");
			isContinue = false;
		} else {
			tv_loadMore.setText("加载更多");
		}

		return isContinue;
	}

	/**
	 * 更新已上传图片文字内容
	 * 
	 * @param v
	 */
	private void setTypeInfoSpec(TextView v) {
		// Reads the type count and the picture count as the single characters just before and just
		// after the character 类, then writes both back raised by one. For example, counts 2 and 5
		// become 3 and 6.
		String value = v.getText().toString();

		int index = value.indexOf("类");
		int picTypeCount = Integer.parseInt(value.substring(index - 1, index));
		int picCount = Integer.parseInt(value.substring(index + 1, index + 2));
		String replace = "已上传图片：" + (picTypeCount + 1) + "类" + (picCount + 1)
				+ "张";
		v.setText(replace);
	}

	/**
	 * 设置单张的已上传的图片的数量
	 * 
	 * @param tv
	 */
	private void setSinglePicSpec(TextView tv) {
		// Takes the digits between the first "(" and ")", and if they form a number, replaces
		// every parenthesised digit group with the value plus one, so "(2)" becomes "(3)".
		if (tv != null) {
			String oriValue = tv.getText().toString();
			String picCountStr = oriValue.substring(oriValue.indexOf("(") + 1,
					oriValue.indexOf(")"));
			if (VerificationUtil.verificationIsNumber(picCountStr)) {
				String replaceValue = "\\(\\d*\\)";
				String newValue = "(" + (Integer.parseInt(picCountStr) + 1)
						+ ")";
				tv.setText(oriValue.replaceAll(replaceValue, newValue));
			}
		}
	}

	private class GetWaitCommisDataAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		ProgressDialog mDlg;

		public GetWaitCommisDataAsyncTask(Context context) {
			mContext = context;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A load-more only sets the busy flag, and a refresh relies on the pull header, so the
			// blocking spinner dialog appears only for the first load.
			if (loadFlag == 1) {
				isLoadingMore = true;
			}
			if (loadFlag != 1 && loadFlag != 2) {
				mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
				mDlg.setMessage("数据加载中...");
				mDlg.setIndeterminate(false);// 设置进度条是否是不明确
				mDlg.show();
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			ResponseData data = null;
			if (!NetUtil.isNetConnected(mContext)) {
				data = new ResponseData(0, "无可用的网络");
				return data;
			}

			RequestData requestData = new RequestData();
			requestData.setModule("discover");
			requestData.setMethodName("findDistriCommisList");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			// The server pages with the current start and count, so the fields must not change
			// between execute and doInBackground.
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			parameterMap.put("start", start + "");
			parameterMap.put("count", count + "");

			requestData.setParameterMap(parameterMap);
			try {
				// Any exception leaves data null, which onPostExecute reports as a server
				// connection failure.
				data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}
			return data;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}
			// The busy flag is cleared before the result is checked, so a failed load-more can be
			// retried by scrolling again.
			if (loadFlag == 1) {
				isLoadingMore = false;
			}
			if (loadFlag == 2 && (data == null || !data.isSuccess())) {
				listView.stopRefresh();
				isRefresh = false;
			}

			if (data == null) {
				L.e("连接服务器失败");
				T.showShort(mContext, "连接服务器失败");
			} else {
				if (!data.isSuccess()) {
					L.e(TAG, data.getFMessage());
					T.showShort(mContext, data.getFMessage());
					return;
				}

				// The result is handled by the mode the request was started with, as long as
				// loadFlag was not changed while the task ran.
				if (loadFlag == 0) {
					setAdapter(data);
				} else if (loadFlag == 1) {
					loadMoreData(data);
				} else if (loadFlag == 2) {
					refreshData(data);
				}
			}
		}

	}

	private class UpdateCommisIconAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		Bitmap photo;

		public UpdateCommisIconAsyncTask(Context context, Bitmap p) {
			mContext = context;
			photo = p;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			RequestData requestData = new RequestData();
			requestData.setModule("discover");
			requestData.setMethodName("insertCommPixImage");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("accId", PushApplication.getInstance()
					.getSpUtil().getId());
			// Picture type and record id come from the tags of the tapped add view, so addView
			// must still refer to that view.
			parameterMap.put("picType", addView.getTag());
			parameterMap.put("disRecordId", addView.getTag(R.id.sc__pic1));
			requestData.setParameterMap(parameterMap);

			List<File> listFiles = new ArrayList<File>();
			File iconFile = new File(F.DB_PATH + "commis.jpg");
			// If commis.jpg is missing, the request is sent with an empty file list.
			if (iconFile.exists()) {
				listFiles.add(iconFile);
			}

			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostFile(HttpUtils.SERVER_PATH,
						requestData, listFiles);
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if (data == null) {
				L.e("连接服务器失败");
				T.showShort(mContext, "连接服务器失败");
			} else {
				if (!data.isSuccess()) {
					L.e(TAG, data.getFMessage());
					T.showShort(mContext, data.getFMessage());
					return;
				}

				T.showShort(mContext, data.getFMessage());

				// 将pic 压缩成JPEG
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				if (addView != null) {

					// After the upload succeeds the view shows the photo and is tagged "hasPic",
					// so the next tap opens the pictures screen instead of the popup.
					addView.setImageBitmap(photo);
					addView.setTag(R.id.sc__pic2, "hasPic");

					try {
						// The row containing the counter text is taken to be four levels above the
						// add view; if that chain fails, the error is logged and shown as a toast.
						View parentView = (View) addView.getParent()
								.getParent().getParent().getParent();
						TextView typeInfoView = (TextView) parentView
								.findViewById(R.id.tv_zc_sc_picSpec);
						setTypeInfoSpec(typeInfoView);

					} catch (Exception e) {
						L.e("设置已上传图片文字内容出错");
						T.showShort(mContext, "设置已上传图片文字内容出错");
					}

					View parent = (View) addView.getParent();
					if (parent != null) {
						// The per-type counter is the sibling TextView tagged "sc_tv_" plus the
						// picture type.
						TextView tv = (TextView) parent
								.findViewWithTag("sc_tv_" + addView.getTag());
						setSinglePicSpec(tv);
					}
				}

			}

		}
	}
}
