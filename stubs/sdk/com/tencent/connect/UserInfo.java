package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK's profile request (the SDK is served by no registry). It answers
 * on the main thread with the profile of the user the token was signed in as (see Tencent): the
 * nickname is the openid, gender "男", no head photo. A token nobody is signed in with gets an
 * error, as the SDK gives.
 */
public class UserInfo {
	QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final String openId = token.getOpenId();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openId == null) {
					listener.onError(new UiError("not signed in"));
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("nickname", openId);
					response.put("gender", "男");
					response.put("figureurl_qq_2", "");
					response.put("figureurl_2", "");
				} catch (JSONException e) {
				}
				listener.onComplete(response);
			}
		});
	}
}
