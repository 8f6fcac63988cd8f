/*
 * Runs the pre-registration form: a property spinner, a customer phone and name, and a gender
 * toggle, prefilled from the BuildingEntity passed as the "building" extra. The contact and
 * customer list screens return a picked person through onActivityResult, and typing an
 * 11-character phone fills the name from the local CustomerDb. The submit button checks the fields
 * in order, then starts AddPreForecastAsyncTask, which posts the record and, on success, stores it
 * in ForecastDb and CustomerDb before closing the screen. The gender flag bSelectSexMan and the
 * spinner selection are shared between the listeners and the task, which reads both when it builds
 * the request.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.Selection;
import com.telreza.common.util.DatePickerPopupWindow;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.contact.ContactListViewActivity;
import com.telreza.contact.CustomerListViewActivity;
import com.telreza.db.CustomerDb;
import com.telreza.db.ForecastDb;
import com.telreza.listadapter.BuildingEntity;
import com.telreza.listadapter.CustomerEntity;
import com.telreza.listadapter.ForecastEntity;
import com.homelink.kxd.R;
import com.widget.time.JudgeDate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 预登记页面
 * 
 */
public class PreForecastActivity extends BaseActivity {

    private static final String TAG = PreForecastActivity.class.getSimpleName();
    Spinner saleHouseSpinner;
    EditText phonEditText;
    EditText namEditText;
    ImageButton btnMan;
    ImageButton btnWomen;
    RelativeLayout layoutAddFromBook;
    RelativeLayout layoutAddFromCustomer;
    BuildingEntity mBuildingEntity;
    boolean bSelectSexMan;
    
    /** 选择日期的类 */
    private DatePickerPopupWindow dateWindow;    
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /** 选择日期的类 设置字段*/
    private Map<String, Integer> dateMap = new HashMap<String, Integer>();
    
