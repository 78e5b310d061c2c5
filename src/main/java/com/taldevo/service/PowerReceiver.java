/*
 * Runs a repeating five-minute wake alarm and reacts to it. setRun schedules the yys.power.wake
 * broadcast and stopRun cancels it, both keyed on the static am field. Each delivered broadcast
 * calls setWake, which reconnects the socket and fetches offline messages and pushes at most once
 * every five minutes.
 */
package com.taldevo.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import com.taldevo.im.MessageHelper;
import com.taldevo.socket.tcp.SocketTcpClient;

import java.util.Timer;
import java.util.TimerTask;

public class PowerReceiver extends BroadcastReceiver {
	static Timer timer = null;

	static Timer wTimer;
	static PowerManager.WakeLock mWakeLock = null;
	static PowerManager.WakeLock wWakeLock = null;
	static long runTimer = 0;
	static long wakeTimer = 0;
	static Object mWakeObject = new Object();
	static Object wWakeObject = new Object();
	static AlarmManager am = null;
	static Object amObject = new Object();

	/**
	 * am doubles as the is-scheduled flag, so repeat calls are ignored. The first alarm fires at
	 * once, but wakeTimer is reset, so the first fetch waits more than five minutes.
	 */
	public static void setRun(Context content) {
		if (am == null) {
			wakeTimer = System.currentTimeMillis();
			am = (AlarmManager) content.getSystemService(Context.ALARM_SERVICE);
			long firstime = SystemClock.elapsedRealtime();
			// 五分钟一个唤醒
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
					5 * 60 * 1000,
					PendingIntent.getBroadcast(content, 0, new Intent(
							"yys.power.wake"), 0));
		}

	}

	/**
	 * Cancels using an equal PendingIntent, which matches the scheduled one, and clears am so
	 * setRun can schedule again.
	 */
	public static void stopRun(Context content) {
		if (am != null) {
			am.cancel(PendingIntent.getBroadcast(content, 0, new Intent(
					"yys.power.wake"), 0));
			am = null;
		}
	}

	public static void setWake(Context context) {
		SocketTcpClient.AutoConnect();
		synchronized (wWakeObject) {

			if (wWakeLock == null) {
				// Fetches only while wWakeLock is null and more than five minutes have passed
				// since the last fetch or setRun.
				if (System.currentTimeMillis() - wakeTimer > 5 * 60 * 1000) {
					MessageHelper.getOfflineMessage();
					MessageHelper.getOfflinePush();
					wakeTimer = System.currentTimeMillis();
				}
			}
		}
	}

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		setWake(arg0);
	}

	static class wakeTimeTask extends TimerTask {
		Context context;

		public wakeTimeTask(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// Releases and clears wWakeLock under wWakeObject, ignoring release errors.
			synchronized (wWakeObject) {
				
					if (wWakeLock != null) {
						try {
							wWakeLock.release();
						} catch (Exception e) {
						}

						wWakeLock = null;
					}
				
			}

		}
	}

}
