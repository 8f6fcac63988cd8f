/*
 * Feeds CustomerEntity rows to a list view and drives the follow-up and alarm popups opened from
 * those rows. Only rows built on the detail layout are inflated; their child views are cached in a
 * ViewHolder2 kept in the row's tag. The add-follow-up button on a row opens a popup that writes
 * the note to FollowUpDb, uploads it through AddFollowUpAsyncTask when the network is up, and then
 * refreshes the hosting CustomerDetailActivity. showAlarmDlg reads any alarm stored in AlarmDb for
 * the customer's phone, then saves it, schedules or cancels an AlarmManager broadcast to
 * AlarmReceiver, and mirrors the change to the server. Each server task posts a RequestData under
 * module "customer"; any exception yields a null response, which is shown as a connection-failure
 * toast.
 */
package com.telreza.listadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylero.AddFollowUpAsyncTask;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.AlarmReceiver;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeUtil;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.AlarmDb;
import com.telreza.db.FollowUpDb;
import com.telreza.db.ForecastDb;
import com.telreza.fxb.CustomerDetailActivity;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.homelink.kxd.R;
import com.widget.time.JudgeDate;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * 摘要:《我的客源》适配器
 *
 */
public class CustomerAdapter implements ListAdapter {

	/**
	 * Used to inflate rows and popups, read resources and open databases and system services.
	 */
	private Context ctx;
	private Activity activity;
	private ArrayList<CustomerEntity> coll;
	// 字体样式
	private Typeface tf;
	
	private SwipeListView mListView;
	/**
	 * 字体颜色
	 */
	private int fontColor;

	/**
	 * 可按拼音排序
	 * @param context
	 * @param activity
	 * @param coll
	 * @param bSortByPinyin
	 */
	public CustomerAdapter(Context context, Activity activity, ArrayList<CustomerEntity> coll, boolean bSortByPinyin) {
		this.ctx = context;
		this.activity = activity;
		this.coll = coll;
		if (bSortByPinyin) {
			// Sorts the caller's own list in place through CustomerEntity.compareTo, so the caller
			// sees the new order as well.
			Collections.sort(coll);
		}
		
		// Colour for label prefixes and note text passed to FontManager.setPartTextColor.
		fontColor = ctx.getResources().getColor(R.color.common_btn_grey);
		// The font is loaded from assets for each adapter and applied to each newly inflated row.
		tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/STXIHEI.TTF");
	}
	
