package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Sina Weibo SDK's request callback (the SDK is served by no registry).
 */
public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
