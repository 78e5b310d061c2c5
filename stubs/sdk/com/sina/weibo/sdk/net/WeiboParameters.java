package com.sina.weibo.sdk.net;

/**
 * Stand-in for the Sina Weibo SDK's request parameters (the SDK is served by no registry). The
 * stand-in request sends nothing (see AsyncWeiboRunner), so nothing is kept.
 */
public class WeiboParameters {
	public void put(String key, String value) {
	}
}
