// Stand-in for the AMap 2D BitmapDescriptor: names a marker icon (a drawable id, or a default pin of a hue).
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
	public final int resId;
	public final float hue;

	BitmapDescriptor(int resId, float hue) {
		this.resId = resId;
		this.hue = hue;
	}
}
