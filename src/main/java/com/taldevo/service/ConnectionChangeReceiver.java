/*
 * Starts the background services on broadcasts. User-present starts AppService and
 * ModifiUiService; any other action starts AppService with connect=true so it re-reads network
 * state.
 */
package com.taldevo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldevo.im.MessageHelper;

/**
 * 网络监听BroadcastReceiver
 * 
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	String packnameString = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		MessageHelper.Init(context);
		// Any exception from starting the services is swallowed.
		try {
			if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				context.startService(new Intent(context, AppService.class)
						.putExtra("present", true));
				context.startService(new Intent(context, ModifiUiService.class));
			} else {

				context.startService(new Intent(context, AppService.class)
						.putExtra("connect", true));
			}
		} catch (Exception e) {
		}
	}

}
