package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

/**
 * Stand-in for the Umeng social SDK's Sina Weibo single-sign-on handler (the SDK is served by no
 * registry); see UMSsoHandler.
 */
public class SinaSsoHandler extends UMSsoHandler {
}
