/*
 * Passes pushed items to MessageHelper.pushMessage under lockString and clears isGetPushList. On
 * an exception, the flag is cleared before MessageHelper.getOfflinePush is called.
 */
package com.taldevo.im;

import com.taldevo.http.HttpResult;

class PushListRunnable implements Runnable {
	final PushListHandler outer;
	private final HttpResult result;

	PushListRunnable(PushListHandler pushListHandler, HttpResult result) {
		outer = pushListHandler;
		this.result = result;
	}

	public void run() {
		try {

			synchronized (MessageHelper.lockString) {

				MessageHelper.pushMessage((OfflinePush[]) result.Data);

				MessageHelper.isGetPushList = false;
			}
		} catch (Exception e) {
			MessageHelper.isGetPushList = false;
			MessageHelper.getOfflinePush();
		}
	}
}
