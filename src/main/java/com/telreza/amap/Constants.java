/*
 * Holds fixed map coordinates as static LatLng constants shared by the map screens.
 */
package com.telreza.amap;

import com.amap.api.maps2d.model.LatLng;

/**
 * 地图上用到的城市坐标
 */
public class Constants {
	/**
	 * LatLng takes latitude first, then longitude.
	 */
	public static final LatLng BEIJING = new LatLng(39.90403, 116.407525);
	public static final LatLng ZHONGGUANCUN = new LatLng(39.983456, 116.3154950);
	public static final LatLng CHENGDU = new LatLng(30.679879, 104.064855);
	public static final LatLng XIAN = new LatLng(34.341568, 108.940174);
	public static final LatLng ZHENGZHOU = new LatLng(34.7466, 113.625367);
}
