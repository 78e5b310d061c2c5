/*
 * Installs itself as the process-wide uncaught-exception handler and, on the first crash, writes a
 * report and restarts the app at its welcome screen. init must run first: it keeps the previous
 * handler, captures a timestamp and opens a writer and reader on log.txt plus an appending stream
 * on logX.txt. On a crash, the time, screen and device data and app version go into the log
 * string, followed by the stack trace, which is written to log.txt and read back. The whole string
 * is then appended to logX.txt.
 */
package com.taldevo.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.taldevo.activity.WelcomeActivity;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.socket.tcp.SocketTcpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	//系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Report text built up during the single handled crash: header lines first, then the stack
	 * trace read back from log.txt.
	 */
	private String log = "";
	//CrashHandler实例
	private static CrashHandler INSTANCE = new CrashHandler();
	//程序的Context对象
	private Context mContext;
	/**
	 * Static and set on the first crash, so any later uncaught exception skips the whole body,
	 * including the restart and the call to the previous handler.
	 */
	private static boolean notFirst = false;
	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}
	private PrintWriter writer;
	private FileInputStream fis;
	private FileOutputStream fos;
	private String time;
	/**
	 * Opening the PrintWriter empties log.txt on every init, while logX.txt is opened in append
	 * mode, so reports from earlier runs stay there.
	 */
	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd hh:mm:ss");
		// The time is captured here rather than in uncaughtException, so the report carries the
		// moment init ran.
		time = sdf.format(date);
		try {
			new File(mContext.getExternalFilesDir("")+"/log.txt");
			writer= new PrintWriter(mContext.getExternalFilesDir("")+"/log.txt");
			fis = new FileInputStream(mContext.getExternalFilesDir("")+"/log.txt");
			fos = new FileOutputStream(mContext.getExternalFilesDir("")+"/logX.txt",true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if(!notFirst){
			notFirst=true;
		log+=(time);
		log+=(getHardwareInfo()+"\n");
		log+=(getAppVersionName()+"\n");
		// If any stream failed to open in init, no trace is recorded, but the restart and shutdown
		// below still run.
		if(writer!=null&&fis!=null&&fos!=null){
		ex.printStackTrace(writer);
		writer.flush();
		// Closing the writer pushes the trace to disk before fis reads the same file back.
		writer.close();
		// The trace is copied in 1000-byte chunks; a 2500-byte file reads as 1000, 1000 and 500
		// bytes, then -1 ends the loop.
		byte[] b = new byte[1000];
		try {
			while (true) {
				int len = fis.read(b);
				if (len == -1)
					break;
				log += new String(b, 0, len);
			}
			fos.write(log.getBytes());
			fos.flush();
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context outside an existing task,
		// such as the application context.
		mContext.startActivity(new Intent(mContext,WelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("JUMP", "asldfkjlk"));
		// The process is killed here when tracked activities exist. killProcess does not return,
		// so the socket close and the previous handler below run only when the list is empty.
		if(ZuniActivity.activityList.size()>0){
			for(Activity acti:ZuniActivity.activityList){
				if(!acti.isFinishing())acti.finish();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		SocketTcpClient.Close(false);
		if(mDefaultHandler!=null){
			mDefaultHandler.uncaughtException(thread, ex);
		}else{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		}
	}

	/**
	 * Builds the "APP_VERSION: " line from the versionName of this app's own package.
	 */
	public String getAppVersionName() {
		PackageInfo packInfo = null;
		PackageManager packageManager = mContext.getPackageManager();
		try {
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String version = "APP_VERSION: "+packInfo.versionName;
		return version;
	}

	public String getHardwareInfo() {
		int screenWidth = 0, screenHeight = 0;
		// The cast only succeeds when init was given an Activity; otherwise the exception is
		// swallowed and both sizes are reported as 0.
		try {
			Display display = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;
		} catch (Exception e) {
		}
		String hardwareInfo = "\u04f2\ufffd\ufffd\ufffd\ufffd\u03e2";
		hardwareInfo += ("\nScreenWidht: " + screenWidth);
		hardwareInfo += ("\nScreenHeight: " + screenHeight);
		hardwareInfo += ("\nPhone: " + android.os.Build.MODEL);
		hardwareInfo += ("\nSDK_VERSION: " + android.os.Build.VERSION.SDK_INT);
		hardwareInfo += ("\nSDK_VERSION_NAME: " + android.os.Build.VERSION.RELEASE);
		return hardwareInfo;
	}
}
