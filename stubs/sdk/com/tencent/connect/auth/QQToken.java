package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent QQ SDK's sign-in token (the SDK is served by no registry): the openid
 * and access token of the signed-in QQ user, empty when nobody is signed in.
 */
public class QQToken {
	String openId;
	String accessToken;

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
