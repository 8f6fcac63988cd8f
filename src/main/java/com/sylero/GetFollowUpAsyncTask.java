/*
 * Asks the server's customer/queryFollowUp method for one customer's follow-ups on a background
 * thread. On the main thread it passes a successful response and the customer to
 * FollowUpDb.insertInfoData. A null response, from an exception or from the call itself, is logged
 * as a failure; an unsuccessful one logs its failure message.
 */
package com.sylero;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.common.util.L;
import com.telreza.db.FollowUpDb;
import com.telreza.listadapter.CustomerEntity;

import java.util.LinkedHashMap;

public class GetFollowUpAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

	Context mContext;
	CustomerEntity customer;
	
	public GetFollowUpAsyncTask(Context context, CustomerEntity customer) {
		mContext = context;
		this.customer = customer;
	}
	
	@Override
	protected void onPreExecute() {
		System.out.println("pretExecute------");
		super.onPreExecute();
	}

	@SuppressLint("NewApi")
	@Override
	protected ResponseData doInBackground(Integer... params) {
		ResponseData responseData = null;

		RequestData requestData = new RequestData();
		requestData.setModule("customer");
		requestData.setMethodName("queryFollowUp");
		// Map中存放参数
		LinkedHashMap<String, Object> paramValueMap = new LinkedHashMap<String, Object>();
		paramValueMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
		// Precondition: customer must be non-null, since its customerId is read here.
		paramValueMap.put("cst_id", customer.customerId);
		requestData.setParameterMap(paramValueMap);

		try {
			// An exception is printed and leaves responseData null.
			responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return responseData;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(ResponseData result) {
		super.onPostExecute(result);
		if (result == null) {
			L.e("获取跟进信息失败");
		} else {
			if (result.isSuccess()) {
				L.v("获取跟进信息成功");
				//保存至数据库
				FollowUpDb followUpDb = new FollowUpDb(mContext);
				// The database is opened just for this insert and closed straight after it, on the
				// main thread.
				followUpDb.open();
				followUpDb.insertInfoData(result,customer);
				followUpDb.close();
			} else {
				L.e(result.getFMessage());
			}
		}
	}
}
