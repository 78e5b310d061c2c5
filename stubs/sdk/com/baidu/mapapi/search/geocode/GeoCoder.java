package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Stand-in for the Baidu search SDK's geocoder, a remote service that cannot be had here. A
 * reverse geocode answers from the small table of places in stubs/places.txt (read from the
 * working directory; one place a line: latitude, longitude, province, city, address, name of the
 * place, tab-separated): the nearest place within 50 km of the coordinate, else "not found". The
 * answer comes on the main thread, after the lookup on a worker thread, as the SDK's does.
 */
public class GeoCoder {
	static final String PLACES = "stubs/places.txt";
	static final double RADIUS_KM = 50;

	OnGetGeoCoderResultListener listener;
	boolean isDestroyed;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(final ReverseGeoCodeOption option) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = lookUp(option.location);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroyed && listener != null)
							listener.onGetReverseGeoCodeResult(result);
					}
				});
			}
		}).start();
	}

	public void destroy() {
		isDestroyed = true;
	}

	static ReverseGeoCodeResult lookUp(LatLng location) {
		ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		double nearest = RADIUS_KM;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(PLACES), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] place = line.split("\t");
				if (place.length < 6 || line.startsWith("#"))
					continue;
				double km = distance(location, Double.parseDouble(place[0]),
						Double.parseDouble(place[1]));
				if (km <= nearest) {
					nearest = km;
					result.error = SearchResult.ERRORNO.NO_ERROR;
					result.addressDetail.province = place[2];
					result.addressDetail.city = place[3];
					result.address = place[4];
					PoiInfo poi = new PoiInfo();
					poi.name = place[5];
					result.poiList = new ArrayList<PoiInfo>();
					result.poiList.add(poi);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/** Great-circle distance in km. */
	static double distance(LatLng from, double latitude, double longitude) {
		double a = Math.pow(Math.sin(Math.toRadians(latitude - from.latitude) / 2), 2)
				+ Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(latitude))
				* Math.pow(Math.sin(Math.toRadians(longitude - from.longitude) / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
