package com.sina.weibo.sdk.net;

/**
 * Stand-in for the Sina Weibo SDK's request runner (the SDK is served by no registry). The app
 * uses it only to follow its own Weibo account after a Weibo sign-up, a request to Sina's open
 * API that cannot be had here: the stand-in sends nothing and reports completion on a worker
 * thread, as the SDK does.
 */
public class AsyncWeiboRunner {
	public static void requestAsync(String url, WeiboParameters params, String httpMethod,
			final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onComplete("{}");
			}
		}).start();
	}
}
