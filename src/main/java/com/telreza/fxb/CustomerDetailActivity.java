/*
 * Shows one customer's saved details and keeps two lists on screen in step with local storage and
 * the server. The lists are forecast (pre-registration) records, each followed by its follow-up
 * notes, and general follow-up notes. The customer arrives as the serializable "customer" intent
 * extra and is shared by every handler and background task through the customer field. Each
 * onResume that is not suppressed chains GetFollowUpAsyncTask into GetForecastInfoAsyncTask:
 * server data is written into FollowUpDb and ForecastDb, then the lists are rebuilt from those
 * tables. Calls, texts and typed notes are saved locally first and then posted when a network is
 * present. onDestroy posts any rows that are still unsynced.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zenretra.popup.CPopupView;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CNativeData;
import com.telreza.bean.CWebData;
import com.telreza.bean.EnumData;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeUtil;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.CustomerDb;
import com.telreza.db.FollowUpDb;
import com.telreza.db.ForecastDb;
import com.telreza.db.UserDb;
import com.telreza.listadapter.BuildingEntity;
import com.telreza.listadapter.CustomerAdapter;
import com.telreza.listadapter.CustomerEntity;
import com.telreza.listadapter.ForecastEntity;
import com.homelink.kxd.R;
import com.tabhost.frameworks.MainTabActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomerDetailActivity extends BaseActivity
{
	public static final String TAG = CustomerDetailActivity.class
			.getSimpleName();
	ProgressDialog progressDialog;
	TextView nameTextView;
	TextView phoneTextView;
	TextView sexTextView;
	ImageView sexImageView;
	TextView houseTypeTextView;
	TextView properTypeTextView;
	TextView floorTextView;
	TextView priceTextView;
	TextView noteTextView;
	private LayoutInflater inflater;

	ListView forecastListView;
	ListView followupListView;
	/**
	 * Flat rows for the forecast list as built by initForecastListView. Forecast entries, their
	 * "跟进信息" header rows and follow-up rows all sit in this one list. Edit and delete use
	 * "non-empty" to mean the customer has forecasts.
	 */
	ArrayList<CustomerEntity> arrayForecast;
	ArrayList<CustomerEntity> arrayFollowup;
	/**
	 * House id attached to follow-ups saved by call, text and the follow-up dialog. Every
	 * assignment in this class sets it to the empty string, so those follow-ups are filed as
	 * general ones.
	 */
	String houseId;
	/**
	 * Customer read from the intent in initData. Most methods and every task read it, so initData
	 * must run before any of them.
	 */
	CustomerEntity customer;
	/**
	 * When onActivityResult sets this to false, the next onResume skips its refresh once and sets
	 * it back to true.
	 */
	boolean isResume = true;
	/**
	 * Maps building name to the string "id,isSupport". It is filled by GetBuildingListAsyncTask,
	 * and its insertion order sets the spinner order in showCustomerForecastDlg.
	 */
	Map<String, String> mapBuildingIdandName;
	/**
	 * Written on the worker thread from the server's authResult and stored through UserDb. The
	 * auth decision in onPostExecute reads CNativeData instead.
	 */
	private int authStatus = 0;
	/**
	 * Authority string from the server. It is built by string concatenation, so a missing value
	 * becomes the text "null".
	 */
	private String authrity;
	/**
	 * Permission code passed with authrity to PushApplication.hasAuthrity before the building list
	 * may be fetched.
	 */
	private static final int AUTHRITY_YDJ = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);
		initStatusStyle(R.color.common_btn_yellow);
		// initView must come before initData, because initData writes into the TextViews that
		// initView looks up.
		initView();
		initData();
		FontManager.changeFonts(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A false flag means an auth result just arrived. That pass only re-arms the flag and
		// makes no network call and no StatService call.
		if (isResume == false)
			isResume = true;
		else
		{
			if (NetUtil.isNetConnected(this))
			{
				// Starts the refresh chain: follow-ups from the server, then forecasts, each
				// stored locally before the lists are rebuilt.
				GetFollowUpAsyncTask getTask = new GetFollowUpAsyncTask(this);
				getTask.execute();
			} else
				T.showShort(this, "无可用的网络");
		    // Runs only on passes that refresh.
		    StatService.onResume(this);
		}
	}

	public void onRefresh()
	{
		// Rebuilds the forecast rows from ForecastDb and FollowUpDb alone, with no server call, on
		// the calling thread.
		setForeCastAdapter(initForecastListView());
	}

	@Override
	void initView()
	{
		TextView titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		titleTextView
				.setText(getResources().getString(R.string.tv_customer_detail));
		inflater = LayoutInflater.from(this);
		Button imageBtnRight = (Button) findViewById(R.id.btn_right);
		imageBtnRight.setVisibility(View.VISIBLE);
		imageBtnRight
				.setText(getResources().getString(R.string.tv_edit));
		ImageButton imageBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		PushApplication.setReturnIcon(this, imageBtnLeft);
		nameTextView = (TextView) findViewById(R.id.tv_name);
		phoneTextView = (TextView) findViewById(R.id.tv_phone);
		sexTextView = (TextView) findViewById(R.id.tv_sex);
		sexImageView = (ImageView) findViewById(R.id.img_sex);
		houseTypeTextView = (TextView) findViewById(R.id.tv_housetype);
		properTypeTextView = (TextView) findViewById(R.id.tv_propertytype);
		floorTextView = (TextView) findViewById(R.id.tv_floor);
		priceTextView = (TextView) findViewById(R.id.tv_price);
		noteTextView = (TextView) findViewById(R.id.tv_note);
		forecastListView = (ListView) findViewById(R.id.listview_forecast);
		followupListView = (ListView) findViewById(R.id.listview_followup);
	}

	@Override
	void initData()
	{
		// houseId and the building map are reset, so a new activity starts with general follow-ups
		// and no buildings.
		houseId = "";
		mapBuildingIdandName = new LinkedHashMap<String, String>();
		customer = (CustomerEntity) getIntent().getSerializableExtra(
				"customer");
		nameTextView.setText(customer.name);
		phoneTextView.setText(customer.phone);
		// A sex value of 1 shows the male text and icon; every other value shows the female ones.
		sexTextView.setText(customer.sex == 1 ? "男" : "女");
		sexImageView.setImageDrawable(customer.sex == 1 ? getResources()
				.getDrawable(R.drawable.sex_man) : getResources().getDrawable(
				R.drawable.sex_women));
		// houseType is set before the parse. If propertyType is null or not numeric,
		// Integer.valueOf throws, the exception is caught, and the property type view keeps its
		// layout text.
		try
		{
			houseTypeTextView.setText(customer.houseType);
			properTypeTextView.setText(EnumData
					.ConvertPropertyType(Integer
							.valueOf(customer.propertyType)));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		floorTextView.setText(customer.floor);
		try
		{
			// If either bound is null, the price view is left untouched. If both are "0", it is
			// cleared. Otherwise it reads like "100-200万元" for bounds 100 and 200.
			if (customer.price_from != null && customer.price_to != null)
			{
				if (customer.price_from.equals("0")
						&& customer.price_to.equals("0"))
				{
					priceTextView.setText("");
				} else
				{
					priceTextView.setText(customer.price_from + "-"
							+ customer.price_to + "万元");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		noteTextView.setText(customer.note);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Runs AddFollowUpAsyncTask in database mode after teardown, so follow-ups saved while
		// offline are posted. Each row is marked updated once the server accepts it.
		AddFollowUpAsyncTask addTask = new AddFollowUpAsyncTask(this);
		addTask.execute();
	}

	@SuppressLint("NewApi")
	private ArrayList<CustomerEntity> initForecastListView()
	{
		// Replaces the field each call. The method is called from
		// GetForecastInfoAsyncTask.doInBackground as well as from onRefresh, so it also runs on a
		// worker thread.
		arrayForecast = new ArrayList<CustomerEntity>();
		ForecastDb db = new ForecastDb(this);
		db.open();
		try
		{
			Cursor cursor = db.fetchDataByPhone(customer.phone);
			if (cursor != null)
			{
				FollowUpDb followUpDb = new FollowUpDb(this);
				followUpDb.open();
				// Each forecast row yields one entry. If FollowUpDb returns a cursor, a "跟进信息"
				// header follows, then either a "无" placeholder or one entry per note. For
				// example, forecast A with one note and forecast B with none give 6 rows: A,
				// header, note, B, header, 无.
				while (cursor.moveToNext())
				{
					String houseId = cursor.getString(cursor
							.getColumnIndex("houseId"));
					String houseName = cursor.getString(cursor
							.getColumnIndex("f_name"));
					String deadlines = cursor.getString(cursor
							.getColumnIndex("f_properiod"));
					String status = cursor.getString(cursor
							.getColumnIndex("f_status"));
					// If the status is not numeric, the raw stored string stays in houseType.
					try
					{
						status = EnumData
								.ConvertStatus(Integer
										.valueOf(status));
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					CustomerEntity entity = new CustomerEntity();
					entity.houseName = houseName;
					entity.houseType = status;
					// An empty or null deadline shows "无". A deadline that does not parse as a
					// long leaves createTime unset and only logs.
					if (deadlines != null && !deadlines.isEmpty())
					{
						try
						{
							entity.createTime = TimeUtil
									.getTime3(Long.valueOf(deadlines));
						} catch (Exception e)
						{
							L.e("保护截止日期转换失败");
						}
					} else
					{
						entity.createTime = "无";
					}
					entity.layoutID = R.layout.list_item_customer_detail;
					arrayForecast.add(entity);
					// Follow-ups are matched on both house id and phone, so notes for one building
					// appear under that building's forecast only.
					Cursor followupCursor = followUpDb.fetchDataByHouseId(
							houseId, customer.phone);
					if (followupCursor != null)
					{
						CustomerEntity entityFollowup = new CustomerEntity();
						// The header row carries the customer's phone, name and id as well as the
						// building name. These are the fields a header row holds beyond its text.
						entityFollowup.houseName = "跟进信息";
						entityFollowup.layoutID = R.layout.list_item_customer_detail;
						entityFollowup.houseType = houseName;
						entityFollowup.phone = customer.phone;
						entityFollowup.name = customer.name;
						entityFollowup.customerId = customer.customerId;
						arrayForecast.add(entityFollowup);
						if (followupCursor.getCount() == 0)
						{
							CustomerEntity entityFollowupEach = new CustomerEntity();
							entityFollowupEach.houseName = "无";
							entityFollowupEach.houseType = "";
							entityFollowupEach.layoutID = R.layout.list_item_customer_detail;
							arrayForecast.add(entityFollowupEach);
						}
						while (followupCursor.moveToNext())
						{
							String createTime = followupCursor
									.getString(followupCursor
											.getColumnIndex("createTime"));
							String content = followupCursor
									.getString(followupCursor
											.getColumnIndex("content"));
							CustomerEntity entityFollowupEach = new CustomerEntity();
							entityFollowupEach.houseName = TimeUtil
									.getFollowUpDate(Long
											.parseLong(createTime));
							entityFollowupEach.houseType = content;
							entityFollowupEach.layoutID = R.layout.list_item_customer_detail;
							arrayForecast.add(entityFollowupEach);
						}
						followupCursor.close();
					}
				}
				followUpDb.close();
				cursor.close();
			}
		} catch (Exception e)
		{
			// Any failure, such as a createTime that does not parse, stops the loop. The rows
			// built so far are still returned after ForecastDb is closed.
			e.printStackTrace();
		}
		db.close();
		return arrayForecast;
	}

	private void setForeCastAdapter(ArrayList<CustomerEntity> arrayForecast)
	{
		// Null (a failed server fetch) and empty lists are treated the same: the adapter is left
		// as it was and the "no forecast" label is shown.
		if (arrayForecast != null && arrayForecast.size() > 0)
		{
			CustomerAdapter adapter = new CustomerAdapter(this, this,
					arrayForecast, false);
			forecastListView.setAdapter(adapter);
			setListViewHeightBasedOnChildren(forecastListView);
			findViewById(R.id.tv_forecast_no).setVisibility(View.GONE);
		} else
		{
			findViewById(R.id.tv_forecast_no).setVisibility(View.VISIBLE);
		}
	}

	private void initFollowUpListView()
	{
		FollowUpDb db = new FollowUpDb(this);
		db.open();
		Cursor cursor = db.fetchDataByPhone(customer.phone);
		if (cursor != null)
		{
			// The list is created only when a cursor is returned. A null cursor leaves both the
			// list view and its empty label as they were.
			arrayFollowup = new ArrayList<CustomerEntity>();
			while (cursor.moveToNext())
			{
				String houseId = cursor.getString(cursor
						.getColumnIndex("houseId"));
				// Rows with a house id belong under a forecast in initForecastListView, so only
				// general notes are listed here.
				if (houseId != null && !houseId.isEmpty())
				{
					continue;
				}
				String createTime = cursor.getString(cursor
						.getColumnIndex("createTime"));
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				CustomerEntity entity = new CustomerEntity();
				// createTime must parse as a long. This loop has no try block around the parse.
				entity.houseName = TimeUtil
						.getFollowUpDate(Long.parseLong(createTime));
				entity.houseType = content;
				entity.layoutID = R.layout.list_item_customer_detail;
				arrayFollowup.add(entity);
			}
			if (arrayFollowup.size() > 0)
			{
				CustomerAdapter adapter = new CustomerAdapter(this, this,
						arrayFollowup, false);
				followupListView.setAdapter(adapter);
				setListViewHeightBasedOnChildren(followupListView);
				findViewById(R.id.tv_followup_no).setVisibility(View.GONE);
			} else
				findViewById(R.id.tv_followup_no).setVisibility(View.VISIBLE);
			cursor.close();
		}
		db.close();
	}

	public void onTelClick(View view)
	{
		String phone = phoneTextView.getText().toString();
		SharePreferenceUtil sp = new SharePreferenceUtil(this);
		// The call is logged as a follow-up at most once per day per phone. Today's getTime3
		// string is compared with the value stored for this phone, and a new value is stored only
		// when the two differ.
		String savedTime = sp.getTelTime(phone);
		long currentTimeLong = TimeUtil.getMinSecondTime(System
				.currentTimeMillis());
		String currentTime = TimeUtil.getTime3(currentTimeLong);
		// 每天第一次打电话保存跟进信息
		if (!currentTime.equals(savedTime))
		{
			// The timestamp first goes through TimeUtil.getMinSecondTime. The same conversion is
			// used by the follow-up dialog.
			saveFollowUpData2Db(currentTimeLong + "",
					getString(R.string.content_tell), houseId);
			sp.setTelTime(phone, System.currentTimeMillis());
		}
		String phonetoStr = "tel:" + phone;
		Uri uri = Uri.parse(phonetoStr);
		// ACTION_DIAL opens the dialer with the number filled in. It does not place the call.
		Intent it = new Intent(android.content.Intent.ACTION_DIAL, uri);
		startActivity(it);
	}

	public void onSmsClick(View view)
	{
		String phone = phoneTextView.getText().toString();
		SharePreferenceUtil sp = new SharePreferenceUtil(this);
		String savedTime = sp.getSmsTime(phone);
		long currentTimeLong = TimeUtil.getMinSecondTime(System
				.currentTimeMillis());
		String currentTime = TimeUtil.getTime3(currentTimeLong);
		// 每天第一次发短信保存跟进信息
		if (!currentTime.equals(savedTime))
		{
			// Same once-per-day rule as onTelClick, kept under a separate stored value, so a call
			// and a text on the same day are logged separately.
			saveFollowUpData2Db(currentTimeLong + "",
					getString(R.string.content_sms), houseId);
			sp.setSmsTime(phone, System.currentTimeMillis());
		}
		String smstoStr = "smsto:" + phone;
		Uri uri = Uri.parse(smstoStr);
		// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the customer.
		Intent it = new Intent(android.content.Intent.ACTION_SENDTO, uri);
		startActivity(it);
	}

	public void onFollowUpClick(View view)
	{
		showFollowUpDlg(phoneTextView);
	}

	public void onForecastClick(View view)
	{
        // The network is checked here and again after the authority check, because each step makes
        // its own server call.
        if (!NetUtil.isNetConnected(this)) {
			T.showShort(this, "无可用的网络");
			return;
		}
		// The view is passed through so the auth or forbid popup can anchor to it after the async
		// check.
		GetAuthrityAsyncTask task = new GetAuthrityAsyncTask(this, view);
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 1001 is the request code used by showGoAuthDlg. A 1002 result from AuthActivity
		// suppresses the next onResume refresh.
		if (requestCode == 1001 && resultCode == 1002)
		{
			isResume = false;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void showGoAuthDlg(View parent)
	{
		View dialogView = inflater.inflate(R.layout.sub_no_auth_v3, null,
				false);
		ImageView img = (ImageView) dialogView.findViewById(R.id.iv_auth_tip);
		img.setImageResource(R.drawable.icon_default);
		TextView tv = (TextView) dialogView.findViewById(R.id.tv_auth_toptip);
		tv.setText("只有通过身份认证才可以预登记哦，快去进行认证吧！");
		// Full-screen and focusable, so touches outside its buttons do not reach the activity.
		final PopupWindow pw = new PopupWindow(dialogView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		dialogView.findViewById(R.id.layout_no_auth).setVisibility(View.VISIBLE);

		Button btnOk = (Button) dialogView.findViewById(R.id.btn_auth);
		btnOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (pw != null && pw.isShowing())
					pw.dismiss();
				Intent intent = new Intent(CustomerDetailActivity.this,
						AuthActivity.class);
				intent.putExtra("sourceActivity", "cstDetail");
				// The result comes back through onActivityResult with request code 1001.
				startActivityForResult(intent, 1001);
			}
		});

		Button btnCancel = (Button) dialogView.findViewById(R.id.btn_know);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (pw != null && pw.isShowing())
				{
					pw.dismiss();
				}
			}
		});

		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void onLeftButton(View view)
	{
		finish();
	}

	public void onRightSettingButton(View view)
	{
		Intent intent = new Intent(this, CustomerAddActivity.class);
		intent.putExtra("add_customer", false);
		// Same flag rule as the edit action in showSelectInputDlg. Any forecast row makes the
		// customer count as forecasted.
		if (arrayForecast == null || arrayForecast.size() == 0)
		{
			intent.putExtra("isForecasted", false);
		} else
			intent.putExtra("isForecasted", true);
		Bundle bundle = new Bundle();
		bundle.putSerializable("customer", customer);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		setBackgroundWhite();
	}

	public void showFollowUpDlg(View parent)
	{
		setBackgroundGrey();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.pop_followup, null, false);
		final PopupWindow pw = new PopupWindow(dialogView, screenWidth,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinnerHouse);
		spinner.setVisibility(View.GONE);

		final EditText txtFollowUp = (EditText) dialogView
				.findViewById(R.id.editText_followup);
		TextView timeTextView = (TextView) dialogView.findViewById(R.id.tv_time);
		// The time is captured when the dialog opens. A note typed slowly still gets the opening
		// minute, and that minute is shown in tv_time.
		final long time = TimeUtil.getMinSecondTime(System.currentTimeMillis());
		timeTextView.setText(TimeUtil.getFollowUpDate(time));

		Button btnOK = (Button) dialogView.findViewById(R.id.BtnOK);
		btnOK.setOnClickListener(new OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				setBackgroundWhite();
				// The note is saved and the popup dismissed only when VerificationUtil accepts the
				// text. On refusal the popup stays open.
				if (VerificationUtil.verificationEditText(
						CustomerDetailActivity.this, txtFollowUp, ""))
				{
					// Notes typed here are always general. Resetting the field also affects later
					// call and text follow-ups.
					houseId = "";
					saveFollowUpData2Db(time + "", txtFollowUp.getText()
							.toString(), houseId);
					// onResume is called directly so the lists reload right after the save. That
					// includes the server fetch, because isResume is normally true here.
					onResume();
					pw.dismiss();
				}
			}
		});

		Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setBackgroundWhite();
				pw.dismiss();
			}
		});
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, screenHeight / 10);
		InputMethodManager mgr = (InputMethodManager) txtFollowUp.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED raises the keyboard at once so the user can type without tapping the field.
		mgr.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}

	public void showSelectInputDlg(final View parent)
	{
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_select_edit_delete, null, false);
		final PopupWindow pw = new PopupWindow(dialogView, screenWidth,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		final Button btnEdit = (Button) dialogView.findViewById(R.id.BtnEdit);
		btnEdit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(CustomerDetailActivity.this,
						CustomerAddActivity.class);
				intent.putExtra("add_customer", false);
				// Relies on arrayForecast having been built by a forecast load. A list that was
				// never loaded counts as none.
				if (arrayForecast == null || arrayForecast.size() == 0)
				{
					intent.putExtra("isForecasted", false);
				} else
					intent.putExtra("isForecasted", true);
				Bundle bundle = new Bundle();
				bundle.putSerializable("customer", customer);
				intent.putExtras(bundle);
				startActivity(intent);
				setBackgroundWhite();
				pw.dismiss();
			}
		});

		final Button btnDelete = (Button) dialogView
				.findViewById(R.id.BtnDelete);
		btnDelete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Deleting is refused once any forecast row exists. The user then gets the
				// "已报备客户无法删除" toast and the menu stays open.
				if (arrayForecast == null || arrayForecast.size() == 0)
				{
					pw.dismiss();
					showDeleteComfirmDlg(parent);
				} else
					T.showShort(CustomerDetailActivity.this,
							"已报备客户无法删除");
			}
		});

		Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pw.dismiss();
				setBackgroundWhite();
			}
		});
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, screenHeight / 6);
	}

	public void showDeleteComfirmDlg(View parent)
	{
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_delete_confirm, null, false);
		final PopupWindow pw = new PopupWindow(dialogView, screenWidth,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		final Button btnOk = (Button) dialogView.findViewById(R.id.BtnOk);
		btnOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CustomerDb db = new CustomerDb(CustomerDetailActivity.this);
				db.open();
				// Local deletion is by phone. On success, the main tab is opened at index 0 and
				// this activity finishes.
				if (db.deleteData(customer.phone))
				{
					L.v("删除成功");
					T.showShort(CustomerDetailActivity.this, "删除成功");
					Intent intent = new Intent(CustomerDetailActivity.this,
							MainTabActivity.class);
					intent.putExtra("index", 0);
					startActivity(intent);
					finish();
				} else
				{
					L.e("删除失败");
				}
				db.close();
				setBackgroundWhite();
				pw.dismiss();
				// The server delete is attempted whenever a network is present, even if the local
				// delete failed. It runs after finish, using the customer field.
				if (NetUtil.isNetConnected(CustomerDetailActivity.this))
				{
					DeleteCustomerAsyncTask task = new DeleteCustomerAsyncTask(
							CustomerDetailActivity.this);
					task.execute();
				}
			}
		});
		Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setBackgroundWhite();
				pw.dismiss();
			}
		});
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, screenHeight / 6);
	}

	/**
	 * 修改listview不能显示完整的情况
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		// The adapter must be a CustomerAdapter, or the cast throws. A list with no adapter is
		// left unchanged.
		CustomerAdapter listAdapter = (CustomerAdapter) listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}
		int totalHeight = 0;
		View listItem;
		try
		{

			for (int i = 0, len = listAdapter.getCount(); i < len; i++)
			{ // listAdapter.getCount()返回数据项的数目
				listItem = listAdapter.getView(i, null, listView);
				if (listItem != null)
				{
					// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
					// height.
					listItem.measure(0, 0); // 计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			T.showShort(this, e.getMessage());
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The divider is added count minus one times. For 3 rows of 60 px and a 1 px divider, the
		// height is 180 + 2 = 182. Callers only pass lists with at least one row.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	private void setBackgroundGrey()
	{
	}

	@SuppressLint("NewApi")
	private void setBackgroundWhite()
	{
	}

	private void saveFollowUpData2Db(String createTimeString,
			String contentString, String houseIdString)
	{
		FollowUpDb db = new FollowUpDb(this);
		db.open();
		// The row is written locally before any network call, so the note survives a failed or
		// offline post.
		db.insertInfoData(houseIdString, customer.phone, contentString,
				createTimeString);
		db.close();
		// Offline saves make no post here. Rows not marked updated are picked up by the
		// database-mode task started in onDestroy.
		if (NetUtil.isNetConnected(this))
		{
			AddFollowUpAsyncTask task = new AddFollowUpAsyncTask(this,
					createTimeString, contentString, houseIdString);
			task.execute();
		}
	}

	public void showCustomerForecastDlg(View parent)
	{
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.pop_customer_forecast,
				null, false);
		final PopupWindow pw = new PopupWindow(dialogView, screenWidth,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		TextView titleTextView = (TextView) dialogView
				.findViewById(R.id.tv_main_title_bar);
		titleTextView.setText("预登记");
		// 设置楼盘Spinner
		final Spinner saleHouseSpinner = (Spinner) dialogView
				.findViewById(R.id.spinnerSaleHouse);
		// The spinner lists building names, the map keys, in insertion order. The id is looked up
		// again from the selected name on OK.
		String[] adapterData = new String[mapBuildingIdandName.size()];
		// 获取存储数据Iterator
		int i = 0;
		Iterator<Map.Entry<String, String>> iterator = mapBuildingIdandName
				.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator
					.next();
			adapterData[i++] = entry.getKey();
		}
		// 将可选内容与ArrayAdapter连接起来
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, adapterData);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		saleHouseSpinner.setAdapter(adapter);

		// 设置所在区域不可见
		View getbookLayout = dialogView.findViewById(R.id.layout_getbook);
		getbookLayout.setVisibility(View.GONE);

		View getCustomerLayout = dialogView.findViewById(R.id.layout_getcustomer);
		getCustomerLayout.setVisibility(View.GONE);
		final EditText phoneEditText = (EditText) dialogView
				.findViewById(R.id.edit_phone);
		final EditText nameEditText = (EditText) dialogView
				.findViewById(R.id.edit_name);
		phoneEditText.setText(phoneTextView.getText().toString());
		nameEditText.setText(nameTextView.getText().toString());
		phoneEditText.setEnabled(false);
		nameEditText.setEnabled(false);

		final ImageButton btnMan = (ImageButton) dialogView
				.findViewById(R.id.imgbtn_man);
		final ImageButton btnWomen = (ImageButton) dialogView
				.findViewById(R.id.imgbtn_women);
		// Only the button for the customer's own sex is shown, so sex is displayed but cannot be
		// changed here.
		if (customer.sex == 1)
		{
			btnMan.setVisibility(View.VISIBLE);
			btnWomen.setVisibility(View.GONE);
			btnMan.setBackground(getResources()
					.getDrawable(R.drawable.sex_man));
		} else
		{
			btnMan.setVisibility(View.GONE);
			btnWomen.setVisibility(View.VISIBLE);
			btnWomen.setBackground(getResources().getDrawable(
					R.drawable.sex_women));
		}

		Button btnOK = (Button) dialogView.findViewById(R.id.BtnOK);
		btnOK.setOnClickListener(new OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				// The value is the map's "id,isSupport" string. It is passed as-is as houseID, and
				// it is null when no building is selected or the map is empty.
				String houseId = mapBuildingIdandName
						.get((String) saleHouseSpinner.getSelectedItem());
				if (houseId != null && !houseId.isEmpty())
				{
				}
				if (!NetUtil.isNetConnected(CustomerDetailActivity.this))
				{
					T.showShort(CustomerDetailActivity.this, "无可用的网络");
					return;
				}
				// The popup is handed to the task, which dismisses it only on success, so failures
				// leave the form open.
				AddPreForecastAsyncTask addTask = new AddPreForecastAsyncTask(
						CustomerDetailActivity.this,
						(String) saleHouseSpinner.getSelectedItem(), houseId,
						phoneEditText.getText().toString(), nameEditText
								.getText().toString(), pw);
				addTask.execute();
			}
		});

		Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pw.dismiss();
			}
		});
		pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}

	private class AddFollowUpAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData>
	{

		Context mContext;
		String createTime;
		String content;
		String houseId;
		/**
		 * True for the sync-all constructor: each unsynced FollowUpDb row is posted. False for the
		 * single-note constructor, whose fields describe one note.
		 */
		boolean bAddByDatabase;

		public AddFollowUpAsyncTask(Context context, String createTimeString,
				String contentString, String houseIdString)
		{
			mContext = context;
			createTime = createTimeString;
			content = contentString;
			houseId = houseIdString;
			bAddByDatabase = false;
		}

		public AddFollowUpAsyncTask(Context context)
		{
			mContext = context;
			bAddByDatabase = true;
		}

		@Override
		protected void onPreExecute()
		{
			System.out.println("pretExecute------");
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params)
		{
			ResponseData data = null;
			RequestData requestData = new RequestData();
			requestData.setModule("customer");
			requestData.setMethodName("addFollowUp");
			// Single mode sends the customer id from the customer field. Database mode uses the
			// phone stored on each row.
			if (!bAddByDatabase)
			{
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id", PushApplication.getInstance()
						.getSpUtil().getId());
				parameterMap.put("createtime", createTime);
				parameterMap.put("premise_id", houseId);
				parameterMap.put("content", content);
				parameterMap.put("cst_id", customer.customerId);
				requestData.setParameterMap(parameterMap);
				try
				{
					data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
							requestData);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			} else
			{
				FollowUpDb db = new FollowUpDb(mContext);
				db.open();
				// Every row is scanned, for all customers, not just this one. Rows whose updated
				// column is 1 are skipped.
				Cursor cursor = db.fetchAllData();
				if (cursor != null)
				{
					while (cursor.moveToNext())
					{
						int updated = cursor.getInt(cursor
								.getColumnIndex("updated"));
						if (updated != 1)
						{
							String createTime = cursor.getString(cursor
									.getColumnIndex("createTime"));
							String content = cursor.getString(cursor
									.getColumnIndex("content"));
							String houseId = cursor.getString(cursor
									.getColumnIndex("houseId"));
							String phone = cursor.getString(cursor
									.getColumnIndex("phone"));
							// The row is marked updated only after the server reports success,
							// so a failed post is retried later.
							LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
							parameterMap.put("acc_id", PushApplication
									.getInstance().getSpUtil().getId());
							parameterMap.put("createtime", createTime);
							parameterMap.put("premise_id", houseId);
							parameterMap.put("content", content);
							// The row holds only the phone, so its customer is found by it.
							parameterMap.put("cst_id", CustomerDb.findCustomerId(mContext, phone));
							// The one RequestData is reused across rows. Its parameter map is
							// replaced before each post.
							requestData.setParameterMap(parameterMap);
							ResponseData rowData = null;
							try
							{
								rowData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
										requestData);
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							if (rowData != null && rowData.isSuccess())
							{
								db.setDataUpdated(phone, createTime,
										content);
							}
						}
					}
					cursor.close();
				}
				db.close();
			}
			// In database mode data stays null, so onPostExecute does nothing in that mode.
			return data;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data)
		{
			super.onPostExecute(data);
			// Single mode marks the row updated on the UI thread after success. The row is keyed
			// by the customer phone, createTime and content used when it was saved.
			if (!bAddByDatabase)
			{
				if (data == null)
				{
					L.e("添加跟进信息失败");
				} else if (data.isSuccess())
				{
					L.v("添加跟进信息成功");
					if (!bAddByDatabase)
					{
						FollowUpDb db = new FollowUpDb(mContext);
						db.open();
						db.setDataUpdated(customer.phone, createTime, content);
						db.close();
					}
				} else
				{
					L.e(data.getFMessage());
				}
			}
		}
	}

	private class GetBuildingListAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData>
	{

		Context mContext;
		ProgressDialog mDlg;

		public GetBuildingListAsyncTask(Context context)
		{
			mContext = context;
			// Built in the constructor so the spinner can show in onPreExecute while the list is
			// fetched.
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute()
		{
			System.out.println("pretExecute------");
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("正在获取楼盘列表，请稍后...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params)
		{
			ResponseData data = null;
			RequestData requestData = new RequestData();
			requestData.setModule("distriRecord");
			requestData.setMethodName("getPremisesList");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			requestData.setParameterMap(parameterMap);
			try
			{
				data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return data;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data)
		{
			super.onPostExecute(data);
			mDlg.dismiss();
			if (data == null)
			{
				L.e("连接服务器失败");
				T.showShort(mContext, "连接服务器失败");
			} else if (data.isSuccess())
			{
				L.v("获取楼盘列表成功");
				List<ContentValues> listContentValues = CWebData
						.convertResponseData2ContentValues(data);
				// The map is replaced only on success. A failed fetch keeps the previous map.
				mapBuildingIdandName = new LinkedHashMap<String, String>();
				for (ContentValues contentValues : listContentValues)
				{
					// Entries without both id and name are skipped. A repeated name overwrites the
					// earlier id but keeps the first position.
					if (contentValues.containsKey("id")
							&& contentValues.containsKey("name"))
					{
						String id = contentValues.getAsString("id");
						String nameString = contentValues.getAsString("name");
						// The map value packs the id and the isSupport flag into one
						// comma-separated string.
						mapBuildingIdandName.put(nameString, id + ","
								+ contentValues.getAsString("isSupport"));
					}
				}
			} else
			{
				T.showShort(mContext, data.getFMessage());
				L.e(data.getFMessage());
			}
			// 启动预登记管理界面
			BuildingEntity mBuildingEntity = new BuildingEntity();// 封装楼盘信息
			// PreForecastActivity is started after every response, including failures. In that
			// case it receives the previous or empty map.
			mBuildingEntity.mapBuildingIdandName = mapBuildingIdandName;
			mBuildingEntity.customerName = customer.name;
			mBuildingEntity.customerPhone = customer.phone;
			mBuildingEntity.customerSex = customer.sex;

			Intent intent = new Intent(CustomerDetailActivity.this,
					PreForecastActivity.class);
			intent.putExtra("building", mBuildingEntity);
			startActivity(intent);
		}
	}

	private class AddPreForecastAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData>
	{

		Context mContext;
		String houseId;
		String houseName;
		String phone;
		String name;
		ProgressDialog mDlg;
		PopupWindow pw;

		public AddPreForecastAsyncTask(Context context, String houseNameString,
				String houseIdString, String phoneString, String nameString,
				PopupWindow pw)
		{
			mContext = context;
			houseName = houseNameString;
			houseId = houseIdString;
			phone = phoneString;
			name = nameString;
			this.pw = pw;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute()
		{
			System.out.println("pretExecute------");
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("提交中...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params)
		{
			ResponseData data = null;
			RequestData requestData = new RequestData();
			requestData.setModule("distriRecord");
			requestData.setMethodName("generateDistribRecord");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			// houseId here is the map's composite "id,isSupport" value, sent unchanged.
			parameterMap.put("houseID", houseId);
			parameterMap.put("phonenumber", phone);
			parameterMap.put("name", name);
			parameterMap.put("sex", customer.sex + "");
			requestData.setParameterMap(parameterMap);
			try
			{
				data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return data;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data)
		{
			super.onPostExecute(data);
			mDlg.dismiss();
			if (data == null)
			{
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else if (data.isSuccess())
			{
				T.showLong(mContext, "预登记申请提交成功！审核中...");
				L.v("提交预登记成功");
				// 保存报备客户
				ForecastEntity forecastEntity = new ForecastEntity();
				forecastEntity.phone = phone;
				forecastEntity.name = name;
				forecastEntity.houseName = houseName;
				forecastEntity.createTime = System.currentTimeMillis() + "";
				// The new forecast is stored locally with status "1" at once, so it shows before
				// the server sync brings the real record.
				forecastEntity.status = "1";
				ForecastDb db = new ForecastDb(CustomerDetailActivity.this);
				db.open();
				db.insertInfoData(forecastEntity);
				db.close();
				// 保存到客户管理界面
				CustomerEntity customerEntity = new CustomerEntity();
				customerEntity.name = name;
				customerEntity.phone = phone;
				CustomerDb customerDb = new CustomerDb(
						CustomerDetailActivity.this);
				customerDb.open();
				// Upsert by phone: an existing customer row is updated, otherwise a new one is
				// inserted with just the name and phone.
				if (customerDb.isExist(customerEntity.phone))
				{
					customerDb.updateInfoData(customerEntity);
				} else
				{
					customerDb.insertInfoData(customerEntity);
				}
				customerDb.close();
				// Triggers the full refresh chain. The server's records then replace the local
				// forecast row in GetForecastInfoAsyncTask.
				onResume();
				pw.dismiss();
			} else
			{
				L.e(data.getFMessage());
				T.showLong(mContext, data.getFMessage());
			}
		}
	}

	private class GetFollowUpAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData>
	{

		Context mContext;

		public GetFollowUpAsyncTask(Context context)
		{
			mContext = context;
		}

		@Override
		protected void onPreExecute()
		{
			System.out.println("pretExecute------");
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params)
		{
			ResponseData data = null;
			RequestData requestData = new RequestData();
			requestData.setModule("customer");
			requestData.setMethodName("queryFollowUp");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			parameterMap.put("cst_id", customer.customerId);
			requestData.setParameterMap(parameterMap);
			try
			{
				data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return data;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data)
		{
			super.onPostExecute(data);
			if (data == null)
			{
				L.e("获取跟进信息失败");
			} else if (data.isSuccess())
			{
				L.v("获取跟进信息成功");
				FollowUpDb db = new FollowUpDb(mContext);
				db.open();
				// Server follow-ups are merged into FollowUpDb before the general list is rebuilt
				// from it.
				db.insertInfoData(data, customer);
				db.close();
				initFollowUpListView();
			} else
			{
				L.e(data.getFMessage());
			}
			// 获取报备信息
			GetForecastInfoAsyncTask task = new GetForecastInfoAsyncTask(
					mContext);
			// The forecast fetch is chained whatever the follow-up outcome, so forecasts still
			// refresh when follow-ups fail.
			task.execute();
		}
	}

	private class DeleteCustomerAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData>
	{

		Context mContext;
		ProgressDialog mDlg;

		public DeleteCustomerAsyncTask(Context context)
		{
			mContext = context;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute()
		{
			System.out.println("pretExecute------");
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params)
		{
			ResponseData data = null;
			RequestData requestData = new RequestData();
			requestData.setModule("customer");
			requestData.setMethodName("deleteCustomer");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			parameterMap.put("cst_id", customer.customerId);
			requestData.setParameterMap(parameterMap);
			try
			{
				data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return data;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data)
		{
			super.onPostExecute(data);
			if (data == null)
			{
				T.showLong(mContext, "删除失败");
			} else if (data.isSuccess())
			{
				T.showLong(mContext, "删除成功");
			} else
				T.showLong(mContext, data.getFMessage());
		}
	}

	private class GetForecastInfoAsyncTask extends
			AsyncTask<Integer, Integer, ArrayList<CustomerEntity>>
	{

		Context mContext;

		public GetForecastInfoAsyncTask(Context context)
		{
			mContext = context;
			// Assigns the activity's progressDialog field rather than a task field, so
			// onPostExecute dismisses whichever dialog the field holds.
			progressDialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute()
		{
			System.out.println("pretExecute------");
			super.onPreExecute();
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("数据加载中...");
			progressDialog.setIndeterminate(false);
			progressDialog.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ArrayList<CustomerEntity> doInBackground(Integer... params)
		{
			ResponseData data = null;
			ArrayList<CustomerEntity> _arrayForecast = null;
			RequestData requestData = new RequestData();
			requestData.setModule("customer");
			requestData.setMethodName("queryRecord");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			parameterMap.put("cst_id", customer.customerId);
			requestData.setParameterMap(parameterMap);
			try
			{
				data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
				if (data == null)
				{
					L.e("获取报备信息失败");
				} else if (data.isSuccess())
				{
					ForecastDb db = new ForecastDb(mContext);
					db.open();
					// The customer's forecast rows are deleted before the server's are inserted,
					// so local forecasts mirror the server exactly.
					db.deleteInfoData(customer.phone);
					db.insertInfoData(data, customer);
					db.close();
					// The rows are built here on the worker thread. Only the adapter is set on the
					// UI thread.
					_arrayForecast = initForecastListView();
				} else
				{
					L.e(data.getFMessage());
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return _arrayForecast;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ArrayList<CustomerEntity> _arrayForecast)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			// Null, from a failed or errored fetch, shows the "no forecast" label.
			setForeCastAdapter(_arrayForecast);
		}
	}

	private class GetAuthrityAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData>
	{

		Context mContext;
		ProgressDialog mDlg;
		View mView;

		public GetAuthrityAsyncTask(Context context, View view)
		{
			mContext = context;
			mDlg = new ProgressDialog(context);
			mView = view;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("验证权限中...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params)
		{
			ResponseData data = null;
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("getBrokerAuth");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance()
					.getSpUtil().getId());
			requestData.setParameterMap(parameterMap);
			try
			{
				data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
				// If the post returns null, this line throws. The catch logs it and null is
				// returned, which ends onPostExecute early.
				authrity = data.getValueInResult("authority") + "";
				authStatus = Integer.parseInt((String) data
						.getValueInResult("authResult"));
				// The auth result is cached per user phone, keyed by the phone from
				// SharePreferenceUtil.
				UserDb db = new UserDb(CustomerDetailActivity.this);
				db.open();
				db.insertInfoData(PushApplication.getInstance().getSpUtil()
						.getUserPhone(), authStatus);
				db.close();
			} catch (Exception e)
			{
				L.e(TAG, e.toString());
			}
			return data;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data)
		{
			super.onPostExecute(data);
			if (mDlg != null)
				mDlg.dismiss();
			// A failed or unsuccessful check closes the spinner and shows nothing else.
			if (data == null || !data.isSuccess())
			{
				return;
			}
			boolean bAuthed = false;
			// The decision is based on CNativeData's stored status, compared with the ordinal of
			// EnumData.AuthStatus.Authed.
			if (CNativeData.getAuthStatus(CustomerDetailActivity.this) == EnumData.AuthStatus.Authed
					.ordinal())
				bAuthed = true;
			if (!bAuthed)
			{
				showGoAuthDlg(mView);
			} else
			{
				// Authed users without the pre-registration permission get the forbid popup. Users
				// who have it go on to the building list fetch.
				if (PushApplication.hasAuthrity(authrity, AUTHRITY_YDJ))
				{
					if (NetUtil.isNetConnected(mContext))
					{
						// 获取楼盘列表
						GetBuildingListAsyncTask task = new GetBuildingListAsyncTask(
								mContext);
						task.execute();
					} else
					{
						T.showShort(mContext, "无可用的网络");
					}
				} else
				{
					CPopupView.showForbidDlg(mView, CustomerDetailActivity.this);
				}
			}
		}
	}
}
