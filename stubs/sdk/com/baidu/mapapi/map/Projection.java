package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's screen-to-map projection (the SDK is served by no registry):
 * it follows the map as it moves (see BaiduMap).
 */
public class Projection {
	BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public LatLng fromScreenLocation(Point point) {
		return map.at(point.x, point.y);
	}
}
