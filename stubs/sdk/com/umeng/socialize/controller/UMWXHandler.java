package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social SDK's WeChat handler (the SDK is served by no registry). The
 * stand-in share posts nothing to WeChat: it keeps the title and the link to print with the share.
 */
public class UMWXHandler {
	public String title;
	public final String url;

	public UMWXHandler(String url) {
		this.url = url;
	}

	public void setWXTitle(String title) {
		this.title = title;
	}
}
