/*
 * Static helpers that run HTTP requests on background threads and hand each decoded result, or an
 * error result, to a HandlerEvent. They also keep session state: the stored login and push keys,
 * forced logout, and the login prompt. Each request method builds its body, starts a Thread named
 * after the URL and records it in threadList before starting it; every exit path of the worker
 * removes it again, so LoginOut can interrupt whatever is still running. Responses are read fully,
 * gunzipped when the first Content-Encoding header mentions gzip, and parsed with Gson; a non-200
 * status yields Result -100 and any exception yields Result -200. PostData also adds session
 * fields to every form and, when the server answers Result 101, uses loginTime so that only one of
 * several concurrent requests starts the logout flow on the main thread.
 */
package com.taldevo.http;

import SelmeTra.HashTableXml;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.bt.liankouyu.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taldevo.PhoneRegister.ActLoginRegister;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.service.AppService;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.socket.tcp.SocketTcpClient;
import com.taldevo.table.ZActTabRoot;
import com.taldevo.table.ZBaseTabActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import lky.activity.TalkStatic;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求类
 */
public class HttpClient {
	/**
	 * Sent as the Platform field on every PostData form.
	 */
	static String Platform = "Android-LianKouyu";
	/**
	 * Cached after the first getDeviceNumber call; being static, it is shared by every caller for
	 * the life of the process.
	 */
	static String DeviceNumber;
	/**
	 * Request threads still running; every access synchronizes on the list itself because workers
	 * remove themselves while LoginOut may be iterating it.
	 */
	static ArrayList<Thread> threadList = new ArrayList<Thread>();
	static boolean isLogin;

