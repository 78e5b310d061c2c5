/*
 * Contract for a receiver of socket results, with one callback for each delivery form: an Android
 * Message, a bare payload of type T, or a wrapped HttpResult.
 */
package com.taldevo.socket.tcp;

import android.os.Message;

import com.taldevo.http.HttpResult;

public interface BaseHandler<T> {
	public void handleMessage(Message msg);
	public void handleMessage(T _data);
	public void handleMessage(HttpResult<T> data);
}
