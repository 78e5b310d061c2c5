package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social SDK's WeChat-moments share content (the SDK is served by no
 * registry). The stand-in share posts nothing, so nothing is kept.
 */
public class CircleShareContent {
	public CircleShareContent(UMImage image) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setShareContent(String content) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setTitle(String title) {
	}
}
