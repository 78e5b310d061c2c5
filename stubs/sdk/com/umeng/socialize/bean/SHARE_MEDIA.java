package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's platform names (the SDK is served by no registry): the
 * platforms the app signs in with or shares to.
 */
public enum SHARE_MEDIA {
	SINA, WEIXIN, WEIXIN_CIRCLE
}
