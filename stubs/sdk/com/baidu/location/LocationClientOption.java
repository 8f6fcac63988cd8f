// Stand-in for the Baidu LocationClientOption: whether GPS is used, the repeat interval and whether place names are wanted.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Coordinates are handed on as the device gives them; the type is not converted. */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
