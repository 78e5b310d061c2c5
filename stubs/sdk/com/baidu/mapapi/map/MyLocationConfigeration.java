package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's my-location layer settings (the SDK is served by no registry);
 * the stand-in map draws no layer, so they are not kept.
 */
public class MyLocationConfigeration {
	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfigeration(LocationMode mode, boolean enableDirection,
			BitmapDescriptor customMarker) {
	}
}
