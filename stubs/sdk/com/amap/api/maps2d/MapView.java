// Stand-in for the AMap 2D MapView: a plain FrameLayout holding an AMap (no tiles are drawn); reports the map loaded once attached.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private boolean loaded;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			@Override
			public void run() {
				if (!loaded && map.mapLoadedListener != null) {
					loaded = true;
					map.mapLoadedListener.onMapLoaded();
				}
			}
		});
	}

	/**
	 * Empty here, while the AMap MapView needs this call forwarded from the activity's onCreate to
	 * create its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
