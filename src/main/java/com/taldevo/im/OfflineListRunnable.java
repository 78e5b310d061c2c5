/*
 * Passes the offline messages to MessageHelper.OfflineMessage under lockString, then clears
 * isGetOfflineList. On an exception, the flag is cleared first and then
 * MessageHelper.getOfflineMessage is called.
 */
package com.taldevo.im;

import com.taldevo.http.HttpResult;

class OfflineListRunnable implements Runnable {
	final OfflineListHandler outer;
	private final HttpResult result;

	OfflineListRunnable(OfflineListHandler offlineListHandler, HttpResult result) {
		outer = offlineListHandler;
		this.result = result;
	}

	public void run() {
		try {
			synchronized (MessageHelper.lockString) {

				MessageHelper.OfflineMessage((OfflineMessageModel[]) result.Data);

				MessageHelper.isGetOfflineList = false;
			}
		} catch (Exception e) {
			MessageHelper.isGetOfflineList = false;
			MessageHelper.getOfflineMessage();
		}
	}
}
