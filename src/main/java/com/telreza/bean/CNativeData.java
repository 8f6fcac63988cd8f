/*
 * Static helpers that read the saved authorization status from the user database, turn forecast
 * codes 0–5 into labels, and measure and format the distance in meters between two
 * longitude/latitude points. They also look up a building feature id by its name. getGpsDistance
 * passes its work to the great-circle method GetLongDistance, while GetShortDistance is a
 * flat-plane estimate. Each database helper opens its own database object, reads at most the first
 * row and closes it before returning.
 */
package com.telreza.bean;

import android.content.Context;
import android.database.Cursor;

import com.telreza.db.BuildingFeatureDb;
import com.telreza.db.UserDb;

public class CNativeData {
	public static final String PACKAGE_NAME = "com.homelink.kxd";
	static double DEF_PI = 3.14159265359; // PI
	static double DEF_2PI = 6.28318530712; // 2*PI
	static double DEF_PI180 = 0.01745329252; // PI/180.0
	/**
	 * Earth radius in meters, so every distance method here returns meters.
	 */
	static double DEF_R = 6370693.5; // radius of earth

	public static int getAuthStatus(Context ctx) {
		// Starts as NoAuth's ordinal (3), so an empty table, a null cursor or any caught exception
		// all report no authorization; otherwise the int in the first row's authStatus column
		// wins.
		int nStatus = EnumData.AuthStatus.NoAuth.ordinal();
		try {
			UserDb cud=new UserDb(ctx);
			cud.open();
			Cursor cursor= cud.fetchAllUserInfoData();
			if(cursor != null){
				if(cursor.moveToFirst()){
					nStatus=cursor.getInt(cursor.getColumnIndex("authStatus"));
				}
				cursor.close();
			}
			cud.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nStatus;
	}


	public static String getForecastStatus(int status) {
		// Codes outside 0–5 fall through to default and return null, not an empty string.
		String statusString = null;
		switch (status) {
			case 0:
				statusString =  "未带看";
				break;
			case 1:
				statusString = "已带看";
				break;
			case 2:
				statusString = "已排号";
				break;
			case 3:
				statusString = "已认购";
				break;
			case 4:
				statusString = "已签约";
				break;
			case 5:
				statusString = "已结佣";
				break;

			default:
				break;
		}
		return statusString;
	}

	/**
	 * 计算两经纬度之间的距离
	 *
	 * @param lng_a
	 *            第一个位置的经度
	 * @param lat_a
	 *            第一个位置的纬度
	 * @param lng_b
	 *            第二个位置的经度
	 * @param lat_b
	 *            第二个位置的纬度
	 * @return 两点间距离,单位:米
	 */
	public static double getGpsDistance(double lng_a, double lat_a,
			double lng_b, double lat_b) {
		// Uses the spherical law-of-cosines result, not the planar estimate from GetShortDistance.
		double distance = GetLongDistance(lng_a, lat_a, lng_b, lat_b);
		return distance;
	}

	/**
	 * 转换double型的distance
	 *
	 * @param distance
	 *            输入的double型distance
	 * @return 转换后的distance，如果小于1000米就为xx米，否则为x公里
	 */
	public static String convertDouble2StringDistance(double distance) {
		String result;
		// Both branches round with %.0f, so 999.6 stays in this branch and prints "1000m", while
		// 1500 becomes 1.5 and prints "2km".
		if (distance < 1000) {
			result = String.format("%.0f", distance) + "m";
		} else {
			result = String.format("%.0f", distance / 1000) + "km";
		}
		return result;
	}

	/**
	 * 计算两点之间的短距离，与long对应
	 *
	 * @param lon1
	 *            第一个点的经度
	 * @param lat1
	 *            第一个点的纬度
	 * @param lon2
	 *            第二个点的经度
	 * @param lat2
	 *            第二个点的纬度
	 * @return 两点间距离
	 */
	public static double GetShortDistance(double lon1, double lat1,
			double lon2, double lat2) {
		double ew1, ns1, ew2, ns2;
		double dx, dy, dew;
		double distance;
		// 角度转换为弧度
		ew1 = lon1 * DEF_PI180;
		ns1 = lat1 * DEF_PI180;
		ew2 = lon2 * DEF_PI180;
		ns2 = lat2 * DEF_PI180;
		// 经度差
		dew = ew1 - ew2;
		// 若跨东经和西经180 度，进行调整
		if (dew > DEF_PI)
			dew = DEF_2PI - dew;
		else if (dew < -DEF_PI)
			dew = DEF_2PI + dew;
		// Treats the area as flat and scales the east-west leg by the first point's latitude only;
		// for example, two points on the equator 1° apart give dx ≈ 6370693.5 × 0.01745 ≈ 111,190
		// m.
		dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
		dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
		// 勾股定理求斜边长
		distance = Math.sqrt(dx * dx + dy * dy);
		return distance;
	}

	/**
	 * 返回两点之间的长距离
	 *
	 * @param lon1
	 *            第一个点的经度
	 * @param lat1
	 *            第一个点的纬度
	 * @param lon2
	 *            第二个点的经度
	 * @param lat2
	 *            第二个点的纬度
	 * @return 两点地理距离
	 */
	public static double GetLongDistance(double lon1, double lat1, double lon2,
			double lat2) {
		// The sine/cosine sum below is the cosine of the central angle. It is clamped because
		// rounding can push it just past ±1, where Math.acos returns NaN. Identical points give 1,
		// so acos is 0 and the distance is 0 m.
		double ew1, ns1, ew2, ns2;
		double distance;
		// 角度转换为弧度
		ew1 = lon1 * DEF_PI180;
		ns1 = lat1 * DEF_PI180;
		ew2 = lon2 * DEF_PI180;
		ns2 = lat2 * DEF_PI180;
		// 求大圆劣弧与球心所夹的角(弧度)
		distance = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1) * Math.cos(ns2)
				* Math.cos(ew1 - ew2);
		// 调整到[-1..1]范围内，避免溢出
		if (distance > 1.0)
			distance = 1.0;
		else if (distance < -1.0)
			distance = -1.0;
		// 求大圆劣弧长度
		distance = DEF_R * Math.acos(distance);
		return distance;
	}
	
	public static String GetFeatureId(String FeatureName,Context context)
	{
		// Returns the literal text "NULL" when no row matches, so callers must compare against
		// that string rather than check for null.
		String FeatureId = "NULL";
		BuildingFeatureDb bfd = new BuildingFeatureDb(context);
		bfd.open();
		Cursor cursor = bfd.fetchIdByName(FeatureName);
		
		if(cursor!=null&&cursor.moveToNext())
		{
			FeatureId = cursor.getString(cursor.getColumnIndex("id"));
		}
		
		bfd.close();
		
		return FeatureId;
	}

}
