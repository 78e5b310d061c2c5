package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK's sign-in (the SDK is served by no registry). Sign-in is a plain
 * stand-in: login answers at once, on the main thread as the SDK does, with the identity of the
 * QQ user named by the system property "standin.qq.user" (default "qquser1"): openid = that name,
 * access_token = "qq-token-" + that name; the app's own server checks it.
 */
public class Tencent {
	QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String user = System.getProperty("standin.qq.user", "qquser1");
		token.setOpenId(user);
		token.setAccessToken("qq-token-" + user);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("openid", user);
					response.put("access_token", "qq-token-" + user);
				} catch (JSONException e) {
				}
				listener.onComplete(response);
			}
		});
	}

	public void logout(Context context) {
		token.setOpenId(null);
		token.setAccessToken(null);
	}

	public QQToken getQQToken() {
		return token;
	}
}
