/*
 * Lists visit records that are waiting for confirmation and lets the user confirm one through a
 * popup form. Tapping a row's button fetches the consultants for that premises in
 * GetZYGWDataAsyncTask. On success, showDlg builds the form and setSpinnerData fills its spinner.
 * Confirming validates the fields, packs them into a map and hands it to LookQrAsyncTask. On
 * success that task dismisses the popup held in pw, removes the row by the position stored in the
 * map and refreshes the list.
 */
package com.telreza.listadapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.bean.Selection;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeUtil;
import com.homelink.kxd.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every row button, so onClick must recover the row from the
 * button's tag rather than from captured state.
 */
public class LookQrAdapter extends BaseAdapter implements OnClickListener {
	private static final String TAG = LookQrAdapter.class.getSimpleName();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The caller's list object itself is kept, so rows removed after a successful submit disappear
	 * from the caller's list as well.
	 */
	private ArrayList<LookQrEntity> mLookQrEntityList;
	/**
	 * Attached to the popup's two date fields, so choosing dates is handled by whoever built this
	 * adapter.
	 */
	private OnClickListener mOnclickListener;

	/**
	 * Holds the latest popup; each showDlg call replaces it, and LookQrAsyncTask checks it before
	 * dismissing and removing a row.
	 */
	private PopupWindow pw = null;
	final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private ArrayAdapter<Selection> spinnerAdapter;
	private List<Selection> selections;

