/*
 * Shows the discover menu and gates two of its entries on the broker's permissions. Each time the
 * screen resumes with a network connection, a background task posts a getBrokerAuth request with
 * the stored account id. It stores the returned authority string and status in fields, saves the
 * status to the local user database, and, on a successful response, calls setAuthrity to show or
 * hide the gated entries and their label. Click handlers open other screens, some forwarding
 * authStatus, and back opens a dialog to exit, minimize or cancel.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.UserDb;
import com.homelink.kxd.R;

import java.util.LinkedHashMap;

public class DiscoverActivity extends BaseActivity {
	private static final String TAG = DiscoverActivity.class.getSimpleName();
	/**
	 * Each value is passed with authrity to PushApplication.hasAuthrity to test one permission.
	 */
	private static final int AUTHRITY_ZC = 0;  // 作存档权限
	private static final int AUTHRITY_YJ = 1; // 业绩查询权限

	private TextView glgjTextView;
	private View yjView;
	private View zcView;
	private TextView titleTextView;
	
	/**
	 * Authority string from the last getBrokerAuth response; while it is null, setAuthrity hides
	 * every gated entry.
	 */
	private String authrity;
	/**
	 * Only the value 1 lets setAuthrity show gated entries; it stays 0 until a response parses,
	 * and is forwarded to the prospecting screens.
	 */
	private int authStatus = 0;   // 接口返回的经纪人身份
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_discover);
		
		initView();
		initData();
		
		FontManager.changeFonts(this);	
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		
		// With no network no request starts, so the gated entries keep their current visibility.
		if(!NetUtil.isNetConnected(this)){
			T.showShort(this, "无可用的网络");
		}else{
			// A fresh task is built each time because an AsyncTask instance can execute only once,
			// so permissions are rechecked on every resume.
			GetAuthrityAsyncTask mTask = new GetAuthrityAsyncTask(this);
			mTask.execute();
			StatService.onResume(this);   //分析
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);    //分析
	}
	
	@Override
	void initView() {
		titleTextView = (TextView)findViewById(R.id.tv_main_title_bar);
		glgjTextView = (TextView)findViewById(R.id.tv_lable_glgj);
		yjView = findViewById(R.id.layout_yeji);
		zcView = findViewById(R.id.layout_zc);
	}

	@Override
	void initData() {
		titleTextView.setText(getResources().getString(R.string.tv_discover));   //发现
	}

	/**
	 * Hides both gated entries and their label unless an authority string exists and the status is
	 * 1; otherwise each entry follows its own permission. For example, with status 1 and only the
	 * AUTHRITY_YJ permission, yjView and the label show while zcView hides, and with neither
	 * permission the label hides too.
	 */
	private void setAuthrity(){
		if(VerificationUtil.verificationIsEmptyStr(authrity) || authStatus != 1){
			yjView.setVisibility(View.GONE);
			zcView.setVisibility(View.GONE);
			
			glgjTextView.setVisibility(View.GONE);
		}else{
			glgjTextView.setVisibility(View.VISIBLE);
			boolean isYeJi = PushApplication.hasAuthrity(authrity, AUTHRITY_YJ);
			yjView.setVisibility(isYeJi ? View.VISIBLE : View.GONE);
			boolean isZc = PushApplication.hasAuthrity(authrity, AUTHRITY_ZC);
			zcView.setVisibility(isZc ? View.VISIBLE : View.GONE);
			
			if(yjView.getVisibility() == View.GONE && zcView.getVisibility() == View.GONE){
				glgjTextView.setVisibility(View.GONE);
			}
		}
	}
	
//-------------------------------------------------点击事件--------------------------------------------
	public void onPtTkClick(View v) {   // 普通拓客
		Intent intent = new Intent(this, TuoKeViewPagerActivity.class);
		intent.putExtra("authStatus", authStatus);
		startActivity(intent);
	}

	/**
	 * Same screen as onPtTkClick; the extra dmOpeType set to isZz selects the team-leader variant.
	 */
	public void onZzTkClick(View v) {   // 组长拓客
		Intent intent = new Intent(this, TuoKeViewPagerActivity.class);
		intent.putExtra("dmOpeType", "isZz");
		intent.putExtra("authStatus", authStatus);
		startActivity(intent);
	}

	public void onYeJiClick(View v) {   // 业绩查询
		Intent intent = new Intent(this, YjQueryActivity.class);
		startActivity(intent);
	}

	public void onZcClick(View v) {   // 做存档
		Intent intent = new Intent(this, ZcViewPagerActivity.class);
		startActivity(intent);
	}

	public void onQdClick(View v) {   // 签到
		
	}
	
	public void onHuoDClick(View v) {   // 活动
		
	}
	
	public void onMingPClick(View v) {   // 名片
		Intent intent = new Intent(this, CardActivity.class);
		intent.putExtra("isDiscover", 1);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Exit ends the whole process, minimize sends a home intent and leaves this activity in
		// place, and cancel only closes the dialog.
		AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
		 mDialog.setTitle("提示");
		 mDialog.setMessage("是否退出开新单?");
		 mDialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		 mDialog.setNeutralButton("最小化", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent= new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		});
		 
		 mDialog.setNegativeButton("取消", null);
		 mDialog.show();
	}
	
	/**
	 * Runs the request off the UI thread behind a spinner and writes its results into the outer
	 * fields, which onPostExecute then applies through setAuthrity.
	 */
	private class GetAuthrityAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		ProgressDialog mDlg;
		public GetAuthrityAsyncTask(Context context){
			mDlg = new ProgressDialog(context);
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
	        parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
	        requestData.setParameterMap(parameterMap);
	        
	        ResponseData responseData = null;
	        try{
	        	responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
	        	// Concatenating with an empty string yields a String whatever type the result
	        	// value has.
	        	authrity = "" + responseData.getValueInResult("authority");
	        	// authResult must be a String holding an integer. A cast or parse failure jumps to
	        	// the catch, which leaves authStatus at its earlier value and skips the database
	        	// write, though authrity may already be updated.
	        	authStatus = Integer.parseInt((String)responseData.getValueInResult("authResult"));
	        	UserDb user_db = new UserDb(DiscoverActivity.this);
				user_db.open();
				// Saves the status under the user's phone number.
				user_db.insertInfoData(PushApplication.getInstance().getSpUtil().getUserPhone(), authStatus);
				user_db.close();
	        }catch(Exception e){
	        	L.e(TAG, e.toString());
	        }
	        // The response is returned even when parsing failed, so onPostExecute judges only
	        // isSuccess; it is null when no response was obtained.
	        return responseData;
		}

		@SuppressLint("NewApi") 
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			// The spinner is dismissed before the result check so that it also closes on failure.
			if(mDlg != null){
				mDlg.dismiss();
			}
			
			// On failure the views are left as they were.
			if(result != null && result.isSuccess()){
				setAuthrity();
			}
		}

	}
  }
