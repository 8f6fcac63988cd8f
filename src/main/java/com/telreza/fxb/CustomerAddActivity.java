/*
 * Adds or edits one customer: the form is filled from the intent, validated, written to the local
 * customer table and then sent to the server. The "add_customer" extra picks the mode; in edit
 * mode the customer comes from the "customer" extra and the phone field is locked.
 * AddCustomerAsyncTask posts customer.addCustomer and, on success, fetches the full list so the
 * local table receives the server's copies. The screen closes only when the server accepts the
 * save.
 */
package com.telreza.fxb;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.EnumData;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.CustomerDb;
import com.telreza.expandtabview.FilterDataSource;
import com.telreza.listadapter.CustomerEntity;
import com.homelink.kxd.R;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 添加/编辑客户：先存本地客户表，再以 customer.addCustomer 提交，成功后取回服务器客户列表（带客户id）
 */
public class CustomerAddActivity extends BaseActivity {

	EditText nameEditText;
	EditText phoneEditText;
	RadioButton manRadioButton;
	RadioButton womenRadioButton;
	Spinner houseTypeSpinner;
	Spinner propertyTypeSpinner;
	EditText floorEditText;
	EditText priceFromEditText;
	EditText priceToEditText;
	EditText noteEditText;
	/**
	 * Created in initData when adding, taken from the intent when editing; onRightSettingButton
	 * overwrites its fields and the task reads them on a background thread.
	 */
	CustomerEntity customer;
	/**
	 * Kept as lists so initData can find a saved value's index in the spinner.
	 */
	List<String> houseTypes;
	List<String> propertyTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_add);
		initStatusStyle(R.color.common_btn_yellow);
		initView();
		initData();
		FontManager.changeFonts(this);
	}

	@Override
	void initView() {
		PushApplication.setReturnIcon(this, (ImageButton) findViewById(R.id.imageBtn_left));
		nameEditText = (EditText) findViewById(R.id.edit_name);
		phoneEditText = (EditText) findViewById(R.id.edit_phone);
		manRadioButton = (RadioButton) findViewById(R.id.rb_man);
		womenRadioButton = (RadioButton) findViewById(R.id.rb_women);
		houseTypeSpinner = (Spinner) findViewById(R.id.spinner_housetype);
		propertyTypeSpinner = (Spinner) findViewById(R.id.spinner_propertytype);
		floorEditText = (EditText) findViewById(R.id.edit_floor);
		priceFromEditText = (EditText) findViewById(R.id.edit_price_from);
		priceToEditText = (EditText) findViewById(R.id.edit_price_to);
		noteEditText = (EditText) findViewById(R.id.edit_note);
		houseTypes = Arrays.asList(FilterDataSource.createHouseFilterItems());
		propertyTypes = Arrays.asList(FilterDataSource.createTypeFilterItems(this));
		houseTypeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, houseTypes));
		propertyTypeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, propertyTypes));
	}

	@Override
	void initData() {
		// Defaults to add mode when the extra is missing.
		boolean bAdd = getIntent().getBooleanExtra("add_customer", true);
		((TextView) findViewById(R.id.tv_main_title_bar)).setText(bAdd ? "添加客户" : "编辑客户");
		if (bAdd) {
			customer = new CustomerEntity();
			// Only new customers get a creation time, as a millisecond string; edited ones keep
			// theirs.
			customer.createTime = System.currentTimeMillis() + "";
			return;
		}
		customer = (CustomerEntity) getIntent().getSerializableExtra("customer");
		nameEditText.setText(customer.name);
		phoneEditText.setText(customer.phone);
		// 手机号是本地客户表的主键，编辑时不可改；已报备客户的姓名也不可改
		phoneEditText.setEnabled(false);
		nameEditText.setEnabled(!getIntent().getBooleanExtra("isForecasted", false));
		// Only sex 2 checks the female button; any other value leaves the layout's default.
		womenRadioButton.setChecked(customer.sex == 2);
		// An unknown house type leaves the spinner on its first item.
		if (houseTypes.contains(customer.houseType)) {
			houseTypeSpinner.setSelection(houseTypes.indexOf(customer.houseType));
		}
		// propertyType holds a numeric code as a string; "2" is converted to its label and then to
		// that label's index. An unlisted label gives -1, which max turns into 0. A non-numeric
		// code throws, and the spinner stays at 0.
		try {
			propertyTypeSpinner.setSelection(Math.max(0, propertyTypes.indexOf(EnumData
					.ConvertPropertyType(Integer.valueOf(customer.propertyType)))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		floorEditText.setText(customer.floor);
		priceFromEditText.setText(customer.price_from);
		priceToEditText.setText(customer.price_to);
		noteEditText.setText(customer.note);
	}

	public void onLeftButton(View view) {
		finish();
	}

	/** 保存 */
	public void onRightSettingButton(View view) {
		// The checks short-circuit, so only the first failing one shows its message.
		if (!VerificationUtil.verificationEditText(this, nameEditText, "客户姓名输入为空")
				|| !VerificationUtil.verificationEditText(this, phoneEditText, "手机号输入为空")
				|| !VerificationUtil.isPhoneNumberValid(this, phoneEditText.getText().toString())) {
			return;
		}
		// length counts chars, so a name of 12 Chinese characters passes and one of 13 is
		// rejected.
		if (nameEditText.getText().toString().length() > 12) {
			T.showShort(this, "姓名最大长度不能超过12字!");
			return;
		}
		customer.name = nameEditText.getText().toString();
		customer.phone = phoneEditText.getText().toString();
		// Stores 2 whenever the man button is not checked, including when neither is checked.
		customer.sex = manRadioButton.isChecked() ? 1 : 2;
		customer.houseType = (String) houseTypeSpinner.getSelectedItem();
		// Turns the label back into its numeric code as a string, the reverse of initData.
		customer.propertyType = EnumData.ConvertPropertyType((String) propertyTypeSpinner.getSelectedItem()) + "";
		customer.floor = floorEditText.getText().toString();
		customer.price_from = priceFromEditText.getText().toString();
		customer.price_to = priceToEditText.getText().toString();
		customer.note = noteEditText.getText().toString();

		// The local save happens before, and regardless of, the server call, so a failed submit
		// still leaves the customer in the local table.
		CustomerDb db = new CustomerDb(this);
		db.open();
		db.insertInfoData(customer);
		db.close();
		new AddCustomerAsyncTask(this).execute();
	}

	private class AddCustomerAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		ProgressDialog mDlg;
		Context mContext;

		public AddCustomerAsyncTask(Context context) {
			mContext = context;
			// Created in the constructor, which runs on the UI thread, so it is ready to show in
			// onPreExecute.
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("提交中...");
			mDlg.show();
		}

		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("customer");
			requestData.setMethodName("addCustomer");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			// Read once and reused for the follow-up list request.
			String accId = PushApplication.getInstance().getSpUtil().getId();
			parameterMap.put("acc_id", accId);
			parameterMap.put("cst_phone", customer.phone);
			parameterMap.put("cst_name", customer.name);
			parameterMap.put("cst_sex", String.valueOf(customer.sex));
			parameterMap.put("proType", customer.propertyType);
			parameterMap.put("layout", customer.houseType);
			parameterMap.put("floorType", customer.floor);
			parameterMap.put("totalPrices", customer.price_from);
			parameterMap.put("totalPricee", customer.price_to);
			parameterMap.put("remark", customer.note);
			requestData.setParameterMap(parameterMap);
			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
				// 成功后取回客户列表，本地记录得到服务器客户id并标为已同步
				if (responseData != null && responseData.isSuccess()) {
					RequestData listRequest = new RequestData();
					listRequest.setModule("customer");
					listRequest.setMethodName("queryCustomerList");
					LinkedHashMap<String, Object> listMap = new LinkedHashMap<String, Object>();
					listMap.put("acc_id", accId);
					listRequest.setParameterMap(listMap);
					// The list fetch runs only after a successful add; its failure does not change
					// the returned addCustomer reply, so the user still sees success.
					ResponseData listData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, listRequest);
					if (listData != null && listData.isSuccess()) {
						CustomerDb db = new CustomerDb(mContext);
						db.open();
						db.insertInfoData(listData);
						db.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only the addCustomer reply decides what is shown; an exception raised after it
			// arrived still returns it.
			return responseData;
		}

		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			mDlg.dismiss();
			// null means no reply came back; a reply that is not a success shows the server's own
			// message and keeps the form open.
			if (data == null) {
				T.showLong(mContext, "连接服务器失败");
			} else if (data.isSuccess()) {
				T.showShort(mContext, "保存成功");
				finish();
			} else {
				T.showLong(mContext, data.getFMessage());
			}
		}
	}
}
