/*
 * Wraps a Baidu LocationClient built on the application context. Once Start is called, every
 * location the client delivers is stored in shared preferences.
 */
package com.telreza.location;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telreza.app.PushApplication;
import com.telreza.common.util.L;

/**
 * 百度定位：定位一次，把坐标记为 "经度:纬度"（SharePreferenceUtil.setBaiduGpsTag）
 */
public class BaiduLocation {
	public LocationClient mLocationClient;
	public BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The log shows latitude first, but setBaiduGpsTag receives longitude and then
			// latitude.
			L.i("BaiduLocation", location.getLatitude() + ":" + location.getLongitude());
			PushApplication.getInstance().getSpUtil()
					.setBaiduGpsTag(location.getLongitude(), location.getLatitude());
		}
	};

	public BaiduLocation(Activity activity) {
		mLocationClient = new LocationClient(activity.getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
	}

	public void Start() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for coordinates in Baidu's own latitude/longitude system. The options are
		// applied just before the client starts.
		option.setCoorType("bd09ll");
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
}
