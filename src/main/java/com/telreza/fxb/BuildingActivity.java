/*
 * Shows the list of buildings for sale in the selected city and keeps it in step with the server.
 * A BuildingDb table sits between the two: background tasks write server replies into it, and
 * initListView always rebuilds the list from it. The area, type and feature filters and the search
 * box fill the request that GetBuildingListAsyncTask sends. On start, and whenever onResume sees a
 * refresh flag or a changed city, the activity chains an auth lookup into a list fetch. It also
 * checks once for a new app version and offers a download popup.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.autoComplate.SearchAutoAdapter;
import com.autoComplate.SearchAutoData;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidumap.BuildingMapActivity;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CNativeData;
import com.telreza.bean.CWebData;
import com.telreza.bean.EnumData;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.BuildingDb;
import com.telreza.db.BuildingFeatureDb;
import com.telreza.db.UserDb;
import com.telreza.expandtabview.ExpandTabView;
import com.telreza.expandtabview.FilterDataSource;
import com.telreza.expandtabview.LeftFilterView;
import com.telreza.expandtabview.Middle2FilterView;
import com.telreza.expandtabview.RightFilterView;
import com.telreza.listadapter.BuildingEntity;
import com.telreza.listadapter.BuildingListViewAdapter;
import com.telreza.location.BaiduLocation;
import com.telreza.location.LocationCityActivity;
import com.download.CompleteReceiver;
import com.homelink.kxd.R;
import com.img.task.PicUtil;
import com.tabhost.frameworks.MainTabActivity;
import com.xlistview.XListView;
import com.xlistview.XListView.IXListViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * @ClassName: BuildingActivity
 * @Description: 可售楼盘页面（主页面）
 */
public class BuildingActivity extends BaseActivity implements OnClickListener, OnScrollListener {
	public final static String TAG = BuildingActivity.class.getSimpleName();

	/**
	 * Also matched against the reply's fmessage in GetBuildingListAsyncTask.onPostExecute, which
	 * is how that task tells its own offline early return from a server failure.
	 */
	public final static String NO_NET = "\u65e0\u53ef\u7528\u7684\u7f51\u7edc";

	/**
	 * Static, so other classes reach the location client and listener that onCreate copies out of
	 * the BaiduLocation it starts.
	 */
	public static LocationClient mLocationClient = null;

	public static BDLocationListener myListener = null;

	/**
	 * Holds the three filter views in tab order (area, type, feature). getPositon turns an index
	 * here into an ExpandTabView title slot, so the order must match the titles set in
	 * initExpandView.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();

	private ExpandTabView expandTabView;

	private LeftFilterView viewLeft;

	private Middle2FilterView viewLeft2;

	private RightFilterView viewRight;

	TextView cityTextView; // 城市名称

	TextView featureTextView; // 特色
	TextView typeTextView; // 类型
	TextView areaTextView; // 面积
	ImageView buildingImageView;
	TextView buildingTextView;
	private TextView totalTextView; // 楼盘数量统计
	private TextView titleTextView; // 主页面标题栏

	String mArea; // 面积
	String mPropertyType; // 类型
	String mSpecial; // 特色

	public XListView listView;
	ArrayList<BuildingEntity> listArray;

	LinearLayout searchLayout;
	private EditText editText; // 搜索框
	private Button searchBtn; // 搜索按钮
	private Button clearHistoryButton; // 清除搜索历史按钮
	LinearLayout mAutoListLinearLayout;
	private ListView mAutoListView;
	private SearchAutoAdapter mSearchAutoAdapter;
	ImageButton clearTextButton;

	/**
	 * Passed to each new BuildingListViewAdapter. It is first read from CNativeData in initVaule
	 * and later overwritten from the server in GetAuthAsyncTask.
	 */
	boolean bAuthValid;
	/**
	 * Starts true and is reset from the "check" value of each successful building-list reply.
	 */
	boolean bContactValid;

	/** 城市名称 */
	String nowCity;

	/** 滚动时最后可见位置 */
	private int index1 = 0;
	/**
	 * index1 is taken when a touch scroll starts and index2 when scrolling settles.
	 * onScrollStateChanged compares the two to tell a downward scroll from an upward one.
	 */
	private int index2 = 0;

	/**
	 * Sent to the server as "type". When it is 1, the search box is hidden and the name filter
	 * goes out empty. initListView(true) and GetAuthAsyncTask both set it to 1.
	 */
	private int type = 0;

	private boolean isLoadListWithSpn = true;

	private OverlayThread overlayThread;

	/** 搜索历史记录key */
	private String SEARCH_HISTORY_TABLE = "building_search_history";

