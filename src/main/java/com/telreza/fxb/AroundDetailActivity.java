/*
 * Shows nearby-facility text (transport, schools, hospitals, banks, entertainment, scenery,
 * shopping and disgust) for one house, whose id and file URL arrive as intent extras. onCreate
 * binds the views and then takes one of two paths. With a network it starts
 * GetArroundDetailAsyncTask to post a getNearbyInfo request; without one it loads a stored
 * response through F.getNativeJsonData. Both paths end in setData, which copies result fields into
 * the shared mEntity and calls initData to redraw each row, hiding any row whose value is null.
 * onDestroy cancels the running task and closes its progress dialog.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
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
import com.homelink.kxd.R;

import java.util.LinkedHashMap;
import java.util.List;

public class AroundDetailActivity extends BaseActivity{
	public static final String TAG = AroundDetailActivity.class.getSimpleName();
	
	/**
	 * Each TextView holds one category's text, and the matching LinearLayout below is the whole
	 * row, which is hidden when that category has no value.
	 */
	TextView tvBus, tvHospital, tvSchool, tvBank;
	TextView tvEntertainment, tvLandscape, tvShopping, tvDisgust;
	LinearLayout layoutBus, layoutHospital, layoutSchool, layoutBank;
	LinearLayout layoutEnterainment, layoutLandscope, layoutShopping, layoutDisgust;
	
	/**
	 * Sent to the server as premiseId in both request tasks.
	 */
	String houseId;
	/**
	 * Written only by setData and read by initData, so a redraw always reflects the most recent
	 * response.
	 */
	ArroundEntity mEntity;
	String mFileUrl;
	/**
	 * Kept so that onDestroy can cancel the request and dismiss its dialog.
	 */
	private GetArroundDetailAsyncTask mDetailTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around_detail);
		initStatusStyle(R.color.common_btn_yellow);
	    initView();
	    initData();
	    // The network check decides between a live request and the stored "nearbyInfo" data for
	    // mFileUrl.
	    if (NetUtil.isNetConnected(this)) {
			mDetailTask = new GetArroundDetailAsyncTask(this);
			mDetailTask.execute();
		} else {
			T.showShort(this, "无可用的网络");
			// A null result leaves the rows as the first initData call drew them.
			ResponseData respData = F.getNativeJsonData(mFileUrl, "nearbyInfo");
			if (respData != null) {
				setData(respData);
			}
		}
	    // In the network case the task result arrives later, so this runs before the text is
	    // filled in.
	    FontManager.changeFonts(this);
	}
	
	@Override
	void initView() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		titleTextView.setText(getResources().getString(R.string.tv_around));
		ImageButton imageBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		PushApplication.setReturnIcon(this, imageBtnLeft);
		tvBus = (TextView) findViewById(R.id.tv_bus);
		tvHospital = (TextView) findViewById(R.id.tv_hospital);
		tvSchool = (TextView) findViewById(R.id.tv_school);
		tvBank = (TextView) findViewById(R.id.tv_bank);
		tvEntertainment = (TextView) findViewById(R.id.tv_entertainment);
		tvLandscape = (TextView) findViewById(R.id.tv_landscape);
		tvShopping = (TextView) findViewById(R.id.tv_shopping);
		tvDisgust = (TextView) findViewById(R.id.tv_disgust);
		layoutBus = (LinearLayout) findViewById(R.id.layout_bus);
		layoutHospital = (LinearLayout) findViewById(R.id.layout_hospital);
		layoutSchool = (LinearLayout) findViewById(R.id.layout_school);
		layoutBank = (LinearLayout) findViewById(R.id.layout_bank);
		
		layoutEnterainment = (LinearLayout) findViewById(R.id.layout_enterainment);
		layoutLandscope = (LinearLayout) findViewById(R.id.layout_landscope);
		layoutShopping = (LinearLayout) findViewById(R.id.layout_shopping);
		layoutDisgust = (LinearLayout) findViewById(R.id.layout_disgust);
		mEntity = new ArroundEntity();
		// Both extras must be read here because initData and the task run right after initView,
		// and doInBackground reads houseId.
		houseId = getIntent().getStringExtra("houseId");
		mFileUrl = getIntent().getStringExtra("fileUrl");
		
	}

	@Override
	void initData() {
		if (mEntity.bus == null && mEntity.subway == null) {
			layoutBus.setVisibility(View.GONE);
		} else {
			layoutBus.setVisibility(View.VISIBLE);
			String strBus = "";
			if (mEntity.subway != null) {
				strBus = mEntity.subway;
			} 
			if (mEntity.bus != null) {
				if (mEntity.subway != null) {
					strBus = new StringBuilder(strBus).append("\n").append(mEntity.bus).toString();
				} else {
					strBus = mEntity.bus;
				}
			}
			if (strBus != null) {
				tvBus.setText(strBus);
			} else {
				tvBus.setVisibility(View.GONE);
			}
		}
		// The remaining rows follow one pattern: a non-null value sets the text and shows the row,
		// and null hides the row.
		if (mEntity.school != null) {
			tvSchool.setText(mEntity.school);
			layoutSchool.setVisibility(View.VISIBLE);
		} else {
			layoutSchool.setVisibility(View.GONE);
		}
		
		if (mEntity.hostipal != null) {
			tvHospital.setText(mEntity.hostipal);
			layoutHospital.setVisibility(View.VISIBLE);
		} else {
			layoutHospital.setVisibility(View.GONE);
		}
		
		if (mEntity.bank != null) {
			tvBank.setText(mEntity.bank);
			layoutBank.setVisibility(View.VISIBLE);
		} else {
			layoutBank.setVisibility(View.GONE);
		}
		
		if (mEntity.enterainment != null) {
			tvEntertainment.setText(mEntity.enterainment);
			layoutEnterainment.setVisibility(View.VISIBLE);
		} else {
			layoutEnterainment.setVisibility(View.GONE);
		}
		
		if (mEntity.landscope != null) {
			tvLandscape.setText(mEntity.landscope);
			layoutLandscope.setVisibility(View.VISIBLE);
		} else {
			layoutLandscope.setVisibility(View.GONE);
		}
		
		if (mEntity.shopping != null) {
			tvShopping.setText(mEntity.shopping);
			layoutShopping.setVisibility(View.VISIBLE);
		} else {
			layoutShopping.setVisibility(View.GONE);
		}
		
		if (mEntity.disgust != null) {
			tvDisgust.setText(mEntity.disgust);
			layoutDisgust.setVisibility(View.VISIBLE);
		} else {
			layoutDisgust.setVisibility(View.GONE);
		}
		
	}

	public void onLeftButton(View v) {
		finish();
	}

	
	/**
	 * Fields start as "" rather than null, so a row is hidden only after setData assigns null to
	 * its field.
	 */
	private class ArroundEntity {
		String bus = "";
		String school = "";
		String hostipal = "";
		String bank = "";
		String enterainment = "";
		String landscope= "";
		String shopping = "";
		String subway = "";
		String disgust = "";
	}
	
	/**
	 * Posts getPhotoList with the same account and premise ids. Non-empty fields from the first
	 * converted record go into the bus, hospital, school and bank rows, and rows with empty fields
	 * are hidden. It writes the views directly and leaves mEntity unchanged.
	 */
	private class GetAlbumAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		public GetAlbumAsyncTask(Context context) {
			mContext = context;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			/** 配置接口所需参数 */
			requestData.setModule("premises");
			requestData.setMethodName("getPhotoList");
			// LinkedHashMap keeps the parameters in insertion order when the request is built.
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("premiseId", houseId);
			requestData.setParameterMap(parameterMap);
			ResponseData respData = null;
			try {
				// Any exception leaves respData null, which onPostExecute logs as a failure.
				respData = Send2Web.httpPostJson(
						HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return respData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			if (result == null) {
				L.e("获取相册失败");
			} else if (result.isSuccess()) {
				L.v("获取相册成功");
				
				List<ContentValues> cvList = CWebData.convertResponseData2ContentValues(result);
				// Only the first record is read, and an empty list leaves every row as it was.
				if (cvList.size() > 0) {
					
					String communication = cvList.get(0).getAsString("communication");
					String hospital = cvList.get(0).getAsString("hospital");
					String education = cvList.get(0).getAsString("education");
					String bank = cvList.get(0).getAsString("bank");
					if (!communication.isEmpty()) {
						tvBus.setText(communication);
					} else {
						layoutBus.setVisibility(View.GONE);
					}
					
					if (!hospital.isEmpty()) {
						tvHospital.setText(hospital);
					} else {
						layoutHospital.setVisibility(View.GONE);
					}
					if (!education.isEmpty()) {
						tvSchool.setText(education);
					} else {
						layoutSchool.setVisibility(View.GONE);
					}
					if (!bank.isEmpty()) {
						tvBank.setText(bank);
					} else {
						layoutBank.setVisibility(View.GONE);
					}
				}						
				
			} else {
				L.e(result.getFMessage());
			}
		}
	}
	
	/**
	 * Shows a spinner while posting getNearbyInfo, then hands a successful response to setData on
	 * the UI thread.
	 */
	private class GetArroundDetailAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		ProgressDialog mDlg;
		Context mContext;

		public GetArroundDetailAsyncTask(Context context) {
			mContext = context;
			// The dialog is created in the constructor, so onDestroy can reach mDlg even if
			// onPreExecute has not yet run.
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为圆形进度条
		    mDlg.setMessage("正在获取周边详情...");
		    mDlg.setIndeterminate(false);//设置进度条是否为不明确
		    mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			/** 配置接口所需参数 */
			requestData.setModule("premises");
			requestData.setMethodName("getNearbyInfo");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("premiseId", houseId);
			requestData.setParameterMap(parameterMap);
			ResponseData respData = null;
			try {
				respData = Send2Web.httpPostJson(
						HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return respData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			// Dismissed before the result is checked, so the spinner closes on null and error
			// responses as well.
			mDlg.dismiss();
			if (result == null) {
				L.e("获取周边详情失败");
			} else if (result.isSuccess()) {
				L.v("获取周边详情成功");
				// Only a successful response changes the display; failures are only logged.
				setData(result);
				
			} else {
				L.e(result.getFMessage());
			}
		}
	}
	
	/**
	 * Server keys map to entity fields: transportation to bus, entertain to enterainment,
	 * landscape to landscope and market to shopping. A key whose value is not a String makes the
	 * cast throw ClassCastException. Calling initData at the end redraws every row from the new
	 * values.
	 */
	private void setData(ResponseData respData) {
		mEntity.bus = (String) respData.getValueInResult("transportation");
		mEntity.school = (String) respData.getValueInResult("education");
		mEntity.hostipal = (String) respData.getValueInResult("hospital");
		mEntity.bank = (String) respData.getValueInResult("bank");
		mEntity.enterainment = (String) respData.getValueInResult("entertain");
		mEntity.landscope = (String) respData.getValueInResult("landscape");
		mEntity.shopping = (String) respData.getValueInResult("market");
		mEntity.subway = (String) respData.getValueInResult("subway");
		mEntity.disgust = (String) respData.getValueInResult("disgust");
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause below, so the statistics service sees each time the page
		// is shown and left.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// cancel(true) interrupts doInBackground, and a cancelled AsyncTask skips onPostExecute,
		// so the dialog must be dismissed here or it would stay open. Setting the field to null
		// drops the task's reference to this activity.
		if (mDetailTask != null) {
			mDetailTask.cancel(true);
			if (mDetailTask.mDlg.isShowing()) {
				mDetailTask.mDlg.dismiss();
			}
			mDetailTask = null;
		}
		super.onDestroy();
	}
}
