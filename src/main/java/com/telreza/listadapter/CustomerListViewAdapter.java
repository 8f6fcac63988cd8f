/*
 * Binds a list of customer records to swipeable rows in an XListView and handles each row's
 * actions: texting, dialing, deleting the customer, and setting or removing a reminder. fillValues
 * finds each row's views, fills them from the CustomerEntity and wires listeners. It also gives
 * the row the id position+1002 so background tasks can find it again later. Server calls run in
 * AsyncTask subclasses that post a RequestData to HttpUtils.SERVER_PATH. On success they copy the
 * result into the local AlarmDb and the system AlarmManager on the UI thread. The reminder popup
 * is kept in the shared field pw, which showAlarmDlg replaces on each call and the alarm tasks
 * dismiss when they finish.
 */
package com.telreza.listadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.AlarmReceiver;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.bean.EnumData;
import com.telreza.common.util.DatePickerPopupWindow2;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeUtil;
import com.telreza.db.AlarmDb;
import com.telreza.db.CustomerDb;
import com.telreza.db.FollowUpDb;
import com.telreza.fxb.CustomerActivity;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.homelink.kxd.R;
import com.widget.time.JudgeDate;
import com.xlistview.XListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomerListViewAdapter extends BaseSwipeAdapter{
	/**
	 * Backing rows indexed by list position; this is the caller's own list, so sorting it here
	 * reorders it for the caller as well.
	 */
	private ArrayList<CustomerEntity> coll;
	private Activity activity;
	private Context mContext;
    /**
     * Loaded once from assets in the constructor and applied to every row in initView, so each
     * bind avoids reloading the font file.
     */
    private Typeface tf;
    /**
     * The alarm tasks search this list by row id to restyle the alarm button of a row that is
     * still on screen.
     */
    private XListView mListView;
	public CustomerListViewAdapter(XListView listVIew,Context context, Activity activity,
			ArrayList<CustomerEntity> coll,boolean bSortByPinyin) {
		mContext = context;
		this.activity = activity;
		this.coll = coll;
		mListView = listVIew;
		tf = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/STXIHEI.TTF");
		// Collections.sort uses CustomerEntity's natural ordering; when the flag is false the
		// caller's order is kept as given.
		if (bSortByPinyin) {
			Collections.sort(coll);
		}
		
	}

	@Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same swipe container id.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_customer, parent, false);
        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
    	final CustomerEntity entity = coll.get(position);

        // A fresh holder is built on every bind instead of being cached on the view. initView must
        // run first because setInfo and initListener read the views it looks up.
        ViewHolder viewHolder = new ViewHolder();
        
        initView(entity,convertView,viewHolder,position);
        setInfo(entity,viewHolder);
        initListener(entity,viewHolder);
        
        // Row ids are position plus 1002, so position 0 gets id 1002. AddAlarmAsyncTask and
        // DeleteAlarmAsyncTask rebuild this id to restyle the alarm button after their server call
        // returns.
        convertView.setId(position+1002);
        
        final SwipeLayout swipeLayout = (SwipeLayout)convertView.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });
        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
            }
        });
        convertView.findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {//删除
            @Override
            public void onClick(View arg0) {
            	Dialog alertDialog = new AlertDialog.Builder(mContext).
        			    setMessage("删除客户？").
        			    setPositiveButton("确定", new DialogInterface.OnClickListener() {
        			        @Override
        			        public void onClick(DialogInterface dialog, int which) {
                                // Confirming starts the server delete in the background. Without
                                // waiting for its result, it removes the local row keyed by phone
                                // and has the activity reload its list. The activity must be a
                                // CustomerActivity or the cast throws.
                                DeleteCustomerAsyncTask asyncTask = new DeleteCustomerAsyncTask(mContext,entity);
                                asyncTask.execute();
                                CustomerDb db = new CustomerDb(mContext);
                                db.open();
                                db.deleteData(entity.phone);
                                db.close();
                                ((CustomerActivity)activity).initVauleListView();
        			        }
        			    }).
        			    setNegativeButton("取消", new DialogInterface.OnClickListener() {
        			        public void onClick(DialogInterface dialog, int which) {
        			        }
        			    }).
        			    create();
            	alertDialog.show();
                // These two calls run as soon as the dialog is shown, before either button is
                // pressed, so the swipe closes at once.
                CustomerListViewAdapter.this.notifyDataSetChanged();
                swipeLayout.close();
            }
        });
    }
    
	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the CustomerEntity at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Holds the row views that initView looks up, so setInfo and initListener can share them
     * within one bind.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_houseName;
        TextView tv_phone;
        TextView tv_houseType;
        TextView tv_housePrice;
        RelativeLayout rl_listcategory;
        CheckedTextView checkTv_backup;
        ImageButton imageBtn_sms, imageBtn_phone ,imageBtn_alarm;
    }
    
    
    //初始化界面，根据布局找到相关view
    private void initView(CustomerEntity entity,View convertView,ViewHolder viewHolder,int position){
    	FontManager.changeFonts(convertView, mContext, tf);
    	
    	viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_listName);
		viewHolder.tv_phone = (TextView)convertView.findViewById(R.id.tv_listPhone);
		viewHolder.tv_houseName = (TextView)convertView.findViewById(R.id.tv_listHouseName);
		viewHolder.tv_houseType = (TextView)convertView.findViewById(R.id.tv_listHouseType);
		viewHolder.tv_housePrice =  (TextView)convertView.findViewById(R.id.tv_listHousePrice);
		viewHolder.imageBtn_sms =  (ImageButton)convertView.findViewById(R.id.ib_sms);
		viewHolder.imageBtn_phone =  (ImageButton)convertView.findViewById(R.id.ib_phone);
		viewHolder.imageBtn_alarm =  (ImageButton)convertView.findViewById(R.id.ib_alarm);
		// The position tag lets showAlarmDlg recover the row index from the clicked button; it
		// must parse as an int there.
		viewHolder.imageBtn_alarm.setTag(position);//设置tag
    }
    
    //设置界面数据
    private void setInfo(CustomerEntity entity,ViewHolder viewHolder){
       viewHolder.tv_name.setText(entity.name);
		viewHolder.tv_phone.setText(entity.phone);
		viewHolder.tv_houseName.setText(entity.houseName);
		// Builds a slash-joined summary of property type, layout and floor. For example, an empty
		// property type with houseType "X" and floor "5" gives "/X/5", which the check below trims
		// to "X/5".
		String houseType = "";
		if (entity.propertyType != null && !entity.propertyType.isEmpty()) {
			// A propertyType that is not an integer, or any exception from the conversion, is
			// logged and leaves the property part out.
			try {
				houseType += EnumData.ConvertPropertyType(Integer.valueOf(entity.propertyType));
			} catch (Exception e) {
				L.e("CustomerAdapter", "物业类型转换失败");
			}
			
		}
		if (entity.houseType !=null && !entity.houseType.isEmpty()) {
			houseType += "/"+entity.houseType;
		}
		if (entity.floor !=null && !entity.floor.isEmpty()) {
			houseType += "/" +entity.floor;
		}

		// Only one leading slash is stripped, which covers every case because each segment adds at
		// most one slash before itself.
		if (houseType.length()>0 && houseType.substring(0,1).equals("/")) {
			houseType = houseType.substring(1);
		}
		viewHolder.tv_houseType.setText(houseType);
		
		// Price text is set only when both bounds are non-null. Both "0" or both empty show
		// nothing; otherwise "100" and "200" show "100-200万元".
		if (entity.price_from != null &&entity.price_to != null) {
			if ((entity.price_from.equals("0") && entity.price_to.equals("0"))||
					(entity.price_from.isEmpty() && entity.price_to.isEmpty())) {
				viewHolder.tv_housePrice.setText("");
			}
			else{
				viewHolder.tv_housePrice.setText(entity.price_from+"-"+entity.price_to+"万元");
			}
		}
		
		// The icon follows whether AlarmDb holds a reminder for this phone number, so it tracks
		// the local table rather than the server.
		AlarmDb db = new AlarmDb(mContext);
		if (db.isExist(entity.phone)) {
			viewHolder.imageBtn_alarm.setBackgroundResource(R.drawable.alarm);
		}else{
			viewHolder.imageBtn_alarm.setBackgroundResource(R.drawable.alarm_nor);
		}
		db.close();
		
    }
    
    //界面listner相关
    private void initListener(final CustomerEntity entity,ViewHolder viewHolder){
    	viewHolder.imageBtn_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The smsto URI opens a messaging app addressed to the customer; the follow-up
				// entry below is written whether or not a message is actually sent.
				String smstoStr = "smsto:"+entity.phone;
				Uri uri = Uri.parse(smstoStr);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				mContext.startActivity(it);
				//保存跟进时间
				SharePreferenceUtil sp = PushApplication.getInstance().getSpUtil();
				// The saved value is compared with the current time formatted by
				// TimeUtil.getTime3. A follow-up record is written, and the saved time updated,
				// only when the two differ.
				String savedTime = sp.getSmsTime(entity.phone);
				long currentTimeLong = System.currentTimeMillis();
				String currentTime = TimeUtil.getTime3(currentTimeLong);
				
				if (!currentTime.equals(savedTime)) {
					saveFollowUpData2Db(currentTimeLong+"", mContext.getString(R.string.content_sms), entity.houseName, entity);
					sp.setSmsTime(entity.phone, currentTimeLong);
				}
			}
		});
		viewHolder.imageBtn_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only prefills the dialer. The call follow-up uses the same
				// compare-then-save rule as SMS, but under the separate tel time key.
				String phonetoStr = "tel:"+entity.phone;
				Uri uri = Uri.parse(phonetoStr);
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				mContext.startActivity(it);
				//保存跟进时间
				SharePreferenceUtil sp = PushApplication.getInstance().getSpUtil();
				String savedTime = sp.getTelTime(entity.phone);
				long currentTimeLong = System.currentTimeMillis();
				String currentTime = TimeUtil.getTime3(currentTimeLong);
				
				if (!currentTime.equals(savedTime)) {
					saveFollowUpData2Db(currentTimeLong+"", mContext.getString(R.string.content_tell), entity.houseName, entity);
					sp.setTelTime(entity.phone, currentTimeLong);
				}
			}
		});
		viewHolder.tv_phone.getText().toString();
		viewHolder.tv_name.getText().toString();
		viewHolder.imageBtn_alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the tapped button itself, whose position tag and window are used to build
				// and anchor the reminder popup.
				showAlarmDlg(v,activity, mContext,entity);
			}
		});
	}
    
    /**
     * Builds and shows a full-screen popup for one customer's reminder, with an inline time picker
     * and a remark field. parent must be the alarm button tagged in initView, and its tag supplies
     * the row position passed to the tasks. The activity and context parameters shadow the fields
     * of the same meaning.
     */
    public void showAlarmDlg(View parent,Activity activity,final Context context,final CustomerEntity customer){
    	Map<String, Integer> dateMap = new HashMap<String, Integer>();
    	final int position = Integer.parseInt(""+parent.getTag());
    	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.pop_alarm, null, false);
		// Assigning to pw replaces any earlier popup; the tasks and the cancel button dismiss
		// whatever pw holds when they run.
		pw = new PopupWindow(dialogView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		pw.setFocusable(true);

		 // A background drawable is set together with focus because on older platform versions a
		 // PopupWindow closes on outside touches and the back key only when it has one.
		 pw.setBackgroundDrawable(new BitmapDrawable());
		final TextView tvDateTextView = (TextView) dialogView.findViewById(R.id.tv_date);
		final TextView tvAlarmTitleTextView = (TextView) dialogView.findViewById(R.id.tv_alarm_title);
		// Captured once when the dialog opens; AddAlarmAsyncTask stores it as the reminder's
		// creation time.
		final long dCurrentTime = System.currentTimeMillis();
		tvDateTextView.setText(TimeUtil.getTime4(dCurrentTime));
		final LinearLayout timepickerview = (LinearLayout) dialogView.findViewById(R.id.layout_timepicker);
		Button btnTimeDo = (Button) dialogView.findViewById(R.id.BtnTimeOK);
		Button btnTimeCancel = (Button) dialogView.findViewById(R.id.BtnTimeCancel);
		String time = tvDateTextView.getText().toString();
		// The calendar starts at the current time. It is replaced only if the date text passes
		// JudgeDate.isDate and parses with the minute-level format; a ParseException leaves it at
		// now.
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		// Calendar.MONTH is zero-based, so one is added; March gives 3 under key m1. The picker is
		// seeded here, before any saved reminder is read below, so its starting values come from
		// the calendar above.
		dateMap.put("y1", calendar.get(Calendar.YEAR));
		dateMap.put("m1", calendar.get(Calendar.MONTH) + 1);
		dateMap.put("d1", calendar.get(Calendar.DAY_OF_MONTH));
		dateMap.put("h1", calendar.get(Calendar.HOUR_OF_DAY));
		dateMap.put("min1", calendar.get(Calendar.MINUTE));
		final DatePickerPopupWindow2 dateWindow = new DatePickerPopupWindow2(activity, dateMap, dialogView);

		final EditText editText = (EditText) dialogView.findViewById(R.id.et_content);
		Button btnDo = (Button) dialogView.findViewById(R.id.BtnOK);
		Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		
		
		// A stored reminder overrides the shown date. A non-empty remark also changes the title
		// and turns the cancel button into a delete button, which its listener detects by that
		// text.
		AlarmDb db = new AlarmDb(context);
		Cursor cursor = db.fetchDataByPhone(customer.phone);
		if (cursor != null && cursor.moveToFirst()) {
			String timeString = cursor.getString(cursor.getColumnIndex("warn_time"));
			String contentString = cursor.getString(cursor.getColumnIndex("remark"));
			if (timeString != null && !timeString.isEmpty()) {
				tvDateTextView.setText(TimeUtil.getTime4(Long.valueOf(timeString)));
			}
			if (contentString != null && !contentString.isEmpty()) {
				editText.setText(contentString);
				tvAlarmTitleTextView.setText("   闹铃");
				btnCancel.setText("删除");
				
			}
		}
		db.close();
		
		tvDateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timepickerview.setVisibility(View.VISIBLE);
			}
		});
		btnTimeDo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The picked time replaces the shown text, and btnDo later parses that text with
				// the yyyy-MM-dd HH:mm pattern.
				tvDateTextView.setText(dateWindow.getTime());
				timepickerview.setVisibility(View.GONE);
				((InputMethodManager)(v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		btnTimeCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timepickerview.setVisibility(View.GONE);
			}
		});
		btnDo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty remark is rejected with a toast and nothing is sent to the server.
				if (editText.getText().toString().isEmpty()) {
					T.showLong(context, "内容不能为空");
				}
				else {
					// The alarm time comes from the shown text, not from the picker, so a dialog
					// left unchanged uses whatever date it showed on opening.
					long dAlarmTime = TimeUtil.convertFormatTimeToTimeMillis(tvDateTextView.getText().toString(),
							"yyyy-MM-dd HH:mm");
					String contentString = editText.getText().toString();
					
					AddAlarmAsyncTask task = new AddAlarmAsyncTask(context, customer, dAlarmTime, contentString, dCurrentTime,v,position);
					task.execute() ;
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's text decides its role: "删除" deletes the stored reminder through the
				// server, and any other text just closes the popup.
				if ("删除".equals(((Button)v).getText().toString())) {
					DeleteAlarmAsyncTask task = new DeleteAlarmAsyncTask(context, customer,v,position);
					task.execute();
				}
				else if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
			}
		});

		// Shown at the top centre of parent's window; the performClick that follows opens the time
		// picker straight away.
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		tvDateTextView.performClick();

	}
    
    /**
     * The reminder popup currently shown, shared by showAlarmDlg, the cancel button and the alarm
     * tasks; it is null until the first dialog opens.
     */
    private PopupWindow pw;
    
    // Request code for an alarm from the phone tail; a tail that is not a plain integer uses its
    // hash code.
    private static int pendingIdOf(String tail){
    	// A tail too long for an int also throws NumberFormatException; "12345678901", for
    	// example, is past the int range and falls back to its hash code.
    	try {
    		return Integer.valueOf(tail);
    	} catch (NumberFormatException e) {
    		return tail.hashCode();
    	}
    }
    
    //保存跟进记录到数据库
    private void saveFollowUpData2Db(String createTimeString, String houseName,String houseIdString,CustomerEntity entity){
    	// The arguments reach FollowUpDb.insertInfoData as houseIdString, phone, houseName,
    	// createTime. The callers pass the customer's house name in the houseIdString slot and the
    	// SMS or call label string in the houseName slot.
    	FollowUpDb db = new FollowUpDb(mContext);
		db.open();
		db.insertInfoData(houseIdString, entity.phone, houseName, createTimeString);
		db.close();
    }
    
    /**
	 * 删除客户异步任务
	 */
    private class DeleteCustomerAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;
		ProgressDialog mDlg;
		CustomerEntity customer;
		
		public DeleteCustomerAsyncTask(Context context,CustomerEntity customer) {
			mContext = context;
			this.customer = customer;
			// The dialog is built with the context supplied by the adapter at construction time.
			mDlg = new ProgressDialog(context);
		}
		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
		}

		@Override
		@SuppressLint("NewApi")
		protected ResponseData doInBackground(Integer... arg0) {
			// 封装请求对象
			RequestData requestData = new RequestData();
			// Deletes the customer on the server by the account id from shared preferences and
			// customerId. Any exception during the post is printed and turns into a null response.
			requestData.setModule("customer");
			requestData.setMethodName("deleteCustomer");

			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("cst_id", customer.customerId);
			requestData.setParameterMap(parameterMap);

			ResponseData responseData = null;
			try {
				// 发起post请求
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			// A null response means the post failed or threw; otherwise the server's success flag
			// picks the toast. The local row has already been removed by the time this runs,
			// whatever the outcome.
			if (data == null) {
				T.showLong(mContext, "连接服务器失败");
			} else if (data.isSuccess()) {
				T.showLong(mContext, "删除成功");
			} else {
				T.showLong(mContext, data.getFMessage());
			}
		}

	}
	
	/**
	 * Saves one reminder on the server. On success it copies the reminder into AlarmDb, schedules
	 * the system alarm, and refreshes the row and the popup.
	 */
	private class AddAlarmAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;
		CustomerEntity customer;
		long alarm_time;
		String alarm_content;
		long mdCurrentTime;
		View v;
		int mPosition;
		public AddAlarmAsyncTask(Context context,CustomerEntity customer,
				long alarmTime,String alarmContent,long dCurrentTime,View view,int position) {
			mContext = context;
			this.customer = customer;
			this.alarm_time = alarmTime;
			this.alarm_content = alarmContent;
			this.mdCurrentTime = dCurrentTime;
			v = view;
			mPosition = position;
		}
		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
		}

		@Override
		@SuppressLint("NewApi")
		protected ResponseData doInBackground(Integer... arg0) {
			// 封装请求对象
			RequestData requestData = new RequestData();
			requestData.setModule("customer");
			// updateCustomerPrompt receives the alarm time as epoch milliseconds in string form,
			// plus the remark text.
			requestData.setMethodName("updateCustomerPrompt");

			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("cst_id", customer.customerId);
			parameterMap.put("warn_time", alarm_time+"");
			parameterMap.put("remark", alarm_content);
			requestData.setParameterMap(parameterMap);

			ResponseData responseData = null;
			try {
				// 发起post请求
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if (data == null) {
				T.showLong(mContext, "连接服务器失败");

			} else if (data.isSuccess()) {
				AlarmDb db = new AlarmDb(mContext);
				// The local row is keyed by phone, with the dialog-open time as creation time and
				// the chosen time as warn_time.
				db.insertInfoData(customer.phone, mdCurrentTime+"", alarm_time+"", alarm_content);
				db.close();

				int pendingId = 0;
				// The request code comes from the phone digits after index 5, e.g. "13812345678"
				// gives "345678", which becomes 345678. Phones of 6 characters or fewer all use 0.
				// A tail that is not a plain integer uses its hash code instead.
				if (customer.phone.length()>6) {
					String subString = customer.phone.substring(5);
					pendingId = pendingIdOf(subString);
				}
				// The action, target class and request code must match those built in
				// DeleteAlarmAsyncTask for AlarmManager.cancel to find this alarm. Extras do not
				// count when PendingIntents are matched, so the delete side can leave out
				// alarmTime and content.
				Intent intent = new Intent(mContext, AlarmReceiver.class);
				intent.putExtra("alarmTime", alarm_time);
				intent.putExtra("content",alarm_content);
				intent.putExtra("customerName", customer.name);
				intent.putExtra("customerPhone", customer.phone);
				intent.setAction("ALARM");
				PendingIntent sender = PendingIntent.getBroadcast(mContext, pendingId,
						intent, 0);
				AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP takes wall-clock milliseconds, so the parsed epoch time is used as is
				// and the device wakes for it. Setting an alarm whose PendingIntent matches an
				// earlier one replaces the earlier alarm.
				alarmManager.set(AlarmManager.RTC_WAKEUP,alarm_time, sender);
				
				// The row is found by the id set in fillValues. If the row has scrolled away, the
				// lookup returns null and the rebind after notifyDataSetChanged restyles it from
				// AlarmDb instead.
				View contentView = mListView.findViewById(mPosition+1002);
				if (contentView != null) {
					View alarmView = contentView.findViewById(R.id.ib_alarm);
					if (alarmView != null) {
						alarmView.setBackgroundResource(R.drawable.alarm);
					}
				}

				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
				
				// The server's prompt_id becomes customer.alarmId, which GetAlarmAsyncTask and
				// DeleteAlarmAsyncTask send back. Concatenating with "" turns a null value into
				// the text "null".
				customer.alarmId = ""+data.getResult().get("prompt_id");
				CustomerListViewAdapter.this.notifyDataSetChanged();
				T.showLong(mContext, "保存成功");
			} else {
				T.showLong(mContext, data.getFMessage());
			}
		}

	}
	
	/**
	 * Fetches the reminder named by customer.alarmId from the server. It copies warn_time and
	 * remark into AlarmDb with an empty creation time, but only when both keys are present in the
	 * converted result.
	 */
	public class GetAlarmAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;
		CustomerEntity customer;

		public GetAlarmAsyncTask(Context context,CustomerEntity customer) {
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
		protected ResponseData doInBackground(Integer... arg0) {
			// 封装请求对象
			RequestData requestData = new RequestData();
			requestData.setModule("customer");
			requestData.setMethodName("findCustomerPrompt");

			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("cst_id", customer.customerId);
			parameterMap.put("prompt_id", customer.alarmId);
			requestData.setParameterMap(parameterMap);

			ResponseData responseData = null;
			try {
				// 发起post请求
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if (data == null) {
				T.showLong(mContext, "连接服务器失败");

			} else if (data.isSuccess()) {
				ContentValues contentValues = CWebData.convertResultData2ContentValues(data);
				if (contentValues.containsKey("warn_time") && contentValues.containsKey("remark")) {
				
					AlarmDb db = new AlarmDb(mContext);
					db.insertInfoData(customer.phone, "", contentValues.getAsString("warn_time"), contentValues.getAsString("remark"));
					db.close();
				}
			} else {
				T.showLong(mContext, data.getFMessage());
			}
		}

	}
	
	/**
	 * Removes the reminder on the server. On success it clears the phone's AlarmDb entries,
	 * restores the plain alarm icon, cancels the system alarm and closes the popup.
	 */
	private class DeleteAlarmAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;
		CustomerEntity customer;
		View v;
		int mPosition;
		public DeleteAlarmAsyncTask(Context context,CustomerEntity customer,View view,int position) {
			mContext = context;
			this.customer = customer;
			v = view;
			mPosition = position;
		}
		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
		}

		@Override
		@SuppressLint("NewApi")
		protected ResponseData doInBackground(Integer... arg0) {
			// 封装请求对象
			RequestData requestData = new RequestData();
			requestData.setModule("customer");
			requestData.setMethodName("deleteCustomerPrompt");

			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("cst_id", customer.customerId);
			// The prompt id sent is whatever AddAlarmAsyncTask last stored on this customer
			// object.
			parameterMap.put("prompt_id", customer.alarmId);
			requestData.setParameterMap(parameterMap);

			ResponseData responseData = null;
			try {
				// 发起post请求
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if (data == null) {
				T.showLong(mContext, "连接服务器失败");

			} else if (data.isSuccess()) {
				// Local entries are removed by phone, not by prompt id. The button text is then
				// reset so a further click on it only closes the popup.
				AlarmDb db = new AlarmDb(mContext);
				db.deleteData(customer.phone);
				db.close();
				
				((Button) v).setText("取消");
				View contentView = mListView.findViewById(mPosition+1002);
				if (contentView != null) {
					View alarmView = contentView.findViewById(R.id.ib_alarm);
					if (alarmView != null) {
						alarmView.setBackgroundResource(R.drawable.alarm_nor);
					}
				}

				// The request code is derived exactly as in AddAlarmAsyncTask, so the rebuilt
				// PendingIntent matches the scheduled one and cancel can remove it.
				int pendingId = 0;
				if (customer.phone.length()>6) {
					String subString = customer.phone.substring(5);
					pendingId = pendingIdOf(subString);
				}
				Intent intent = new Intent(mContext, AlarmReceiver.class);
				intent.putExtra("customerName", customer.name);
				intent.putExtra("customerPhone", customer.phone);
				intent.setAction("ALARM");
				PendingIntent sender = PendingIntent.getBroadcast(mContext, pendingId,
						intent, 0);
				AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(sender);
				
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
				T.showLong(mContext, "删除成功");
			} else {
				T.showLong(mContext, data.getFMessage());
			}
		}

	}
}