	public CustomerAdapter(SwipeListView listVIew, Context context, Activity activity, ArrayList<CustomerEntity> coll, boolean bSortByPinyin) {
		this.ctx = context;
		this.activity = activity;
		mListView = listVIew;
		this.coll = coll;
		if (bSortByPinyin) {
			Collections.sort(coll);
		}
		
		tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/STXIHEI.TTF");
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids follow the list order; hasStableIds reports false
		// to match.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Each position reports its own view type and getViewTypeCount returns the list size, so
		// the list view only hands back a recycled row that was built for the same position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CustomerEntity entity = coll.get(position);
		// Only list_item_customer_detail rows are built; for any other layoutID nothing is
		// inflated and convertView is returned as passed in.
		int itemLayout = entity.layoutID;
		if (itemLayout == R.layout.list_item_customer_detail) {
			final ViewHolder2 viewHolder;
			if(convertView == null){
				// With attachToRoot true, inflate returns this wrapper LinearLayout holding the
				// row, and the wrapper becomes the row view that carries the tag.
				LinearLayout ll = new LinearLayout(ctx);
				LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(itemLayout, ll, true);
				
				viewHolder = new ViewHolder2();
				viewHolder.relativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.rl_tv1);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				viewHolder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
				viewHolder.llAddFollowUp = (LinearLayout)convertView.findViewById(R.id.ll_addFollowUp);
				viewHolder.divider = convertView.findViewById(R.id.v_divider);
				convertView.setTag(viewHolder);
				// Fonts are applied once at creation; a reused row keeps them.
				FontManager.changeFonts(convertView, ctx, tf);
			}else{
				viewHolder = (ViewHolder2)convertView.getTag();
			}
			
			// A non-null createTime marks a full customer record showing status and protection end
			// date; otherwise the row is either the follow-up header or a plain note line.
			if (entity.createTime != null) {
				try{
					String tv2 = "客户状态：\t\t\t\t" + entity.houseType;
					String tv3 = "保护截止日期：\t\t" + entity.createTime;
					// Colours characters 0 to 5, exactly the five-character label "客户状态：", leaving
					// the value in the default colour; tv3 uses 7 for the seven-character
					// "保护截止日期：".
					viewHolder.tv2.setText(FontManager.setPartTextColor(tv2, 0, 5, fontColor));
					viewHolder.tv3.setText(FontManager.setPartTextColor(tv3, 0, 7, fontColor));					
				}catch(Exception ex){
					// A formatting failure is only printed; the two text views keep whatever text
					// they had.
					ex.printStackTrace();
				}
				
				String tv1 = "楼盘名称：\t\t\t\t" + entity.houseName;
				viewHolder.tv1.setText(FontManager.setPartTextColor(tv1, 0, 5, fontColor));
				
				// Visibility stays on the view between bindings, so it is set explicitly here.
				viewHolder.tv3.setVisibility(View.VISIBLE);
				viewHolder.divider.setVisibility(View.VISIBLE);
			} else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				lp.setMargins(0, 0, 0, 0);
				// The layout params are replaced with zero margins on each bind of a non-record
				// row.
				viewHolder.relativeLayout1.setLayoutParams(lp);

				
				// The literal title "跟进信息" marks the section header: grey title, tv2 hidden and
				// the add-follow-up button shown.
				if (entity.houseName.equals("跟进信息")) {
					viewHolder.tv1.setText(entity.houseName);
					viewHolder.tv1.setTextColor(fontColor);
					viewHolder.tv2.setVisibility(View.GONE);
					viewHolder.llAddFollowUp.setVisibility(View.VISIBLE);
					
				} else {
					float scale = ctx.getResources().getDisplayMetrics().density;
					int padding_in_dp = 5;
					// Converts 5 dp to pixels with rounding; at density 2.0, 5 * 2.0 + 0.5 = 10.5
					// truncates to 10 px, so the left indent below is 40 px.
					int padding_in_px = (int) (padding_in_dp * scale + 0.5f);

					viewHolder.relativeLayout1.setPadding(padding_in_px * 4, 0, 0, 0);
					
					String content = entity.houseName;
					// Non-empty text is drawn entirely in fontColor; empty text clears tv1 so a
					// rebound row shows no earlier text.
					if (!VerificationUtil.verificationIsEmptyStr(content)) {
						viewHolder.tv1.setText(FontManager.setPartTextColor(content, 0, content.length(), fontColor));
						
					} else if (!VerificationUtil.verificationIsEmptyStr(entity.houseName)) {
						viewHolder.tv1.setText(FontManager.setPartTextColor(entity.houseName, 0, entity.houseName.length(), fontColor));
						
					} else {
						viewHolder.tv1.setText("");
					}
					// The houseType line in tv2 is handled the same way as tv1.
					if (!VerificationUtil.verificationIsEmptyStr(entity.houseType)) {
						viewHolder.tv2.setText(FontManager.setPartTextColor(entity.houseType, 0, entity.houseType.length(), fontColor));
					} else {
						viewHolder.tv2.setText("");
					}
				}				
			}

