// Stand-in for the Baidu map controller: keeps the markers and map status set, and hands marker clicks to the listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus mapStatus;
	private OnMarkerClickListener markerClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.create();
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** A tap on the marker: returns what the listener returns (false when there is none). */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
