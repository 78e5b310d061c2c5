package com.taldevo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.taldevo.model.Static;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads over HTTP GET. Every method blocks, so callers run it on a worker thread; a failed
 * download gives null.
 */
public class SendPost {
	/**
	 * The last percent posted to Static.handler_update; older progress messages are skipped.
	 */
	public static int last_p = 0;

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		return conn;
	}

	/**
	 * Gets each new percent (0..99) of a download; the caller reports the end itself.
	 */
	interface Progress {
		void percent(int p);
	}

	static void copy(String url, OutputStream out, Progress progress) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			InputStream in = conn.getInputStream();
			long length = conn.getContentLength();
			long done = 0;
			int percent = -1;
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
				if (progress != null && length > 0 && Math.min(99, done * 100 / length) != percent) {
					percent = (int) Math.min(99, done * 100 / length);
					progress.percent(percent);
				}
			}
			in.close();
		} finally {
			conn.disconnect();
		}
	}

	public static byte[] getPropelPicByte(String url) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(url, out, null);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap getPropelPic(String url) {
		return getBitmap(getPropelPicByte(url));
	}

	public static Bitmap getBitmap(byte[] data) {
		if (data == null)
			return null;
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Saves the image at url to savePath, posting 10000 + percent to progress while it loads,
	 * and returns it decoded.
	 */
	public static Bitmap getPicFile(String url, String savePath, final Handler progress) {
		try {
			File file = new File(savePath);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				copy(url, out, new Progress() {
					public void percent(int p) {
						progress.sendEmptyMessage(10000 + p);
					}
				});
			} finally {
				out.close();
			}
			return BitmapFactory.decodeFile(savePath);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The self-introduction voice of user userId; url is its register.selfintroduction.
	 */
	public static byte[] getYuyinByte(String url, String userId) {
		return getPropelPicByte(url);
	}

	/**
	 * Downloads the update to Static.US_SD卡存储路径/yys{verCode}.apk, posting each percent to
	 * Static.handler_update, then 100 when done (and overedLoad = -1), or -3 on failure.
	 */
	public static void downLoadFileDD(String url, Context context, int verCode) {
		last_p = 0;
		File file = new File(Static.US_SD卡存储路径 + "/yys" + verCode + ".apk");
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				copy(url, out, new Progress() {
					public void percent(int p) {
						last_p = p;
						if (Static.handler_update != null)
							Static.handler_update.sendEmptyMessage(p);
					}
				});
			} finally {
				out.close();
			}
			Static.getUpdateSetting(context).edit().putLong("overedLoad", -1).commit();
			if (Static.handler_update != null)
				Static.handler_update.sendEmptyMessage(100);
		} catch (Exception e) {
			file.delete();
			if (Static.handler_update != null)
				Static.handler_update.sendEmptyMessage(-3);
		}
	}
}
