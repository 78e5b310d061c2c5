/*
 * Static helpers shared across the app: recursive folder deletion, date text for display, file
 * copying, MD5 hex hashing, simple name and phone checks, and the app-update flow. The update flow
 * runs through the update settings store. showDialogNotifi offers the new version, then either
 * installs the stored APK via initApk or starts a download via notifiDownApp. notifiDownApp's
 * background thread feeds Static.handler_update, which redraws a status-bar notification and calls
 * initApk when the download completes. The static dialogShowing flag allows one update dialog at a
 * time and is cleared only by that dialog's dismiss listener.
 */
package com.taldevo.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.http.VersionInforReult;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunctions {
	/**
	 * Set when an update dialog is built and cleared in its dismiss listener, so repeated calls
	 * cannot stack dialogs.
	 */
	static boolean dialogShowing = false;

	/**
	 * Empties folderPath, then removes the folder itself; any exception is printed and swallowed,
	 * so callers get no failure signal.
	 */
	public static void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			java.io.File myFilePath = new java.io.File(folderPath);
			// File.delete removes only an empty directory, which is why the contents are deleted
			// first.
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks one directory level, deleting plain files and recursing into subdirectories; a missing
	 * path or a path that is a plain file is left untouched.
	 */
	private static boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator when the path already ends with one, e.g. "/a/" + "b"
			// gives "/a/b" rather than "/a//b".
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
			}
		}
		return flag;
	}

	public static boolean isShowing() {
		return dialogShowing;
	}

	/**
	 * Builds the update prompt for version only while dialogShowing is false; further calls do
	 * nothing until the dialog is dismissed. It also stores isOpenUpdateDialog as false in the
	 * update settings.
	 */
	public static void showDialogNotifi(final Context context, final VersionInforReult version) {
		if (dialogShowing == false) {
			dialogShowing = true;
			Static.getUpdateSetting(context).edit().putBoolean("isOpenUpdateDialog", false).commit();
			final Mydialog mydialog = new Mydialog(context);
			mydialog.setMyTitle(context.getString(R.string.add1_word1)
					+ "  " + version.VerName);
			// 内容
			mydialog.setMyMessage(version.Description);
			mydialog.setPositiveButton(context.getString(R.string.add1_word3),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 直接安装应用
							if (Static.getUpdateSetting(context).getLong("overedLoad", 0) == -1) {
								// A stored overedLoad of -1 takes the install path; any other
								// value starts a download.
								initApk(context);
							// With isMore set, the dialog stays open after this action; closing it
							// then goes through the dismiss listener, which exits the app.
							if (!Static.getUpdateSetting(context).getBoolean("isMore", false))
							{mydialog.dismiss();}
								
							} else {
								// 下载应用
								notifiDownApp(context);
							  if (!Static.getUpdateSetting(context).getBoolean("isMore", false))
								{mydialog.dismiss();}
							}

						}
					});
			// With isMore set, the negative button gets a fixed exit label, matching the dismiss
			// listener, which then exits the app.
			mydialog.setNegativeButton(Static
					.getUpdateSetting(context).getBoolean(
							"isMore", false) ? "退出陪我练口语"
					: context.getString(R.string.add1_word4),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							mydialog.dismiss();
						}
					});
			mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Reset here rather than in the button handlers, so every way of closing the
					// dialog frees the guard.
					dialogShowing = false;
					if (Static.getUpdateSetting(context).getBoolean("isMore",
							false))
						ZuniActivity.exitApp();

				}
			});
		}
	}

	/* 自动安装应用 */
	private static void initApk(Context context) {

		try {

			// The APK name comes from the stored VerCode: VerCode 12 gives <storage
			// path>/yys12.apk, and a missing VerCode gives yys0.apk.
			File newApk = new File(Static.US_SD卡存储路径
							+ "/yys" +  Static.getUpdateSetting(context).getInt("VerCode", 0)
					+ ".apk");
			if (!newApk.exists()) {
				// A missing file resets overedLoad to 0, so the next positive click also
				// downloads, and then starts a download now.
				Static.getUpdateSetting(context).edit().putLong("overedLoad", 0).commit();
				notifiDownApp(context);
			} else {
				Intent intent = new Intent();
				// Needed because the context may not be an Activity, and starting an activity from
				// a non-Activity context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(newApk),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		} catch (Exception e) {
			Log.e("自动安装失败", e.toString());
		}

	}

	/**
	 * Counts whole years from birthday (epoch millis) to now, subtracting one when this year's
	 * month and day have not yet been reached. Example: born in month 6 on day 15 of year Y and
	 * checked in year Y+24 on month 6, day 14, the result is 24 - 1 = 23.
	 */
	public static int getAge(long birthday) {

		Date bir_date = new Date(birthday);
		Calendar dar = Calendar.getInstance();
		dar.setTime(bir_date);
		int bir_y = dar.get(Calendar.YEAR);
		int bir_m = dar.get(Calendar.MONTH);
		int bir_d = dar.get(Calendar.DATE);

		long now_time = System.currentTimeMillis();
		Date now_date = new Date(now_time);
		Calendar now_dar = Calendar.getInstance();
		dar.setTime(now_date);
		int now_y = now_dar.get(Calendar.YEAR);
		int now_m = now_dar.get(Calendar.MONTH);
		int now_d = now_dar.get(Calendar.DATE);

		int age = now_y - bir_y;
		if (now_m < bir_m) {
			age--;
		} else if (now_m == bir_m) {
			if (now_d < bir_d) {
				age--;
			}

		}
		// A birthday in the future gives a negative count, which is reported as 0.
		if (age < 0) {
			age = 0;
		}
		return age;
	}

	/**
	 * Turns createTime into list text. The same calendar day gives 今天 (today) plus HH:mm, and the
	 * previous day in the same month gives 昨天 (yesterday) plus HH:mm. Anything else gives only
	 * month and day, e.g. 3月5日, with no time.
	 */
	public static String getTimetext(long createTime) {

		String text = "";
		Date createDate = new Date(createTime);
		Calendar dar = Calendar.getInstance();
		dar.setTime(createDate);
		int create_y = dar.get(Calendar.YEAR);
		int create_m = dar.get(Calendar.MONTH);
		int create_d = dar.get(Calendar.DATE);

		long now_time = System.currentTimeMillis();
		Date nowDate = new Date(now_time);
		Calendar now_dar = Calendar.getInstance();
		now_dar.setTime(nowDate);
		int now_y = now_dar.get(Calendar.YEAR);
		int now_m = now_dar.get(Calendar.MONTH);
		int now_d = now_dar.get(Calendar.DATE);

		if (now_y == create_y && now_m == create_m && now_d == create_d) {
			text += "今天";

		} else if (now_y == create_y && now_m == create_m) {

			// Only a one-day gap inside the same month counts as yesterday: the 31st seen on the
			// 1st of the next month falls to the date form.
			if (now_d - create_d == 1) {
				text += "昨天";
			} else {
				// Calendar.MONTH is zero-based, hence the +1.
				text += (create_m + 1) + "月" + create_d + "日";
				return text;
			}

		} else {
			text += (create_m + 1) + "月" + create_d + "日";
			return text;

		}

		// Hour and minute are zero-padded, so 9:05 is appended as " 09:05".
		if (dar.get(Calendar.HOUR_OF_DAY) < 10) {
			text += " 0" + dar.get(Calendar.HOUR_OF_DAY);

		} else
			text += " " + dar.get(Calendar.HOUR_OF_DAY);
		if (dar.get(Calendar.MINUTE) < 10) {
			text += ":0" + dar.get(Calendar.MINUTE);
		}else
			text += ":" + dar.get(Calendar.MINUTE);

		return text;
	}

	/**
	 * Subtracts the default zone's raw offset (daylight saving ignored) from createTime, then
	 * formats the shifted instant in that same zone as month and day only. With a +8h zone, an
	 * instant shown locally as day 5, 00:30 shifts to day 4, 16:30 and yields "M月4日".
	 */
	public static String getTimeMonth(long createTime) {

		String text = "";
		long lo_time = createTime  - TimeZone.getDefault().getRawOffset();
		Date createDate = new Date(lo_time );

		Calendar dar = Calendar.getInstance();
		dar.setTime(createDate);
		int create_m = dar.get(Calendar.MONTH);
		int create_d = dar.get(Calendar.DATE);

		long now_time = System.currentTimeMillis();
		Date nowDate = new Date(now_time);
		Calendar now_dar = Calendar.getInstance();
		now_dar.setTime(nowDate);

		text = (create_m + 1) + "月" + create_d + "日";
		return text;

	}
	/**
	 * Applies the same offset shift as getTimeMonth, then appends zero-padded hour and minute,
	 * giving e.g. "3月5日 09:05".
	 */
	public static String getTimeMinute(long createTime) {

		String text = "";
		long lo_time = createTime  - TimeZone.getDefault().getRawOffset();
		Date createDate = new Date(lo_time );

		Calendar dar = Calendar.getInstance();
		dar.setTime(createDate);
		int create_m = dar.get(Calendar.MONTH);
		int create_d = dar.get(Calendar.DATE);

		long now_time = System.currentTimeMillis();
		Date nowDate = new Date(now_time);
		Calendar now_dar = Calendar.getInstance();
		now_dar.setTime(nowDate);

		text = (create_m + 1) + "月" + create_d + "日";
		
		if (dar.get(Calendar.HOUR_OF_DAY) < 10) {
			text += " 0" + dar.get(Calendar.HOUR_OF_DAY);
			
		} else
			text += " " + dar.get(Calendar.HOUR_OF_DAY);
		if (dar.get(Calendar.MINUTE) < 10) {
			text += ":0" + dar.get(Calendar.MINUTE);
		}else
			text += ":" + dar.get(Calendar.MINUTE);
		
		return text;

	}

	/**
	 * Streams sourceFile into targetFile in 5 KB chunks, replacing any existing target content,
	 * and returns the target's absolute path. IOExceptions reach the caller, and the streams are
	 * closed in finally either way.
	 */
	public static String copyFile(File sourceFile, File targetFile)
			throws IOException {
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			// 新建文件输入流并对它进行缓冲
			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));

			// 新建文件输出流并对它进行缓冲
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

			// 缓冲数组
			byte[] b = new byte[1024 * 5];
			int len;
			// read returns -1 at end of file; on each pass only the first len bytes of the buffer
			// are valid.
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			// 刷新此缓冲的输出流
			outBuff.flush();
		} finally {
			// 关闭流
			if (inBuff != null)
				inBuff.close();
			if (outBuff != null)
				outBuff.close();
		}
		return targetFile.getAbsolutePath();
	}

	/**
	 * Hashes the string's bytes (platform default charset) with MD5 and returns 32 uppercase hex
	 * characters. Any failure, including a null s, returns null.
	 */
	public static String getMD5String(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The unsigned shift plus mask isolate the high nibble even for negative bytes:
				// byte 0xA3 (-93) gives hexDigits[10] 'A', then hexDigits[3] '3'.
				str[k++] =  hexDigits[byte0 >>>4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Starts the update download on a background thread, which passes the stored Updateurl and
	 * VerCode to SendPost.downLoadFileDD, and posts a notification with id 0.
	 * Static.handler_update is replaced here so its messages drive that notification.
	 */
	private static void notifiDownApp(final Context context) {
		Static.downBy3G = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				SendPost.downLoadFileDD(Static.getUpdateSetting(context)
						.getString("Updateurl",
								""), context,
						Static.getUpdateSetting(context).getInt(
								"VerCode", 0));
			}
		});
		// 下载
		final Notification notification = new Notification();// 开始一个通知
		notification.icon = R.drawable.logo;
		notification.tickerText = "应用更新";
		final RemoteViews mRemoteViews = new RemoteViews(
				context.getPackageName(), R.layout.notification_progress);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				new Intent(), 0);
		notification.setLatestEventInfo(context, "正在下载", null, pendingIntent);// 通知栏信息

		final NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, notification);
		// Created on the calling thread, so this method needs a thread with a Looper, such as the
		// UI thread, and messages are handled there.
		Static.handler_update = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println("msg.what=" + msg.what);
				// msg.what carries the state: -3 is failure, 100 is completion, and other values
				// at or above SendPost.last_p are shown as a percentage on the progress bar.
				if (msg.what == -3) {
					mRemoteViews.setTextViewText(R.id.isxiazai, "下载失败，请重新尝试");
					notification.contentView = mRemoteViews;
					final PendingIntent contentIntent = PendingIntent
							.getActivity(context, 0, new Intent(), 0);
					notification.contentIntent = contentIntent;
					notificationManager.notify(0, notification);
				} else if (msg.what == 100) {

					mRemoteViews.setTextViewText(R.id.isxiazai, "下载");
					notification.contentView = mRemoteViews;
					final PendingIntent contentIntent = PendingIntent
							.getActivity(context, 0, new Intent(), 0);
					notification.contentIntent = contentIntent;
					notificationManager.notify(0, notification);
					// The notification is removed right after its final update, and installation
					// starts from the saved file.
					notificationManager.cancel(0);
					initApk(context);

				} else if (msg.what >= SendPost.last_p) {

					mRemoteViews.setTextViewText(R.id.percent, msg.what + "%");
					mRemoteViews.setProgressBar(R.id.progressbar, 100,
							msg.what, false);
					notification.contentView = mRemoteViews;
					final PendingIntent contentIntent = PendingIntent
							.getActivity(context, 0, new Intent(), 0);
					notification.contentIntent = contentIntent;
					notificationManager.notify(0, notification);

				}
			}

		};
		thread.start();
	}

	public static Handler showNewspic_handler;

	/**
	 * Rejects a name containing a space or '@'; an empty string passes.
	 */
	public static boolean isName(String names) {
		boolean valid = true;
		for (char c : names.toCharArray()) {
			if (c == ' ' || c == '@') {
				valid = false;
				break;
			}
		}
		return valid;

	}

	/**
	 * Accepts exactly 11 digits: a leading 1, then 3, 4, 5, 7, 8 or 9, then nine more digits. For
	 * example, 13000000000 matches, but 12000000000 and 1300000000 do not; any exception while
	 * matching gives false.
	 */
	public static boolean isPhoneNum(String names) {
		boolean matches = false;
		try {
			Pattern p = Pattern.compile("^1[345789][0-9]\\d{8}$");
			Matcher m = p.matcher(names);
			matches = m.matches();
		} catch (Exception e) {
		}

		return matches;

	}
}
