/*
 * Sends follow-up records to the server's customer/addFollowUp method on a background thread, in
 * one of two modes fixed by the constructor. With explicit fields it posts one record, and on
 * success onPostExecute calls setDataUpdated for the matching local row. With only a context it
 * walks the local FollowUpDb rows, posts each one not yet flagged as uploaded, and flags each
 * accepted row. It then starts a GetFollowUpAsyncTask. One RequestData object is reused for every
 * post, and its parameter map is replaced before each send.
 */
package com.sylero;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.common.util.L;
import com.telreza.db.CustomerDb;
import com.telreza.db.FollowUpDb;
import com.telreza.listadapter.CustomerEntity;

import java.util.LinkedHashMap;

public class AddFollowUpAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

	Context mContext;
	CustomerEntity customer;
	String createTime;
	String content;
	String houseId;
	/**
	 * True only from the context-only constructor; it makes doInBackground replay stored rows and
	 * makes onPostExecute start the follow-up query instead of checking the result.
	 */
	boolean bAddByDatabase;

	public AddFollowUpAsyncTask(Context context, CustomerEntity customer,
			String createTime, String content, String houseId) {
		mContext = context;
		this.customer = customer;
		this.createTime = createTime;
		this.content = content;
		this.houseId = houseId;
		bAddByDatabase = false;
	}

	/**
	 * This form leaves customer null, so the follow-up query started afterwards gets a null
	 * customer; the database branch finds each row's customer by its phone.
	 */
	public AddFollowUpAsyncTask(Context context) {
		mContext = context;
		bAddByDatabase = true;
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
		requestData.setMethodName("addFollowUp");
		// Map中存放参数
		LinkedHashMap<String, Object> paramValueMap = null;
		// Single-record mode reads customer.customerId, so customer must be non-null here.
		if (!bAddByDatabase) {
			paramValueMap = new LinkedHashMap<String, Object>();
			paramValueMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			paramValueMap.put("createtime", createTime);
			paramValueMap.put("premise_id", houseId);
			paramValueMap.put("content", content);
			paramValueMap.put("cst_id", customer.customerId);
			requestData.setParameterMap(paramValueMap);

			try {
				// A thrown exception leaves responseData null, which onPostExecute logs as a
				// failure.
				responseData = Send2Web.httpPostJson(
						HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {

				e.printStackTrace();
			}
		} else {
			// 获取数据库插存数据
			FollowUpDb followUpDb = new FollowUpDb(mContext);
			followUpDb.open();
			Cursor c = followUpDb.fetchAllData();
			if (c != null) {
				while (c.moveToNext()) {
					// 数据未上传
					if (c.getInt(c.getColumnIndex("updated")) != 1) {
						// 提交数据库数据到服务器
						String createTime = c.getString(c
								.getColumnIndex("createTime"));
						// Content and house id are read from their own columns.
						String content = c.getString(c
								.getColumnIndex("content"));
						String houseId = c.getString(c
								.getColumnIndex("houseId"));
						String phone = c.getString(c.getColumnIndex("phone"));

						// Each row gets a fresh map, and setParameterMap swaps it into the shared
						// requestData before the post.
						paramValueMap = new LinkedHashMap<String, Object>();
						paramValueMap.put("acc_id", PushApplication
								.getInstance().getSpUtil().getId());
						paramValueMap.put("createtime", createTime);
						paramValueMap.put("premise_id", houseId);
						paramValueMap.put("content", content);
						// The row holds only the phone, so its customer is found by it.
						paramValueMap.put("cst_id", CustomerDb.findCustomerId(mContext, phone));
						requestData.setParameterMap(paramValueMap);

						try {
							ResponseData rowData = Send2Web.httpPostJson(
									HttpUtils.SERVER_PATH, requestData);
							// Only a non-null, successful response flags the row. A failure or an
							// exception leaves the row for a later run, and the loop moves on to
							// the next row.
							if (rowData != null && rowData.isSuccess()) {
								followUpDb.setDataUpdated(phone, createTime, content);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				c.close();
			}
			followUpDb.close();
		}

		return responseData;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(ResponseData result) {
		super.onPostExecute(result);

		// The result is ignored in this mode, and the query starts even if every upload failed.
		if (bAddByDatabase) {
			// 获取跟进信息任务
			GetFollowUpAsyncTask followupTask = new GetFollowUpAsyncTask(
					mContext, customer);
			followupTask.execute();
		} else {
			if (result == null) {
				L.e("添加跟进信息失败");
			} else {
				if (result.isSuccess()) {
					L.v("添加跟进信息成功");
					FollowUpDb db = new FollowUpDb(mContext);
					db.open();
					// The row is keyed by the customer's phone together with the createTime and
					// content just posted, the same key the database branch uses.
					db.setDataUpdated(customer.phone, createTime, content);
					db.close();
				} else {
					L.e(result.getFMessage());
				}
			}
		}
	}
}
