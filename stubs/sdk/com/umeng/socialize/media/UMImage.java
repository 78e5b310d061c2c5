package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng social SDK's share image (the SDK is served by no registry). The
 * stand-in share uploads nothing: it keeps the image's address to print with the share.
 */
public class UMImage {
	public final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
