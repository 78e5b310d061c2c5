package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's map controller (the SDK is served by no registry). The map is
 * a renderer that cannot be had here; the stand-in keeps only where the map looks (centre and zoom
 * level, 256-pixel tiles as on the web map) so that a point of the view can be turned into a
 * coordinate, and a drag on the MapView moves it. It draws no tiles and no my-location layer.
 */
public class BaiduMap {
	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	MapView mapView;
	double latitude;
	double longitude;
	float zoom = 12;
	OnMapLoadedCallback onMapLoadedCallback;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void setMapStatus(MapStatusUpdate update) {
		latitude = update.target.latitude;
		longitude = update.target.longitude;
		zoom = update.zoom;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfigeration config) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	/** The coordinate under the view point (x, y). */
	LatLng at(double x, double y) {
		double degrees = 360 / (256 * Math.pow(2, zoom));
		return new LatLng(latitude - (y - mapView.getHeight() / 2.0) * degrees
				* Math.cos(Math.toRadians(latitude)), longitude
				+ (x - mapView.getWidth() / 2.0) * degrees);
	}

	/** A drag of (dx, dy) pixels pulls the map along with the finger. */
	void drag(float dx, float dy) {
		LatLng centre = at(mapView.getWidth() / 2.0 - dx, mapView.getHeight() / 2.0 - dy);
		latitude = centre.latitude;
		longitude = centre.longitude;
	}

	void loaded() {
		if (onMapLoadedCallback != null)
			onMapLoadedCallback.onMapLoaded();
	}
}
