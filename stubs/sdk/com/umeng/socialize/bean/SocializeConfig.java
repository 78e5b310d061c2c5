package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;

/**
 * Stand-in for the Umeng social SDK's per-service settings (the SDK is served by no registry).
 * The stand-in sign-in and share start no other app, so no activity result belongs to a
 * single-sign-on handler and none is handed back. It keeps the WeChat handler, whose title and
 * link the stand-in share prints.
 */
public class SocializeConfig {
	public UMWXHandler wx;

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String url) {
		return wx = new UMWXHandler(url);
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String url) {
		return wx = new UMWXHandler(url);
	}
}
