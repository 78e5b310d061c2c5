package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social SDK's WeChat-moments share content (the SDK is served by no
 * registry). The stand-in share posts nothing: it keeps what it is given to print with the share.
 */
public class CircleShareContent {
	public String title, content, targetUrl;
	public UMImage image;

	public CircleShareContent(UMImage image) {
		this.image = image;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
