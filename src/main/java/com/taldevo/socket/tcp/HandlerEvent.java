package com.taldevo.socket.tcp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taldevo.http.HttpResult;

/**
 * A Handler bound to the main looper, wherever it is created. sendData and sendObject may be
 * called from any thread; the result arrives on the main thread in handleMessage(HttpResult) or
 * handleMessage(T). Other messages (the socket events carry a Bundle with "Type" and "Data") go to
 * handleMessage(Message) only, which subclasses override and then call super.
 */
public class HandlerEvent<T> extends Handler implements BaseHandler<T> {
	private static final int WHAT_DATA = 0x48450001;
	private static final int WHAT_OBJECT = 0x48450002;

	public HandlerEvent() {
		super(Looper.getMainLooper());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == WHAT_DATA) {
			handleMessage((HttpResult<T>) msg.obj);
		} else if (msg.what == WHAT_OBJECT) {
			handleMessage((T) msg.obj);
		}
	}

	@Override
	public void handleMessage(T _data) {
	}

	@Override
	public void handleMessage(HttpResult<T> data) {
	}

	public void sendData(HttpResult<T> data) {
		obtainMessage(WHAT_DATA, data).sendToTarget();
	}

	public void sendObject(T data) {
		obtainMessage(WHAT_OBJECT, data).sendToTarget();
	}
}
