/*
 * Shows the customer list stored in the local CustomerDb, narrowed by four tab filters or a
 * name/phone search, and keeps a comma-joined search history in SharedPreferences. onCreate looks
 * up views, builds the filter tabs and registers listeners. onResume then resets the filters,
 * prunes expired alarms and either lists the local rows or, when online with an empty table,
 * fetches the list from the server first. The inner AsyncTasks post JSON requests through Send2Web
 * off the UI thread. The list task writes customers and their reminders into CustomerDb and
 * AlarmDb, and afterwards initVauleListView rebuilds the list on the UI thread. The fields
 * houseType, propertyType, status and sort are shared state: the tab listeners write them and
 * refreshListViewBySort reads them.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.autoComplate.SearchAutoAdapter;
import com.autoComplate.SearchAutoData;
import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.bean.EnumData;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.AlarmDb;
import com.telreza.db.CustomerDb;
import com.telreza.expandtabview.ExpandTabView;
import com.telreza.expandtabview.FilterDataSource;
import com.telreza.expandtabview.Left2FilterView;
import com.telreza.expandtabview.LeftFilterView;
import com.telreza.expandtabview.Right2FilterView;
import com.telreza.expandtabview.RightFilterView;
import com.telreza.listadapter.CustomerEntity;
import com.telreza.listadapter.CustomerListViewAdapter;
import com.homelink.kxd.R;
import com.igexin.sdk.PushManager;
import com.view.AutoScrollTextView;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * onClick handles the search button's id and otherwise reads the clicked view's tag as a
 * SearchAutoData; the scroll callbacks compare last visible positions to hide or show the search
 * box.
 */
