/*
 * Binds a list of LookQrEntity records to rows that show customer, broker and signing details, and
 * lets each row expand a nine-slot picture table. A click on a row's upload control stores that
 * row's position, record id and table in shared fields. It then either collapses the table or
 * starts GetCommPicTypeCountAsyncTask, which fetches the uploaded-picture list, caches each file
 * locally and, back on the UI thread, fills the stored table through setTableLayoutData. Rows are
 * found again through a view id of position plus 1001 set in getView. showDlg and its date-picker
 * listener drive a separate popup form.
 */
package com.telreza.listadapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeUtil;
import com.homelink.kxd.R;
import com.img.task.PicUtil;
import com.widget.time.JudgeDate;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

public class ScCommisAdapter extends BaseAdapter implements View.OnClickListener {
	private static final String TAG = ScCommisAdapter.class.getSimpleName();

	/**
	 * Android accepts only resource ids as keys for View.setTag(int, Object), so these keys reuse
	 * R.id values; setTableLayoutData stores the row position, record id and has-picture flag
	 * under them.
	 */
	public static final int POSITIONID = R.id.sc__position;// 位置
	public static final int DISRECORDID = R.id.sc__pic1;// 录客报备Id
	public static final int HASPICFLAG = R.id.sc__pic2;// 是否有图片项

	private LayoutInflater mInflater;
	private ArrayList<LookQrEntity> mLookQrEntityList;
	private Context mContext;
	private ListView mListView;
	/**
	 * Popup built by showDlg; its cancel button dismisses it only while it is showing.
	 */
	private PopupWindow pw = null;
	private Typeface tf;
	/**
	 * Seeds the date pickers from a field's text; it is used only inside click handlers, so only
	 * on the UI thread.
	 */
	final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * position, disRecordId and tableLayout are written by onClick and read later by the
	 * background task and setTableLayoutData, so they always describe the most recently clicked
	 * row.
	 */
	private int position;
	private String disRecordId;
	private TableLayout tableLayout = null;
	/**
	 * Holds the positions whose picture table is expanded. getView keeps a row expanded only when
	 * its view was last bound to the same position; otherwise it collapses the row and forgets the
	 * position, so a recycled view never shows the pictures of another row.
	 */
	private List<Integer> iList = new ArrayList<Integer>();
	/**
	 * When true, getView collapses every recycled row and empties iList; onClick resets it to
	 * false.
	 */
	private boolean isNotifyAdapter = false;

	public boolean isNotifyAdapter() {
		return isNotifyAdapter;
	}

	public void setNotifyAdapter(boolean isNotifyAdapter) {
		this.isNotifyAdapter = isNotifyAdapter;
	}

	/**
	 * Loads the font once per adapter; initView applies it only to freshly inflated rows, and
	 * recycled rows keep the font they already have.
	 */
	public ScCommisAdapter(Context context,
			ArrayList<LookQrEntity> employeeDmEntityList, LayoutInflater inflater,
			ListView listView, int screenWidth, int screenHeight) {
		this.mContext = context;
		this.mInflater = inflater;
		this.mLookQrEntityList = employeeDmEntityList;
		this.mListView = listView;

		tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/STXIHEI.TTF");

	}

	@Override
	public int getCount() {
		return mLookQrEntityList.size();
	}

	@Override
	public Object getItem(int index) {
		// Only indexes at or past the end return null; a negative index reaches ArrayList.get and
		// throws.
		if (index >= getCount()) {
			return null;
		}
		return mLookQrEntityList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		LookQrEntity entity = mLookQrEntityList.get(position);

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_sc_commis,
					null, false);
			viewHolder = new ViewHolder();
			initView(position, convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A notify pass forgets every expanded row, so all recycled rows come back collapsed.
			if (isNotifyAdapter) {
				iList.clear();
				viewHolder.tableLayout.setVisibility(View.GONE);
			} else {
				int index = iList.indexOf(position);
				// A recycled view still carries the id from its last binding, so the table stays
				// open only when that view last showed this same position, e.g. position 3 stays
				// open only if the view's id is 1004. Otherwise the position is dropped from iList
				// and the row starts collapsed.
				if (index != -1 && convertView.getId() == position + 1001) {
					viewHolder.tableLayout.setVisibility(View.VISIBLE);
				} else {
					if (index != -1) {
						iList.remove(index);
					}
					viewHolder.tableLayout.setVisibility(View.GONE);
				}
			}
		}
		// onClick recovers the row with the same formula, e.g. position 0 gets id 1001.
		convertView.setId(position + 1001);
		// The button's tag carries the position that onClick parses back.
		viewHolder.upPicBtn.setTag(position);
		viewHolder.upPicBtn.setOnClickListener(this);

