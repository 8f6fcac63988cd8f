// Stand-in for the AMap 2D MarkerOptions: what a marker is made from (anchor, drag and animation period are not drawn).
package com.amap.api.maps2d.model;

import java.util.ArrayList;

public class MarkerOptions {
	LatLng position;
	String title, snippet;
	final ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		icons.clear();
		icons.add(icon);
		return this;
	}

	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons.clear();
		this.icons.addAll(icons);
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions period(int period) {
		return this;
	}
}
