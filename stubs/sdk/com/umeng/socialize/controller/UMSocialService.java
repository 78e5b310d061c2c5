package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's service (the SDK is served by no registry), which signs in
 * with Sina Weibo and shares to WeChat and Weibo. Sign-in is a plain stand-in: it answers at once
 * with the identity of the Weibo user named by the system property "standin.sina.user" (default
 * "sinauser1"): uid = that name, access_token = "sina-token-" + that name; the app's own server
 * checks it. The friend list is the names in "standin.sina.friends" (comma-separated, default
 * "sinafriend1,sinafriend2"). A share posts nothing: it prints what it was given on the console,
 * one line a share ("[Share stand-in] SINA: content | image", WEIXIN: title | content | link |
 * image, WEIXIN_CIRCLE: title | content | target link | image), and reports completion. Callbacks
 * come on the main thread, as the SDK's do.
 */
public class UMSocialService {
	SocializeConfig config = new SocializeConfig();
	String content;
	UMImage image;
	CircleShareContent circle;
	Handler mainHandler = new Handler(Looper.getMainLooper());

	static String user() {
		return System.getProperty("standin.sina.user", "sinauser1");
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}

	public void setShareMedia(CircleShareContent content) {
		this.circle = content;
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		String shared;
		if (platform == SHARE_MEDIA.WEIXIN_CIRCLE)
			shared = circle.title + " | " + circle.content + " | " + circle.targetUrl + " | " + circle.image.url;
		else if (platform == SHARE_MEDIA.WEIXIN)
			shared = config.wx.title + " | " + content + " | " + config.wx.url + " | " + image.url;
		else
			shared = content + " | " + image.url;
		System.out.println("[Share stand-in] " + platform + ": " + shared);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, 200, new SocializeEntity());
			}
		});
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				Bundle value = new Bundle();
				value.putString("uid", user());
				value.putString("access_token", "sina-token-" + user());
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("uid", user());
				info.put("access_token", "sina-token-" + user());
				info.put("screen_name", user());
				info.put("gender", "1");
				info.put("profile_image_url", "");
				listener.onComplete(200, info);
			}
		});
	}

	public void getFriends(Context context,
			final SocializeListeners.FetchFriendsListener listener, SHARE_MEDIA platform) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				ArrayList<UMFriend> friends = new ArrayList<UMFriend>();
				for (String name : System.getProperty("standin.sina.friends",
						"sinafriend1,sinafriend2").split(",")) {
					if (!name.trim().equals(""))
						friends.add(new UMFriend(name.trim(), "", name.trim()));
				}
				listener.onComplete(200, friends);
			}
		});
	}
}
