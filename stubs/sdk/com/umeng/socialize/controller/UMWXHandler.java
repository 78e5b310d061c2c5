package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social SDK's WeChat handler (the SDK is served by no registry). The
 * stand-in share posts nothing to WeChat, so the title is not kept.
 */
public class UMWXHandler {
	public void setWXTitle(String title) {
	}
}
