package com.taldevo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taldevo.table.ZActTabRoot;

/**
 * Refreshes the screens that show the connection state (the tab root's "no network" banner), then
 * stops. Started on each connection event and when the screen is unlocked.
 */
public class ModifiUiService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (ZActTabRoot.netHandler != null) {
			ZActTabRoot.netHandler.sendEmptyMessage(0);
		}
		stopSelf();
		return START_NOT_STICKY;
	}
}