	/**
	 * initView must run before initVaule, because initVaule fills the widgets that initView looks
	 * up. The auth-then-list chain starts here only when the local building table is empty.
	 * Otherwise the cached rows that initVaule showed stay until onResume asks for a refresh.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_building);

		// 百度地图定位service
		BaiduLocation baiduLocation = new BaiduLocation(BuildingActivity.this);
		myListener = baiduLocation.myListener;
		mLocationClient = baiduLocation.mLocationClient;
		baiduLocation.Start();

		initView();
		initVaule();

		SharePreferenceUtil sp = new SharePreferenceUtil(this);
		String selectCity = sp.getSelectedCityTag();
		// An empty stored tag leaves the layout's own city text in place.
		if (selectCity.length() > 0) {
			cityTextView.setText(selectCity);
		}
		BuildingDb ds = new BuildingDb(BuildingActivity.this);
		ds.open();
		Cursor c = ds.fetchAllData();
		// A null cursor counts as zero rows, so a missing table also triggers the server fetch.
		int iCount = 0;
		if (c != null) {
			iCount = c.getCount();
		}

		if (NetUtil.isNetConnected(BuildingActivity.this)) {
			if (iCount == 0) {
				GetAuthAsyncTask task = new GetAuthAsyncTask(BuildingActivity.this);
				task.execute();
			}
		} else {
			T.showShort(this, NO_NET);
		}

		// 升级apk注册广播接收器
		completeReceiver = new CompleteReceiver();
		// Must be matched by the unregisterReceiver call in onDestroy. The receiver catches
		// DownloadManager completions for the update download enqueued in showUpdateApkDlg.
		registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		FontManager.changeFonts(this);
		// Starts hidden. Only GetBuildingListAsyncTask shows it, when its offline early return
		// comes back.
		View v = findViewById(R.id.layout_no_network);
		v.setVisibility(View.GONE);
	}

	/**
	 * Refetches when the application's bNeedRefresh flag is set or when the stored city differs
	 * from nowCity. nowCity is first read in initVaule, so the first resume after onCreate
	 * refetches only if the stored city changed in between.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();

		// 设置首次登陆标志位
		PushApplication.isFirstLogin = false;

		// Read before the city check, so either cause alone is enough to start GetAuthAsyncTask.
		boolean refresh = PushApplication.getInstance().bNeedRefresh;

		SharePreferenceUtil sp = new SharePreferenceUtil(this);
		String selectCity = sp.getSelectedCityTag();
		// Updating nowCity here stops the same city from triggering a second fetch on a later
		// resume.
		if (!selectCity.equals(nowCity) && selectCity.length() > 0) {
			cityTextView.setText(selectCity);
			nowCity = selectCity;

			if (!selectCity.isEmpty()) {
				// 设置当前地址为选择的城市
				CWebData.setCityTag(this, selectCity);
			}
			refresh = true;
		}
		if (refresh) {
			if (NetUtil.isNetConnected(BuildingActivity.this)) {
				GetAuthAsyncTask task = new GetAuthAsyncTask(BuildingActivity.this);
				task.execute();
			} else {
				T.showShort(this, NO_NET);
			}
		}
		// 获取apk更新
		boolean isPromppt = PushApplication.getInstance().getSpUtil().getUpdatePrompt();
		// The stored prompt flag is set right after the task starts, so the version check runs at
		// most once until something clears the flag.
		if (isPromppt == false) {
			UpdateApkAsyncTask task = new UpdateApkAsyncTask(BuildingActivity.this);
			task.execute();
			PushApplication.getInstance().getSpUtil().setUpdatePrompt(true);
		}
		StatService.onResume(this);
		// Cleared only after the refresh decision above, so a flag raised elsewhere is used
		// exactly once.
		PushApplication.getInstance().bNeedRefresh = false;
	}

	private CompleteReceiver completeReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销apk更新广播接收器
		unregisterReceiver(completeReceiver);
	}

	/**
	 * Looks up the widgets and builds first filter views from the built-in lists. No listeners for
	 * search or filters are set here; initListener attaches them later.
	 */
	@Override
	void initView() {
		// 主页面标题栏
		titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		findViewById(R.id.imageBtn_right).setVisibility(View.VISIBLE);

		// 搜索框
		editText = (EditText) findViewById(R.id.et_search_keyword);
		// 搜索按钮
		searchBtn = (Button) findViewById(R.id.btn_cancel_search);
		// 搜索框内清除按钮
		clearTextButton = (ImageButton) findViewById(R.id.ib_clear_text);
		// 搜索框
		searchLayout = (LinearLayout) findViewById(R.id.linearLayout_searchbox);

		/** 左侧城市名称 */
		cityTextView = (TextView) findViewById(R.id.tv_left);
		// These views are replaced by initExpandView, which also gives them their listeners. Until
		// it runs, selections made in them change nothing.
		String headers[] = FilterDataSource.createAreaFilterItems();
		viewLeft = new LeftFilterView(this, headers);

		/** 中间房屋类型筛选tabview */
		String headers2[] = FilterDataSource.createTypeFilterItems(this);
		viewLeft2 = new Middle2FilterView(this, headers2);

		/** 右侧筛选tabview */
		String headers3[] = FilterDataSource.createFeaturesFilterItems();
		viewRight = new RightFilterView(this, headers3);

		/** 主页面下方listview */
		listView = (XListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(itemClick);
		// Paging is off. Both refresh callbacks anyway reload page 1.
		listView.setPullLoadEnable(false);

		/** total */
		totalTextView = (TextView) findViewById(R.id.tv_total);

		/** 筛选 */
		areaTextView = (TextView) findViewById(R.id.tv_area);
		typeTextView = (TextView) findViewById(R.id.tv_type);
		featureTextView = (TextView) findViewById(R.id.tv_feature);
	}

	/**
	 * Runs once from onCreate. It sets the filter defaults before the first list build and either
	 * builds the filter tabs from the stored feature rows or fetches the rows first.
	 */
	private void initVaule() {
		editText.setHint("\u697c\u76d8\u540d\u79f0  \u5730\u5740");
		initSearchBox();
		// All three filters start with the same text. The request converts it through EnumData and
		// CNativeData, and the first onRefresh compares tab titles against selections.
		mArea = "\u4e0d\u9650";
		mPropertyType = "\u4e0d\u9650";
		mSpecial = "\u4e0d\u9650";

		SharePreferenceUtil sp = PushApplication.getInstance().getSpUtil();
		// Seeds nowCity so onResume can detect a later city change.
		nowCity = sp.getSelectedCityTag();

		// 得到认证状态
		bAuthValid = CNativeData.getAuthStatus(this) == EnumData.AuthStatus.Authed.ordinal();
		bContactValid = true;

		// 初始化大列表
		initListView(true);

		// 获取特色标签
		BuildingFeatureDb ds = new BuildingFeatureDb(BuildingActivity.this);
		ds.open();
		Cursor c = ds.fetchAllData();
		// No stored feature rows means GetFeaturesyncTask runs first and calls initExpandView when
		// it finishes. Until then the search and filter listeners set in initListener are not
		// attached.
		if (c == null || c.getCount() <= 0) {
			GetFeaturesyncTask async = new GetFeaturesyncTask(BuildingActivity.this);
			async.execute();
		} else {
			initExpandView();
			c.close();
		}
		ds.close();
	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Wires the history panel under the search box. Its rows come from the SharedPreferences entry
	 * that saveSearchHistory writes and clearSearchHistory empties.
	 */
	private void initSearchBox() {
		// The activity is passed in as the OnClickListener, so clicks the adapter forwards arrive
		// in this class's onClick.
		mSearchAutoAdapter = new SearchAutoAdapter(BuildingActivity.this, SEARCH_HISTORY_TABLE, -1, this);
		mAutoListLinearLayout = (LinearLayout) findViewById(R.id.layout_listview_search);
		mAutoListView = (ListView) findViewById(R.id.auto_listview);
		clearHistoryButton = (Button) findViewById(R.id.btn_clearhistory);
		mAutoListView.setAdapter(mSearchAutoAdapter);
		mAutoListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				SearchAutoData data = (SearchAutoData) mSearchAutoAdapter.getItem(position);
				editText.setText(data.getContent());
				// setText first fires textWather, which switches the button to its search label
				// because the text is non-empty. The click then takes the search path in onClick
				// rather than only closing the panel.
				searchBtn.performClick();
			}
		});
		clearHistoryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearSearchHistory();
				hideHistory();
				searchBtn.setText("\u641c\u7d22");
				hideInputMethod();
			}
		});
		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the history from preferences and filters with an empty string so every
				// saved entry is listed. With an empty box, the button is switched to the label
				// that makes the next click only close the panel.
				mSearchAutoAdapter.initSearchHistory();
				mSearchAutoAdapter.performFiltering("");
				showHistory();
				if (VerificationUtil.verificationIsEmptyStr(editText.getText().toString())) {
					searchBtn.setText("\u53d6\u6d88");
				}
			}
		});
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				boolean handled = false;
				// The IME search action and a hardware Enter both go through the button, so they
				// share onClick's history saving and request.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchBtn.performClick();
					handled = true;
				}
				return handled;
			}
		});

		editText.addTextChangedListener(textWather);
	}

	/**
	 * Writes an empty string under the history key rather than removing it. A later
	 * saveSearchHistory reads and splits that empty value.
	 */
	private void clearSearchHistory() {
		SharedPreferences sp = getSharedPreferences(SearchAutoAdapter.SEARCH_HISTORY_DB, Context.MODE_PRIVATE);
		sp.edit().putString(SEARCH_HISTORY_TABLE, "").commit();
	}

	/**
	 * The isShown checks here and in hideHistory skip repeated layout changes. The search layout
	 * is stretched to full height only while the history list is visible.
	 */
	private void showHistory() {
		if (!mAutoListLinearLayout.isShown()) {
			mAutoListLinearLayout.setVisibility(View.VISIBLE);
			searchLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	private void hideHistory() {
		if (mAutoListLinearLayout.isShown()) {
			mAutoListLinearLayout.setVisibility(View.GONE);
			searchLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * The search button's behavior depends on its current label, which textWather, the history
	 * panel and this method all set.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_clear_text:
			// Clearing the text makes textWather set the close-only label, so the label is put
			// back to the search one before performClick. Without that step the click would only
			// close the panel and not reload the unfiltered list.
			editText.setText("");
			searchBtn.setText("\u641c\u7d22");
			searchBtn.performClick();
			clearTextButton.setVisibility(View.INVISIBLE);
			break;
		// A click while the button shows its close-only label just closes the history and
		// keyboard. Any other label saves the query and fetches the list.
		case R.id.btn_cancel_search:
			// 监听搜索取消按钮
			if ("\u53d6\u6d88".equals(((Button) v).getText().toString())) {
				hideHistory();
				hideInputMethod();
				searchBtn.setText("\u641c\u7d22");
				break;
			}
			// 保存搜索历史
			if (!VerificationUtil.verificationIsEmptyStr(editText.getText().toString()))
				saveSearchHistory();
			// 隐藏搜索历史
			hideHistory();
			// 隐藏键盘
			hideInputMethod();
			// Shown only while there is text to clear.
			clearTextButton.setVisibility(editText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
			if (NetUtil.isNetConnected(BuildingActivity.this)) {
				// 执行网络请求
				GetBuildingListAsyncTask task = new GetBuildingListAsyncTask(BuildingActivity.this);
				task.execute();
			} else {
				T.showShort(this, NO_NET);
			}
			break;
		}
	}

	/**
	 * Moves the trimmed query to the front of a comma-joined history list, dropping an earlier
	 * copy if one exists. For example, a stored "a,b," split on commas gives [a, b], because split
	 * drops the trailing empty piece. Saving "b" removes index 1, inserts at 0 and writes "b,a,".
	 */
	private void saveSearchHistory() {
		String str = editText.getText().toString().trim();
		if (str.length() >= 1) {
			SharedPreferences sp = getSharedPreferences(SearchAutoAdapter.SEARCH_HISTORY_DB, Context.MODE_PRIVATE);
			// Only the first equal entry is removed, so the list never holds the query twice after
			// saving.
			String tmpHistory[] = sp.getString(SEARCH_HISTORY_TABLE, "").split(",");
			ArrayList<String> arrayString = new ArrayList<String>(Arrays.asList(tmpHistory));
			if (arrayString.size() > 0) {
				for (int i = 0; i < arrayString.size(); i++) {
					if (str.equals(arrayString.get(i))) {
						arrayString.remove(i);
						break;
					}
				}
				arrayString.add(0, str);
			}
			if (arrayString.size() > 0) {
				StringBuilder sbBuilder = new StringBuilder();
				for (int i = 0; i < arrayString.size(); i++) {
					sbBuilder.append(arrayString.get(i) + ",");
				}
				sp.edit().putString(SEARCH_HISTORY_TABLE, sbBuilder.toString()).commit();
			} else
				sp.edit().putString(SEARCH_HISTORY_TABLE, str + ",").commit();
		}
	}

	/**
	 * 左侧城市选择按钮响应事件
	 */
	public void onLeftButton(View view) {
		// The extra "from" carries this class's name to LocationCityActivity.
		Intent intent = new Intent(this, LocationCityActivity.class);
		intent.putExtra("from", "BuildingActivity");
		startActivity(intent);

		// A new Handler on the UI thread runs OverlayThread after 3000 ms, while the city screen
		// is likely showing.
		overlayThread = new OverlayThread();
		Handler handler = new Handler();
		handler.postDelayed(overlayThread, 3000);
	}

	/**
	 * 右侧地图按钮响应事件
	 */
	public void onRightButton(View view) {
		Intent intent = new Intent(this, BuildingMapActivity.class);
		startActivity(intent);
	}

	/**
	 * 城市选择界面定位接口
	 */
	public interface LocateIn {
		public void getCityName(String cityName);
	}

	/**
	 * Reports a fixed city string to whichever LocateIn was last registered. setLocateIn must have
	 * been called before the delayed run fires, because run uses the listener without a null
	 * check.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			locateInListener.getCityName("\u4e0a\u6d77");
		}
	}

	/**
	 * Static and shared by all instances. The last setLocateIn call wins.
	 */
	static LocateIn locateInListener;

	public static void setLocateIn(LocateIn in) {
		locateInListener = in;
	}

	/** 初始化大列表 */
	private void initListView(boolean firstLoad) {
		// firstLoad comes only from initVaule. It sets the title and type and chooses the
		// empty-state text: a loading hint while online instead of the no-match message shown
		// after a fetch.
		if (firstLoad) {
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText("\u53ef\u552e\u697c\u76d8");
			isLoadListWithSpn = false;
			// Because type is now 1, the line below hides the search box.
			type = 1;

			// 搜索框可见性
			searchLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		}

		boolean isOnline = NetUtil.isNetConnected(this);
		listArray = new ArrayList<BuildingEntity>();
		BuildingDb ds = new BuildingDb(this);
		ds.open();
		Cursor c = ds.fetchAllData();

		if (c != null) {
			while (c.moveToNext()) {
				BuildingEntity d = ds.convertCursor2CustomerEntity(c);
				// Rows read while offline are marked not online, whatever the stored value was.
				if (!isOnline) {
					d.bOnline = false;
				}
				listArray.add(d);
			}
			c.close();
		}
		ds.close();
		// listArray is replaced on every call, and itemClick reads it. The adapter and the count
		// text must be rebuilt together with it.
		if (listArray.size() > 0) {
			BuildingListViewAdapter adapter = new BuildingListViewAdapter(this, this, listArray, bAuthValid, mPropertyType, type, xListViewListener);
			listView.setAdapter(adapter);
			findViewById(R.id.listview).setVisibility(View.VISIBLE);

			// 界面提示
			findViewById(R.id.layout_no_building).setVisibility(View.GONE);
			findViewById(R.id.layout_no_auth).setVisibility(View.GONE);
			findViewById(R.id.layout_no_contract).setVisibility(View.GONE);

			totalTextView.setText("\u5171\u6709" + listArray.size() + "\u4e2a\u697c\u76d8");
		} else {
			findViewById(R.id.listview).setVisibility(View.GONE);
			findViewById(R.id.layout_no_building).setVisibility(View.VISIBLE);
			// On first load the image and second tip stay invisible, so only the loading text, or
			// nothing when offline, shows until a fetch completes.
			if (firstLoad) {
				ImageView imageView = (ImageView) findViewById(R.id.im_no_building);
				TextView tvBuildingTop = (TextView) findViewById(R.id.tv_building_toptip);
				TextView tToptip = (TextView) findViewById(R.id.tv_building_toptip2);
				if (NetUtil.isNetConnected(this))
					tvBuildingTop.setText("\u52a0\u8f7d\u4e2d...");
				else
					tvBuildingTop.setText("");
				imageView.setVisibility(View.INVISIBLE);
				tToptip.setVisibility(View.INVISIBLE);
			} else {
				ImageView imageView = (ImageView) findViewById(R.id.im_no_building);
				TextView tvBuildingTop = (TextView) findViewById(R.id.tv_building_toptip);
				TextView tToptip = (TextView) findViewById(R.id.tv_building_toptip2);
				tvBuildingTop.setText("\u6682\u65e0\u7b26\u5408\u6761\u4ef6\u697c\u76d8");
				tvBuildingTop.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				tToptip.setVisibility(View.VISIBLE);
			}
			findViewById(R.id.layout_no_auth).setVisibility(View.GONE);
			findViewById(R.id.layout_no_contract).setVisibility(View.GONE);
		}
	}

	/**
	 * 筛选控件初始化或者更新
	 */
	private void initExpandView() {
		// Rebuilt from scratch each time, so repeated calls from GetFeaturesyncTask never leave
		// stale views in the list.
		mViewArray.clear();
		String headers1[] = FilterDataSource.createAreaFilterItems();
		viewLeft = new LeftFilterView(this, headers1);
		String headers2[] = FilterDataSource.createTypeFilterItems(this);
		viewLeft2 = new Middle2FilterView(this, headers2);
		BuildingFeatureDb ds = new BuildingFeatureDb(BuildingActivity.this);
		ds.open();
		Cursor c = ds.fetchAllData();
		String headers3[];

		// Each stored feature row's "name" becomes one option. If the table is empty or missing,
		// the built-in list from FilterDataSource is used instead.
		if (c != null && c.getCount() > 0) {
			int i = 0;
			headers3 = new String[c.getCount()];
			while (c.moveToNext()) {
				headers3[i++] = c.getString(c.getColumnIndex("name"));
			}
			viewRight = new RightFilterView(this, headers3);

		} else {
			String headers11[] = FilterDataSource.createFeaturesFilterItems();
			viewRight = new RightFilterView(this, headers11);
		}
		ds.close();

		// Add order fixes the tab index that getPositon returns: 0 area, 1 type, 2 feature.
		mViewArray.add(viewLeft);
		mViewArray.add(viewLeft2);
		mViewArray.add(viewRight);

		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("\u9762\u79ef");
		mTextArray.add("\u7c7b\u578b");
		mTextArray.add("\u7279\u8272");
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		expandTabView.setValue(mTextArray, mViewArray);

		expandTabView.setTitle("\u9762\u79ef", 0);
		expandTabView.setTitle("\u7c7b\u578b", 1);
		expandTabView.setTitle("\u7279\u8272", 2);

		// Must follow the view creation above, since the new filter views have no listeners until
		// initListener attaches them.
		initListener();
	}

	/**
	 * Only initExpandView calls this. The search button and clear button get their click handler
	 * here, so they do nothing before the filter tabs are built.
	 */
	@Override
	void initListener() {
		listView.setOnScrollListener(this);
		// Each filter stores its display text in the matching field, which
		// GetBuildingListAsyncTask converts when it builds the request. The first argument is
		// ignored.
		viewLeft.setOnSelectListener(new LeftFilterView.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				mArea = showText;
				onRefresh(viewLeft, showText);
			}
		});

		viewLeft2.setOnSelectListener(new Middle2FilterView.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				mPropertyType = showText;
				onRefresh(viewLeft2, showText);
			}
		});

		viewRight.setOnSelectListener(new RightFilterView.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				mSpecial = showText;
				onRefresh(viewRight, showText);
			}
		});

		listView.setXListViewListener(xListViewListener);
		searchBtn.setOnClickListener(this);
		clearTextButton.setOnClickListener(this);
	}

	/**
	 * An empty box gives the button the label that makes onClick only close the history. Any text
	 * switches it back to the search label.
	 */
	private TextWatcher textWather = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
			if (VerificationUtil.verificationIsEmptyStr(str.toString())) {
				searchBtn.setText("\u53d6\u6d88");
			} else {
				searchBtn.setText("\u641c\u7d22");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	/**
	 * list view的上下接口
	 */
	IXListViewListener xListViewListener = new IXListViewListener() {
		// Pull-to-refresh and load-more both rerun the same page-1 request, and onPostExecute
		// stops both indicators.
		@Override
		public void onRefresh() {
			// 刷新列表
			GetBuildingListAsyncTask task = new GetBuildingListAsyncTask(BuildingActivity.this);
			task.execute();
		}

		@Override
		public void onLoadMore() {
			GetBuildingListAsyncTask task = new GetBuildingListAsyncTask(BuildingActivity.this);
			task.execute();
		}
	};

	/**
	 * Closes the open dropdown first. A refetch happens only if the choice differs from the tab's
	 * current title. Picking the option already shown does nothing, and a view missing from
	 * mViewArray gives -1 and is ignored.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
			if (NetUtil.isNetConnected(BuildingActivity.this)) {
				GetBuildingListAsyncTask task = new GetBuildingListAsyncTask(BuildingActivity.this);
				task.execute();
			} else {
				T.showShort(this, NO_NET);
			}
		}
	}

	/**
	 * Compares by reference, so only the exact view objects stored by initExpandView match.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fetches the auth status, stores it in UserDb together with the user's phone, and updates
	 * bAuthValid. Its onPostExecute always starts a building-list fetch when online, so the list
	 * request runs after the auth result is known.
	 */
	private class GetAuthAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		public GetAuthAsyncTask(Context ctx) {
			mContext = ctx;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... integers) {
			ResponseData responseData = null;
			if (!NetUtil.isNetConnected(mContext))
				return new ResponseData(0, "\u65e0\u53ef\u7528\u7684\u7f51\u7edc");

			// Stays 0 when the reply is null or parsing throws, and that 0 is still written to
			// UserDb.
			int nStatus = 0;
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("getBrokerAuth");
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			requestData.setParameterMap(map);

			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
				if (responseData != null)
					nStatus = Integer.parseInt((String) responseData.getValueInResult("authResult"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs on the background thread, as does the bAuthValid assignment below.
			UserDb db = new UserDb(mContext);
			db.open();
			db.insertInfoData(PushApplication.getInstance().getSpUtil().getUserPhone(), nStatus);
			db.close();
			bAuthValid = nStatus == EnumData.AuthStatus.Authed.ordinal();
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			// The result is always null here, so this runs the same way whether the auth call
			// worked or not.
			titleTextView.setVisibility(View.VISIBLE);
			isLoadListWithSpn = false;
			type = 1;

			// 搜索框可见性
			searchLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);

			if (NetUtil.isNetConnected(BuildingActivity.this)) {
				GetBuildingListAsyncTask task = new GetBuildingListAsyncTask(BuildingActivity.this);
				task.execute();
			} else {
				T.showShort(BuildingActivity.this, NO_NET);
			}
		}

	}

	/**
	 * Loads feature tags from the server. A successful reply replaces every stored feature row.
	 */
	private class GetFeaturesyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		public GetFeaturesyncTask(Context ctx) {
			mContext = ctx;
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... integers) {
			RequestData requestData = new RequestData();
			requestData.setModule("premises");
			requestData.setMethodName("getFeature");
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			requestData.setParameterMap(map);

			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			// All three branches fall through to initExpandView. The tabs are always built, from
			// stored rows when there are any and from the built-in list otherwise.
			if (responseData == null) {
				L.e("\u83b7\u53d6\u7279\u8272\u6807\u7b7e\u5931\u8d25");
			} else if (responseData.isSuccess()) {
				L.v("\u83b7\u53d6\u7279\u8272\u6807\u7b7e\u6210\u529f");
				BuildingFeatureDb ds = new BuildingFeatureDb(mContext);
				ds.open();
				ds.deleteAllData();
				ds.insertInfoData(responseData);
				ds.close();
			} else {
				L.e(responseData.getFMessage());
			}
			// This is the only place the tabs and their listeners get created when initVaule found
			// no stored features.
			initExpandView();
		}
	}

	/**
	 * Sends the current city, filters and coordinates to the server and writes the reply into
	 * BuildingDb. It then downloads any list images not yet on disk. onPostExecute rebuilds the
	 * list from the table, not from the reply.
	 */
	private class GetBuildingListAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		public GetBuildingListAsyncTask(Context ctx) {
			mContext = ctx;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... integers) {
			// This marker reply is what onPostExecute recognizes by its fmessage to show the
			// no-network layout.
			if (!NetUtil.isNetConnected(mContext)) {
				return new ResponseData(0, "\u65e0\u53ef\u7528\u7684\u7f51\u7edc");
			}
			RequestData data = new RequestData();
			data.setModule("premises");
			data.setMethodName("getPremises");
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			map.put("cityName", PushApplication.getInstance().getSpUtil().getSelectedCityTag());
			// The display texts chosen in the filter tabs are converted to the values the server
			// expects. The defaults from initVaule go through the same conversion.
			map.put("area", String.valueOf(EnumData.ConvertArea(mArea)));
			map.put("property", String.valueOf(EnumData.ConvertPropertyType(mPropertyType)));
			map.put("feature", CNativeData.GetFeatureId(mSpecial, mContext));
			map.put("cooord", PushApplication.getInstance().getSpUtil().getBaiduGpsTag());
			// Always page 1 with up to 100 rows, so load-more gets the same data as a refresh.
			map.put("page", "1");
			map.put("pageSize", "100");
			map.put("type", type + "");
			// While type is 1, the search box text is not sent.
			String name = type == 1 ? "" : editText.getText().toString();
			map.put("name", name);
			data.setParameterMap(map);
			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, data);
				if (responseData != null) {
					if (responseData.isSuccess()) {
						ContentValues cv = CWebData.convertResultData2ContentValues(responseData);
						// bContactValid changes only when the reply carries "check". Any value
						// other than "true" makes it false.
						if (cv.containsKey("check")) {
							String check = cv.getAsString("check");
							if (check.equals("true")) {
								bContactValid = true;
							} else {
								bContactValid = false;
							}
						}
						BuildingDb ds = new BuildingDb(mContext);
						ds.open();
						// Runs before the image loop, which walks every stored row, not just those
						// from this reply.
						long id = ds.insertInfoData(responseData);
						L.i("db", "success:" + id);
						Cursor c = ds.fetchAllData();
						if (c != null) {
							while (c.moveToNext()) {
								try {
									// 更新楼盘图片
									String url = HttpUtils.WEB_PATH + c.getString(c.getColumnIndex("img_s"));
									// The local file name is the last path segment. For example,
									// an img_s of "up/p/7.jpg" gives picName "7.jpg" under
									// F.BUILDING_PIC_PATH. Files already present are skipped, and
									// each row has its own try so one failed image does not stop
									// the rest.
									String strs[] = url.split("/");
									if (strs.length > 0) {
										String picName = strs[strs.length - 1];
										File file = new File(F.BUILDING_PIC_PATH + picName);
										if (!file.exists()) {
											PicUtil.getbitmapAndwrite(url, F.BUILDING_PIC_PATH + picName);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						ds.close();
					} else {
						L.e(responseData.getFMessage());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			// A null reply is logged and still falls through to initListView(false), so the list
			// shows whatever the table holds.
			if (responseData == null) {
				L.e("\u83b7\u53d6\u697c\u76d8\u5217\u8868\u4fe1\u606f\u5931\u8d25");
			} else if (responseData.isSuccess() || (!responseData.isSuccess() && NO_NET.equals(responseData.getResult().get("fmessage")))) {
				// Only the offline marker from doInBackground returns early here. Other server
				// failures are logged below and still rebuild the list from the stored rows.
				if (responseData.isSuccess()) {
					L.v("\u83b7\u53d6\u697c\u76d8\u5217\u8868\u4fe1\u606f\u6210\u529f");

				} else {
					L.e(NO_NET);
					T.showShort(mContext, NO_NET);
					// The list is not rebuilt in this case, so the rows already on screen stay in
					// place under the banner.
					findViewById(R.id.layout_no_network).setVisibility(View.VISIBLE);
					listView.stopRefresh();
					listView.stopLoadMore();
					return;
				}
			} else {
				L.e(responseData.getFMessage());
			}

			// Every path that reaches here, and the early return above, stops both XListView
			// indicators.
			initListView(false);
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	/**
	 * Paired with the StatService.onResume call in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Opens the detail screen with the row's entity as the Serializable extra "building" and its
	 * mainType as "propertyType".
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> na, View view, int position, long col) {
			Intent intent = new Intent(BuildingActivity.this, BuildingDetailActivity.class);
			// The click position is shifted down by one, so list position 1 maps to listArray
			// index 0.
			BuildingEntity b = listArray.get(position - 1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("building", b);
			intent.putExtra("propertyType", b.mainType);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * A back press first closes an open filter dropdown. The exit dialog appears only when
	 * expandTabView does not exist yet or onPressBack returns false.
	 */
	@Override
	public void onBackPressed() {
		if (expandTabView == null || !expandTabView.onPressBack()) {
			AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
			mDialog.setTitle("\u63d0\u793a");
			mDialog.setMessage("\u662f\u5426\u9000\u51fa\u5f00\u65b0\u5355?");
			mDialog.setPositiveButton("\u9000\u51fa", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ends the whole process, not just this activity.
					System.exit(0);
				}

			});
			mDialog.setNeutralButton("\u6700\u5c0f\u5316", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sends the user to the home screen and leaves this activity and its task
					// alive.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			});
			mDialog.setNegativeButton("\u53d6\u6d88", null);
			mDialog.show();
		}
	}

	/** 显示版本更新对话框 */
	public void showUpdateApkDlg(View parent, ContentValues cv) {
		// Called from UpdateApkAsyncTask. It shows a popup built from the version reply and tries
		// DownloadManager first, falling back to DownloadApkTask if that throws.
		@SuppressWarnings("deprecation")
		Display dm = getWindowManager().getDefaultDisplay();
		int w_screen = (int) (dm.getWidth());
		dm = getWindowManager().getDefaultDisplay();
		int i = dm.getHeight();

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_update_apk, null, false);
		// The popup spans the screen width and is focusable, so it takes key and touch input until
		// dismissed.
		final PopupWindow pw = new PopupWindow(view, w_screen, LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		TextView name = (TextView) view.findViewById(R.id.tv_name);
		TextView version = (TextView) view.findViewById(R.id.tv_version);
		TextView reason = (TextView) view.findViewById(R.id.tv_reason);

		// Each text is set only when its key is present. Otherwise the layout's own text stays.
		if (cv.containsKey("name"))
			name.setText(cv.getAsString("name"));
		if (cv.containsKey("version"))
			version.setText("\u65b0\u7248\u672c:" + cv.getAsString("version"));
		if (cv.containsKey("reason"))
			reason.setText("\u66f4\u65b0\u8bf4\u660e:" + "\n\t" + cv.getAsString("reason"));

		// downUrl is relative and joined to HttpUtils.WEB_PATH, just like the building image
		// paths.
		final String apkUrl = HttpUtils.WEB_PATH + cv.getAsString("downUrl");
		Button btnOk = (Button) view.findViewById(R.id.BtnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Any Throwable while building or enqueuing the request switches to
				// DownloadApkTask with the same URL. The popup is dismissed on both paths.
				try {
					DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));

					// 设置下载路径
					request.setDestinationInExternalPublicDir("KXD/Download", "kxd.apk");

					// 设置通知栏message
					request.setTitle("\u5f00\u65b0\u5355");
					request.setDescription("\u66f4\u65b0");
					// 设置通知栏是否显示
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					// The completion of this download is delivered to the CompleteReceiver
					// registered in onCreate.
					downloadManager.enqueue(request);

					pw.dismiss();
				} catch (Throwable e) {
					pw.dismiss();
					DownloadApkTask at = new DownloadApkTask(apkUrl);
					at.execute("");
				}
			}
		});

		Button btnCancel = (Button) view.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pw.dismiss();
			}
		});
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * The fallback download: passes the URL and a fixed target path under F.DOWNLOAD_PATH to
	 * F.downLoadFile. It then opens the package installer if a file exists at that path.
	 */
	private class DownloadApkTask extends AsyncTask<String, String, String> {

		private String mApkUrl;

		public DownloadApkTask(String apkUrl) {
			super();
			mApkUrl = apkUrl;
		}

		@Override
		protected String doInBackground(String... params) {
			// The return value is ignored, so onPostExecute judges success only by the file
			// existing.
			F.downLoadFile(mApkUrl, F.DOWNLOAD_PATH + "fjh.apk");
			return null;
		}

		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				File newApk = new File(F.DOWNLOAD_PATH + "fjh.apk");
				// If no file exists, nothing happens and no message is shown.
				if (newApk.exists()) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(newApk), "application/vnd.android.package-archive");
					startActivity(intent);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server for the current version. On a successful reply it shows the update popup
	 * anchored to totalTextView.
	 */
	private class UpdateApkAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		public UpdateApkAsyncTask(Context ctx) {
			mContext = ctx;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... integers) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("getVersion");
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("type", "10");
			requestData.setParameterMap(map);
			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			// A null or failed reply shows nothing.
			if (responseData != null && responseData.isSuccess()) {
				ContentValues cv = CWebData.convertResultData2ContentValues(responseData);
				try {
					String version = cv.getAsString("version");
					String nowVersion = SplashActivity.getVersionName(mContext);
					// Any mismatch shows the dialog, not only a higher version. A reply without
					// "version" makes version null; equals then throws, the catch handles it, and
					// no dialog appears.
					if (!version.equals(nowVersion)) {
						showUpdateApkDlg(totalTextView, cv);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Hides the filter tabs after a scroll that ends lower in the list and shows them after one
	 * that ends higher. This happens only while the parent is MainTabActivity with tab 2 selected.
	 * For example, a last visible row of 5 at touch and 9 at idle gives 5 < 9, so the tabs are
	 * hidden.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			// Read once scrolling stops, after index1 was set by the touch scroll that began it. A
			// fling between the two changes neither value.
			index2 = view.getLastVisiblePosition();
			if (getParent() != null
					&& ((MainTabActivity) this.getParent()).getTabHost()
							.getCurrentTab() == 2) {
				// The cast needs the parent to be a MainTabActivity whenever there is a parent at
				// all.
				expandTabView
						.setVisibility(index1 < index2 ? View.GONE
								: View.VISIBLE);
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			index1 = view.getLastVisiblePosition();
			break;
		}
	}
}
