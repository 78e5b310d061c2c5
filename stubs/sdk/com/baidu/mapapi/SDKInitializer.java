package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's start-up (the SDK is served by no registry). The stand-in map
 * and geocoder need no set-up.
 */
public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
