// Stand-in for the AMap 2D Marker: keeps its position, title, snippet, icons, rotation and info-window state.
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.List;

public class Marker {
	private LatLng position;
	private final String title, snippet;
	private final List<BitmapDescriptor> icons;
	private float rotateAngle;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icons = new ArrayList<BitmapDescriptor>(options.icons);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public List<BitmapDescriptor> getIcons() {
		return icons;
	}

	public float getRotateAngle() {
		return rotateAngle;
	}

	public void setRotateAngle(float rotateAngle) {
		this.rotateAngle = rotateAngle;
	}

	/**
	 * Only sets the flag that isInfoWindowShown reads, while AMap draws the marker's info window.
	 */
	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