		setInfo(position, entity, viewHolder);
		return convertView;
	}

	private void initView(int position, View convertView, ViewHolder viewHolder) {
		FontManager.changeFonts(convertView, mContext, tf);

		viewHolder.cstNameView = (TextView) convertView
				.findViewById(R.id.tv_zc_sc_cstName);
		viewHolder.cstPhoneView = (TextView) convertView
				.findViewById(R.id.tv_zc_sc_cstPhone);
		viewHolder.infoView = (TextView) convertView
				.findViewById(R.id.tv_zc_sc_info);
		viewHolder.picUpSpecView = (TextView) convertView
				.findViewById(R.id.tv_zc_sc_picSpec);
		viewHolder.upPicBtn = convertView.findViewById(R.id.tv_zc_sc_upPic);
		viewHolder.tableLayout = (TableLayout) convertView
				.findViewById(R.id.tl_pic);
	}

	private void setInfo(int position, LookQrEntity entity,
			ViewHolder viewHolder) {
		viewHolder.cstNameView.setText(entity.cstName);
		viewHolder.cstPhoneView.setText(entity.cstPhone);
		// Concatenation writes a null field as the text null rather than failing.
		viewHolder.infoView.setText(entity.distriName + "经纪人" + entity.brkName
				+ " " + entity.brkPhone + "" + "\n于" + entity.signDate
				+ "签约楼盘" + entity.premisesName + entity.buildingName
				+ entity.roomNum + "房间");
		viewHolder.picUpSpecView.setText("已上传图片：" + entity.typeCount
				+ "类" + entity.picCount + "张");
	}

	class ViewHolder {
		public TextView cstNameView;// 客户
		public TextView cstPhoneView;// 客户电话
		public TextView infoView;// 信息
		public TextView picUpSpecView;// 图片上传情况说明

		public View upPicBtn;// 图片上传
		public TableLayout tableLayout;// 图片框架

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_zc_sc_upPic:// 提示上传图片
			isNotifyAdapter = false;
			// The tag is the Integer set in getView; prefixing an empty string turns it into text
			// for parseInt.
			position = Integer.parseInt("" + v.getTag());
			disRecordId = mLookQrEntityList.get(position).disRecordId;
			// findViewById only finds rows currently attached to the list, so when the row is not
			// found the click only updates position and disRecordId.
			View convertView = mListView.findViewById(position + 1001);
			int pIndex = iList.indexOf(position);
			if (convertView != null) {
				tableLayout = (TableLayout) convertView.findViewById(R.id.tl_pic);
				if (tableLayout != null) {
					// isShown also requires every ancestor to be visible, so the toggle follows
					// what is actually on screen.
					if (tableLayout.isShown()) {
						tableLayout.setVisibility(View.GONE);
						if (pIndex != -1) {
							iList.remove(pIndex);
						}
					} else {
						// The position is recorded before the request so getView keeps the row
						// open if it is rebound; the table itself becomes visible only in
						// onPostExecute.
						if (pIndex == -1) {
							iList.add(position);
						}
						// 调用查询
						searchCommPicTypeCount();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/** 查询已上传图片的种类和数量 **/
	private void searchCommPicTypeCount() {
		// Without a network no task starts, so the table stays hidden although its position is
		// already in iList.
		if (NetUtil.isNetConnected(mContext)) {
			GetCommPicTypeCountAsyncTask task = new GetCommPicTypeCountAsyncTask(
					mContext);
			task.execute();
		} else {
			T.showShort(mContext, "无可用的网络");
		}
	}

	/** 提示对话框 **/
	public void showDlg(View parent) {
		// parent's tag must hold a row position as text or an Integer, or parseInt throws.
		final int position = Integer.parseInt(String.valueOf(parent.getTag()));
		LookQrEntity entity = mLookQrEntityList.get(position);

		View dialogView = this.mInflater.inflate(R.layout.zc_qr_dialog, null,
				false);

		final EditText nameText = (EditText) dialogView
				.findViewById(R.id.et_zc_qr_dialog_cstName);// 客户姓名
		final EditText sLText = (EditText) dialogView
				.findViewById(R.id.tv_zc_qr_dialog_sldh);// 三联单号
		final EditText cardNumText = (EditText) dialogView
				.findViewById(R.id.tv_zc_qr_dialog_cardNum);// 身份证号码

		final TextView dKDateText = (TextView) dialogView
				.findViewById(R.id.tv_zc_qr_dialog_dk_date);// 带看日期
		final TextView proDateText = (TextView) dialogView
				.findViewById(R.id.tv_zc_qr_dialog_proPeriod);// 保护期

		final TextView phoneText = (TextView) dialogView
				.findViewById(R.id.et_zc_qr_dialog_phone);// 客户电话
		final TextView prsText = (TextView) dialogView
				.findViewById(R.id.tv_zc_qr_dialog_prsName);// 楼盘名称
		final String disRecordId = entity.disRecordId;

		nameText.setText(entity.cstName);
		phoneText.setText(entity.cstPhone);
		prsText.setText(entity.premisesName);
		// Both date fields start as the current time formatted by TimeUtil.getTime3; the picker
		// listener reseeds from this text only when it matches yyyy-MM-dd.
		long currentTimeLong = System.currentTimeMillis();
		String currentTime = TimeUtil.getTime3(currentTimeLong);
		dKDateText.setText(currentTime);
		proDateText.setText(currentTime);
		dKDateText.setOnClickListener(onclick);
		proDateText.setOnClickListener(onclick);
		pw = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		Button btnOk = (Button) dialogView
				.findViewById(R.id.btn_zc_qr_dialog_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in the order name, bill code, look date, protection period,
				// and only the first empty one is reported; the card number may stay empty.
				String name = nameText.getText().toString();
				String billCode = sLText.getText().toString();
				String cardNo = cardNumText.getText().toString();
				String lookDate = dKDateText.getText().toString();
				String proPeriod = proDateText.getText().toString();

				// 验证字段
				if (name.isEmpty()) {
					T.showShort(mContext, "姓名未填写!");
				} else if (billCode.isEmpty()) {
					T.showShort(mContext, "三联单号未填写!");
				} else if (lookDate.isEmpty()) {
					T.showShort(mContext, "带看日期未填写!");
				} else if (proPeriod.isEmpty()) {
					T.showShort(mContext, "保护期未填写!");
				} else {
					// Every field, the record id and the row position go into one map keyed by
					// parameter name.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", name);
					map.put("billCode", billCode);
					map.put("cardNo", cardNo);
					map.put("lookDate", lookDate);
					map.put("proPeriod", proPeriod);
					map.put("disRecordId", disRecordId);
					map.put("position", position);
				}
			}
		});
		Button btnCancel = (Button) dialogView
				.findViewById(R.id.btn_zc_qr_dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
			}
		});
		// Shown full-screen from the top of parent; the focusable popup lets its EditText fields
		// take input.
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Runs the picture query for the outer disRecordId, downloads each listed picture, then hands
	 * the response to setTableLayoutData.
	 */
	private class GetCommPicTypeCountAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		ProgressDialog mDlg;

		public GetCommPicTypeCountAsyncTask(Context context) {
			this.mContext = context;
			// Created in the constructor so the dialog is built on the thread that creates the
			// task.
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("加载中,请稍候...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			// Connectivity is checked again when the task runs; without a network it returns a
			// ResponseData built from code 0 and that message instead of posting.
			if (!NetUtil.isNetConnected(mContext)) {
				return new ResponseData(0, "无可用的网络");
			}

			RequestData requestData = new RequestData();
			requestData.setModule("discover");
			requestData.setMethodName("findCommPixTypeCount");

			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			// Reads the outer disRecordId when the task runs, not when it was created, so a later
			// click before this point changes what is requested.
			parameterMap.put("disRecordId", disRecordId);
			requestData.setParameterMap(parameterMap);

			ResponseData responseData = null;
			// An exception leaves responseData null, which onPostExecute reports as a connection
			// failure.
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}
			if (responseData != null && responseData.isSuccess()) {
				List<ContentValues> picList = CWebData
						.convertResponseData2ContentValues(responseData);
				if (picList != null) {
					// Downloads happen here, off the UI thread, so setTableLayoutData only has to
					// decode local files.
					for (ContentValues contentValues : picList) {
						String picUrl = contentValues.getAsString("picUrl");
						if (picUrl != null) {
							loadPicToLocal(picUrl);
						}
					}
				}
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			// Dismissed before any result handling so every outcome below, including failures,
			// removes the spinner.
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}
			if (data == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
				return;
			}
			if (!data.isSuccess()) {
				L.e(TAG, data.getFMessage());
				T.showLong(mContext, data.getFMessage());
				return;
			}

			// Fills only while the stored table is still hidden, so a completion for a table that
			// is already open does not redraw it.
			if (tableLayout != null && !tableLayout.isShown()) {
				tableLayout.setVisibility(View.VISIBLE);
				setTableLayoutData(data);
			}

		}
	}

	/**
	 * Called on the UI thread with a successful response; it writes into the shared tableLayout
	 * and reads the shared position.
	 */
	private void setTableLayoutData(ResponseData data) {
		Bitmap bitmap;
		List<ContentValues> contentValuesList = CWebData
				.convertResponseData2ContentValues(data);
		// Nine slot tags, each naming an ImageView by its picture type and, prefixed with sc_tv_,
		// its caption TextView, e.g. type 30 uses tags 30 and sc_tv_30.
		String[] tag = { "10", "20", "30", "40", "50", "60", "70", "80", "90" };
		int i;
		for (i = 0; i < tag.length; i++) {
			// Each slot carries the clicked row's record id and position under the resource-id
			// keys.
			tableLayout.findViewWithTag(tag[i]).setTag(DISRECORDID,
					mLookQrEntityList.get(position).disRecordId);
			tableLayout.findViewWithTag(tag[i]).setTag(POSITIONID, position);
		}

		// An empty or missing list resets all nine slots to the placeholder image with an empty
		// flag.
		if (contentValuesList == null || contentValuesList.size() == 0) {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.add_pic);
			for (i = 0; i < tag.length; i++) {
				int tempPicType = Integer.parseInt(tag[i]);

				TextView tv = (TextView) tableLayout.findViewWithTag("sc_tv_"
						+ tempPicType);
				ImageView iv = (ImageView) tableLayout
						.findViewWithTag(String.valueOf(tempPicType));

				iv.setTag(HASPICFLAG, "");
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
				}
				// Replaces any parenthesised digits, including an empty pair, so X(4) becomes
				// X(0).
				tv.setText(tv.getText().toString()
						.replaceAll("\\(\\d*\\)", "(0)"));
			}
			return;
		}

		String picUrl;
		// Every picture is downloaded in the background task before any is decoded. The decode
		// loop below reads only the local files named by the last URL segment.

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves width and height, so a 1000x800 file decodes to 500x400, a
		// quarter of the pixels.
		options.inSampleSize = 2;
		options.inPurgeable = true;// Make a bitmap with a purgeable pixel
		// array.

		List<Integer> picTypes = new ArrayList<Integer>();
		for (i = 0; i < contentValuesList.size(); i++) {
			ContentValues contentValues = contentValuesList.get(i);
			picUrl = contentValues.getAsString("picUrl");
			// Read outside the try block, so a missing picCount or picType fails the whole method
			// rather than one entry.
			int picCount = contentValues.getAsInteger("picCount");

			int picType = contentValues.getAsInteger("picType");
			TextView tv = (TextView) tableLayout.findViewWithTag("sc_tv_"
					+ picType);
			ImageView iv = (ImageView) tableLayout
					.findViewWithTag(String.valueOf(picType));
			try {
				// Only the last path segment names the cached file, e.g. a/b/c.jpg reads c.jpg
				// under F.COMMIS_PIC_PATH; a null picUrl throws here and is caught below.
				String[] splitsStrings = picUrl.split("/");
				if (splitsStrings.length > 0) {
					bitmap = BitmapFactory.decodeFile(
							F.COMMIS_PIC_PATH
									+ splitsStrings[splitsStrings.length - 1],
							options);
					if (bitmap != null) {
						iv.setImageBitmap(bitmap);
					}
					// The flag is set even when decoding returned null, so a slot can be marked as
					// having a picture while still showing its previous image.
					iv.setTag(HASPICFLAG, "hasPic");
					// A picCount of 5 turns X(0) into X(5).
					tv.setText(tv.getText()
							.toString()
							.replaceAll("\\(\\d*\\)",
									"(" + String.valueOf(picCount) + ")"));
					picTypes.add(picType);
				}

			} catch (OutOfMemoryError e) {
				// Each entry's failure is logged and shown, and the loop continues with the next
				// entry.
				String errorString = "加载内存出错OutOfMemoryError:" + e.toString();
				L.e(errorString);
				T.showShort(mContext, errorString);
			} catch (Exception e) {
				L.e(TAG, e.toString());
				T.showShort(mContext, e.toString());
			}
		}

		bitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.add_pic);
		// Slots whose type came back in no entry are reset to the placeholder and (0); here the
		// empty flag is written only when the placeholder decoded.
		for (i = 0; i < tag.length; i++) {
			int tempPicType = Integer.parseInt(tag[i]);
			if (picTypes.size() <= 0 || !picTypes.contains(tempPicType)) {
				TextView tv = (TextView) tableLayout.findViewWithTag("sc_tv_"
						+ tempPicType);
				ImageView iv = (ImageView) tableLayout
						.findViewWithTag(String.valueOf(tempPicType));

				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
					iv.setTag(HASPICFLAG, "");
				}
				tv.setText(tv.getText().toString()
						.replaceAll("\\(\\d*\\)", "(0)"));
			}
		}
	}

	/**
	 * Builds the full address from HttpUtils.WEB_PATH and saves it under its last path segment in
	 * F.COMMIS_PIC_PATH; failures are only logged.
	 */
	private void loadPicToLocal(String url) {
		try {
			String imageUri = HttpUtils.WEB_PATH + url;
			String[] splitStrings = imageUri.split("/");
			if (splitStrings.length > 0) {
				String fileName = splitStrings[splitStrings.length - 1];

				File localFile = new File(F.COMMIS_PIC_PATH + fileName);
				// Existing files are reused, so reopening a table downloads only new names; two
				// URLs ending in the same segment share one file.
				if (!localFile.exists()) {
					PicUtil.getbitmapAndwrite(imageUri,
							F.COMMIS_PIC_PATH + fileName);
				}
			}
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}

	// 点击选择时间
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Attached only to the two date TextViews in showDlg, so the cast holds.
			final TextView textView = (TextView) v;
			View timepickerview = mInflater.inflate(
					R.layout.dateperiodpicker2, null);

			final NumberPicker yView = (NumberPicker) timepickerview
					.findViewById(R.id.dp_np1);
			final NumberPicker mView = (NumberPicker) timepickerview
					.findViewById(R.id.dp_np2);
			final NumberPicker dView = (NumberPicker) timepickerview
					.findViewById(R.id.dp_np3);

			String time = textView.getText().toString();
			Calendar calendar = Calendar.getInstance();
			// Text that is not a yyyy-MM-dd date leaves the calendar at the current date.
			if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
				try {
					calendar.setTime(dateFormat.parse(time));
				} catch (ParseException e) {
					L.e(TAG, e.toString());
				}

			}

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			yView.setValue(year);
			// Calendar months count from 0, so the picker gets month plus one.
			mView.setValue(month + 1);
			dView.setValue(day);

			new AlertDialog.Builder(mContext)
					.setTitle("选择时间")
					.setView(timepickerview)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Written without zero padding, e.g. month 3 and day 5 give
									// -3-5 after the year.
									textView.setText(new StringBuilder()
											.append(yView.getValue()).append("-")
											.append(mView.getValue()).append("-")
											.append(dView.getValue()));
								}
							}).setNegativeButton("取消", null).show();

		}
	};
}