public class CustomerActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Key read from each ContentValues row of the news response; every matching value is appended,
	 * with no separator, to the scrolling banner text.
	 */
	public String KEY_CUSTOMER_NEWS = "f_info";
	public static final String TAG = CustomerActivity.class.getSimpleName();

	AutoScrollTextView autoScrollTextView;

	// Tab-View
	private ArrayList<View> mViewArray = new ArrayList<View>();

	private ExpandTabView expandTabView;
	private LeftFilterView viewLeft;
	private Left2FilterView viewLeft2;
	private Right2FilterView viewRight;
	private RightFilterView viewRight2;

	/**
	 * Current filter choices held as their display text and passed unchanged to
	 * CustomerDb.fetchDataByType; "不限" in status means refreshListViewBySort skips its in-memory
	 * status check.
	 */
	String houseType;
	String propertyType;
	String status;
	String sort;

	// customer listview
	ArrayList<CustomerEntity> listArray;
	private XListView listView;
	private TextView totalTextView;

	private EditText searchEditText;
	ImageButton clearTextButton;

	// 清除搜索历史
	private Button clearHistoryButton;

	/**
	 * 搜索记录
	 */
	private ListView mAutoListView;
	private SearchAutoAdapter mSearchAutoAdapter;
	/**
	 * Preference key for the search history string, which stores every entry followed by a comma;
	 * SearchAutoAdapter gets the same key so it reads what saveSearchHistory and
	 * clearSearchHistory write.
	 */
	private String SEARCH_HISTORY_TABLE = "customer_search_history";
	private Button searchButton;
	LinearLayout mAutoListLinearLayout;
	LinearLayout searchLayout;

	// 搜索内容变化时，更换按钮的显示内容
	private TextWatcher textWather = new TextWatcher() {

		// The search button doubles as a cancel button: empty text labels it 取消, and the
		// searchButton listener then only closes the history list. Any other text labels it 搜索,
		// which runs a search.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (VerificationUtil.verificationIsEmptyStr(s.toString())) {
				// 文本为空时，按钮显示取消
				searchButton.setText("取消");
			} else {
				searchButton.setText("搜索");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable et) {
		}
	};

	/**
	 * initView must run before initData and initListener, because both use the views and filter
	 * panels that it looks up or creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);
		initView();
		initData();
		initListener();
		FontManager.changeFonts(this);

		// 注册PUSH SDK
		PushManager.getInstance().initialize(this.getApplicationContext());

	}

	/**
	 * Runs on every return to the screen, so tab titles and the four filter fields go back to
	 * their defaults each time, dropping earlier selections.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// 动态信息初始化
		autoScrollTextView.setVisibility(View.INVISIBLE);
		// 顶部标题栏初始化
		expandTabView.setTitle("户型", 0);
		expandTabView.setTitle("类型", 1);
		expandTabView.setTitle("状态", 2);
		expandTabView.setTitle("排序", 3);
		houseType = "不限";
		propertyType = "不限";
		status = "不限";
		sort = "创建时间倒序";
		// Number of locally stored customers; zero, with a network, triggers a full download
		// instead of a local listing.
		int nCount = 0;

		// 删除过期的提醒
		AlarmDb db = new AlarmDb(this);
		db.deleteExpiredAlarm();
		db.close();

		// 检查有没有客户列表
		CustomerDb customerDb = new CustomerDb(this);
		customerDb.open();
		Cursor cursor = customerDb.fetchAllData();
		if (null != cursor) {
			nCount = cursor.getCount();
			cursor.close();
		}
		customerDb.close();

		// 检查网络
		if (NetUtil.isNetConnected(this)) {
			// update data
			GetCustomerNewsAsyncTask taskNews = new GetCustomerNewsAsyncTask(
					this);
			taskNews.execute();
			if (0 == nCount) {
				GetCustomerListAsyncTask task2 = new GetCustomerListAsyncTask(
						this, false);
				task2.execute();

			} else {
				initVauleListView();
			}
		} else // 无可用的网络
		{
			// 动态显示
			if (VerificationUtil.verificationIsEmptyStr(autoScrollTextView
					.getText().toString())) {
				autoScrollTextView.setVisibility(View.GONE);
			} else {
				autoScrollTextView.setVisibility(View.VISIBLE);
			}
			T.showShort(this, "无可用的网络");

			initVauleListView();
		}

		StatService.onResume(this);
	}

	/**
	 * Creates each filter panel with its own item set; initVauleSort attaches them to the tab bar
	 * afterwards.
	 */
	@Override
	void initView() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		titleTextView.setText(getResources().getString(R.string.tv_customer));

		// 动态信息
		autoScrollTextView = (AutoScrollTextView) findViewById(R.id.TextViewNotice);
		autoScrollTextView.setVisibility(View.GONE);
		// 顶部tab标题栏
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		viewLeft = new LeftFilterView(this,
				FilterDataSource.createHouseFilterItems());
		viewLeft2 = new Left2FilterView(this,
				FilterDataSource.createTypeFilterItems(this));
		viewRight = new Right2FilterView(this,
				FilterDataSource.createStatusFilterItems());
		viewRight2 = new RightFilterView(this,
				FilterDataSource.createSortFilterItems());

		// customer listview
		listView = (XListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(itemClick);
		// Pull-up loading is turned off to match the empty onLoadMore.
		listView.setPullLoadEnable(false);

		// search edittext
		searchEditText = (EditText) findViewById(R.id.et_search_keyword);
		searchButton = (Button) findViewById(R.id.btn_cancel_search);
		clearTextButton = (ImageButton) findViewById(R.id.ib_clear_text);
		totalTextView = (TextView) findViewById(R.id.tv_total);

		searchLayout = (LinearLayout) findViewById(R.id.linearLayout_searchbox);

	}

	@Override
	void initData() {
		// 搜索框
		initSearchBox();
		// tab按钮
		initVauleSort();

	}

	/**
	 * 初始化搜索的自动补全
	 */
	private void initSearchBox() {
		// The -1 argument and this activity are passed through to SearchAutoAdapter as given.
		mSearchAutoAdapter = new SearchAutoAdapter(this, SEARCH_HISTORY_TABLE,
				-1, this);
		mAutoListLinearLayout = (LinearLayout) findViewById(R.id.layout_listview_search);
		mAutoListView = (ListView) findViewById(R.id.auto_listview);
		clearHistoryButton = (Button) findViewById(R.id.btn_clearhistory);

		mAutoListView.setAdapter(mSearchAutoAdapter);
		mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setText fires textWather, so a non-empty history entry relabels the button 搜索
				// and performClick runs a real search; an empty entry would leave 取消 and only
				// close the list.
				SearchAutoData data = (SearchAutoData) mSearchAutoAdapter
						.getItem(position);
				searchEditText.setText(data.getContent());
				searchButton.performClick();

			}
		});

		// 清除历史记录
		clearHistoryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// After clearing, the button is forced to 搜索, so the next tap searches rather than
				// cancels.
				clearSearchHistory();
				hideHistory();
				searchButton.setText("搜索");
			}
		});

		// EditText的点击监听
		searchEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads history from preferences and filters with an empty prefix, so every
				// stored entry is listed.
				mSearchAutoAdapter.initSearchHistory();
				mSearchAutoAdapter.performFiltering("");
				showHistory();
				if (VerificationUtil.verificationIsEmptyStr(searchEditText
						.getText().toString())) {
					// 点击搜索框时，如果文本框为空，改变按钮的文本为取消
					searchButton.setText("取消");
				}
			}

		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's search action and a hardware Enter key both take the same path as
				// tapping the button; returning true consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					searchButton.performClick();
					return true;
				}
				return false;
			}
		});

		searchEditText.addTextChangedListener(textWather);
	}

	/**
	 * 显示搜索提示
	 */
	private void showHistory() {
		// Stretches the search container to full height so the history list fills the screen; the
		// isShown check keeps the layout change from repeating.
		if (mAutoListLinearLayout.isShown() == false) {
			mAutoListLinearLayout.setVisibility(View.VISIBLE);
			searchLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 隐藏搜索提示
	 */
	private void hideHistory() {
		// Restores the search container to wrap-content height, reversing showHistory.
		if (mAutoListLinearLayout.isShown()) {
			mAutoListLinearLayout.setVisibility(View.GONE);
			searchLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Tab indexes 0 to 3 are house type, property type, status and sort. setValue pairs titles
	 * with panels by index, and getPositon relies on this same order in mViewArray.
	 */
	private void initVauleSort() {
		mViewArray.add(viewLeft);
		mViewArray.add(viewLeft2);
		mViewArray.add(viewRight);
		mViewArray.add(viewRight2);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("户型");
		mTextArray.add("类型");
		mTextArray.add("状态");
		mTextArray.add("排序");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle("户型", 0);
		expandTabView.setTitle("类型", 1);
		expandTabView.setTitle("状态", 2);
		expandTabView.setTitle("排序", 3);
		houseType = "不限";
		propertyType = "不限";
		status = "不限";
		sort = "创建时间倒序";
	}

	/**
	 * Lists every local customer without applying the filter fields. listArray is created only
	 * here, so the search and sort paths that call clear() on it depend on this having run first.
	 */
	public void initVauleListView() {
		listArray = new ArrayList<CustomerEntity>();
		// 检查有没有客户列表
		CustomerDb customerDb = new CustomerDb(this);
		customerDb.open();
		Cursor cursor = customerDb.fetchAllData();
		if (null != cursor) {
			try {
				while (cursor.moveToNext()) {
					CustomerEntity customer = customerDb
							.convertCursor2CustomerEntity(cursor);
					listArray.add(customer);
				}

			} catch (Exception e) {
				// An exception ends the loop, but the rows read before it are still shown.
				L.e(TAG, "Cursor使用错误!");
			} finally {
				cursor.close();
			}
		}
		customerDb.close();

		if (listArray.size() > 0) {
			CustomerListViewAdapter detailAdapter = new CustomerListViewAdapter(
					listView, this, this, listArray, false);
			listView.setAdapter(detailAdapter);
			totalTextView.setText("共有" + listArray.size() + "位客户");
			listView.setVisibility(View.VISIBLE);
			this.findViewById(R.id.layout_none).setVisibility(View.GONE);

		} else {
			listView.setVisibility(View.GONE);
			this.findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each panel listener stores the chosen display text into its filter field, then onRefresh
	 * updates the tab title and re-queries.
	 */
	@Override
	void initListener() {

		// 顶部排序全屏listener
		viewLeft.setOnSelectListener(new LeftFilterView.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				houseType = showText;
				onRefresh(viewLeft, showText);
			}
		});

		viewLeft2.setOnSelectListener(new Left2FilterView.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				propertyType = showText;
				onRefresh(viewLeft2, showText);
			}
		});

		viewRight.setOnSelectListener(new Right2FilterView.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				status = showText;
				onRefresh(viewRight, showText);
			}
		});

		viewRight2.setOnSelectListener(new RightFilterView.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				sort = showText;
				onRefresh(viewRight2, showText);
			}
		});

		// 搜索监听
		searchButton.setOnClickListener(new View.OnClickListener() {

			// In cancel mode this only closes history. In search mode it saves non-empty text,
			// prunes alarms, hides the keyboard and refills listArray. The refill uses a fuzzy
			// name/phone query, or all rows when the box is empty, and the tab filters are not
			// applied.
			@Override
			public void onClick(View view) {
				// 取消操作
				if ("取消"
						.equals(((Button) view).getText().toString())) {
					hideHistory();
					searchButton.setText("搜索");

				} else {
					// 更新保存搜索历史
					if (!VerificationUtil
							.verificationIsEmptyStr(searchEditText.getText()
									.toString())) {
						saveSearchHistory();
					}

					hideHistory();

					// 删除过期的提醒
					AlarmDb dbAlarm = new AlarmDb(CustomerActivity.this);
					dbAlarm.deleteExpiredAlarm();
					dbAlarm.close();

					// 隐藏虚拟键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
							0);

					listArray.clear();
					// 检查有没有客户列表
					CustomerDb db = new CustomerDb(CustomerActivity.this);
					db.open();
					Cursor cursor;
					if (!searchEditText.getText().toString().isEmpty()) {
						cursor = db.fetchDataByNameOrPhoneIndistinct(searchEditText
								.getText().toString());
						// The clear-text button appears only after a non-empty search;
						// clearTextButton's handler hides it again.
						clearTextButton.setVisibility(View.VISIBLE);
					} else {
						cursor = db.fetchAllData();
					}
					if (null != cursor) {
						while (cursor.moveToNext()) {
							CustomerEntity entity = db
									.convertCursor2CustomerEntity(cursor);
							listArray.add(entity);
						}
						cursor.close();

						// When nothing matches, the list is hidden and the empty layout is
						// shown, and the total count is updated.
						if (listArray.size() > 0) {

							CustomerListViewAdapter detailAdapter = new CustomerListViewAdapter(
									listView, CustomerActivity.this,
									CustomerActivity.this, listArray, false);
							listView.setAdapter(detailAdapter);
							listView.setVisibility(View.VISIBLE);
							CustomerActivity.this.findViewById(R.id.layout_none)
									.setVisibility(View.GONE);

						} else {
							listView.setVisibility(View.GONE);
							CustomerActivity.this.findViewById(R.id.layout_none)
									.setVisibility(View.VISIBLE);
						}

						// The total is updated only when a cursor came back; with a null cursor
						// the list and count stay as they were.
						totalTextView.setText("共有" + listArray.size() + "位客户");
					}
					db.close();
				}
			}
		});

		// Empties the box, forces search mode and reruns the search, so the full unfiltered list
		// comes back.
		clearTextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				searchEditText.setText("");
				searchButton.setText("搜索");
				searchButton.performClick();
				clearTextButton.setVisibility(View.INVISIBLE);
			}
		});

		// 上下拉操作
		listView.setXListViewListener(new XListView.IXListViewListener() {
			// Pull-down refresh prunes alarms and always re-downloads the list; passing true
			// suppresses the progress dialog because the list shows its own refresh indicator.
			@Override
			public void onRefresh() {
				AlarmDb db = new AlarmDb(CustomerActivity.this);
				db.deleteExpiredAlarm();
				db.close();

				GetCustomerListAsyncTask task = new GetCustomerListAsyncTask(
						CustomerActivity.this, true);
				task.execute();

			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	/**
	 * Closes the open panel, retitles its tab when the choice changed, prunes alarms and
	 * re-queries with all four filter fields.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		// A panel not found in mViewArray gives -1, and the tab title is then left unchanged.
		int position = getPositon(view);
		if (position >= 0
				&& !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}

		// 删除过期的提醒
		AlarmDb db = new AlarmDb(this);
		db.deleteExpiredAlarm();
		db.close();

		// 重新执行查询
		refreshListViewBySort();
	}

	/**
	 * Compares by reference, so the panel instance must be the same object that initVauleSort
	 * added.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/* 退出监听 */
	@Override
	public void onBackPressed() {
		// The exit dialog appears only when the tab bar is missing or its onPressBack returns
		// false. Exit ends the whole process with System.exit, minimize launches the home screen
		// and leaves this activity in place, and cancel just closes the dialog.
		if (expandTabView == null || !expandTabView.onPressBack()) {
			AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
			mDialog.setTitle("提示");
			mDialog.setMessage("是否退出开新单?");
			mDialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			});
			mDialog.setNeutralButton("最小化", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			});
			mDialog.setNegativeButton("取消", null);
			mDialog.show();
		}
	}

	// 排序listview
	@SuppressLint("NewApi")
	private void refreshListViewBySort() {
		listArray.clear();

		// 检查有没有客户列表
		CustomerDb db = new CustomerDb(this);
		db.open();
		Cursor cursor = db.fetchDataByType(houseType, propertyType, status,
				sort);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				CustomerEntity entity = db.convertCursor2CustomerEntity(cursor);
				// 判断状态
				if (!status.equals("不限")) {
					int nStatus = EnumData.ConvertStatus(status);
					if (!entity.status.isEmpty()) {
						String[] splitStrings = entity.status.split(",");
						int i = 0;
						for (String splitString : splitStrings) {
							if (splitString.equals("" + nStatus)) {
								break;
							}
							i++;
						}
						if (i >= splitStrings.length) {
							continue;
						}

					} else if (!status.equals("未报备")) {
						continue;
					}
				}
				listArray.add(entity);
			}
			cursor.close();

			if (listArray.size() > 0) {
				if (sort.equals("姓名首字母排序")) {
				}
				CustomerListViewAdapter detailAdapter = new CustomerListViewAdapter(
						listView, this, this, listArray, false);
				listView.setAdapter(detailAdapter);
				listView.setVisibility(View.VISIBLE);
				this.findViewById(R.id.layout_none).setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				this.findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
				TextView view = (TextView) findViewById(R.id.tv_toptip);
			}
			totalTextView.setText("共有" + listArray.size() + "位客户");
		} else {
			// With a null cursor only the count text changes, to zero; list visibility stays as it
			// was.
			totalTextView.setText("共有0位客户");
		}
		db.close();

	}

	/**
	 * Opens CustomerDetailActivity with the entity as a Serializable extra named "customer"; the
	 * clicked position is offset by one, so position 1 maps to listArray index 0.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 点击listview某项后
			Intent intent = new Intent(CustomerActivity.this,
					CustomerDetailActivity.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("customer", listArray.get(position - 1));
			intent.putExtras(bundle);
			startActivity(intent);

		}
	};

	/**
	 * After confirmation, the server delete starts in the background, the local row is removed by
	 * phone number at once without waiting for the server, and the list reloads from the database.
	 * Returning false leaves the long press unconsumed.
	 */
	AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int pos, long id) {
			Dialog alertDialog = new AlertDialog.Builder(
					CustomerActivity.this).setMessage("删除客户？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CustomerEntity customer = listArray.get(pos);

							// 从服务器删除客户
							DeleteCustomerAsyncTask task = new DeleteCustomerAsyncTask(
									CustomerActivity.this, customer);
							task.execute();

							CustomerDb db = new CustomerDb(CustomerActivity.this);
							db.open();
							db.deleteData(customer.phone);
							db.close();

							initVauleListView();

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			alertDialog.show();
			return false;
		}
	};

	/**
	 * Opens the add screen with add_customer set to true.
	 */
	public void onRightSettingButton(View view) {
		Intent intent = new Intent(this, CustomerAddActivity.class);
		intent.putExtra("add_customer", true);
		startActivity(intent);
	}

	// 统计activity
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 停止ShareSDK
		ShareSDK.stopSDK(this);

	}

	/**
	 * Shows a popup as wide as the screen, with height -1 (MATCH_PARENT), offering to download the
	 * new build. It is anchored at the top centre, screenHeight / 6 down, for example 320 pixels
	 * on a 1920-pixel screen.
	 */
	public void showUpdateApkDlg(View parent, ContentValues contentValues) {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = mLayoutInflater.inflate(R.layout.pop_update_apk, null,
				false);
		final PopupWindow pw = new PopupWindow(dialogView, screenWidth, -1,
				true);
		pw.setFocusable(true);
		// A PopupWindow needs a background drawable to close on outside touches and back on older
		// Android versions.
		pw.setBackgroundDrawable(new BitmapDrawable());

		// text
		TextView nameTextView = (TextView) dialogView.findViewById(R.id.tv_name);
		TextView versionTextView = (TextView) dialogView
				.findViewById(R.id.tv_version);
		TextView reasonTextView = (TextView) dialogView
				.findViewById(R.id.tv_reason);

		// Each text is set only when its key is present, so missing keys leave the layout's
		// default text.
		if (contentValues.containsKey("name")) {
			nameTextView.setText(contentValues
					.getAsString("name"));
		}
		if (contentValues.containsKey("version")) {
			versionTextView.setText("新版本:"
					+ contentValues.getAsString("version"));
		}
		if (contentValues.containsKey("reason")) {
			reasonTextView.setText("更新说明:\n\t"
					+ contentValues.getAsString("reason"));
		}

		// 下载更新
		final String apkUrl = HttpUtils.WEB_PATH
				+ contentValues.getAsString("downUrl");
		Button btnOk = (Button) dialogView.findViewById(R.id.BtnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				{
					DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
					// The system DownloadManager saves the file to KXD/Download/kxd.apk in public
					// external storage and keeps a notification after it completes; the popup
					// closes once the request is queued.
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
					request.setDestinationInExternalPublicDir(
							"KXD/Download", "kxd.apk");
					request.setTitle("开新单");
					request.setDescription("更新");
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					downloadManager.enqueue(request);
					pw.dismiss();
				}

			}
		});

		Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		// 显示在屏幕上方居中
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, screenHeight / 6);

	}

	/**
	 * 搜索按钮与搜索历史项的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Saves the text and reloads the adapter's history for the search button's id; for any
		// other view, its tag must be a SearchAutoData, whose content fills the box.
		if (v.getId() == R.id.btn_cancel_search) {
			saveSearchHistory();
			// 重新初始化数据
			mSearchAutoAdapter.initSearchHistory();
		} else {
			SearchAutoData data = (SearchAutoData) v.getTag();
			searchEditText.setText(data.getContent());

		}

	}

	/**
	 * 保存记录
	 */
	private void saveSearchHistory() {
		// The text is trimmed first, and empty text returns without touching preferences.
		String text = searchEditText.getText().toString().trim();
		if (text.length() < 1) {
			return;
		}
		SharedPreferences sp = getSharedPreferences(
				SearchAutoAdapter.SEARCH_HISTORY_DB, Context.MODE_PRIVATE);
		// Example: a stored "b,a," splits to [b, a]; searching "a" removes it, inserts it at the
		// front and writes "a,b,", so repeated searches move an entry to the top instead of adding
		// a duplicate.
		String[] tmpHistory = sp.getString(SEARCH_HISTORY_TABLE, "").split(",");// 取得所有历史记录字符串
		ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));// 数组转换成列表

		if (history.size() > 0) {

			int i = 0;
			for (; i < history.size(); i++) {
				if (text.equals(history.get(i))) {
					history.remove(i);
					break;
				}
			}
			history.add(0, text);
		}

		// 更新数据
		if (history.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < history.size(); i++) {
				sb.append(history.get(i) + ",");// 循环添加所有历史记录
			}
			sp.edit().putString(SEARCH_HISTORY_TABLE, sb.toString()).commit();
		} else {
			sp.edit().putString(SEARCH_HISTORY_TABLE, text + ",").commit();
		}

	}

	/**
	 * 清空搜索记录
	 */
	private void clearSearchHistory() {
		SharedPreferences sp = getSharedPreferences(
				SearchAutoAdapter.SEARCH_HISTORY_DB, Context.MODE_PRIVATE);
		// Clearing writes an empty string rather than removing the key.
		sp.edit().putString(SEARCH_HISTORY_TABLE, "").commit();
	}

	/**
	 * Last visible list position when a touch scroll begins (index1) and when scrolling stops
	 * (index2).
	 */
	private int index1 = 0;
	private int index2 = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Example: if the last visible row goes from 5 to 12 the list moved down and the search box
	 * hides; from 12 to 5 it shows again; no change leaves it as it is.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 向下滚动时隐藏搜索框，向上滚动时显示
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			index1 = view.getLastVisiblePosition();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			index2 = view.getLastVisiblePosition();
			if (null != searchLayout) {
				if (index1 < index2) {
					searchLayout.setVisibility(View.GONE);
				} else if (index1 > index2) {
					searchLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the news shown in the banner with the queryFirstTenCustomerList request; any
	 * exception is printed and turns into a null result.
	 */
	private class GetCustomerNewsAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		public GetCustomerNewsAsyncTask(Context context) {
			super();
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();

		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("customer");
			requestData.setMethodName("queryFirstTenCustomerList");

			// 参数列表
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap
					.put("acc_id",
							PushApplication.getInstance().getSpUtil().getId());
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

		// 处理响应消息
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);

			// A null or failed response hides the banner rather than keeping old text.
			if (data == null) {
				L.e("获取客户动态失败");
				autoScrollTextView.setVisibility(View.GONE);
			} else {
				if (data.isSuccess()) {
					L.i("获取客户动态成功");
					String textString = "";
					List<ContentValues> listContentValues = CWebData
							.convertResponseData2ContentValues(data);
					for (ContentValues contentValues : listContentValues) {
						if (contentValues.containsKey(KEY_CUSTOMER_NEWS)) {
							textString += contentValues
									.getAsString(KEY_CUSTOMER_NEWS);
						}

					}
					if (listContentValues.size() > 0) {
						autoScrollTextView.setVisibility(View.VISIBLE);
						autoScrollTextView.setText(textString);
						// init is given the window manager before startScroll, after the new text
						// is set.
						autoScrollTextView.init(getWindowManager());
						autoScrollTextView.startScroll();
					} else {
					    autoScrollTextView.setVisibility(View.GONE);
					}
				} else {
					L.e(data.getFMessage());
					autoScrollTextView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Downloads the customer list into CustomerDb, then pulls each customer's reminder into
	 * AlarmDb, all on the background thread. m_bRromRefresh is true for pull-down refresh, where
	 * the progress dialog is neither shown nor dismissed.
	 */
	private class GetCustomerListAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		ProgressDialog mDlg;
		Context mContext;
		boolean m_bRromRefresh = false;

		public GetCustomerListAsyncTask(Context context, boolean bFromRefresh) {
			super();
			mContext = context;
			m_bRromRefresh = bFromRefresh;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
			if (!m_bRromRefresh) {
				mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDlg.setMessage("更新客户列表...");
				mDlg.setIndeterminate(false);
				mDlg.show();
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("customer");
			requestData.setMethodName("queryCustomerList");

			// 参数列表
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap
					.put("acc_id",
							PushApplication.getInstance().getSpUtil().getId());
			requestData.setParameterMap(parameterMap);

			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// When the request fails or returns null, the database is left untouched and the old
			// local list is shown again.
			if (null != responseData && responseData.isSuccess()) {
				L.i("获取客户列表成功");
				CustomerDb db = new CustomerDb(CustomerActivity.this);
				// 写入数据库
				db.open();
				if (db.insertInfoData(responseData) > 0) {
					L.i("写入数据库成功");
				}

				// 获取每个提醒消息
				Cursor cursor = db.fetchAllData();
				if (null != cursor) {
					while (cursor.moveToNext()) {
						CustomerEntity customer = db
								.convertCursor2CustomerEntity(cursor);
						RequestData requestData2 = new RequestData();
						requestData2.setModule("customer");
						requestData2
								.setMethodName("findCustomerPrompt");

						// 参数列表
						LinkedHashMap<String, Object> parameterMap2 = new LinkedHashMap<String, Object>();
						parameterMap2
								.put("acc_id",
										PushApplication.getInstance()
												.getSpUtil().getId());
						parameterMap2.put("cst_id",
								customer.customerId);
						parameterMap2.put("prompt_id",
								customer.alarmId);
						requestData2.setParameterMap(parameterMap2);
						try {
							ResponseData data = Send2Web.httpPostJson(
									HttpUtils.SERVER_PATH, requestData2);
							if (null != data && data.isSuccess()) {
								AlarmDb alarmDb = new AlarmDb(mContext);
								// 存入数据库
								ContentValues contentValues = CWebData
										.convertResultData2ContentValues(data);
								// A reminder is stored only when the response has both warn_time
								// and remark, and it is keyed by the customer's phone.
								if (contentValues
										.containsKey("warn_time")
										&& contentValues
												.containsKey("remark")) {
									alarmDb.insertInfoData(
											customer.phone,
											"",
											contentValues
													.getAsString("warn_time"),
											contentValues
													.getAsString("remark"));
								}
								alarmDb.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				db.close();
			}
			return responseData;
		}

		// 处理响应消息
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if (!m_bRromRefresh) {
				mDlg.dismiss();
			}

			if (data == null) {
				L.e("获取客户列表失败");
			} else {
				if (data.isSuccess()) {
					L.i("获取客户列表成功");

				} else {
					L.e(data.getFMessage());
				}
			}

			// Always reloads from the database and ends the refresh and load-more animations,
			// whether the download succeeded or not.
			initVauleListView();
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	// 添加用户
	private class AddCustomerAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		ProgressDialog mDlg;
		Context mContext;

		public AddCustomerAsyncTask(Context context) {
			super();
			mContext = context;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			CustomerDb customerDb = new CustomerDb(CustomerActivity.this);
			customerDb.open();
			Cursor cursor = customerDb.fetchAllData();
			if (null != cursor) {
				while (cursor.moveToNext()) {
					CustomerEntity customer = customerDb
							.convertCursor2CustomerEntity(cursor);
					if (customer.updated.equals("0")) {
						RequestData requestData = new RequestData();
						requestData.setModule("customer");
						requestData
								.setMethodName("addCustomer");

						// 参数列表
						LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
						parameterMap
								.put("acc_id",
										PushApplication.getInstance()
												.getSpUtil().getId());
						parameterMap.put("cst_phone",
								customer.phone);
						parameterMap.put("cst_name", customer.name);
						parameterMap.put("cst_sex",
								String.valueOf(customer.sex));
						parameterMap
								.put("proType", String
										.valueOf(EnumData
												.ConvertPropertyType(customer.propertyType)));
						// The price range is sent as totalPrices (from) and totalPricee (to).
						parameterMap.put("layout",
								customer.houseType);
						parameterMap.put("floorType",
								customer.floor);
						parameterMap.put("totalPrices",
								customer.price_from);
						parameterMap.put("totalPricee",
								customer.price_to);
						parameterMap.put("remark",
								customer.note);
						requestData.setParameterMap(parameterMap);

						try {
							ResponseData responseData = Send2Web
									.httpPostJson(HttpUtils.SERVER_PATH,
											requestData);
							if (null != responseData
									&& responseData.isSuccess()) {

								L.v("update success:" + customer.name);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				cursor.close();

			}
			customerDb.close();

			return null;
		}

		// 处理响应消息
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);

		}
	}

	/**
	 * Sends deleteCustomer for one customer id and reports the outcome as a long toast: connection
	 * failure, success, or the server's message.
	 */
	private class DeleteCustomerAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		ProgressDialog mDlg;
		Context mContext;
		CustomerEntity customer;

		public DeleteCustomerAsyncTask(Context context, CustomerEntity customer) {
			super();
			mContext = context;
			this.customer = customer;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("customer");
			requestData.setMethodName("deleteCustomer");

			// 参数列表
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap
					.put("acc_id",
							PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("cst_id", customer.customerId);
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

		// 处理响应消息
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if (data == null) {
				T.showLong(mContext, "连接服务器失败");
			} else {
				if (data.isSuccess()) {
					T.showLong(mContext, "删除成功");
				} else {
					T.showLong(mContext, data.getFMessage());
				}
			}

		}
	}

	/**
	 * Asks the server for the current version with type "10". Any string difference from
	 * SplashActivity.getVersionName, newer or older, opens the update popup anchored to
	 * totalTextView.
	 */
	private class UpdateApkAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		public UpdateApkAsyncTask(Context context) {
			super();
			mContext = context;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("getVersion");

			// 参数列表
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("type", "10");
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

		// 处理响应消息
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if (data != null && data.isSuccess()) {
				ContentValues contentValues = CWebData
						.convertResultData2ContentValues(data);
				// A missing version key makes getVersion null, so equals throws inside this try
				// and no popup is shown.
				try {
					// 比较服务器版本与本地版本
					String getVersion = contentValues
							.getAsString("version");
					String natvieVersion = SplashActivity
							.getVersionName(mContext);
					if (!getVersion.equals(natvieVersion)) {

						showUpdateApkDlg(totalTextView, contentValues);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
