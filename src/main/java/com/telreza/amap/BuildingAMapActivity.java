/*
 * Shows a building listing screen that pairs an AMap 2D map with three filter tabs (area, type,
 * feature) and a building list cached in BuildingDb. onCreate starts Baidu location, sets up the
 * map and filters, shows the cached list as a first load, then runs GetBuildingListAsyncTask when
 * online. That task first asks the server for the user's auth status and, only if authorised,
 * posts the current filters, stores the returned buildings and downloads missing thumbnails; its
 * onPostExecute redraws the list through initListView(false). Filter picks and a changed city
 * re-run the same task, and the map view's lifecycle calls are forwarded from the activity's own.
 */
package com.telreza.amap;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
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
import com.telreza.location.LocationCityActivity;
import com.download.CompleteReceiver;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The activity is its own listener for marker clicks, info-window clicks, marker drags and map
 * load, and its own info window adapter; setUpMap registers every one of these on aMap.
 */
public class BuildingAMapActivity extends BaseActivity
implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener,
AMap.OnMapLoadedListener, View.OnClickListener, AMap.InfoWindowAdapter {
	public static final String TAG = BuildingAMapActivity.class.getSimpleName();
	
	/**
	 * Used both as toast text and as a marker: doInBackground puts it into an offline
	 * ResponseData, and onPostExecute compares the result's "fmessage" against it to detect that
	 * offline case.
	 */
	public static final String NO_NET = "无可用的网络";
    TextView cityTextView;
    private ExpandTabView expandTabView;
    private ArrayList<View> mViewArray = new ArrayList<View>();
    private LeftFilterView viewLeft;
    private Middle2FilterView viewLeft2;
    private RightFilterView viewRight;
    private TextView totalTextView;
    
    /**
     * Rebuilt from BuildingDb each time initListView reaches its list branch; itemClick reads it
     * with position - 1, so list position 1 maps to element 0.
     */
    ArrayList<BuildingEntity> listArray;
    
    /**
     * The three filter fields hold the display text of the chosen option, start as "不限" in
     * initVaule, and are turned into request values only inside doInBackground.
     */
    String mArea;            //面积
    String mPropertyType;    //类型
    String mSpecial;         //特色标签
    
    private OverlayThread overlayThread;
    
    String nowCity;
    /**
     * bAuthValid starts from the cached status in CNativeData and is overwritten by doInBackground
     * on the worker thread; with bContactValid it decides which panel initListView shows, and
     * onResume reloads while either is false.
     */
    boolean bAuthValid;
    boolean bContactValid;
    
    /* Map */
    private MapView mapView;
	private AMap aMap;
	private MarkerOptions markerOption;
	private TextView markerText;
	/**
	 * Only addMarkersToMap assigns this field; onMarkerClick compares against it to decide whether
	 * to bounce the marker. The local named marker2 in drawMarkers does not touch it.
	 */
	private Marker marker2; // 有交互时的Marker
	
	/**
	 * One of the four points the camera bounds in onMapLoaded are built around.
	 */
	private LatLng latlng = new LatLng(36.061, 103.834);
	
	/**
	 * Created and registered for DownloadManager completion broadcasts in onCreate, passed to the
	 * list adapter, and unregistered in onDestroy.
	 */
	private CompleteReceiver completeReceiver;
	
	View.OnClickListener onGoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BuildingAMapActivity.this, AuthActivity.class);
			startActivity(intent);
		}
	};
	

    /**
     * Opens BuildingDetailActivity with the selected BuildingEntity as a serializable extra, plus
     * the current type filter converted by EnumData.ConvertPropertyType.
     */
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
       
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            Intent intent = new Intent(BuildingAMapActivity.this, BuildingDetailActivity.class);
            BuildingEntity building = listArray.get(position-1);
            Bundle bundle = new Bundle();
            bundle.putSerializable("building", building);
            intent.putExtra("propertyType", 
            		String.valueOf(EnumData.ConvertPropertyType(mPropertyType)));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

	/**
	 * Static, so they hold the location client and listener of the most recently created instance;
	 * each onCreate reassigns both from a new BaiduLocation.
	 */
	public static LocationClient mLocationClient = null;
    public static BDLocationListener myListener = null;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_building_map);
        
        BaiduLocation baiduLocation = new BaiduLocation(this);
		myListener = baiduLocation.myListener;
		mLocationClient = baiduLocation.mLocationClient;
		
		baiduLocation.Start();
        
        // initView must come before initVaule: it finds cityTextView and totalTextView and sets up
        // the map, and initListView writes to totalTextView.
        initView(savedInstanceState);
        initVaule();

    	SharePreferenceUtil sp = new SharePreferenceUtil(this);
    	
        // An empty tag leaves the layout's default city text in place.
        String city = sp.getSelectedCityTag();
        if(city.length() > 0) {
        	cityTextView.setText(city);
        }
        
		// The first server load; its onPostExecute calls initListView(false), replacing the
		// first-load view that initVaule showed.
		if (NetUtil.isNetConnected(this)) {
			GetBuildingListAsyncTask task = new GetBuildingListAsyncTask(this);
			task.execute();
		} else {
			T.showShort(this, NO_NET);
		}
		
		completeReceiver = new CompleteReceiver();
        // register download success broadcast
		registerReceiver(completeReceiver, 
        		new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        
	}
	
    /**
     * Resets the filters, reads the saved city and the cached auth status, and shows the cached
     * list in first-load mode. The filter tabs are built from cached feature tags when the table
     * has rows; otherwise GetFeaturesyncTask fetches them and builds the tabs itself on success.
     */
    private void initVaule() {
        mArea = "不限";
        mPropertyType = "不限";
        mSpecial = "不限";
        
        nowCity = PushApplication.getInstance().getSpUtil().getSelectedCityTag();
        
        bAuthValid = CNativeData.getAuthStatus(this)==EnumData.AuthStatus.Authed.ordinal();
        bContactValid = true;

        initListView(true);
        
        BuildingFeatureDb buildingFeatureDb = new BuildingFeatureDb(this);
        buildingFeatureDb.open();
        
        Cursor cursor = buildingFeatureDb.fetchAllData();
        // The cursor is used only to count rows; initExpandView opens its own cursor to read the
        // names.
        if(cursor!=null && cursor.getCount()>0) {
        	initExpandView();
        	cursor.close();
        }
        else {
        	GetFeaturesyncTask task = new GetFeaturesyncTask(this);
    		task.execute();
        }
        
        buildingFeatureDb.close();
	}
    
    /**
     * Picks one of four panels: no contract, no auth, the list, or no buildings. On the first load
     * the contract and auth checks are skipped so cached data, or a "加载中..." placeholder, appears
     * before the server answers; otherwise a false bContactValid wins over a false bAuthValid.
     * Example: bFirstLoad false, bContactValid true, bAuthValid false shows layout_no_auth and
     * wires its button to AuthActivity.
     */
    private void initListView(boolean bFirstLoad) {
    	
    	if(!bContactValid && !bFirstLoad) {
    		findViewById(R.id.layout_listview).setVisibility(View.GONE);
    		findViewById(R.id.layout_no_contract).setVisibility(View.VISIBLE);
    	} else if(!bAuthValid && !bFirstLoad) {
    		findViewById(R.id.layout_listview).setVisibility(View.GONE);
    		findViewById(R.id.layout_no_auth).setVisibility(View.VISIBLE);
    		
    		TextView tvToptip = (TextView)findViewById(R.id.tv_auth_toptip);
    		tvToptip.setText(getResources().getString(R.string.toptip_no_auth2));
    		
    		Button goAuthButton = (Button)findViewById(R.id.btn_auth);
    		goAuthButton.setOnClickListener(onGoClickListener);
    	} else {
    		// Checked once before the loop; when offline, every loaded entity gets bOnline =
    		// false.
    		boolean isNetConnected = NetUtil.isNetConnected(this);
    		
    		listArray = new ArrayList<BuildingEntity>();    		
    		BuildingDb buildingDb = new BuildingDb(this);
            buildingDb.open();

            Cursor cursor = buildingDb.fetchAllData();
            if(cursor!=null) {
            	while(cursor.moveToNext()) {
            		BuildingEntity d = buildingDb.convertCursor2CustomerEntity(cursor);
            		if(!isNetConnected) {
            			d.bOnline = false;
            		}
            		listArray.add(d);
            	}
            	cursor.close();
            }
            buildingDb.close();	
            
            if(listArray.size() > 0) {
		        new BuildingAdapter_NoUse(this, listArray, completeReceiver);
		        findViewById(R.id.layout_listview).setVisibility(View.VISIBLE);
		        findViewById(R.id.layout_no_building).setVisibility(View.GONE);
		        findViewById(R.id.layout_no_auth).setVisibility(View.GONE);
		        findViewById(R.id.layout_no_contract).setVisibility(View.GONE);
		        
		        // Example: 12 rows give the text "共有12个楼盘".
		        totalTextView.setText("共有"+listArray.size()+"个楼盘");
            }
            else {
            	findViewById(R.id.layout_listview).setVisibility(View.GONE);
            	findViewById(R.id.layout_no_building).setVisibility(View.VISIBLE);
            	
            	ImageView imageView = (ImageView)findViewById(R.id.im_no_building);
            	TextView tvBuildingTop = (TextView)findViewById(R.id.tv_building_toptip);
            	TextView tToptip = (TextView)findViewById(R.id.tv_building_toptip2);
            	// An empty table on the first load may just mean data is still on its way, so only
            	// the loading text shows; after a server round trip it shows the empty-state image
            	// and tip with blank title text.
            	if(bFirstLoad) {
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
    }
    
    /**
     * Rebuilds the three filter views and binds them to the tabs. mViewArray is cleared first so
     * repeated calls, from initVaule and from GetFeaturesyncTask, keep exactly three entries;
     * their order gives the tab indexes 0, 1, 2 that getPositon and setTitle rely on.
     */
    private void initExpandView() {
    	mViewArray.clear();

        viewLeft = new LeftFilterView(this, FilterDataSource.createAreaFilterItems());
        viewLeft2 = new Middle2FilterView(this, FilterDataSource.createTypeFilterItems(this));
        
        BuildingFeatureDb buildingFeatureDb = new BuildingFeatureDb(this);
        buildingFeatureDb.open();
        
        Cursor cur = buildingFeatureDb.fetchAllData();
        if(cur != null) {
        	// The array is sized by row count and filled from the "name" column in cursor order; a
        	// non-null cursor with no rows gives an empty tag list, not the FilterDataSource
        	// defaults.
        	String[] allFeatureStrings = new String[cur.getCount()];
        	int i = 0;
        	while(cur.moveToNext()) {
        		allFeatureStrings[i] = 
	        			cur.getString(cur.getColumnIndex("name"));
        		i++;
        	}
        	viewRight = new RightFilterView(this, allFeatureStrings);
        }
        else {
        	viewRight = new RightFilterView(this, FilterDataSource.createFeaturesFilterItems());
        }
        
        buildingFeatureDb.close();
        
        mViewArray.add(viewLeft);
        mViewArray.add(viewLeft2);
        mViewArray.add(viewRight);

        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("面积");
        mTextArray.add("类型");
        mTextArray.add("特色");
        
        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
        expandTabView.setValue(mTextArray, mViewArray);
        expandTabView.setTitle("面积", 0);
        expandTabView.setTitle("类型", 1);
        expandTabView.setTitle("特色", 2);
        
        // 筛选事件绑定
        initListener();
    }
    
    
    /**
     * Each listener stores the picked text in its filter field before calling onRefresh, because
     * the worker task reads mArea, mPropertyType and mSpecial when it builds the request. The
     * listeners attach to the current view instances, so this runs after each rebuild in
     * initExpandView.
     */
    private void initListener() {
    	// 面积筛选器
        viewLeft.setOnSelectListener(new LeftFilterView.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
            	mArea = showText;
                onRefresh(viewLeft, showText);
            }
        });
        
        // 类型筛选器
        viewLeft2.setOnSelectListener(new Middle2FilterView.OnSelectListener() {

				@Override
				public void getValue(String distance, String showText) {
					mPropertyType = showText;
	                onRefresh(viewLeft2, showText);					
				}
			});

        // 特色筛选器

        viewRight.setOnSelectListener(new RightFilterView.OnSelectListener() {
			
			@Override
			public void getValue(String distance, String showText) {
				mSpecial = showText;
                onRefresh(viewRight, showText);				
			}
        });
    }
    
    /**
     * Reloads when the saved city differs from the one last seen, or while auth or contract checks
     * are failing, so coming back from the city picker or the auth screen brings fresh data.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
    	super.onResume();
    	mapView.onResume();

    	boolean bNeedRefresh = false;
    	
    	SharePreferenceUtil sp = new SharePreferenceUtil(this);
        String city = sp.getSelectedCityTag();
        // An empty saved tag never counts as a change. Example: nowCity "A" and saved "B" update
        // the title, pass "B" to CWebData.setCityTag and set bNeedRefresh.
        if ((!city.equals(nowCity)) && city.length()>0) {
        	cityTextView.setText(city);
        	nowCity = city;
        	if (!nowCity.isEmpty()) {
        		CWebData.setCityTag(this, city);
        	}
        	bNeedRefresh = true;
		}
        
        // The no-network banner follows the connection state on every resume, whether or not a
        // reload follows.
        if(NetUtil.isNetConnected(this)) {
        	findViewById(R.id.layout_no_network).setVisibility(View.GONE);
        }
        else {
        	findViewById(R.id.layout_no_network).setVisibility(View.VISIBLE);
        }
        
        if (bNeedRefresh || !bAuthValid || !bContactValid) {
        	if (NetUtil.isNetConnected(this)) {
        		GetBuildingListAsyncTask task = new GetBuildingListAsyncTask(this);
    			task.execute();
    		} else {
    			T.showShort(this, NO_NET);
    		}
		}
        
    	StatService.onResume(this);
        
    }
    
    /**
     * The filter views made here use the built-in feature list; initExpandView replaces them. The
     * map view gets onCreate with the saved state before init calls getMap.
     */
    private void initView(Bundle savedInstanceState) {
    	TextView titleTextView = (TextView)findViewById(R.id.tv_main_title_bar);
        titleTextView.setText(getResources().getString(R.string.tv_building));
        
        cityTextView = (TextView)findViewById(R.id.tv_left);
        
        viewLeft = new LeftFilterView(this, FilterDataSource.createAreaFilterItems());
        viewLeft2 = new Middle2FilterView(this, FilterDataSource.createTypeFilterItems(this));
        viewRight = new RightFilterView(this, FilterDataSource.createFeaturesFilterItems());
        
        totalTextView = (TextView)findViewById(R.id.tv_total);
        markerText = new TextView(this);
		
		// 获取地图对象
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		
		init();
    }
    
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check keeps listeners and markers from being added twice if init runs again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		drawMarkers(); // 添加带有系统默认icon的marker

	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarkersToMap() {
		// 成都的经纬度
		aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(Constants.CHENGDU).title("成都市").snippet("成都市:30.679879, 104.064855").draggable(true));

		// 西安的经纬度
		markerOption = new MarkerOptions();
		markerOption.position(Constants.XIAN);
		
		markerOption.title("西安市").snippet("西安市：34.341568, 108.940174");

		markerOption.draggable(true);
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.add));
		marker2 = aMap.addMarker(markerOption);
		marker2.setRotateAngle(90);

		// 郑州的经纬度
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		// The hues 240, 0 and 60 become the frames of one animated marker icon.
		giflist.add(BitmapDescriptorFactory.defaultMarker(240));
		giflist.add(BitmapDescriptorFactory.defaultMarker(0));
		giflist.add(BitmapDescriptorFactory.defaultMarker(60));
		
		aMap.addMarker(new MarkerOptions()
			.anchor(0.5f, 0.5f)
			.position(Constants.ZHENGZHOU)
			.title("郑州市").icons(giflist).draggable(true).period(10));

		drawMarkers(); // 添加带有系统默认icon的marker
	}

	/**
	 * 绘制系统默认的1种marker背景图片
	 */
	public void drawMarkers() {
		// 北京
		Marker marker = aMap.addMarker(new MarkerOptions().position(Constants.BEIJING).title("好好学习")
				.icon(BitmapDescriptorFactory.defaultMarker(210)).draggable(true));
		marker.showInfoWindow();// 设置默认显示一个infowinfow

		// 北京中关村
		Marker marker2 = aMap.addMarker(new MarkerOptions().position(Constants.ZHONGGUANCUN).title("紫玉山庄")
				.icon(BitmapDescriptorFactory.defaultMarker(210)).draggable(true));
		marker2.showInfoWindow();// 设置默认显示一个infowinfow

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only the marker held in the marker2 field bounces. Returning false does not consume the
		// click, so the map's default click handling still runs.
		if (marker.equals(marker2)) {
			if (aMap != null) {
				jumpPoint(marker);
			}
		}
		markerText.setText("你点击的是" + marker.getTitle());
		return false;
	}

	/**
	 * marker点击时跳动一下
	 */
	public void jumpPoint(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		Point startPoint = proj.toScreenLocation(Constants.XIAN);
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;

		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// t runs from 0 toward 1 with bounces. Example: at 750 ms the input is 0.5, the
				// bounce curve gives about 0.70, and the marker sits about 70% of the way from the
				// start to XIAN.
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * Constants.XIAN.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * Constants.XIAN.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				aMap.invalidate();// 刷新地图
				// Once t reaches 1 no further frame is posted and the marker rests on XIAN.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		T.showLong(this, "你点击了infoWindow窗口" + marker.getTitle());
	}

	/**
	 * 监听amap地图加载成功事件回调
	 */
	@Override
	public void onMapLoaded() {
		// Fits the camera to the smallest box holding XIAN, CHENGDU, latlng and ZHENGZHOU, with 10
		// pixels of padding, once the map has loaded.
		LatLngBounds bounds = new LatLngBounds.Builder()
		.include(Constants.XIAN).include(Constants.CHENGDU).include(latlng).include(Constants.ZHENGZHOU).build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
	}

	/**
	 * Closes the open tab first. Only when the picked text differs from the tab's current title
	 * does it retitle the tab and reload, so picking the option already shown changes neither
	 * title nor data.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, getPositon(view));
			if (NetUtil.isNetConnected(this)) {
        		GetBuildingListAsyncTask task = new GetBuildingListAsyncTask(this);
    			task.execute();
    		} else {
    			T.showShort(this, NO_NET);
    		}
		}
	}

	/**
	 * Compares by identity against mViewArray and returns -1 for a view not in the tabs, which
	 * onRefresh treats as nothing to update.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
 
    @Override
    public void onClick(View v) {
    }

    
    /**
     * Opens the city picker and, 3000 ms later on the main thread, runs OverlayThread, which
     * passes a fixed city name to the LocateIn set through setLocateIn.
     */
    public void onLeftButton(View view) {
    	Intent intent = new Intent(this, LocationCityActivity.class);
    	startActivity(intent);
    	
    	overlayThread = new OverlayThread();
		Handler handler = new Handler();
		handler.postDelayed(overlayThread, 3000);
    }
    
    /**
     * Static, so one registered callback is shared by all instances of the activity.
     */
    static LocateIn tin;
	
	private class OverlayThread implements Runnable {
		public void run() {
			
			tin.getCityName("上海");
		}
	}

	public interface LocateIn {
		public void getCityName(String name);
	}

	public static void setLocateIn(LocateIn locateIn) {
		tin = locateIn;
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		
		StatService.onPause(this);
		
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Pairs with the registerReceiver call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(completeReceiver);
		mapView.onDestroy();
	}

	/**
	 * Returning null from both adapter methods makes the map draw its default info window with the
	 * marker title.
	 */
	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	/**
	 * On every drag step, writes the marker title and its current latitude and longitude into
	 * markerText.
	 */
	@Override
	public void onMarkerDrag(Marker maker) {
		String curDes = maker.getTitle() + "拖动时当前位置:(lat,lng)\n("
				+ maker.getPosition().latitude + ","
				+ maker.getPosition().longitude + ")";
		markerText.setText(curDes);
	}

	@Override
	public void onMarkerDragEnd(Marker maker) {
		markerText.setText(maker.getTitle() + "停止拖动");
	}

	@Override
	public void onMarkerDragStart(Marker maker) {
		markerText.setText(maker.getTitle() + "开始拖动");
	}
    
	/**
	 * Runs the two-step server exchange off the main thread. It returns the building response, an
	 * offline marker response, or null when the user is not authorised or the request fails;
	 * onPostExecute then logs the outcome and redraws the list.
	 */
	private class GetBuildingListAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
        Context mContext;

		public GetBuildingListAsyncTask(Context context) {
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
			ResponseData responseData = null;
			if (!NetUtil.isNetConnected(mContext)) {
				responseData = new ResponseData(0, NO_NET); //无可用的网络
			} else {
				
				// 获取经纪人身份认证状态
				int authStatus = 0;
				RequestData requestData = new RequestData();
				requestData.setModule("user");
				requestData.setMethodName("getBrokerAuth");
				
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
		    	parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
		    	requestData.setParameterMap(parameterMap);
		    	
				try {
					ResponseData rd = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
					if(rd!=null){
						// A missing or non-numeric authResult throws here and is caught below,
						// leaving authStatus at 0.
						authStatus = Integer.parseInt((String)rd.getValueInResult("authResult"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				UserDb db = new UserDb(mContext);
		        db.open();
		        db.insertInfoData(PushApplication.getInstance().getSpUtil().getUserPhone(), authStatus);
		        db.close();
				
				// Written on the worker thread and read afterwards on the main thread by
				// onPostExecute and initListView.
				bAuthValid = authStatus==EnumData.AuthStatus.Authed.ordinal();
				if(bAuthValid) {	//若已认证，才去获取楼盘信息
					requestData = new RequestData();
					requestData.setModule("premises");
					requestData.setMethodName("getPremises");
					
			    	parameterMap = new LinkedHashMap<String, Object>();
			    	parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			    	parameterMap.put("cityName", PushApplication.getInstance().getSpUtil().getSelectedCityTag());
			    	// The filter display texts become request values here: EnumData converts area
			    	// and type, and CNativeData maps the feature text to its id.
			    	parameterMap.put("area", String.valueOf(EnumData.ConvertArea(mArea)));
			    	parameterMap.put("property", String.valueOf(EnumData.ConvertPropertyType(mPropertyType)));
			    	parameterMap.put("feature", CNativeData.GetFeatureId(mSpecial, mContext));
			    	parameterMap.put("cooord", PushApplication.getInstance().getSpUtil().getBaiduGpsTag());
			    	// Only the first page of 20 buildings is requested.
			    	parameterMap.put("page", "1"); //魔数
			    	parameterMap.put("pageSize", "20"); //魔数
			    	
					requestData.setParameterMap(parameterMap);

					try {
						responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
						if (responseData != null) {
							if (responseData.isSuccess()) {
								ContentValues contentValues = CWebData.convertResultData2ContentValues(responseData); 
								// A missing "check" key leaves bContactValid as it was; any value
								// other than "true" clears it.
								if(contentValues.containsKey("check")) {
									if(contentValues.getAsString("check").equals("true")) {
										bContactValid = true;
									} 
									else {
										bContactValid = false;
									}
								}
								// 获取完成楼盘信息后保存该楼盘信息进入数据库
								BuildingDb buildingDb = new BuildingDb(mContext);
						        buildingDb.open();
						        long i = buildingDb.insertInfoData(responseData);
						        L.i("db","success:"+i);
						        
						        // 自动下载楼盘图片
						        Cursor cur = buildingDb.fetchAllData();
						        if(cur!=null) {
						        	while(cur.moveToNext()) {
						        		// A try block per row, so one failed image does not stop
						        		// the others.
						        		try {
						        			String uriString = HttpUtils.WEB_PATH
						        					+ cur.getString(cur.getColumnIndex("img_s"));
						        			
						        			String[] dps = uriString.split("/"); 
						        			if(dps.length > 0) {
						        				String fileName = dps[dps.length - 1];
						        				
						        				File file1 = new File(F.BUILDING_PIC_PATH + fileName);
						            			if (!file1.exists()) {
						            				PicUtil.getbitmapAndwrite(uriString, 
						            						F.BUILDING_PIC_PATH + fileName);
						            			}
						        			}
						        		} catch (Exception ex) {
						        			ex.printStackTrace();
						        		}
						        	}
						        }
						        
						        buildingDb.close();
							} else {
								L.e(responseData.getFMessage());
							}							
						}
			                 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
	            return responseData;
			}
			
			return responseData;
        }

		@SuppressLint("NewApi")
		@Override
        protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if (data == null) {
				L.e("获取楼盘列表信息失败");
			} else if(!data.isSuccess() 
						&& NO_NET.equals(data.getResult().get("fmessage"))){
				L.e(NO_NET);
				T.showShort(mContext, NO_NET);
				findViewById(R.id.layout_no_network).setVisibility(View.VISIBLE);
				return;
			} else if(!bAuthValid){
				L.i("身份认证未通过");
			} else if(!data.isSuccess()) {
				L.e(data.getFMessage());
			}
			else {
				L.v("获取楼盘列表信息成功");
			}
			findViewById(R.id.layout_no_network).setVisibility(View.GONE);
			initListView(false);
		}
    }

	// 获取特色标签，将标签内容和标签名称保存进数据库中
	private class GetFeaturesyncTask extends AsyncTask<Integer, Integer, ResponseData> {
        Context mContext;

		public GetFeaturesyncTask(Context context) {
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
			ResponseData responseData = null;
			
			RequestData requestData = new RequestData();
			requestData.setModule("premises");
			requestData.setMethodName("getFeature");
			
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
	    	parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
	    	requestData.setParameterMap(parameterMap);
			
			try {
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
				L.e("获取特色标签失败");
			} else if(data.isSuccess()) {
				L.v("获取特色标签成功");
				BuildingFeatureDb buildingFeatureDb = new BuildingFeatureDb(mContext);
		        buildingFeatureDb.open();
		        
		        // Clearing the table first keeps it from piling up copies of earlier fetches.
		        buildingFeatureDb.deleteAllData();
		        buildingFeatureDb.insertInfoData(data);
		        buildingFeatureDb.close();	
		        
		        initExpandView();
			} else {
				L.e(data.getFMessage());
			}
		}
    }
}