	public LookQrAdapter(Context context,
			ArrayList<LookQrEntity> employeeDmEntityList,
			LayoutInflater inflater, OnClickListener onclickListener) {
		mContext = context;
		mInflater = inflater;
		mLookQrEntityList = employeeDmEntityList;
		mOnclickListener = onclickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LookQrEntity entity = mLookQrEntityList.get(position);
		ViewHolder viewHolder = null;
		// Child views are looked up only on a fresh inflate; recycled rows reuse the ViewHolder
		// stored in the view's tag.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.list_item_qr, null, false);
			viewHolder = new ViewHolder();
			// 初始化界面控件
			initView(position, convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Id, tag and listener are reset on every bind because a recycled row may now show another
		// position; onClick and showDlg parse this tag back into the index.
		convertView.setId(position);
		viewHolder.button.setTag(position);
		viewHolder.button.setOnClickListener(this);
		setInfo(position, entity, viewHolder);

		return convertView;
	}

	private void initView(int position, View convertView, ViewHolder viewHolder) {
		viewHolder.cstNameView = (TextView) convertView
				.findViewById(R.id.tv_zc_qr_cstName);
		viewHolder.cstSexView = (TextView) convertView
				.findViewById(R.id.tv_zc_qr_sex);
		viewHolder.cstPhoneView = (TextView) convertView
				.findViewById(R.id.tv_zc_qr_phone);
		viewHolder.infoView = (TextView) convertView
				.findViewById(R.id.tv_zc_qr_info);

		viewHolder.button = (Button) convertView
				.findViewById(R.id.btn_zc_qr_auth);
	}

	private void setInfo(int position, LookQrEntity entity,
			ViewHolder viewHolder) {
		viewHolder.cstNameView.setText(entity.cstName);
		// A sex of 1 picks the first label, and any other value, including 0, picks the second.
		viewHolder.cstSexView.setText(entity.sex == 1 ? " (先生) " : " (女士) ");
		viewHolder.cstPhoneView.setText(entity.cstPhone);
		viewHolder.infoView.setText(entity.distriName + "经纪人\n" + entity.brkName
				+ " " + entity.brkPhone + "\n于" + entity.auditTime + "\n提交"
				+ entity.premisesName + "预登记审核成功.");
	}

	@Override
	public int getCount() {
		return mLookQrEntityList.size();
	}

	@Override
	public Object getItem(int index) {
		// Indexes at or past the end return null instead of throwing; a negative index still
		// reaches the list.
		if (index >= getCount()) {
			return null;
		}

		return mLookQrEntityList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public void onClick(View v) {
		// The tag holds the Integer set in getView; String.valueOf and parseInt turn it back into
		// an int, e.g. 3 to "3" to 3.
		int position = Integer.parseInt(String.valueOf(v.getTag()));
		LookQrEntity entity = mLookQrEntityList.get(position);
		String prsId = null;
		// A null entry leaves prsId null, and the consultant request is still sent with a null
		// preId.
		if (entity != null) {
			prsId = entity.premisesId;
		}

		loadZYGWData(prsId, v);
	}

	private void loadZYGWData(String prsId, View v) {
		// Connectivity is checked here on the UI thread to skip the task entirely, and again in
		// doInBackground in case it drops meanwhile.
		if (NetUtil.isNetConnected(mContext)) {
			GetZYGWDataAsyncTask task = new GetZYGWDataAsyncTask(mContext,
					prsId, v);
			task.execute();
		} else {
			T.showShort(mContext, "无可用的网络");
		}

	}

	class ViewHolder {
		TextView cstNameView;
		TextView cstPhoneView;
		TextView cstSexView;
		TextView infoView;
		Button button;
	}

	/**
	 * parent is the clicked row button: its tag gives the row position and the popup is shown
	 * relative to it; data is the successful consultant response.
	 */
	public void showDlg(View parent, ResponseData data) {
		final int position = Integer.parseInt(String.valueOf(parent.getTag()));
		final LookQrEntity entity = mLookQrEntityList.get(position);

		final View view = mInflater
				.inflate(R.layout.zc_qr_dialog, null, false);
		final EditText nameText = (EditText) view
				.findViewById(R.id.et_zc_qr_dialog_cstName);
		final EditText sLText = (EditText) view
				.findViewById(R.id.tv_zc_qr_dialog_sldh);
		final EditText cardNumText = (EditText) view
				.findViewById(R.id.tv_zc_qr_dialog_cardNum);
		final TextView dKDateText = (TextView) view
				.findViewById(R.id.tv_zc_qr_dialog_dk_date);
		final TextView proDateText = (TextView) view
				.findViewById(R.id.tv_zc_qr_dialog_proPeriod);
		final TextView phoneText = (TextView) view
				.findViewById(R.id.et_zc_qr_dialog_phone);
		final TextView prsText = (TextView) view
				.findViewById(R.id.tv_zc_qr_dialog_prsName);
		// Captured as final so the confirm handler below sends the id of the entry that opened the
		// form.
		final String disRecordId = entity.disRecordId;
		final Spinner spinner = (Spinner) view
				.findViewById(R.id.tv_zc_qr_dialog_zygw);
		nameText.setText(entity.cstName);
		phoneText.setText(entity.cstPhone);
		prsText.setText(entity.premisesName);

		// The visit date starts as today, formatted by TimeUtil.getTime3, and the protection
		// period starts as the entry's own value; both fields are then edited through
		// mOnclickListener.
		final long currentTimeLong = System.currentTimeMillis();
		final String currentTime = TimeUtil.getTime3(currentTimeLong);
		dKDateText.setText(currentTime);
		proDateText.setText(entity.proPeriod);
		dKDateText.setOnClickListener(mOnclickListener);
		proDateText.setOnClickListener(mOnclickListener);
		setSpinnerData(spinner, data);
		// Fills the whole window; the constructor's last argument already makes it focusable, and
		// setFocusable repeats that.
		pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		Button btnOk = (Button) view.findViewById(R.id.btn_zc_qr_dialog_ok);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameText.getText().toString();
				String billCode = sLText.getText().toString();
				String cardNo = cardNumText.getText().toString();
				String lookDate = dKDateText.getText().toString();
				String proPeriod = proDateText.getText().toString();
				// Checks run in order and only the first failure is reported, e.g. a 13-character
				// name stops here; the card number is never checked and may be empty.
				if (name.isEmpty()) {
					T.showShort(mContext, "姓名未填写!");
				} else if (name.length() > 12) {
					T.showShort(mContext, "姓名最大长度不能超过12字!");
				} else if (billCode.isEmpty()) {
					T.showShort(mContext, "三联单号未填写!");
				} else if (lookDate.isEmpty()) {
					T.showShort(mContext, "带看日期未填写!");
				} else if (proPeriod.isEmpty()) {
					T.showShort(mContext, "保护期未填写!");
				} else {
					// If setSpinnerData found no selections the spinner has no adapter and
					// getSelectedItem returns null; the visit is then sent without a consultant.
					Selection selection = (Selection) spinner
							.getSelectedItem();
					String zygwId = selection == null ? "" : selection.getId();

					// Keys here must match those LookQrAsyncTask reads; position is the row index
					// as it was when the form opened.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", name);
					map.put("billCode", billCode);
					map.put("cardNo", cardNo);
					map.put("lookDate", lookDate);
					map.put("proPeriod", proPeriod);
					map.put("disRecordId", disRecordId);
					map.put("position", position);
					map.put("conId", zygwId);
					map.put("phone", phoneText.getText().toString());
					map.put("premisesId", entity.premisesId);

					lookQr(map);
				}
			}
		});

