package com.tencent.stat;

import android.content.Context;

/**
 * Stand-in for the Tencent MTA statistics SDK (the SDK is served by no registry). The app only
 * reports usage to it and nothing a job needs comes back, so the stand-in records nothing.
 */
public class StatService {
	public static void startStatService(Context context, String appKey, String version)
			throws MtaSDkException {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