			// The listener is attached on every bind so it captures the entity of the current
			// position.
			initListener(viewHolder, entity);
		}
		
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getViewTypeCount() {
		return coll.size();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Child views of one detail row, kept in the row's tag so rebinding skips findViewById.
	 */
	class ViewHolder2{
		RelativeLayout relativeLayout1;
		LinearLayout llAddFollowUp;
		
		TextView tv1;
		TextView tv2;			
		TextView tv3;
		
		View divider;
	}
	
	
	private void initListener(final ViewHolder2 viewHolder,
			final CustomerEntity entity) {
		
		viewHolder.llAddFollowUp.setOnClickListener(
			new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	// The popup is anchored to the button that was tapped.
	            	showFollowUpDlg(viewHolder.llAddFollowUp, entity);
	            }
	        });
		
	}
	
	/**
	 * Writes the follow-up row to the local database only; unlike the CustomerEntity-first
	 * overload it neither uploads nor refreshes the activity.
	 */
	private void saveFollowUpData2Db(String createTimeString, String contentString, String houseIdString, CustomerEntity entity)
	{
		FollowUpDb db = new FollowUpDb(ctx);
		db.open();
		db.insertInfoData(houseIdString, entity.phone, contentString, createTimeString);
		db.close();
	}

	/**
	 * 摘要:闹钟对话框
	 * @param parent
	 */
	public void showAlarmDlg(View parent, final Activity activity, final Context context, final CustomerEntity customer)
	{
		// The same pattern is used to convert the shown time back to milliseconds on save.
		final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		LayoutInflater layoutInflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = layoutInflater.inflate(R.layout.pop_alarm, null, false);
		// A full-screen focusable popup; the background drawable lets outside touches and the back
		// key dismiss it.
		final PopupWindow pw = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		
		final TextView tvDateTextView = (TextView) dialogView.findViewById(R.id.tv_date);
		final TextView tvAlarmTitleTextView = (TextView) dialogView.findViewById(R.id.tv_alarm_title);
		
		
		// 默认显示当前时间
		final long dCurrentTime = System.currentTimeMillis();
		// dCurrentTime is shown by default and is later stored as the alarm's creation time, so
		// that time is when the dialog opened, not when OK was pressed.
		tvDateTextView.setText(TimeUtil.getTime4(dCurrentTime));
		
		final EditText editText = (EditText) dialogView.findViewById(R.id.et_content);
		final Button btnDo = (Button)dialogView.findViewById(R.id.BtnOK);
		final Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		String cancelString = "取消";

		AlarmDb db = new AlarmDb(context);
		// Looks up the stored alarm for this phone and reads only the first row.
		Cursor cursor = db.fetchDataByPhone(customer.phone);
		if (cursor != null && cursor.moveToFirst()) {
			// 查询到数据库存在相关闹钟数据
			
			String timeString = cursor.getString(cursor.getColumnIndex("warn_time"));
			String contentString = cursor.getString(cursor.getColumnIndex("remark"));
			
			if (timeString != null && !timeString.isEmpty()) {
				// warn_time is stored as epoch milliseconds in text form; non-numeric text throws
				// NumberFormatException here.
				long dAlarmTime = Long.valueOf(timeString).longValue();
				tvDateTextView.setText(TimeUtil.getTime4(dAlarmTime));
			}
			
			// Only a non-empty remark switches the dialog to edit mode: the title becomes "闹钟" and
			// the cancel button becomes delete.
			if (contentString != null && !contentString.isEmpty()) {
				editText.setText(contentString);
				tvAlarmTitleTextView.setText("   闹钟");
				btnCancel.setText("删除");
				cancelString = "删除";
			}			
		}
		db.close();
		
		// A final copy so the anonymous listener below can capture it.
		final String cancelStr = cancelString;
		
		tvDateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取时间   
				LayoutInflater inflater = LayoutInflater.from(context);
							
				 final View timepickerview=inflater.inflate(R.layout.timepicker, null);
				 final WheelMain wheelMain = new WheelMain(timepickerview,true);
				 ScreenInfo screenInfo = new ScreenInfo(activity);
				 wheelMain.screenheight = screenInfo.getHeight();
				 String time = tvDateTextView.getText().toString();  
				 Calendar calendar = Calendar.getInstance();  

				 // The picker starts from the shown time only if that text passes the JudgeDate
				 // check and parses; otherwise the calendar stays at the current time.
				 if(JudgeDate.isDate(time, "yyyy-MM-dd")){  
				     try {  
				         calendar.setTime(dateFormat.parse(time));  
				     } catch (ParseException e) {  
				         e.printStackTrace();  
				     }  
				 }  
				 
				 int year = calendar.get(Calendar.YEAR);  
				 // Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
				 int month = calendar.get(Calendar.MONTH);  
				 int day = calendar.get(Calendar.DATE);  
				 int hour = calendar.get(Calendar.HOUR_OF_DAY);  
				 int minute = calendar.get(Calendar.MINUTE);  
				                    
				 wheelMain.initDateTimePicker(year,month,day, hour, minute);  
				 new AlertDialog.Builder(context)  
				                      .setTitle("选择时间")  
				                      .setView(timepickerview)  
				                      .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
				                         @Override
				                         public void onClick(DialogInterface dialog, int which) {   
				                        	 // Only the text is updated here; nothing is saved
				                        	 // until OK in the popup is pressed.
				                        	 tvDateTextView.setText(wheelMain.getTime());  
				                         }  
				                   }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
				                       @Override
				                       public void onClick(DialogInterface dialogInterface, int i) {    
				                       }  
				             }).show();  				
			}
		});
		
		btnDo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty content is rejected with a toast, and nothing is saved or scheduled.
				if (editText.getText().toString().isEmpty()) {
					T.showLong(context, "内容为空");
					return;
				}

				long dAlarmTime = TimeUtil.convertFormatTimeToTimeMillis(tvDateTextView.getText().toString(), "yyyy-MM-dd HH:mm");
				String contentString = editText.getText().toString();
				
				AlarmDb db = new AlarmDb(context);
				// Creation and alarm times are both stored as millisecond strings.
				db.insertInfoData(customer.phone, dCurrentTime+"", dAlarmTime+"", contentString);
				db.close();
				
				T.showLong(context, "保存成功");
				
				// 闹钟
				Intent intent = new Intent(context, AlarmReceiver.class);
				intent.putExtra("content", contentString);
				intent.putExtra("customer", customer.name);
				intent.setAction("ALARM");
				// Request code 0, action "ALARM" and AlarmReceiver make this PendingIntent equal
				// to the one the delete button builds, so that cancel matches it; extras take no
				// part in the match.
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP fires at wall-clock time dAlarmTime and wakes the device; setting an
				// equal PendingIntent again replaces the earlier alarm.
				am.set(AlarmManager.RTC_WAKEUP, dAlarmTime, sender);
				
				// 保存闹钟到服务器
				AddAlarmAsyncTask task = new AddAlarmAsyncTask(context, customer, dAlarmTime + "", contentString);
				// The server copy is sent in the background; its failure only shows a toast, and
				// the local row and scheduled alarm stay in place.
				task.execute();			
				
				pw.dismiss();
				
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only in delete mode, where it removes the local row, cancels the scheduled
				// broadcast and tells the server; otherwise the button just closes the popup.
				if(cancelStr.equals("删除")){
					AlarmDb db = new AlarmDb(context);
					db.deleteData(customer.phone);
					db.close();
					
					// 删除闹钟
					Intent intent = new Intent(context, AlarmReceiver.class);
					intent.setAction("ALARM");
			        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
			        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			        am.cancel(sender);
			        
			        // 从服务器删除闹钟
					DeleteAlarmAsyncTask task = new DeleteAlarmAsyncTask(context, customer);
					task.execute();
				    
				    T.showLong(context, "删除成功");
				}
				
				pw.dismiss();
			}
		});
		
		// Shown at the top centre of the window that holds parent.
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	
	/**
	 * Opens the follow-up popup for one customer; the note's time is fixed when the popup opens.
	 */
	void showFollowUpDlg(View parent, final CustomerEntity customer)
	{
		LayoutInflater layoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = layoutInflater.inflate(R.layout.pop_followup, null, false);
		final PopupWindow pw = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		FontManager.changeFonts(dialogView, ctx);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		
		final TextView tvBuildingName = (TextView) dialogView.findViewById(R.id.tv_buildingName);
		// The label shows customer.houseType, and that same value is used below as the house name
		// for the ForecastDb lookup.
		final String houseName = customer.houseType;
		tvBuildingName.setText(houseName);
		
		tvBuildingName.setVisibility(View.VISIBLE);		
		Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinnerHouse);
		spinner.setVisibility(View.GONE);
		
		final EditText txtFollowUp = (EditText) dialogView.findViewById(R.id.editText_followup);
		TextView timeTextView = (TextView) dialogView.findViewById(R.id.tv_time);
		
		// The same value is both displayed and saved as the note's creation time.
		final long time = TimeUtil.getMinSecondTime(System.currentTimeMillis());

		timeTextView.setText(TimeUtil.getFollowUpDate(time));

		Button btnOK = (Button) dialogView.findViewById(R.id.BtnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
			public void onClick(View v) {
            	String houseId = "";
            	// If verificationEditText rejects the note, nothing is saved and the popup stays
            	// open.
            	if (VerificationUtil.verificationEditText(ctx, txtFollowUp, "")) {
            		if (houseName != null && houseName.isEmpty() == false) {
            			ForecastDb db = new ForecastDb(ctx);
    					db.open();
    					Cursor cursor = db.fetchDataByHouseName(houseName);
    					// Takes the houseId of the first matching row; with no match or no name an
    					// empty string is stored.
    					if (cursor!=null && cursor.moveToNext()) {
							houseId = cursor.getString(cursor.getColumnIndex("houseId"));
						}
    					db.close();
            		}    		
					
					// Goes through the CustomerEntity-first overload, which also uploads and
					// refreshes.
					saveFollowUpData2Db(customer, time+"", txtFollowUp.getText().toString(), houseId);
					pw.dismiss();
                }
            }
        }
    );
    Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	pw.dismiss();
            }
        }
    );
    pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    
    // 打开软键盘
	InputMethodManager imm =  (InputMethodManager) txtFollowUp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE );
	// Toggles the soft keyboard so it opens for typing the note.
	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Always writes locally first, uploads only when connected, then refreshes; activity must be a
	 * CustomerDetailActivity or the cast throws ClassCastException.
	 */
	private void saveFollowUpData2Db(CustomerEntity customer, String createTimeString, String contentString, String houseIdString)
	{
		// 保存到数据库
		FollowUpDb db = new FollowUpDb(ctx);
		db.open();
		db.insertInfoData(houseIdString, customer.phone, contentString, createTimeString);
		db.close();

		// Notes saved offline stay local only; this class does not resend them.
		if (NetUtil.isNetConnected(ctx)) {
			// 保存到服务器
			AddFollowUpAsyncTask task = new AddFollowUpAsyncTask(ctx, customer, createTimeString, contentString, houseIdString);
	        task.execute();
		}
		
		//保存完刷新一下数据
	    ((CustomerDetailActivity)activity).onRefresh();
	}
	
	
	/**
	 * 摘要：添加闹钟
	 */
	private class AddAlarmAsyncTask extends AsyncTask<Integer, Integer,  ResponseData> {
		Context mContext;
		CustomerEntity customer;
		String alarm_time;
		String alarm_content;
		 
		/**
		 * Holds the alarm time in milliseconds as text and the remark to send.
		 */
		public AddAlarmAsyncTask(Context context, CustomerEntity customer, String alarmTime, String alarmContent){
			mContext = context;
			this.customer = customer;
			alarm_time = alarmTime;
			alarm_content = alarmContent;
		}
		
		@Override
		protected void onPreExecute() {
			 System.out.println("pretExecute------");
			 super.onPreExecute();
		}
		
		@Override
		@SuppressLint("NewApi")
		protected ResponseData doInBackground(Integer... params) {
			// Posts updateCustomerPrompt with the account id from the application's stored
			// settings, the customer id, the alarm time and the remark.
			RequestData requestData= new RequestData();
			requestData.setModule("customer");
			requestData.setMethodName("updateCustomerPrompt");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("cst_id", customer.customerId);
			parameterMap.put("warn_time", alarm_time);
			parameterMap.put("remark", alarm_content);
			requestData.setParameterMap(parameterMap);
			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
			 
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			// Null means the request failed; a server rejection shows its message, and success
			// stays silent.
			if (result == null) {
				T.showLong(mContext, "连接服务器失败");
			} else {
				if (result.isSuccess()) {

				} else {
					T.showLong(mContext, result.getFMessage());					
				}
			}
		}
	}
	
	/**
	 * 摘要：删除闹钟
	 */
	private class DeleteAlarmAsyncTask extends AsyncTask<Integer, Integer,  ResponseData> {
		Context mContext;
		CustomerEntity customer;
		 
		public DeleteAlarmAsyncTask(Context context, CustomerEntity customer){
			mContext = context;
			this.customer = customer;
		}
		
		@Override
		protected void onPreExecute() {
			 System.out.println("pretExecute------");
			 super.onPreExecute();
		}
		
		@Override
		@SuppressLint("NewApi")
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData= new RequestData();
			requestData.setModule("customer");
			// The server alarm to delete is identified by customer.alarmId as prompt_id.
			requestData.setMethodName("deleteCustomerPrompt");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("cst_id", customer.customerId);
			parameterMap.put("prompt_id", customer.alarmId);
			requestData.setParameterMap(parameterMap);
			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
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
				T.showLong(mContext, "连接服务器失败");
			} else {
				if (result.isSuccess()) {
					// This toast follows the one the dialog already showed on deleting locally.
					T.showLong(mContext, "删除成功");
				} else {
					T.showLong(mContext, result.getFMessage());					
				}
			}
		}
		
	}
	
	/**
	 * 摘要:获取闹钟异步任务
	 * 
	 */
	public class GetAlarmAsyncTask extends AsyncTask<Integer, Integer,  ResponseData> {
		Context mContext;
		CustomerEntity customer;
		 
		public GetAlarmAsyncTask(Context context, CustomerEntity customer){
			mContext = context;
			this.customer = customer;
		}
		
		@Override
		protected void onPreExecute() {
			 System.out.println("pretExecute------");
			 super.onPreExecute();
		}
		
		@Override
		@SuppressLint("NewApi")
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData= new RequestData();
			requestData.setModule("customer");
			// Fetches the customer's alarm from the server using the same account, customer and
			// alarm ids.
			requestData.setMethodName("findCustomerPrompt");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("cst_id", customer.customerId);
			parameterMap.put("prompt_id", customer.alarmId);
			requestData.setParameterMap(parameterMap);
			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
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
				T.showLong(mContext, "连接服务器失败");
			} else {
				if (result.isSuccess()) {
					// The alarm is copied to AlarmDb only when both warn_time and remark are
					// present, with an empty creation time.
					ContentValues contentValues = CWebData.convertResultData2ContentValues(result);
					if ((contentValues.containsKey("warn_time") &&
							contentValues.containsKey("remark"))) {
						AlarmDb db = new AlarmDb(mContext);
						db.insertInfoData(customer.phone, "", 
								contentValues.getAsString("warn_time"), 
								contentValues.getAsString("remark"));
						db.close();						
					}
				} else {
					// A server rejection shows the server's message and writes nothing.
					T.showLong(mContext, result.getFMessage());					
				}
			}
		}
	}
}