		Button btnCancel = (Button) view
				.findViewById(R.id.btn_zc_qr_dialog_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
			}
		});
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Loads the consultants of one premises behind a progress dialog; the view it keeps is the
	 * clicked button, handed on to showDlg on success.
	 */
	private class GetZYGWDataAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		String mPrsId;
		ProgressDialog mDlg;
		View view;

		public GetZYGWDataAsyncTask(Context context, String prsId, View v) {
			this.mContext = context;
			mDlg = new ProgressDialog(context);
			mPrsId = prsId;
			view = v;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("置业顾问数据加载中...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData response = null;

			// Being offline here yields a ResponseData built from code 0 and the message instead
			// of null.
			if (!NetUtil.isNetConnected(mContext)) {
				response = new ResponseData(0, "无可用的网络");
			} else {

				RequestData reqData = new RequestData();
				reqData.setModule("discover");
				reqData.setMethodName("getConByPremise");

				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("preId", mPrsId);
				reqData.setParameterMap(parameterMap);

				// Any exception is only logged and leaves response null, which onPostExecute
				// reports as a connection failure.
				try {
					response = Send2Web
							.httpPostJson(HttpUtils.SERVER_PATH, reqData);
				} catch (Exception ex) {
					L.e(TAG, ex.toString());
				}
			}

			return response;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			// The progress dialog is closed before branching so it goes away on every outcome.
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}

			if (result == null) {
				L.e("连接服务器失败");
				T.showShort(mContext, "连接服务器失败");
			} else {
				if (!result.isSuccess()) {
					L.e(TAG, result.getFMessage());
					T.showShort(mContext, result.getFMessage());
				} else {
					// Only a successful response opens the form; a null or failed one shows its
					// message and nothing else.
					showDlg(view, result);
				}
			}
		}
	}

	private void lookQr(Map<String, Object> map) {
		// Same connectivity gate as loadZYGWData; when offline, the popup stays open with its
		// input kept.
		if (NetUtil.isNetConnected(mContext)) {
			LookQrAsyncTask task = new LookQrAsyncTask(mContext, map);
			task.execute();
		} else {
			T.showShort(mContext, "无可用的网络");
		}

	}

	/**
	 * Submits the confirmed form; mMap is the map built in showDlg, so its keys must match those
	 * set there.
	 */
	private class LookQrAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		ProgressDialog mDlg;
		Map<String, Object> mMap;

		public LookQrAsyncTask(Context context, Map<String, Object> map) {
			this.mContext = context;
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
			ResponseData response = null;

			if (!NetUtil.isNetConnected(mContext)) {
				response = new ResponseData(0, "无可用的网络");
			} else {
				RequestData reqData = new RequestData();
				reqData.setModule("discover");
				reqData.setMethodName("updateDistribNotLook");

				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("name", mMap.get("name"));
				parameterMap.put("billCode", mMap.get("billCode"));
				parameterMap.put("cardNo", mMap.get("cardNo"));
				parameterMap.put("conId", mMap.get("conId"));

				// Appending "" turns the stored value into a String; the yyyy-MM-dd field text is
				// then sent as epoch milliseconds in string form, so both date fields must hold
				// text in that pattern.
				String lookDate = mMap.get("lookDate") + "";
				parameterMap.put("lookDate", TimeUtil
						.convertFormatTimeToTimeMillis(lookDate, "yyyy-MM-dd")
						+ "");
				parameterMap.put("disRecordId", mMap.get("disRecordId"));

				String proPeriod = mMap.get("proPeriod") + "";
				parameterMap.put("proPeriod",
						TimeUtil.convertFormatTimeToTimeMillis(proPeriod,
								"yyyy-MM-dd")
								+ "");
				// The map built in showDlg carries the "phone" and "premisesId" keys for
				// phonenumber and houseID.
				parameterMap.put("phonenumber", mMap.get("phone") + "");
				parameterMap.put("houseID", mMap.get("premisesId"));
				reqData.setParameterMap(parameterMap);

				try {
					response = Send2Web
							.httpPostJson(HttpUtils.SERVER_PATH, reqData);
				} catch (Exception ex) {
					L.e(TAG, ex.toString());
				}
			}

			return response;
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
			} else {
				if (!result.isSuccess()) {
					L.e(TAG, result.getFMessage());
					T.showLong(mContext, result.getFMessage());
				} else {
					// Success removes a row only while the popup is still showing; if it is
					// already gone, neither the message nor the removal happens.
					if (pw != null && pw.isShowing()) {
						T.showLong(mContext, "操作成功");
						pw.dismiss();
						// Removing by the saved index shifts later rows up; notifyDataSetChanged
						// rebinds them, which refreshes their button tags to the new positions.
						mLookQrEntityList.remove(Integer.parseInt(String
								.valueOf(mMap.get("position"))));
						notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Converts the consultant response into Selection items, overwriting selections each time;
	 * with a null or empty result the spinner's adapter is left untouched.
	 */
	private void setSpinnerData(Spinner spinner, ResponseData result) {
		selections = CWebData.convertResponseData2SelectionEntity(result);
		if (selections != null && selections.size() > 0) {
			spinnerAdapter = new ArrayAdapter<Selection>(mContext,
					R.layout.spinner_normal_show_black, selections);
			spinnerAdapter.setDropDownViewResource(R.layout.drop_down_item);
			spinner.setAdapter(spinnerAdapter);
		}
	}
}
