// Stand-in for the AMap 2D map controller: keeps markers and camera, hands marker clicks and map loading to the listeners.
package com.amap.api.maps2d;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

public class AMap {
	final View view;
	LatLng target = new LatLng(39.90923, 116.397428);
	double scale = 256 * Math.pow(2, 10) / 360; // pixels per degree
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	OnMapLoadedListener mapLoadedListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	AMap(View view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener l) {
		mapLoadedListener = l;
	}

	// Markers are not dragged and info windows are not drawn here, so these listeners are never called.
	public void setOnMarkerDragListener(OnMarkerDragListener l) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	/** A tap on the marker: the listener first; if it does not consume the tap, the marker's info window shows. */
	public boolean performMarkerClick(Marker marker) {
		boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
		if (!consumed) {
			marker.showInfoWindow();
		}
		return consumed;
	}

	/**
	 * Centres on the box and sets a flat degrees-to-pixels scale that fits it, keeping the old
	 * scale when the box has no width or height, while AMap instead picks a zoom level on its
	 * Mercator projection.
	 */
	public void moveCamera(CameraUpdate update) {
		LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
		target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		double w = view.getWidth() - 2 * update.padding, h = view.getHeight() - 2 * update.padding;
		double fit = Math.min(w / (ne.longitude - sw.longitude), h / (ne.latitude - sw.latitude));
		if (fit > 0 && !Double.isInfinite(fit)) {
			scale = fit;
		}
	}

	public LatLng getCameraTarget() {
		return target;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void invalidate() {
		view.invalidate();
	}
}
