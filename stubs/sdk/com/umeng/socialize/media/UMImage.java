package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng social SDK's share image (the SDK is served by no registry). The
 * stand-in share uploads nothing, so nothing is kept.
 */
public class UMImage {
	public UMImage(Context context, String url) {
	}
}
