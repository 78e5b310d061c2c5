/*
 * An AsyncTask that passes its first argument through the background step unchanged. On the main
 * thread it unpacks that argument as an Object[] pair, a HandlerEvent and a Message, and hands the
 * Message to the HandlerEvent.
 */
package com.taldevo.socket.tcp;

import android.os.AsyncTask;
import android.os.Message;

public class HandlerAsyncTask extends AsyncTask<Object, Void, Object>{

	@Override
	protected Object doInBackground(Object... params) {
		return params[0];
	}
	
	@Override
    protected void onPostExecute(Object result){
		// The caller must execute the task with a two-element Object[] as its single parameter;
		// anything else fails one of these casts.
		Object[] _data=(Object[])result;
		((HandlerEvent)_data[0]).handleMessage((Message)_data[1]);
	}

}