	/**
	 * Posts raw audio bytes with HttpURLConnection rather than the Apache client, and the
	 * Content-Type carries the sample rate: hz 16000 gives "audio/speex; rate=16000". The whole
	 * response body is decoded straight into Class, not split into status and Data, and is wrapped
	 * in an HttpResult with Result 0 and an empty Message.
	 */
	public static <T> void PostDataSound(final String Url,final byte[] data,final  int hz,final HandlerEvent<T> handlerEvent,final Class<T> Class) {
		Thread thread = new Thread(new Runnable() {
			// Kept as a field rather than a local so the catch block can log whatever body was
			// read before the failure.
			String _jsonText;

			@Override
			public void run() {
				try {
					Gson _gson = new GsonBuilder().disableHtmlEscaping()
							.create();
					URL url = new URL(Url);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(30000);
					conn.setRequestProperty("Content-Type", "audio/speex; rate=" + hz);
					// data must be non-null, and its length is sent as the declared body size.
					conn.setRequestProperty("Content-Length", data.length + "");
					conn.setDoOutput(true);
					conn.setDoInput(true);
					
					DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
					wr.write(data);
					wr.flush();
					wr.close();
					
					// The status is checked before the body is read, so on a non-200 the body is
					// skipped and the caller gets Result -100.
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						// With no handler there is nobody to notify, but the thread must still
						// leave threadList before returning.
						if (handlerEvent == null) {
							synchronized (threadList) {
								threadList.remove(Thread.currentThread());
							}
							return;
						}
						HttpResult<T> error = new HttpResult<T>();
						error.Message = "网络连接失败，请检查您的网络";
						error.Result = -100;
						handlerEvent.sendData(error);
						synchronized (threadList) {
							threadList.remove(Thread.currentThread());
						}
						return;
					}

					InputStream is = conn.getInputStream();
					// InputStreamReader uses the platform default charset here, unlike the other
					// methods, which decode as UTF-8.
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(is));
					String line;
					StringBuffer response = new StringBuffer();
					// readLine drops the line terminators, so each line is rejoined with a
					// carriage return, which JSON treats as whitespace between tokens.
					while ((line = rd.readLine()) != null) {
						response.append(line);
						response.append('\r');
					}

					_jsonText = response.toString();
					rd.close();
					conn.disconnect();

					Gson _gson1 = new Gson();
					HttpResult<T> resultT = null;
					// With no target class the body is parsed only as a check; resultT stays null
					// and the handler receives null.
					if (Class == null) {
						_gson1.fromJson(_jsonText, ArrayList.class);
					} else {
						T _class = _gson1.fromJson(_jsonText, Class);
						resultT = new HttpResult<T>();
						resultT.Message = "";
						resultT.Result = 0;
						resultT.Data = _class;
					}

					if (handlerEvent == null) {
						synchronized (threadList) {
							threadList.remove(Thread.currentThread());
						}
						return;
					}
					handlerEvent.sendData(resultT);

				} catch (Exception e) {
					// Logged only when reading got far enough to fill _jsonText; a connection
					// failure before that leaves it null.
					if (_jsonText != null)
						Log.e("http", _jsonText);
					if (handlerEvent == null) {
						synchronized (threadList) {
							threadList.remove(Thread.currentThread());
						}
						return;
					}
					// -200 marks exceptions such as I/O errors, bad gzip data or bad JSON, while
					// -100 means the server answered with a non-200 status.
					HttpResult<T> error = new HttpResult<T>();
					error.Message = "网络连接失败，请检查您的网络";
					error.Result = -200;
					handlerEvent.sendData(error);
				}
				// Reached after the success path and after the catch block's handler branch; the
				// early returns above do their own removal.
				synchronized (threadList) {
					threadList.remove(Thread.currentThread());
				}
			}
		}, Url);
		// The thread is added before start, so it is already registered when its own removal runs,
		// even if it finishes at once.
		synchronized (threadList) {
			threadList.add(thread);
		}
		thread.start();
	}

	/**
	 * Sends pam as a JSON body instead of form fields, and adds no session fields, unlike
	 * PostData. As in the audio variant, the whole response is decoded into Class and wrapped with
	 * Result 0.
	 */
	public static <T> void PostDataSound(final String Url,final HashMap<String, Object> pam, final HandlerEvent<T> handlerEvent, final Class<T> Class) {

		Thread thread = new Thread(new Runnable() {
			String _jsonText;

			@Override
			public void run() {
				try {
					Gson _gson = new GsonBuilder().disableHtmlEscaping()
							.create();

					// Five seconds to connect and thirty seconds of socket read timeout.
					BasicHttpParams httpParameters = new BasicHttpParams();
					// 请求超时
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							5000);
					// 读取超时
					HttpConnectionParams.setSoTimeout(httpParameters, 30000);
					DefaultHttpClient httpClient = new DefaultHttpClient(
							httpParameters);
					HttpPost postMethod = new HttpPost(Url);
					postMethod.addHeader("Content-Type", "application/json");

					String _json = _gson.toJson(pam);
					// Encoded as UTF-8 and sent with its exact byte length, so non-ASCII text in
					// pam goes out intact.
					byte[] _temp = _json.getBytes("utf-8");
					ByteArrayInputStream _bais = new ByteArrayInputStream(_temp);
					InputStreamEntity _ise = new InputStreamEntity(_bais,
							_temp.length);
					postMethod.setEntity(_ise);

					HttpResponse response = httpClient.execute(postMethod);

					int _code = response.getStatusLine().getStatusCode();
					// The body is read fully before the status check, so an error body is decoded
					// too; if decoding it throws, the caller gets -200 rather than -100.
					byte[] _data = EntityUtils.toByteArray(response.getEntity());

					// Only the first Content-Encoding header is checked, case-insensitively, for
					// the substring gzip; any other body is taken as plain UTF-8.
					if (response.getHeaders("Content-Encoding") != null
							&& response.getHeaders("Content-Encoding").length != 0
							&& response.getHeaders("Content-Encoding")[0]
									.getValue().toLowerCase().indexOf("gzip") > -1) {
						InputStream is = new ByteArrayInputStream(_data);
						GZIPInputStream gis = new GZIPInputStream(is);
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();

						// Copies the decompressed stream in 1024-byte chunks until read returns -1
						// at the end of the gzip data.
						byte[] data = new byte[1024];
						int count = -1;
						while ((count = gis.read(data, 0, 1024)) != -1) {
							outStream.write(data, 0, count);
						}
						_jsonText = new String(outStream.toByteArray(), "utf-8");

						outStream.close();
						gis.close();
						is.close();
					} else {
						_jsonText = new String(_data, "utf-8");
					}

					// Renames these keys so they can match Java field names, which can't contain a
					// hyphen; the replace also changes the same text wherever it appears inside a
					// string value.
					_jsonText = _jsonText.replace("us-phonetic", "usphonetic")
							.replace("uk-phonetic", "ukphonetic");

					if (_code != 200) {
						if (handlerEvent == null) {
							synchronized (threadList) {
								threadList.remove(Thread.currentThread());
							}
							return;
						}
						HttpResult<T> error = new HttpResult<T>();
						error.Message = "网络连接失败，请检查您的网络";
						error.Result = -100;
						handlerEvent.sendData(error);
						synchronized (threadList) {
							threadList.remove(Thread.currentThread());
						}
						return;
					}

					Gson _gson1 = new Gson();
					HttpResult<T> resultT = null;
					if (Class == null) {
						_gson1.fromJson(_jsonText, ArrayList.class);
					} else {
						T _class = _gson1.fromJson(_jsonText, Class);
						resultT = new HttpResult<T>();
						resultT.Message = "";
						resultT.Result = 0;
						resultT.Data = _class;
					}

					if (handlerEvent == null) {
						synchronized (threadList) {
							threadList.remove(Thread.currentThread());
						}
						return;
					}
					handlerEvent.sendData(resultT);

				} catch (Exception e) {
					if (_jsonText != null)
						Log.e("http", _jsonText);
					if (handlerEvent == null) {
						synchronized (threadList) {
							threadList.remove(Thread.currentThread());
						}
						return;
					}
					HttpResult<T> error = new HttpResult<T>();
					error.Message = "网络连接失败，请检查您的网络";
					error.Result = -200;
					handlerEvent.sendData(error);
				}
				synchronized (threadList) {
					threadList.remove(Thread.currentThread());
				}
			}
		}, Url);
		synchronized (threadList) {
			threadList.add(thread);
		}
		thread.start();
	}

	/**
	 * Plain GET of Url with no body, so any query must already be encoded in the URL. Response
	 * handling matches the JSON-body variant, including the phonetic key renames.
	 */
	public static <T> void PostDataFanYi(final String Url,
			final HandlerEvent<T> handlerEvent, final Class<T> Class) {

		Thread thread = new Thread(new Runnable() {
			String _jsonText;

			@Override
			public void run() {
				try {
					Gson _gson = new Gson();

					BasicHttpParams httpParameters = new BasicHttpParams();
					// 请求超时
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							5000);
					// 读取超时
					HttpConnectionParams.setSoTimeout(httpParameters, 30000);
					DefaultHttpClient httpClient = new DefaultHttpClient(
							httpParameters);
					HttpGet getMethod = new HttpGet(Url);
					// The header only advertises what the client accepts; gzip is the only
					// encoding decoded below.
					getMethod.addHeader("Accept-Encoding", "gzip, deflate");

					HttpResponse response = httpClient.execute(getMethod);

					int _code = response.getStatusLine().getStatusCode();
					byte[] _data = EntityUtils.toByteArray(response.getEntity());

					if (response.getHeaders("Content-Encoding") != null
							&& response.getHeaders("Content-Encoding").length != 0
							&& response.getHeaders("Content-Encoding")[0]
									.getValue().toLowerCase().indexOf("gzip") > -1) {
						InputStream is = new ByteArrayInputStream(_data);
						GZIPInputStream gis = new GZIPInputStream(is);
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();

						byte[] data = new byte[1024];
						int count = -1;
						while ((count = gis.read(data, 0, 1024)) != -1) {
							outStream.write(data, 0, count);
						}
						_jsonText = new String(outStream.toByteArray(), "utf-8");

						outStream.close();
						gis.close();
						is.close();
					} else {
						_jsonText = new String(_data, "utf-8");
					}

					_jsonText = _jsonText.replace("us-phonetic", "usphonetic")
							.replace("uk-phonetic", "ukphonetic");

					if (_code != 200) {
						if (handlerEvent == null) {
							synchronized (threadList) {
								threadList.remove(Thread.currentThread());
							}
							return;
						}
						HttpResult<T> error = new HttpResult<T>();
						error.Message = "网络连接失败，请检查您的网络";
						error.Result = -100;
						handlerEvent.sendData(error);
						synchronized (threadList) {
							threadList.remove(Thread.currentThread());
						}
						return;
					}

					Gson _gson1 = new Gson();
					HttpResult<T> resultT = null;
					if (Class == null) {
						_gson1.fromJson(_jsonText, ArrayList.class);
					} else {
						T _class = _gson1.fromJson(_jsonText, Class);
						resultT = new HttpResult<T>();
						resultT.Message = "";
						resultT.Result = 0;
						resultT.Data = _class;
					}

					if (handlerEvent == null) {
						synchronized (threadList) {
							threadList.remove(Thread.currentThread());
						}
						return;
					}
					handlerEvent.sendData(resultT);

				} catch (Exception e) {
					if (_jsonText != null)
						Log.e("http", _jsonText);
					if (handlerEvent == null) {
						synchronized (threadList) {
							threadList.remove(Thread.currentThread());
						}
						return;
					}
					HttpResult<T> error = new HttpResult<T>();
					error.Message = "网络连接失败，请检查您的网络";
					error.Result = -200;
					handlerEvent.sendData(error);
				}
				synchronized (threadList) {
					threadList.remove(Thread.currentThread());
				}
			}
		}, Url);
		synchronized (threadList) {
			threadList.add(thread);
		}
		thread.start();
	}

	/**
	 * Lowercase language code of the current resource configuration, such as zh or en; PostData
	 * sends it as Language.
	 */
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage();
	}

	/**
	 * Prefers the telephony device ID and falls back to Static.getDeviceID when that returns null;
	 * the first value found is cached in DeviceNumber. The method is not synchronized, so two
	 * first calls at once can both query, and the last write is kept.
	 */
	public static String getDeviceNumber(Context context) {
		if (DeviceNumber == null) {
			DeviceNumber = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (DeviceNumber == null) {
				DeviceNumber = Static.getDeviceID(context);
			}
		}
		return DeviceNumber;
	}

	/**
	 * -1 means not read yet; getVersionCode replaces it with the package versionCode, or with 0 if
	 * the package lookup fails.
	 */
	static int VersionCode = -1;

	private static int getVersionCode(Context context) {
		if (VersionCode == -1) {
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packInfo = packageManager.getPackageInfo(
						context.getPackageName(), 0);
				VersionCode = packInfo.versionCode;
			} catch (NameNotFoundException e) {
				VersionCode = 0;
			}
		}
		return VersionCode;
	}

	/**
	 * Turns each map entry into a string name-value pair through toString, so a null value throws
	 * NullPointerException.
	 */
	private static List<NameValuePair> getNameValuePair(
			HashMap<String, Object> pam) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		Iterator<Entry<String, Object>> iterTemp = pam.entrySet().iterator();
		while (iterTemp.hasNext()) {
			Map.Entry<String, Object> _v = iterTemp.next();
			list.add(new BasicNameValuePair(_v.getKey(), _v.getValue()
					.toString()));
		}

		return list;
	}

	// 强制登陆掉线
	public static void close_xiaxian(Context context) {
		// The current user name is saved as LastLogin and written back unchanged, while the
		// password, key, type and UpdateTime are cleared; each put is committed on its own.
		String username = Static.getSpUser(context).getString("UserName", "");
		Static.getSpUser(context).edit().putString("LastLogin", username)
				.commit();
		Static.getSpUser(context).edit().putString("UserName", username)
				.commit();
		Static.getSpUser(context).edit().putString("Password", "").commit();
		Static.getSpUser(context).edit().putLong("UpdateTime", 0).commit();
		Static.getSpUser(context).edit().putString("key", "").commit();
		Static.getSpUser(context).edit().putString("type", "").commit();
		MessageHelper.RemoveAllTop();
	}

	/**
	 * Forced-logout flow: it clears the register and stored credentials at once, then shows a
	 * one-button dialog. Pressing the button and cancelling run the same teardown, so the user
	 * lands on the root tab screen either way. Because it builds a dialog it needs a Looper
	 * thread, which is why PostData reaches it through a main-looper Handler.
	 */
	public static void xiaXian(final Context context) {
		Static.setRegister(context, new Register());
		close_xiaxian(context);

		final Mydialog mydialog = new Mydialog(context);
		mydialog.setMyTitle(null);
		mydialog.setMyMessage(context.getResources().getString(
				R.string.service_word5));
		mydialog.setPositiveButton(null, new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Resets the talk flags, then finishes the current tab activity and each tracked
				// activity; an exception while finishing one is swallowed so the rest still close.
				Static.setRegister(context, new Register());
				TalkStatic.isMatch = false;
				TalkStatic.isTalk = false;
				TalkStatic.isEnd = true;
				if (ZBaseTabActivity.activity_now != null)
					ZBaseTabActivity.activity_now.finish();
				for (Activity b : ZuniActivity.activityList) {
					if (b != null) {
						try {
							if (!b.isFinishing())
								b.finish();
						} catch (Exception e) {
						}
					}
				}
				mydialog.dismiss();
				// FLAG_ACTIVITY_NEW_TASK is required because context may not be an Activity, and
				// starting an activity from a non-Activity context needs a new task.
				context.startActivity(new Intent(context, ZActTabRoot.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		// Same teardown as the button, so dismissing the dialog with back still ends the session.
		mydialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Static.setRegister(context, new Register());
				TalkStatic.isMatch = false;
				TalkStatic.isTalk = false;
				TalkStatic.isEnd = true;
				if (ZBaseTabActivity.activity_now != null)
					ZBaseTabActivity.activity_now.finish();
				for (Activity b : ZuniActivity.activityList) {
					if (b != null) {
						try {
							if (!b.isFinishing())
								b.finish();
						} catch (Exception e) {
						}
					}
				}
				mydialog.dismiss();
				context.startActivity(new Intent(context, ZActTabRoot.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		mydialog.show();
	}

	/**
	 * Stores the login key, then, under AppService.pushLock, stores the push key and either
	 * registers it over the socket or calls AutoConnect.
	 */
	public static void LoginIn(Context context, String LoginKey, String PushKey) {
		SharedPreferences sp = context.getSharedPreferences("LoginKey",
				Context.MODE_PRIVATE);
		sp.edit().putString("Key", LoginKey).commit();
		synchronized (AppService.pushLock) {
			sp = context.getSharedPreferences("PushKey", Context.MODE_PRIVATE);
			sp.edit().putString("Key", PushKey).commit();

			// When isConnect reports 2, the push key is sent at once as a Register command and
			// offline messages and pushes are fetched; in any other state only AutoConnect is
			// called.
			if (SocketTcpClient.isConnect() == 2) {
				HashTableXml convert = new HashTableXml();// 注册到ＩＭ
				convert.setItem("CMD", "Register");
				convert.setItem("Data", PushKey);
				convert.setItem("IOS", "");
				SocketTcpClient.SendData(convert.GetByte());

				MessageHelper.getOfflineMessage();
				MessageHelper.getOfflinePush();
			} else {
				SocketTcpClient.AutoConnect();
			}
		}
	}

	/**
	 * Reverses LoginIn: it clears both stored keys, closes the socket when isConnect reports 2,
	 * and interrupts every request thread still in threadList.
	 */
	public static void LoginOut(Context context) {
		SharedPreferences sp = context.getSharedPreferences("LoginKey",
				Context.MODE_PRIVATE);
		sp.edit().putString("Key", "").commit();
		synchronized (AppService.pushLock) {
			sp = context.getSharedPreferences("PushKey", Context.MODE_PRIVATE);
			sp.edit().putString("Key", "").commit();

			if (SocketTcpClient.isConnect() == 2) {
				SocketTcpClient.Close(false);
			}
		}

		// Iterating under the list's lock stops workers from removing themselves mid-loop; a
		// worker blocked on that lock does its removal afterwards.
		synchronized (threadList) {
			for (Thread b : threadList) {
				b.interrupt();
			}
		}
	}

	/**
	 * Returns the login state and, when logged out, also opens the login and register screen with
	 * the anim extra set, so a caller can guard and prompt in one call.
	 */
	public static boolean showLogin(Context context) {
		boolean b = getIsLogin(context);
		if (!b) {
			context.startActivity(new Intent(context, ActLoginRegister.class)
					.putExtra("anim", true).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		return b;
	}

	/**
	 * Logged in means a non-empty Key in the LoginKey preferences, which LoginIn writes and
	 * LoginOut clears.
	 */
	public static boolean getIsLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences("LoginKey",
				Context.MODE_PRIVATE);
		return !"".equals(sp.getString("Key", ""));
	}

	/**
	 * Outer lock held while a Result 101 is handled, so only one worker at a time runs that block.
	 */
	static Object loginLock = new Object();

	/**
	 * Shared value for Result 101 handling: -1 means unset, PostData stores the current time, and
	 * each worker keeps the value it saw when it was created.
	 */
	static long loginTime = -1;

	/**
	 * Guards the check-and-set of loginTime in PostData and the comparison and resets in the 101
	 * handling.
	 */
	static Object loginTimeLock = new Object();

	/**
	 * Fallback shape for the status part of a response when parsing it as HttpResult throws; it
	 * holds only Result and Message.
	 */
	static class TempResult {
		public int Result;
		public String Message;
	}

	/**
	 * Main API call: it adds session fields to pam, then posts them from a worker as a url-encoded
	 * form, or as multipart/form-data when any value is a byte[]. The response must be a JSON
	 * object whose last key is Data, and it is split into status and payload before decoding. pam
	 * itself is modified, so it must be a mutable map.
	 */
	public static <T> void PostData(final  Context context, final  String Url,
			final  HashMap<String, Object> pam, final  HandlerEvent<T> handlerEvent, final  Class<T> Class) {
		
		SocketTcpClient.AutoConnect();

		SharedPreferences pf = context.getSharedPreferences("LoginKey",
				Context.MODE_PRIVATE);
		final String loginKey = pf.getString("Key", "");
		// These entries overwrite any caller values with the same keys; VersionCode goes out as
		// its decimal string through toString.
		pam.put("LoginKey", loginKey);
		pam.put("DeviceNumber", getDeviceNumber(context));
		pam.put("Platform", Platform);
		pam.put("VersionCode", getVersionCode(context));
		pam.put("Language", getLanguage(context));

		// A new timestamp is set only when loginTime is unset, so every request issued before the
		// next 101 is handled shares the same value.
		synchronized (loginTimeLock) {
			if (loginTime == -1)
				loginTime = System.currentTimeMillis();
		}

		Thread thread = new Thread(new Runnable() {

			String _jsonText;
			// This initializer runs in the calling thread when the Runnable is built, so it
			// captures loginTime as it stands just after the check above.
			long _time = loginTime;

			@Override
			public void run() {
				try {
					Gson _gson = new Gson();

					BasicHttpParams httpParameters = new BasicHttpParams();
					// 请求超时
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							5000);
					// 读取超时
					HttpConnectionParams.setSoTimeout(httpParameters, 30000);
					DefaultHttpClient httpClient = new DefaultHttpClient(
							httpParameters);
					HttpPost postMethod = new HttpPost(Url);
					postMethod.addHeader("Accept-Encoding", "gzip, deflate");

					// The first pass collects string fields but stops at the first byte[] value;
					// the body is then built as multipart from the whole map, and the partial nvps
					// list is not sent.
					boolean isByte = false;

					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					Iterator<Entry<String, Object>> iterTemp = pam.entrySet()
							.iterator();
					while (iterTemp.hasNext()) {
						Map.Entry<String, Object> _iterTemp = iterTemp.next();
						String key = _iterTemp.getKey();
						Object val = _iterTemp.getValue();
						if (val == null)
							continue;
						// "class [B" is what Class.toString gives for byte[], so this tests for a
						// byte array by name; null values are skipped in both passes and never
						// sent.
						if (val.getClass().toString().equals("class [B")) {
							isByte = true;
							break;
						}

						nvps.add(new BasicNameValuePair(key, val.toString()));
					}

					if (isByte) {
						// 开始构造BOUNDARY
						String BOUNDARY = "--" + UUID.randomUUID().toString();
						// 以multipart/form-data模式提交给服务器
						postMethod
								.addHeader("Content-Type",
										"multipart/form-data; boundary="
												+ BOUNDARY);
						// Each part starts with -- plus the boundary, which itself already begins
						// with --, and the closing line adds a trailing --. writeBytes keeps only
						// the low byte of each char, so keys must be ASCII, while text values are
						// written separately as UTF-8 bytes.
						ByteArrayOutputStream _baos = new ByteArrayOutputStream();
						DataOutputStream _dos = new DataOutputStream(_baos);

						iterTemp = pam.entrySet().iterator();
						while (iterTemp.hasNext()) {
							Map.Entry<String, Object> _iterTemp = iterTemp
									.next();
							String key = _iterTemp.getKey();
							Object val = _iterTemp.getValue();
							if (val == null)
								continue;
							boolean _isByte = val.getClass().toString()
									.equals("class [B");

							// Byte values become file parts whose filename is the key: key img
							// gives name="img"; filename="img", followed by the raw bytes.
							if (_isByte) {
								_dos.writeBytes("--" + BOUNDARY + "\r\n");
								_dos.writeBytes("Content-Disposition: form-data; name=\""
										+ key
										+ "\"; filename=\""
										+ key
										+ "\"\r\n");
								_dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
								_dos.write((byte[]) val);
								_dos.writeBytes("\r\n");
							} else {
								// A text part is its disposition line, a blank line, then the
								// value's UTF-8 bytes and a CRLF.
								_dos.writeBytes("--" + BOUNDARY + "\r\n");
								_dos.writeBytes("Content-Disposition: form-data; name="
										+ "\""
										+ key
										+ "\"; "
										+ "\r\n");
								_dos.writeBytes("\r\n");
								_dos.write(val.toString().getBytes("utf-8"));
								_dos.writeBytes("\r\n");
							}
						}

						_dos.writeBytes("--" + BOUNDARY + "--\r\n");
						_dos.close();
						// The whole body is built in memory, so its exact length is known for the
						// entity.
						byte[] _temp = _baos.toByteArray();
						ByteArrayInputStream _bais = new ByteArrayInputStream(
								_temp);
						InputStreamEntity _ise = new InputStreamEntity(_bais,
								_temp.length);

						postMethod.setEntity(_ise);
					} else {
						// With no byte[] value, the fields are url-encoded as UTF-8.
						postMethod.setEntity(new UrlEncodedFormEntity(nvps,
								"utf-8"));
					}

					HttpResponse response = httpClient.execute(postMethod);

					int _code = response.getStatusLine().getStatusCode();
					byte[] _data = EntityUtils.toByteArray(response.getEntity());

					if (response.getHeaders("Content-Encoding") != null
							&& response.getHeaders("Content-Encoding").length != 0
							&& response.getHeaders("Content-Encoding")[0]
									.getValue().toLowerCase().indexOf("gzip") > -1) {
						InputStream is = new ByteArrayInputStream(_data);
						GZIPInputStream gis = new GZIPInputStream(is);
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();

						byte[] data = new byte[1024];
						int count = -1;
						while ((count = gis.read(data, 0, 1024)) != -1) {
							outStream.write(data, 0, count);
						}
						_jsonText = new String(outStream.toByteArray(), "utf-8");

						outStream.close();
						gis.close();
						is.close();
					} else {
						_jsonText = new String(_data, "utf-8");
					}

					if (_code != 200) {
						if (handlerEvent == null) {
							synchronized (threadList) {
								threadList.remove(Thread.currentThread());
							}
							return;
						}
						HttpResult<T> error = new HttpResult<T>();
						error.Message = "网络连接失败，请检查您的网络";
						error.Result = -100;
						handlerEvent.sendData(error);
						synchronized (threadList) {
							threadList.remove(Thread.currentThread());
						}
						return;
					}

					Gson _gson1 = new Gson();
					HttpResult<T> resultT = null;
					if (Class == null) {
						_gson1.fromJson(_jsonText, ArrayList.class);
					} else {
						// Split the response into the status part and the "Data" part
						int _dataIndex = _jsonText.indexOf(",\"Data\":");
						
						// For {"Result":0,"Message":"ok","Data":{"x":1}}, Msg becomes
						// {"Result":0,"Message":"ok"} once the brace is added. Data starts 8
						// characters later, the length of ,"Data":, and stops before the final
						// brace, giving {"x":1}. The body must end exactly with that brace; if the
						// marker is absent, indexOf gives -1, substring throws and the caller gets
						// -200.
						String Msg = _jsonText.substring(0, _dataIndex);
						Msg = Msg + "}";
						String Data = _jsonText.substring(_dataIndex +8, _jsonText.length() -1);

						try {

							// The status part is parsed as HttpResult first; if that throws, it is
							// parsed as TempResult with only Result and Message, and in both paths
							// Data is decoded into Class on its own.
							Object _class = _gson1.fromJson(Msg, HttpResult.class);
							resultT = (HttpResult<T>)_class;

							HttpResult<T> result = new HttpResult<T>();
							result.Message = resultT.Message;
							result.Result = resultT.Result;
							result.Data = _gson1.fromJson(Data, Class);
							resultT = result;
						} catch (Exception ex) {
							TempResult temp = _gson1.fromJson(Msg, TempResult.class);

							HttpResult<T> result = new HttpResult<T>();
							result.Message = temp.Message;
							result.Result = temp.Result;
							result.Data = _gson1.fromJson(Data, Class);
							resultT = result;
						}
					}

					// Result 101 starts the forced-logout flow. Under both locks, a worker goes on
					// only if its captured _time still equals loginTime, and it resets loginTime
					// to -1 when done. Other workers from the same round then find a mismatch and
					// return without calling their handler: two requests both capture 1000, the
					// first handles 101, and the second sees -1 and exits.
					if (resultT.Result == 101) {
						synchronized (loginLock) {
							synchronized (loginTimeLock) {
								if (_time != loginTime) {
									synchronized (threadList) {
										threadList.remove(Thread.currentThread());
									}
									return;
								}
								loginTime = 0;
								// The logout work is posted to the main looper because it shows a
								// dialog or starts an activity; a user who is still logged in gets
								// the forced-logout dialog, and otherwise the login screen opens.
								if (getIsLogin(context)) {
									new Handler(Looper.getMainLooper()) {
										@Override
										public void handleMessage(Message msg) {
											LoginOut(context);
											xiaXian(context);
										}
									}.sendEmptyMessage(0);
								} else {
									new Handler(Looper.getMainLooper()) {
										@Override
										public void handleMessage(Message msg) {
											LoginOut(context);
											showLogin(context);
										}
									}.sendEmptyMessage(0);
								}

								loginTime = -1;
							}
						}
					}

					if (handlerEvent == null) {
						synchronized (threadList) {
							threadList.remove(Thread.currentThread());
						}
						return;
					}
					handlerEvent.sendData(resultT);

				} catch (Exception e) {
					if(_jsonText!=null)
					Log.e("http", _jsonText);
					if (handlerEvent == null) {
						synchronized (threadList) {
							threadList.remove(Thread.currentThread());
						}
						return;
					}
					HttpResult<T> error = new HttpResult<T>();
					error.Message = "网络连接失败，请检查您的网络";
					error.Result = -200;
					handlerEvent.sendData(error);
				}
				synchronized (threadList) {
					threadList.remove(Thread.currentThread());
				}
			}
		}, Url);
		synchronized (threadList) {
			threadList.add(thread);
		}
		thread.start();
	}
}
