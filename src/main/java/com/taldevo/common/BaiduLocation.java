package com.taldevo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.taldevo.socket.tcp.HandlerEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's position from Android's LocationManager, with province, city and address from
 * Geocoder. Each fix is kept in the "BaiduLocation" preferences for getBufLocation.
 */
public class BaiduLocation {
	static LocationManager manager;
	/** One for the process, made on the first request. */
	static Geocoder geocoder;
	/** Listeners still waiting for a fix, or following the position until stopLocation. */
	static final ArrayList<LocationListener> listeners = new ArrayList<LocationListener>();

	/**
	 * Answers once through handler (which may be null): the newest known fix at once, else the
	 * next one; null when no location provider is on.
	 */
	public static void getLocation(Context c, HandlerEvent<BaiDuLocationModel> handler) {
		getLocation(c, handler, false);
	}

	/**
	 * With isContinuous, every later fix is delivered too, until stopLocation.
	 */
	public static void getLocation(Context c, final HandlerEvent<BaiDuLocationModel> handler, final boolean isContinuous) {
		final Context context = c.getApplicationContext();
		try {
			manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (geocoder == null)
				geocoder = new Geocoder(context);
			List<String> providers = manager.getProviders(true);
			Location last = null;
			for (String p : providers) {
				Location l = manager.getLastKnownLocation(p);
				if (l != null && (last == null || l.getTime() > last.getTime()))
					last = l;
			}
			if (last != null) {
				found(context, last, handler);
				if (!isContinuous)
					return;
			}
			if (providers.isEmpty()) {
				if (handler != null)
					handler.sendObject(null);
				return;
			}
			LocationListener listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (!isContinuous)
						stop(this);
					found(context, location, handler);
				}
			};
			synchronized (listeners) {
				listeners.add(listener);
			}
			for (String p : providers)
				manager.requestLocationUpdates(p, 0, 0, listener, Looper.getMainLooper());
		} catch (SecurityException e) {
			if (handler != null)
				handler.sendObject(null);
		}
	}

	static void stop(LocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
		manager.removeUpdates(listener);
	}

	/**
	 * Stops every request still running.
	 */
	public static void stopLocation() {
		synchronized (listeners) {
			for (LocationListener l : listeners)
				manager.removeUpdates(l);
			listeners.clear();
		}
	}

	/**
	 * Looks the fix up in Geocoder on a worker thread, stores it and hands it to handler.
	 */
	static void found(final Context context, final Location location, final HandlerEvent<BaiDuLocationModel> handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaiDuLocationModel model = new BaiDuLocationModel();
				model.Lat = location.getLatitude();
				model.Lng = location.getLongitude();
				model.Radius = location.getAccuracy();
				model.Direction = location.getBearing();
				model.Province = "";
				model.City = "";
				model.Address = "";
				try {
					List<Address> list = geocoder.getFromLocation(model.Lat, model.Lng, 1);
					if (list != null && !list.isEmpty()) {
						Address a = list.get(0);
						model.Province = a.getAdminArea() == null ? "" : a.getAdminArea();
						model.City = a.getLocality() == null ? "" : a.getLocality();
						model.Address = a.getMaxAddressLineIndex() < 0 ? "" : a.getAddressLine(0);
					}
				} catch (Exception e) {
				}
				context.getSharedPreferences("BaiduLocation", Context.MODE_PRIVATE).edit()
						.putString("Lat", String.valueOf(model.Lat)).putString("Lng", String.valueOf(model.Lng))
						.putFloat("Radius", model.Radius).putFloat("Direction", model.Direction)
						.putString("Province", model.Province).putString("City", model.City)
						.putString("Address", model.Address).commit();
				if (handler != null)
					handler.sendObject(model);
			}
		}).start();
	}

	/**
	 * The last stored fix; Lat/Lng 0 and empty names when there has been none.
	 */
	public static BaiDuLocationModel getBufLocation(Context c) {
		SharedPreferences sp = c.getSharedPreferences("BaiduLocation", Context.MODE_PRIVATE);
		BaiDuLocationModel model = new BaiDuLocationModel();
		model.Lat = Double.parseDouble(sp.getString("Lat", "0"));
		model.Lng = Double.parseDouble(sp.getString("Lng", "0"));
		model.Radius = sp.getFloat("Radius", 0);
		model.Direction = sp.getFloat("Direction", 0);
		model.Province = sp.getString("Province", "");
		model.City = sp.getString("City", "");
		model.Address = sp.getString("Address", "");
		return model;
	}
}
