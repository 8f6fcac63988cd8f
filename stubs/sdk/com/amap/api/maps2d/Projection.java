// Stand-in for the AMap 2D Projection: a flat projection around the camera's centre and scale.
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.LatLng;

public class Projection {
	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	/**
	 * Linear in degrees here, while AMap's Mercator projection spaces latitudes wider toward the
	 * poles.
	 */
	public Point toScreenLocation(LatLng p) {
		return new Point((int) Math.round(map.view.getWidth() / 2.0 + (p.longitude - map.target.longitude) * map.scale),
				(int) Math.round(map.view.getHeight() / 2.0 - (p.latitude - map.target.latitude) * map.scale));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(map.target.latitude - (p.y - map.view.getHeight() / 2.0) / map.scale,
				map.target.longitude + (p.x - map.view.getWidth() / 2.0) / map.scale);
	}
}
