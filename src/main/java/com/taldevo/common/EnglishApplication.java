/*
 * Application start-up: initializes the Baidu map SDK and the Tencent statistics service, with
 * smart reporting off and instant sending. A failure to start statistics is ignored. It then
 * installs a process-wide handler for uncaught exceptions.
 */
package com.taldevo.common;

import android.app.Activity;
import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.model.Static;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

public class EnglishApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		StatConfig.setEnableSmartReporting(false);
		StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
		try {
			StatService.startStatService(getApplicationContext(),
					null, "2.0.0");
		} catch (MtaSDkException e) {
		}
		// Installed after the SDKs start; it replaces the default handler for every thread in the
		// process.
		Thread.setDefaultUncaughtExceptionHandler(crashThread);
	}
	
	/**
	 * Does nothing when Static.getExit reports true. Otherwise it reports the throwable to Umeng,
	 * kills the process, finishes the activities in ZuniActivity.activityList and calls
	 * System.exit.
	 */
	private Thread.UncaughtExceptionHandler crashThread = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			if (Static.getExit(getApplicationContext())) {
				return;
			}
				MobclickAgent.reportError(getApplicationContext(), e);
			android.os.Process.killProcess(android.os.Process.myPid());
			try {
				for (Activity activity : ZuniActivity.activityList) {
					if (activity != null)
						activity.finish();
				}
			} catch (Exception ex) {

			}
			System.exit(0);

		}
	};
}