    /**
     * Spinner entries built in initView: index 0 is always the "-1" prompt entry, followed by the
     * properties taken from the building entity.
     */
    private List<Selection> premisesList;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pop_customer_forecast);
		initStatusStyle(R.color.common_btn_yellow);
		// initView must run first because initListener attaches to the views it looks up, and
		// initData comes last because its performClick only updates the gender once btnMan has its
		// listener.
		initView();
		initListener();
		initData();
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
    /** 初始化View*/
    void initView() {
    	// A missing "building" extra is replaced by a new entity, so the reads below always have
    	// an object to work on.
    	mBuildingEntity = (BuildingEntity) getIntent().getSerializableExtra("building");
    	if (mBuildingEntity == null) {
    		mBuildingEntity = new BuildingEntity();
    	}
    	
    	TextView tv = (TextView) findViewById(R.id.tv_main_title_bar);
    	tv.setText("预登记");
    	saleHouseSpinner = (Spinner)findViewById(R.id.spinnerSaleHouse);
		FontManager.changeFonts(saleHouseSpinner, this);
    	int len=0;
    	if(!mBuildingEntity.mapBuildingIdandName.isEmpty()){
        	len = mBuildingEntity.mapBuildingIdandName.size();
    	}else{
        	len = 0;
    	}
      premisesList = new ArrayList<Selection>();
    	Selection pre=new Selection("-1","请选择楼盘");
    	premisesList.add(pre);
    	
    	if(!mBuildingEntity.mapBuildingIdandName.isEmpty()){
    		 // Each map key is the property name and each value packs "id,isSupport", split at the
    		 // first comma; for example a value "12,1" gives id "12" and isSupport "1".
    		 for(Map.Entry<String, String> entry: mBuildingEntity.mapBuildingIdandName.entrySet()){
    			String tmp = entry.getKey();//楼盘名
    			String tmpvalue= entry.getValue();
    			Selection tmps = new Selection();
    			tmps.setId(tmpvalue.substring(0,tmpvalue.indexOf(",")));
				tmps.setName(entry.getKey());
				tmps.setIsSupport(tmpvalue.substring(tmpvalue.indexOf(",")+1));
				premisesList.add(tmps);
    		}
    	}else{
        	// With an empty map, the entity's own single property becomes the only entry after the
        	// prompt.
        	Selection pre2=new Selection();
    		pre2.setId(mBuildingEntity.houseId);
    		pre2.setName(mBuildingEntity.houseName);
    		pre2.setIsSupport(mBuildingEntity.isSupport);
    		premisesList.add(pre2);
    	}
    	
    	if(premisesList!=null && premisesList.size()>0){
    		ArrayAdapter<Selection> adapter = new ArrayAdapter<Selection>(this,R.layout.spinner_normal_show,premisesList);
    		adapter.setDropDownViewResource(R.layout.drop_down_item);
            saleHouseSpinner.setAdapter(adapter);

            // Selects the entry whose id equals the entity's houseId, the last one if several
            // match; with no houseId or no match the final iteration falls back to index 0, the
            // prompt. For example houseId "12" found at index 2 selects 2.
            boolean isSetFlag=false;
            for(int i=0;i < premisesList.size();i++){
            	if(!VerificationUtil.verificationIsEmptyStr(mBuildingEntity.houseId) && mBuildingEntity.houseId.equals(premisesList.get(i).getId())){
            		saleHouseSpinner.setSelection(i);
            		isSetFlag=true;
            	}
            	// 未找到的置为第一个
            	if(i==premisesList.size()-1 && !isSetFlag){
            		saleHouseSpinner.setSelection(0);
            	}
            }
    	}


    	
    	
    	layoutAddFromBook = (RelativeLayout)findViewById(R.id.layout_getbook);
    	layoutAddFromCustomer = (RelativeLayout)findViewById(R.id.layout_getcustomer);

    	phonEditText = (EditText)findViewById(R.id.edit_phone);
    	namEditText = (EditText)findViewById(R.id.edit_name);
    	
    	// Prefills the customer from the entity, so a screen opened for a known customer starts
    	// with its phone and name.
    	phonEditText.setText(mBuildingEntity.customerPhone);
    	namEditText.setText(mBuildingEntity.customerName);
    	

    	
    	btnMan = (ImageButton)findViewById(R.id.imgbtn_man);
    	btnWomen = (ImageButton)findViewById(R.id.imgbtn_women);
    }

    @Override
    void initData() {
    	// Only sex 1 preselects the man button; any other value leaves bSelectSexMan false, which
    	// the task submits as "2".
    	if (mBuildingEntity.customerSex == 1) {
    		btnMan.performClick();
    	}
    }

    @Override
    /**初始化监听器*/
    void initListener() {
    	// Both pickers use request code 0 and onActivityResult ignores the code, so a result from
    	// either is handled the same way.
    	layoutAddFromBook.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PreForecastActivity.this, ContactListViewActivity.class);
				startActivityForResult(intent, 0);
			}
		});
    	
    	layoutAddFromCustomer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PreForecastActivity.this, CustomerListViewActivity.class);
				startActivityForResult(intent, 0);
			}
    	});
    	
        phonEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The lookup runs on every change while the text is exactly 11 characters long;
				// the first matching row's f_name replaces whatever name is typed.
				if (phonEditText.getText().toString().length() == 11) {
					CustomerDb db = new CustomerDb(PreForecastActivity.this);
					db.open();
					Cursor cursor = db.fetchDataByNameOrPhoneDistinct(phonEditText.getText().toString());
					if (cursor != null && cursor.moveToNext()) {
						String name = cursor.getString(cursor.getColumnIndex("f_name"));
							namEditText.setText(name);
					}
					db.close();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}
			
			@Override
			public void afterTextChanged(Editable s) {	
			}
		});
    
    	
    	btnMan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The two buttons act as one toggle: each sets the shared flag and swaps both
				// images so the clicked one shows as selected and the other does not.
				bSelectSexMan = true;
		    	btnMan.setImageDrawable(getResources().getDrawable(R.drawable.sex_man)); 
		    	btnWomen.setImageDrawable(getResources().getDrawable(R.drawable.sex_women_noselect)); 
			}
		});
    	
    	btnWomen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bSelectSexMan = false;
				btnMan.setImageDrawable(getResources().getDrawable(R.drawable.sex_man_noselect)); 
		    	btnWomen.setImageDrawable(getResources().getDrawable(R.drawable.sex_women)); 
			}
		});
    	
    	
    	/** 提交按钮 */
        Button btnOK = (Button) findViewById(R.id.BtnOK);
        btnOK.setOnClickListener(new OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
            	// Checks stop at the first failure, in this order: name longer than 12, prompt
            	// entry still chosen, empty phone, empty name, invalid phone, then no network;
            	// each returns without sending anything.
            	if(namEditText.getText().toString().length()>12){
                    T.showShort(PreForecastActivity.this, "姓名最大长度不能超过12字!");
            		return;
            	}

            	String temp_houseId = ((Selection)saleHouseSpinner.getSelectedItem()).getId();
            	// The id "-1" marks the prompt entry that initView always adds first.
            	if("-1".equals(temp_houseId) || temp_houseId==null){
                    T.showShort(PreForecastActivity.this, "请选择楼盘!");
            		return;
            	}
            	
            	// 验证所有字段，同时显示错误提示信息
				if (!VerificationUtil.verificationEditText(PreForecastActivity.this, phonEditText, "手机号输入为空")) {
					return;
				}
				if (!VerificationUtil.verificationEditText(PreForecastActivity.this, namEditText, "客户姓名输入为空")) {
					return;
				}

				if(!VerificationUtil.isPhoneNumberValid(PreForecastActivity.this, phonEditText.getText().toString())){
					return;
				}
				
				if (NetUtil.isNetConnected(PreForecastActivity.this)) {
					// The house name and id passed here come from the spinner selection, and
					// doInBackground reads the id from the spinner again, so the spinner selection
					// is what gets submitted.
					Selection selectedHouse = (Selection)saleHouseSpinner.getSelectedItem();
					// The house name is the selection's toString, the same text the ArrayAdapter
					// shows in the spinner, and is only used for the local ForecastDb record after
					// success.
					AddPreForecastAsyncTask addPreForecastAsyncTask = new AddPreForecastAsyncTask(PreForecastActivity.this,selectedHouse.toString(),selectedHouse.getId(),phonEditText.getText().toString(),namEditText.getText().toString());
					addPreForecastAsyncTask.execute();
				} else {
                    T.showShort(PreForecastActivity.this, "无可用的网络");
				}
			}
        });
        
        /** 取消按钮 */
        Button btnCancel = (Button) findViewById(R.id.BtnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	finish();
			
			}
        });
        
        saleHouseSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Properties whose isSupport is "1" get a hint that the phone may be entered with
				// its first three and last four digits, the middle four replaced by "0000".
				String flag=((Selection)saleHouseSpinner.getSelectedItem()).getIsSupport();
				if("1".equals(flag)){
			           Toast.makeText(PreForecastActivity.this, "该项目手机号录入支持前三尾四，中间四位可用“0000”代替", 4000).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
        
        
		
    }
    
    private void showDatePopWin(View v){
    	// Expects a yyyy-MM-dd date in the clicked EditText; a valid one seeds the picker through
    	// y1, m1 and d1, where m1 adds 1 because Calendar months start at 0, so March becomes 3.
    	EditText editView = (EditText)v;
    	String date = editView.getText().toString();
    	Calendar calendar = Calendar.getInstance();
    	if (JudgeDate.isDate(date, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(date));
				dateMap.put("y1", calendar.get(Calendar.YEAR));
				dateMap.put("m1", calendar.get(Calendar.MONTH)+1);
				dateMap.put("d1", calendar.get(Calendar.DAY_OF_MONTH));
			} catch (ParseException e) {
				dateMap = null;
				L.e(TAG, e.toString());
			}
		} else {
			// Non-date text sets dateMap to null, so the picker is created without initial values.
			dateMap = null;
		}
    	
    	dateWindow = new DatePickerPopupWindow(this, onClickListener, dateMap);
		dateWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
    }
    
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) { 
			switch (v.getId()) {
			case R.id.btn_dp2_ok:
				if (dateWindow != null && dateWindow.isShowing()) {
					dateWindow.dismiss();
				}
				// The picker's OK button carries the chosen values as its tag; they replace
				// dateMap after the window is closed.
				dateMap = (HashMap<String, Integer>)v.getTag();
				
				break;
			default:
				break;
			}
		}
	};

    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Fills the form from a picked contact or customer. The name is set before the phone, so
		// if the stripped phone is 11 characters and found in CustomerDb, the text watcher then
		// replaces that name with the stored one.
		if(resultCode == 0 && data != null){//联系人返回结果
			String nameString = data.getStringExtra("name");
			String phoneString = data.getStringExtra("phone");
			int sex = data.getIntExtra("sex", 0);
			if(!nameString.isEmpty()){
				namEditText.setText(nameString);
			}
			if(!phoneString.isEmpty()){
				// Spaces are removed, so "12 34" becomes "1234", which lets a spaced number reach
				// the 11-character lookup.
				phonEditText.setText(phoneString.replaceAll(" ", ""));
			}
			
			// Sex 1 and 2 set the toggle as the buttons do; the default 0 or any other value keeps
			// the current gender.
			if (sex == 1) { // 男
				bSelectSexMan = true;
				btnMan.setImageDrawable(getResources().getDrawable(R.drawable.sex_man));
				btnWomen.setImageDrawable(getResources().getDrawable(R.drawable.sex_women_noselect));
			}
			else if (sex == 2) { // 女
				bSelectSexMan = false;
				btnMan.setImageDrawable(getResources().getDrawable(R.drawable.sex_man_noselect));
				btnWomen.setImageDrawable(getResources().getDrawable(R.drawable.sex_women));
			}
		}
	}
	

	/**
	 * @ClassName: AddPreForecastAsyncTask.java
	 * @Description: 提交预登记数据
	 */
	private class AddPreForecastAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		String houseName;
		String houseId;
		String phone;
		String name;
		ProgressDialog mDlg;
		
		public AddPreForecastAsyncTask(Context context,String houseNameString, String houseIdString, String phoneString, String nameString) {
			mContext = context;
			houseName = houseNameString;
			houseId = houseIdString;
			phone = phoneString;
			name = nameString;
			mDlg = new ProgressDialog(context);
		}
		
		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("提交中...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}
	
		@SuppressLint("NewApi")
        @Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData data =null;
			RequestData requestData = new RequestData();
			requestData.setModule("distriRecord");
			requestData.setMethodName("generateDistribRecord");
			// LinkedHashMap keeps the parameters in the order they are put.
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			// The account id comes from the application's stored settings.
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
            String houseId = ((Selection)saleHouseSpinner.getSelectedItem()).getId();
            
			parameterMap.put("houseID", houseId);
			parameterMap.put("phonenumber", phone);
			parameterMap.put("name", name);
			// The flag maps to "1" for man and "2" otherwise, so a form where no gender was picked
			// is sent as "2".
			parameterMap.put("sex", (bSelectSexMan) ? "1" : "2");
			requestData.setParameterMap(parameterMap);
			try {
				// Any exception leaves data null, which onPostExecute reports as a failed
				// connection.
				data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	
		@SuppressLint("NewApi")
        @Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			// The dialog is dismissed before any branch, so it closes on success, server error and
			// connection failure alike.
			mDlg.dismiss();
			if (data == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else {
				if (data.isSuccess()) {
					// 存入本地数据库
					ForecastEntity forecastEntity = new ForecastEntity();
					forecastEntity.phone = phone;
					forecastEntity.name = name;
					forecastEntity.houseName = houseName;
					// createTime is the current time in milliseconds, stored as a string.
					forecastEntity.createTime = System.currentTimeMillis() + "";
					
					ForecastDb db = new ForecastDb(PreForecastActivity.this);
					db.open();
					db.insertInfoData(forecastEntity);
					db.close();
					
					CustomerEntity customerEntity = new CustomerEntity();
					customerEntity.name = name;
					customerEntity.phone = phone;
					CustomerDb customerDb = new CustomerDb(PreForecastActivity.this);
					customerDb.open();
					// The customer is added only when isExist reports its phone absent, so
					// repeated submissions for one phone add one customer row.
					if (!customerDb.isExist(customerEntity.phone)) {
						customerDb.insertInfoData(customerEntity);
					}
					customerDb.close();
					
					T.showLong(mContext, "预登记提交成功！审核中");
					L.v("提交预登记成功");
					// Success closes the screen, and so does a server-side failure below, while a
					// null response keeps the form open for another try.
					finish();
				} else {
					L.e(data.getFMessage());
					String strErrorString = data.getFMessage();
					// An empty server message is replaced by a default text so the toast is never
					// blank.
					if (strErrorString.isEmpty()) {
						strErrorString = "服务器未处理";
					}
					T.showLong(mContext, strErrorString);
					finish();
				}
			}
		}
	}
	
}
