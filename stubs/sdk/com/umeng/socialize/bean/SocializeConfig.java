package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;

/**
 * Stand-in for the Umeng social SDK's per-service settings (the SDK is served by no registry).
 * The stand-in sign-in and share start no other app, so no activity result belongs to a
 * single-sign-on handler and none is handed back.
 */
public class SocializeConfig {
	public void setSsoHandler(UMSsoHandler handler) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String url) {
		return new UMWXHandler();
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String url) {
		return new UMWXHandler();
	}
}
