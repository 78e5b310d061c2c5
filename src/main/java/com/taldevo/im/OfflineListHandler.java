/*
 * On a zero Result, processes the offline message array on a new OfflineListRunnable thread;
 * otherwise clears isGetOfflineList. The base handler runs afterward in both cases.
 */
package com.taldevo.im;

import com.taldevo.http.HttpResult;
import com.taldevo.socket.tcp.HandlerEvent;

class OfflineListHandler extends HandlerEvent<OfflineMessageModel[]> {

	public void handleMessage(HttpResult<OfflineMessageModel[]> result) {

		if (result.Result == 0) {

			new Thread(new OfflineListRunnable(this, result)).start();

		} else {

			MessageHelper.isGetOfflineList = false;

		}

		super.handleMessage(result);
	}
}
