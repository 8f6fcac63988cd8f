// Stand-in for the Baidu map OverlayOptions: what an overlay is made from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Marker create();
}
