/*
 * Receives the friend-list reply: a zero Result hands it, the sync time and the preferences to a
 * FriendListRunnable on a new thread, and any other Result clears MessageHelper.isGetFriendList.
 * In both cases the base handler runs afterward.
 */
package com.taldevo.im;

import android.content.SharedPreferences;

import com.taldevo.http.HttpResult;
import com.taldevo.socket.tcp.HandlerEvent;

class FriendListHandler extends HandlerEvent<MessageHelper> {
	FriendListHandler(long time, SharedPreferences sp) {
		this.time = time;
		this.sp = sp;
	}

	private final long time;
	private final SharedPreferences sp;

	public void handleMessage(HttpResult<MessageHelper> result) {

		if (result.Result == 0) {

			new Thread(new FriendListRunnable(this, result, time, sp)).start();

		} else {

			MessageHelper.isGetFriendList = false;

		}
		super.handleMessage(result);
	}
}
