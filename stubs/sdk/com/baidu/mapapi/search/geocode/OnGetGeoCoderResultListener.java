package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu search SDK's geocoder callback (the SDK is served by no registry).
 */
public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
