/*
 * A zero Result sends the push array to a PushListRunnable thread; any other value only clears
 * MessageHelper.isGetPushList.
 */
package com.taldevo.im;

import com.taldevo.http.HttpResult;
import com.taldevo.socket.tcp.HandlerEvent;

class PushListHandler extends HandlerEvent<OfflinePush[]> {

	public void handleMessage(HttpResult<OfflinePush[]> result) {

		if (result.Result == 0) {

			new Thread(new PushListRunnable(this, result)).start();

		} else {

			MessageHelper.isGetPushList = false;

		}
	}
}
