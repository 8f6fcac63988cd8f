// Stand-in for the AMap 2D CameraUpdate: move the camera to fit bounds with a padding.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLngBounds;

public class CameraUpdate {
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLngBounds bounds, int padding) {
		this.bounds = bounds;
		this.padding = padding;
	}
}
