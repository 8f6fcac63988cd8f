/*
 * Shows real-estate buildings from a local table as markers on a Baidu map, and refreshes that
 * table from the server when the city, filters or auth state call for it. onCreate starts
 * location, builds views, reads intent extras and filter defaults, draws cached rows through
 * initListView and AddMarker, then launches GetBuildingListAsyncTask. That task checks broker
 * auth, fetches and stores buildings and their thumbnail files, and its onPostExecute redraws
 * through initListView. Filter tabs built by initExpandView write mArea, mPropertyType and
 * mSpecial, which onRefresh feeds into the next fetch. Tapping a marker stores it in selectMarker,
 * which the map-app popup reads to open an installed map app at that spot.
 */
package com.telreza.baidumap;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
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
import com.telreza.db.BuildingDb;
import com.telreza.db.BuildingFeatureDb;
import com.telreza.db.UserDb;
import com.telreza.expandtabview.ExpandTabView;
import com.telreza.expandtabview.FilterDataSource;
import com.telreza.expandtabview.LeftFilterView;
import com.telreza.expandtabview.Middle2FilterView;
import com.telreza.expandtabview.RightFilterView;
import com.telreza.fxb.AuthActivity;
import com.telreza.fxb.BaseActivity;
import com.telreza.fxb.BuildingDetailActivity;
import com.telreza.listadapter.BuildingAdapter_NoUse;
import com.telreza.listadapter.BuildingEntity;
import com.telreza.location.BaiduLocation;
import com.download.CompleteReceiver;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BuildingMapActivity extends BaseActivity {

	public static final String TAG = BuildingMapActivity.class.getSimpleName();

	/**
	 * Filter panels in tab order; an index here is the tab position used by getPositon and
	 * ExpandTabView titles, so it must match the order of mTextArray in initExpandView.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Set up only by initExpandView, so it stays null until feature tags are cached; onRefresh is
	 * reachable only through listeners attached there.
	 */
	private ExpandTabView expandTabView;
	/**
	 * initView creates these three panels, but initExpandView replaces them and attaches listeners
	 * only to the replacements.
	 */
	private LeftFilterView viewLeft;
	private Middle2FilterView viewLeft2;
	private RightFilterView viewRight;

	/**
	 * Replaced with a new list on each initListView call; itemClick maps adapter position p to
	 * element p - 1, so position 1 opens the first building.
	 */
	ArrayList<BuildingEntity> listArray;
	/**
	 * Set by the marker click listener just before showMapDlg; every map-app button reads its
	 * position, and two of them read its title, so it must be non-null when the popup is used.
	 */
	Marker selectMarker = null;

	/**
	 * Registered in onCreate for download-complete broadcasts, unregistered in onDestroy, and
	 * handed to the list adapter in initListView.
	 */
	private CompleteReceiver completeReceiver;

	private TextView totalTextView;

	private OverlayThread overlayThread;

	/**
	 * Static callback installed through setLocateIn; OverlayThread calls it, so setLocateIn must
	 * run first.
	 */
	static LocateIn tin;

	/**
	 * Both statics are taken from BaiduLocation in onCreate and stay null if its setup throws.
	 */
	public static LocationClient mLocationClient = null;
	public static BDLocationListener myListener = null;
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;

	// 是否是点击建筑详情进入
	boolean bFromBuildingDetailActivity;
	/**
	 * Empty unless opened from the detail screen; then it selects the single row that initListView
	 * loads.
	 */
	String houseId;

	/**
	 * Sends the user to the identity-auth screen.
	 */
	View.OnClickListener onGoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(BuildingMapActivity.this, AuthActivity.class));
		}
	};

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(BuildingMapActivity.this, BuildingDetailActivity.class);
			BuildingEntity entity = listArray.get(position - 1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("building", entity);
			// Passes the converted current property-type filter as a string alongside the selected
			// entity.
			intent.putExtra("propertyType", String.valueOf(EnumData.ConvertPropertyType(mPropertyType)));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_building_map);
		initStatusStyle(R.color.common_btn_yellow);

		// Location setup failures are caught so the map and list still come up without location.
		try {

			// 百度位置
            BaiduLocation ble = new BaiduLocation(this);
            myListener = ble.myListener;
            mLocationClient = ble.mLocationClient;
            ble.Start();
		
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// initView must run before initVaule, because initListView writes totalTextView and
		// AddMarker uses mBaiduMap.
		initView();

		initVaule();

		// Cached rows are already drawn by initVaule; this fetch refreshes them from the server.
		if (NetUtil.isNetConnected(BuildingMapActivity.this)) {
			GetBuildingListAsyncTask taskGet = new GetBuildingListAsyncTask(BuildingMapActivity.this);
			taskGet.execute();
		} else {
			T.showShort(BuildingMapActivity.this, NO_NET);
		}

		// 在线下载需要注册广播
		completeReceiver = new CompleteReceiver();
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		// 直接调用字体处理方法
		FontManager.changeFonts(this);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		// The map view needs each activity lifecycle call forwarded to it.
		mMapView.onResume();

		boolean bNeedRefresh = false;
		// 有可能城市被更新，如果是，则自己更新自己
		SharePreferenceUtil spUtil = new SharePreferenceUtil(BuildingMapActivity.this);
		String city = spUtil.getSelectedCityTag();
		// An empty stored tag is ignored; if nowCity is "A" and the stored tag is "B", nowCity
		// becomes "B", the web layer gets the new tag and a refetch follows.
		if (!city.equals(nowCity) && city.length() > 0) {
			nowCity = city;

			if (!nowCity.isEmpty()) {
				CWebData.setCityTag(this, city);
			}
			bNeedRefresh = true;
		}

		if (NetUtil.isNetConnected(this)) {
			findViewById(R.id.layout_no_network).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_no_network).setVisibility(View.VISIBLE);
		}

		// Refetches when the city changed or the last fetch left auth or contract invalid, so
		// coming back from AuthActivity retries; on the first resume after onCreate with a locally
		// unauthed status, a second fetch runs beside onCreate's.
		if (bNeedRefresh || bAuthValid == false || bContactValid == false) {
			if (NetUtil.isNetConnected(BuildingMapActivity.this)) {
				GetBuildingListAsyncTask taskGet = new GetBuildingListAsyncTask(BuildingMapActivity.this);
				taskGet.execute();
			} else {
				T.showShort(BuildingMapActivity.this, NO_NET);
			}
		}

		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(completeReceiver);

		// 在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
		mMapView.onDestroy();
	}

	/**
	 * Also serves as the offline marker: onPostExecute compares the result's fmessage entry with
	 * this string to pick the no-network branch.
	 */
	public static final String NO_NET = "无可用的网络";

	/**
	 * nowCity tracks the city last loaded so onResume can spot a change; the three filters start
	 * at the default label and are converted by EnumData when the request is built.
	 */
	String nowCity;
	String mArea;
	String mPropertyType;
	String mSpecial;

	/**
	 * Written by GetBuildingListAsyncTask on its background thread and read on the UI thread by
	 * onResume, initListView and onPostExecute.
	 */
	boolean bAuthValid;
	boolean bContactValid;

	void initView() {
		TextView tv = (TextView) findViewById(R.id.tv_main_title_bar);
		tv.setText(getResources().getString(R.string.tv_building));

		ImageButton imageBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		PushApplication.setReturnIcon(BuildingMapActivity.this, imageBtnLeft);

		// Placeholder panels; initExpandView builds the ones that actually receive selection
		// listeners.
		viewLeft = new LeftFilterView(BuildingMapActivity.this, FilterDataSource.createAreaFilterItems());
		viewLeft2 = new Middle2FilterView(BuildingMapActivity.this,
				FilterDataSource.createTypeFilterItems(BuildingMapActivity.this));
		viewRight = new RightFilterView(BuildingMapActivity.this, FilterDataSource.createFeaturesFilterItems());

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		totalTextView = (TextView) findViewById(R.id.tv_total);
	}

	private void initVaule() {

		// 是从建筑详情进入的
		bFromBuildingDetailActivity = getIntent().getBooleanExtra("fromBuildingDetailActivity", false);
		// 如果是从建筑详情进入的，需要取当前建筑Id
		if (bFromBuildingDetailActivity) {
			// Identifies the single building to show when this screen is opened from a building's
			// detail page.
			houseId = getIntent().getStringExtra("houseId");
		} else {
			houseId = "";
		}

		mArea = "不限";
		mPropertyType = "不限";
		mSpecial = "不限";

		nowCity = PushApplication.getInstance().getSpUtil().getSelectedCityTag();

		// 身份是否已认证
		bAuthValid = (CNativeData.getAuthStatus(BuildingMapActivity.this) == EnumData.AuthStatus.Authed.ordinal());
		bContactValid = true;

		// 绑定数据到控件
		initListView(true);

		// 若本地特色标签表无数据，则再次取网络数据
		BuildingFeatureDb db = new BuildingFeatureDb(BuildingMapActivity.this);
		db.open();
		Cursor cursor = db.fetchAllData();
		// With cached feature tags the tabs are built now; otherwise GetFeaturesyncTask downloads
		// them and builds the tabs in its onPostExecute.
		if (cursor != null && cursor.getCount() > 0) {
			initExpandView();
			cursor.close();
		} else {
			GetFeaturesyncTask task = new GetFeaturesyncTask(BuildingMapActivity.this);
			task.execute();
		}
		db.close();
	}

	/**
	 * 绑定数据
	 * 
	 * @param bFirstLoad
	 *            是否首次加载，首次加载且无数据时显示加载中。
	 */
	private void initListView(boolean bFirstLoad) {

		// 如果未交易
		if (bContactValid == false && bFirstLoad == false) {
			// Reached only after a fetch (bFirstLoad false) whose response carried a check value
			// other than "true"; the list is replaced by the no-contract panel.
			findViewById(R.id.layout_listview).setVisibility(View.GONE);
			findViewById(R.id.layout_no_contract).setVisibility(View.VISIBLE);
			return;
		}

		boolean isNetConnected = NetUtil.isNetConnected(this);

		// A fresh list each call keeps itemClick indexes aligned with what is drawn.
		listArray = new ArrayList<BuildingEntity>();

		BuildingDb db = new BuildingDb(BuildingMapActivity.this);
		db.open();

		// 取楼盘的数据，如果是从建筑详情进入则取一条，否则取全部
		Cursor cursor = db.fetchAllData();
		// In single-building mode the all-rows cursor is replaced by one filtered to houseId.
		if (bFromBuildingDetailActivity) {
			cursor = db.fetchDataByHouseId(houseId);
		}

		if (cursor != null) {
			while (cursor.moveToNext()) {
				BuildingEntity d = db.convertCursor2CustomerEntity(cursor);
				// When offline every loaded entity is marked not online.
				if (!isNetConnected) {
					d.bOnline = false;
				}
				listArray.add(d);
			}
			cursor.close();
		}
		db.close();

		if (listArray.size() > 0) {
			new BuildingAdapter_NoUse(BuildingMapActivity.this, listArray, completeReceiver);
			// Markers are added on top of whatever the map holds; mBaiduMap.clear runs only in
			// onRefresh.
			AddMarker(listArray);

			findViewById(R.id.layout_listview).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_no_building).setVisibility(View.GONE);
			findViewById(R.id.layout_no_auth).setVisibility(View.GONE);
			findViewById(R.id.layout_no_contract).setVisibility(View.GONE);

			// The count is the number of rows loaded, so three rows put 3 into this text.
			totalTextView.setText("共有" + listArray.size() + "个楼盘");

		} else {
			findViewById(R.id.layout_listview).setVisibility(View.GONE);
			findViewById(R.id.layout_no_building).setVisibility(View.VISIBLE);

			// On the first load an empty table means data is still loading, so "loading" text
			// replaces the no-building image and tip; a later empty load shows them again.
			ImageView imageView = (ImageView) findViewById(R.id.im_no_building);
			TextView tvBuildingTop = (TextView) findViewById(R.id.tv_building_toptip);
			TextView tToptip = (TextView) findViewById(R.id.tv_building_toptip2);
			// bFirstLoad true comes only from initVaule, before any fetch has finished.
			if (bFirstLoad) {
				tvBuildingTop.setText("加载中...");
				imageView.setVisibility(View.INVISIBLE);
				tToptip.setVisibility(View.INVISIBLE);
			} else {
				tvBuildingTop.setText("");
				imageView.setVisibility(View.VISIBLE);
				tToptip.setVisibility(View.VISIBLE);
			}
			findViewById(R.id.layout_no_auth).setVisibility(View.GONE);
			findViewById(R.id.layout_no_contract).setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化筛选控件
	 * 
	 */
	private void initExpandView() {
		// initExpandView can run twice, from initVaule and from GetFeaturesyncTask, so the list is
		// emptied to avoid a second set of panels.
		mViewArray.clear();

		viewLeft = new LeftFilterView(BuildingMapActivity.this, FilterDataSource.createAreaFilterItems());
		viewLeft2 = new Middle2FilterView(BuildingMapActivity.this,
				FilterDataSource.createTypeFilterItems(BuildingMapActivity.this));

		BuildingFeatureDb db = new BuildingFeatureDb(BuildingMapActivity.this);
		db.open();
		Cursor cursor = db.fetchAllData();
		if (cursor != null) {
			// Array sized to the row count and filled in cursor order from the name column.
			String[] list = new String[cursor.getCount()];
			int count = 0;
			while (cursor.moveToNext()) {
				list[count++] = cursor.getString(cursor.getColumnIndex("name"));
			}
			viewRight = new RightFilterView(BuildingMapActivity.this, list);
		} else {
			// Falls back to the built-in feature items when the table gives no cursor.
			viewRight = new RightFilterView(BuildingMapActivity.this, FilterDataSource.createFeaturesFilterItems());
		}
		db.close();

		mViewArray.add(viewLeft);
		mViewArray.add(viewLeft2);
		mViewArray.add(viewRight);

		// Titles are in the same order as mViewArray so position i names panel i.
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("面积");
		mTextArray.add("类型");
		mTextArray.add("特色");
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle("面积", 0);
		expandTabView.setTitle("类型", 1);
		expandTabView.setTitle("特色", 2);

		// Filters are hidden in single-building mode, where only one row is shown.
		if (bFromBuildingDetailActivity) {
			expandTabView.setVisibility(View.GONE);
		}

		// Must follow panel creation, since listeners go on the panels just built.
		initListener();
	}

	/**
	 * 初始化监听器。
	 */
	private void initListener() {
		// Each listener saves the shown text into its filter field before onRefresh, so the fetch
		// it may start sends the new value.
		viewLeft.setOnSelectListener(new LeftFilterView.OnSelectListener() {

			@Override
			public void getValue(String showText_Hide, String showText_Show) {
				mArea = showText_Show;
				onRefresh(viewLeft, showText_Show);
			}
		});
		viewLeft2.setOnSelectListener(new Middle2FilterView.OnSelectListener() {

			@Override
			public void getValue(String showText_Hide, String showText_Show) {
				mPropertyType = showText_Show;
				onRefresh(viewLeft2, showText_Show);
			}
		});
		viewRight.setOnSelectListener(new RightFilterView.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText_Show) {
				mSpecial = showText_Show;
				onRefresh(viewRight, showText_Show);
			}
		});

	}

	/**
	 * Closes the open panel, then refetches only if the choice changed the tab title.
	 */
	private void onRefresh(View view, String showText) {
		// The map is cleared only when a new value leads to a new fetch.
		expandTabView.onPressBack();

		int position = getPositon(view);
		// If tab 0 reads "A" and "B" is picked, the title becomes "B", the map is cleared and a
		// fetch starts; picking "A" again only closes the panel, and a view not in mViewArray
		// gives -1 and does nothing.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
			if (NetUtil.isNetConnected(BuildingMapActivity.this)) {
				mBaiduMap.clear();
				GetBuildingListAsyncTask taskGet = new GetBuildingListAsyncTask(BuildingMapActivity.this);
				taskGet.execute();
			} else {
				T.showShort(BuildingMapActivity.this, NO_NET);
			}
		}
	}

	private int getPositon(View tView) {
		// Compares by reference, returning the tab index of that exact panel or -1.
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 返回钮。
	 * 
	 * @param view
	 */
	public void onLeftButton(View view) {
		finish();
	}

	public static void setLocateIn(LocateIn lin) {
		tin = lin;
	}

	public interface LocateIn {
		void getCityName(String cityName);
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			// Needs tin to have been set through setLocateIn before it runs.
			tin.getCityName("上海");
		}
	}

	/**
	 * 从网上取数据，并更新显示。
	 */
	private class GetBuildingListAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		/**
		 * The context used for network checks and database access during the task.
		 */
		Context mContext;

		public GetBuildingListAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
		}

		/**
		 * Runs off the UI thread: checks broker auth, then for an authed broker fetches buildings,
		 * stores them and downloads missing thumbnails; the return value feeds onPostExecute.
		 */
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData resultData = null;
			if (!NetUtil.isNetConnected(mContext)) {
				// The offline result carries NO_NET, which onPostExecute detects to show the
				// no-network panel.
				resultData = new ResponseData(0, NO_NET);
				return resultData;
			} else {
				// Stays 0 if the request fails, returns null or has a non-numeric authResult; that
				// 0 is still written to UserDb and compared with the Authed ordinal.
				int authStatus = 0;

				// 身份认证
				RequestData authData = new RequestData();
				authData.setModule("user");
				authData.setMethodName("getBrokerAuth");
				LinkedHashMap<String, Object> authMap = new LinkedHashMap<String, Object>();
				authMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
				authData.setParameterMap(authMap);
				try {
					ResponseData responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, authData);
					if (responseData != null) {
						// A non-numeric or missing value throws here and is caught below, leaving
						// authStatus at 0.
						authStatus = Integer.parseInt((String) responseData.getValueInResult("authResult"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 更新身份认证数据
				UserDb userDb = new UserDb(mContext);
				userDb.open();
				userDb.insertInfoData(PushApplication.getInstance().getSpUtil().getUserPhone(), authStatus);
				userDb.close();

				// An unauthed broker skips the building request, so resultData stays null and
				// onPostExecute redraws from the table.
				bAuthValid = (authStatus == EnumData.AuthStatus.Authed.ordinal());
				// 若已认证
				if (bAuthValid) {
					RequestData requestData = new RequestData();
					requestData.setModule("premises");
					requestData.setMethodName("getPremises");

					LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
					parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
					parameterMap.put("cityName", PushApplication.getInstance().getSpUtil().getSelectedCityTag());
					parameterMap.put("area", String.valueOf(EnumData.ConvertArea(mArea)));
					parameterMap.put("property", String.valueOf(EnumData.ConvertPropertyType(mPropertyType)));
					parameterMap.put("feature", CNativeData.GetFeatureId(mSpecial, mContext));
					parameterMap.put("cooord", PushApplication.getInstance().getSpUtil().getBaiduGpsTag());
					// Asks for the first page of up to 20 buildings only.
					parameterMap.put("page", "1");
					parameterMap.put("pageSize", "20");
					requestData.setParameterMap(parameterMap);

					try {
						resultData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
						if (resultData != null) {
							if (resultData.isSuccess()) {
								ContentValues values = CWebData.convertResultData2ContentValues(resultData);
								// A check of "true" marks the contract valid, any other value
								// marks it invalid, and a missing key keeps the previous value.
								if (values.containsKey("check")) {
									if (values.getAsString("check").equals("true")) {
										bContactValid = true;
									} else {
										bContactValid = false;
									}
								}
								BuildingDb bdb = new BuildingDb(mContext);
								bdb.open();
								long is = bdb.insertInfoData(resultData);
								L.i("db", "success:" + is);

								// Walks every stored row; the file name is the last path segment
								// of WEB_PATH plus img_s, so "a/b/c.jpg" saves as c.jpg under
								// F.BUILDING_PIC_PATH, fetched only when absent.
								Cursor cursor = bdb.fetchAllData();
								if (cursor != null) {
									while (cursor.moveToNext()) {
										try {
											String urlAddress = HttpUtils.WEB_PATH
													+ cursor.getString(cursor.getColumnIndex("img_s"));
											String[] t = urlAddress.split("/");
											if (t.length > 0) {
												String aim = t[t.length - 1];
												// 图片不存在于默认图片存放文件夹时才下载
												if (!new File(
														F.BUILDING_PIC_PATH + aim)
																.exists()) {
													// 根据URL和保存地点路径下载到相应文件夹
													PicUtil.getbitmapAndwrite(
															urlAddress,
															F.BUILDING_PIC_PATH
																	+ aim);
												}
											}

										} catch (Exception e) {
											// Caught per row so one bad image does not stop the
											// others.
											e.printStackTrace();
										}
									}
								}
								bdb.close();

							} else {
								L.e(resultData.getFMessage());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return resultData;
		}

		/**
		 * Runs on the UI thread with the value from doInBackground, choosing among offline,
		 * failure and success paths.
		 */
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			if (result == null) {
				L.e("获取楼盘列表信息失败");
			} else {
				// The offline case returns early, leaving the no-network panel shown and the list
				// as it was.
				if (result.isSuccess() == false && NO_NET.equals(result.getResult().get("fmessage"))) {
					L.e(NO_NET);
					T.showShort(mContext, NO_NET);
					findViewById(R.id.layout_no_network).setVisibility(View.VISIBLE);
					return;
				}

				if (!bAuthValid) {
					L.i("身份认证未通过");
				} else {
					if (result.isSuccess()) {
						L.v("获取楼盘列表信息成功");
					} else {
						L.e(result.getFMessage());
					}
				}

			}
			// Every other path, including a null result or failed auth, hides the no-network panel
			// and redraws with bFirstLoad false, so an empty table now shows the no-building
			// image.
			findViewById(R.id.layout_no_network).setVisibility(View.GONE);
			initListView(false);
		}

	}

	/**
	 * 取特色标签
	 * 
	 */
	private class GetFeaturesyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		/**
		 * The context used to store downloaded tags.
		 */
		Context mContext;

		public GetFeaturesyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
		}

		/**
		 * Only sends the feature-tag request; any exception leaves the result null.
		 */
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {

			RequestData requestData = new RequestData();
			requestData.setModule("premises");
			requestData.setMethodName("getFeature");

			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			requestData.setParameterMap(parameterMap);

			ResponseData resultData = null;

			try {
				resultData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return resultData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			if (result == null) {
				L.e("获取特色标签失败");
			} else {
				if (result.isSuccess()) {
					L.v("获取特色标签成功");
					BuildingFeatureDb db = new BuildingFeatureDb(mContext);
					db.open();
					// On success the tag table is fully replaced, then the filter tabs are built
					// from it; on failure the tabs stay unbuilt.
					db.deleteAllData();
					db.insertInfoData(result);
					db.close();

					initExpandView();
				} else {
					L.e(result.getFMessage());
				}
			}

		}

	}

	/**
	 * 在地图上为每个楼盘添加标记，gps格式为"经度,纬度"。
	 * 
	 * @param listArray
	 */
	private void AddMarker(ArrayList<BuildingEntity> listArray) {
		//小区定位点
		double dCovLat = 0.0;
		// Map centre, left at 0.0 unless the first entity in the list has a usable gps pair.
		double dCovLng = 0.0;
		int count = 0;
		for (BuildingEntity buildingEntity : listArray) {
			// count rises for every entity, including those without gps, so with [no gps,
			// "121.4,31.2"] the centre stays (0.0, 0.0).
			count ++;
			if (!buildingEntity.gps.isEmpty()) {
				String[] gpsStrings = buildingEntity.gps.split(",");
				if (gpsStrings.length == 2) {
					// gps is "longitude,latitude", so "121.47,31.23" becomes LatLng(31.23,
					// 121.47); a non-numeric part throws NumberFormatException here.
					LatLng mLatLng = new LatLng(Double.valueOf(gpsStrings[1]),
							Double.valueOf(gpsStrings[0]));
					//用自定义的View生成标记图标
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Each marker gets its own inflated label view, rendered into a bitmap for the
					// icon.
					View view = inflater.inflate(R.layout.pop_map_marker, null, false);			
					TextView viewp = (TextView) view.findViewById(R.id.buildingName);
					viewp.setText(buildingEntity.houseName);
					BitmapDescriptor bitmp = BitmapDescriptorFactory.fromBitmap(getBitmapFromView(view));

					// The house name is the marker title, which the map-app popup later sends to
					// two of the apps.
					OverlayOptions ooA = new MarkerOptions().position(mLatLng)
							.icon(bitmp).title(buildingEntity.houseName).draggable(true);
					if (ooA != null) {
						mBaiduMap.addOverlay(ooA);
					}
					//设置第一个为定位标签
					if(count == 1){
						 dCovLat = mLatLng.latitude;
						 dCovLng = mLatLng.longitude;
					}
					
				}
			}
		}
		LatLng mLatLng = new LatLng(dCovLat, dCovLng);
		//设置地图显示，以第一个建筑信息为定位点
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(mLatLng).zoom(12).build());
		//对地图的中心点进行更新
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		//点击标记时弹出地图应用选择框
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
            	// Saves the tapped marker so the popup's buttons can read its position and title.
            	selectMarker = marker;
            	showMapDlg(mMapView);
            	marker.getTitle();
                return false;
            }

        });
	
	}
	//判断是否安装相关包
	private boolean isInstallByread(String packageName) {
        // Treats an app as installed when the package manager knows the package.
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
		 
	/**
	 * Renders a view that was never attached: measuring with UNSPECIFIED lets it take its natural
	 * size, layout places it at 0,0, and the drawing cache yields the bitmap; the old cache is
	 * destroyed first so a stale image is not returned.
	 */
	public static Bitmap getBitmapFromView(View view){
		view.destroyDrawingCache();
		int measuredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(measuredWidth, measuredHeight);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache(true);
		return bitmap;
	}
	
	/**
	 * Shows a full-screen focusable popup whose cancel button dismisses it.
	 */
	public void showNotInstallMapAppDlg(View parent) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popMapAppView = mLayoutInflater.inflate(R.layout.pop_not_install_map,
                null, false);
        final PopupWindow pw = new PopupWindow(popMapAppView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        Button btnCancel = (Button) popMapAppView.findViewById(R.id.BtnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        
        pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
	
	/**
	 * Full-screen focusable popup offering three external map apps; each button checks the app's
	 * package, opens it at selectMarker's position if installed or shows a message if not, and
	 * dismisses the popup either way.
	 */
	public void showMapDlg(View parent) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popProtectView = mLayoutInflater.inflate(R.layout.pop_select_map,
                null, false);
        final PopupWindow pw = new PopupWindow(popProtectView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        Button btnGoogleMap = (Button) popProtectView.findViewById(R.id.btn_google);
        btnGoogleMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(isInstallByread("com.google.android.apps.maps")){
        			// Builds a view intent with selectMarker's latitude and longitude and aims it
        			// at a fixed activity class of that app.
        			Intent intent = new Intent( Intent.ACTION_VIEW, 
        					Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="+selectMarker.getPosition().latitude+","+selectMarker.getPosition().longitude));
        			intent.addFlags(0);
        			intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
        			startActivity(intent);
        			
        			L.v("GasStation", "Google地图客户端已经安装");
        		} else{
        			T.showShort(BuildingMapActivity.this, "Google地图未安装");
        			L.e("GasStation", "没有安装Google地图客户端");
        		} 
                pw.dismiss();
            }
        });

        Button btnBaiduMap = (Button) popProtectView.findViewById(R.id.btn_baidu);
        btnBaiduMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(isInstallByread("com.baidu.BaiduMap")){
            	    StringBuilder stringBuilder = new StringBuilder();
            	    // The URI puts latitude, then longitude, then the marker title into the query.
            	    stringBuilder.append("intent://map/marker?location=")
            	    .append(selectMarker.getPosition().latitude)
            	    .append(",")
            	    .append(selectMarker.getPosition().longitude)
            	    .append("&title=")
            	    .append(selectMarker.getTitle())
            	    .append("&content=")
            	    .append(" ")
            	    .append("&src=yourCompanyName|yourAppName")
            	    .append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            		Intent intent;
            		try {
            			// Parses the intent URI; a URISyntaxException is caught and printed, and
            			// the popup is still dismissed.
            			intent = Intent.getIntent(stringBuilder.toString());
            			startActivity(intent); //启动调用
					    L.v("GasStation", "百度地图客户端已经安装");
            		} catch (URISyntaxException e) {
            			e.printStackTrace();}
            	}else{
            		T.showShort(BuildingMapActivity.this, "没有安装百度地图");
            		L.e("GasStation", "百度地图未安装");
            	}
                pw.dismiss();
            }
        });
        
        Button btnAMap= (Button) popProtectView.findViewById(R.id.btn_amap);
        btnAMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(isInstallByread("com.autonavi.minimap")){
            		StringBuilder stringBuilder = new StringBuilder();
            		// Latitude and longitude go in separate parameters, with the marker title as
            		// the place name.
            		stringBuilder.append("androidamap://viewMap?")
            		.append("&sourceApplication=")
            		.append("com.homelink.kxd")
            		.append("&poiname=")
            		.append(selectMarker.getTitle())
            		.append("&lat=")
            		.append(selectMarker.getPosition().latitude)
            		.append("&lon=")
            		.append(selectMarker.getPosition().longitude)
            		.append("&dev=0");

            		Intent intent = new Intent("android.intent.action.VIEW",android.net.Uri.parse(stringBuilder.toString()));
            		// setPackage limits resolution to that one app.
            		intent.setPackage("com.autonavi.minimap");
            		startActivity(intent);  //启动调用
					L.v("GasStation", "高德地图客户端已经安装");
            	}else{
            		T.showShort(BuildingMapActivity.this, "高德地图未安装");
            		L.e("GasStation", "没有安装百度地图客户端");
            	}
                pw.dismiss();
            }
        });
        
        Button btnCancel = (Button) popProtectView.findViewById(R.id.BtnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        
        // Anchored top-centre, though the match-parent size covers the screen.
        pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

	
	@Override
	protected void onPause() {
		// Stats and the map view both receive the pause, mirroring onResume.
		super.onPause();
		StatService.onPause(this);

		// 在activity执行onPause时执行mMapView. onPause （）
		mMapView.onPause();
	}

}
