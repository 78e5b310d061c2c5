/*
 * Keeps a background push socket connected and routes what arrives on it. onStartCommand creates
 * one static socket event handler and a 10-second reconnect timer. On the first start, or when an
 * intent carries connect=true, it reads Wi-Fi and mobile state to start or close the socket.
 * Socket events reach the handler, which starts or stops the PowerReceiver alarm, starts
 * ModifiUiService and passes received bytes to chuli. chuli extends a timed wake lock through
 * updateWakeThread, then routes the packet by CMD or MessageType. All shared state sits in static
 * fields, so later service instances reuse what an earlier one built.
 */
package com.taldevo.service;

import SelmeTra.HashTableXml;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.bt.liankouyu.R;
import com.taldevo.QingJingTalk.activity.ActPVPModel;
import com.taldevo.QingJingTalk.bean.PVPModel;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.http.HttpClient;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.socket.tcp.SocketTcpClient;
import com.taldevo.table.ZActTabRoot;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import lky.activity.TalkStatic;

public class AppService extends Service {
	// 定时器
	static Timer autoTimer = null;
	// 接收socket消息
	public static HandlerEvent socketclienthandler = null;
	// 休眠时控制写处理线程
	static Thread wakeThread = null;
	/**
	 * Time of the latest received packet. The wake thread holds its lock until 10 seconds after
	 * it: a packet at t=0 and another at t=7s keep the lock until about t=17s.
	 */
	static long wakeTime = 0;
	//启动该程序后，启动硬件监听程序，这里判定是否不需要再次启动监听程序
	static boolean isOne = false;
	public static Object pushLock = new Object();
	/**
	 * Plain monitor, not a PowerManager lock. The wake thread waits on it after releasing its wake
	 * lock, and updateWakeThread notifies it to begin a new 10-second hold.
	 */
	static Object wakeLock = new Object();

	@Override
	public IBinder onBind(Intent arg0) {

		// Returning null means the service cannot be bound, only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With the exit flag set, the service stops before any handler, timer or socket setup and
		// returns 0 (START_STICKY_COMPATIBILITY).
		if (Static.getExit(getApplicationContext())) {
			stopSelf();
			return 0;
		}
		// The handler is built only once per process, and MessageHelper is initialised only
		// alongside that first creation. The handler's startService and chuli calls go through the
		// service instance that created it.
		if (socketclienthandler == null) {
			MessageHelper.Init(getApplicationContext());
			socketclienthandler = new HandlerEvent() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Each socket event carries its kind under Type and any payload under Data.
					// Data is read only for ReadOK.
					Bundle b = msg.getData();
					byte[] Data = b.getByteArray("Data");
					int Type = b.getInt("Type");
					switch (Type) {
					// Timeout, close and DNS failure all cancel the wake alarm and start
					// ModifiUiService. Only close also ends the current match.
					case SocketTcpClient.ConnectTimeOut:
						PowerReceiver.stopRun(getApplicationContext());
						startService(new Intent(AppService.this,
								ModifiUiService.class));
						break;
					case SocketTcpClient.ConnectOK:
						startService(new Intent(AppService.this,
								ModifiUiService.class));
						// 连接成功后向服务器注册推送Key
						String pushKey = getApplicationContext()
								.getSharedPreferences("PushKey",
										Context.MODE_PRIVATE).getString(
										"Key", "");
						// The key is read from the PushKey preferences file. If it is missing or
						// empty, registration is skipped.
						if (!"".equals(pushKey)) {
							// Registration is sent as a HashTableXml with CMD=Register, the key as
							// Data and an empty IOS item.
							HashTableXml registerXml = new HashTableXml();
							registerXml.setItem("CMD", "Register");
							registerXml.setItem("Data", pushKey);
							registerXml.setItem("IOS", "");
							SocketTcpClient.SendData(registerXml.GetByte());
						}
						// Offline messages and pushes are requested on every successful connect,
						// but only when logged in.
						if (HttpClient.getIsLogin(getApplicationContext())) {
							MessageHelper.getOfflineMessage();
							MessageHelper.getOfflinePush();
						}
						break;
					case SocketTcpClient.ReadOK:
						// 接收到数据时，调用chuli方法处理数据
						try {
							// Exceptions from chuli are dropped here, so a malformed packet is
							// ignored and later events are still handled.
							chuli(Data);
						} catch (Exception e) {
						}
						break;
					case SocketTcpClient.ConnectClose:
						// 停止唤醒并结束当前配对
						PowerReceiver.stopRun(getApplicationContext());
						startService(new Intent(AppService.this,
								ModifiUiService.class));
						closeMatch();
						break;
					case SocketTcpClient.DNSError:
						PowerReceiver.stopRun(getApplicationContext());
						startService(new Intent(AppService.this,
								ModifiUiService.class));
						break;
					case SocketTcpClient.ConnectRun:
						// Starts the five-minute wake alarm. setRun does nothing if the alarm is
						// already scheduled.
						PowerReceiver.setRun(getApplicationContext());
						break;
					}

				}
			};
		}
		// A non-null timer means the reconnect task is already scheduled. Only onDestroy clears
		// it, and only when the exit flag is set.
		if (autoTimer == null) {
			autoTimer = new Timer();

			// Calls AutoConnect at once and then every 10 seconds on the timer thread.
			autoTimer.schedule(new TimerTask() {
				public void run() {
					SocketTcpClient.AutoConnect();
				}
			}, 0, 10 * 1000);
		}
		//硬件监听开启
		if ((intent!=null&&intent.getBooleanExtra("connect", false))||!isOne) {
			// Network state is re-read only on the first start or when a connectivity broadcast
			// sent connect=true. Other starts, such as user-present, skip it.
			isOne=true;
			ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Mobile state stays null when the device reports no mobile network, and the checks
			// below treat that as disconnected.
			NetworkInfo.State mobile = null;
			if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
				mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.getState();
			NetworkInfo.State wifi = conMan.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			// Wi-Fi takes priority: with both networks connected, status is 1. With Wi-Fi down and
			// mobile up, it is 2.
			int status = 0;
			if (wifi.equals(NetworkInfo.State.CONNECTED)) {
				status = 1;
				Static.网络硬件状态 = 1;
				// The client is initialised once with the lookup address and the shared handler.
				// An IOException is only logged, and AutoConnect is still called.
				if (!SocketTcpClient.isInit()) {
					try {
						SocketTcpClient
								.Init("http://push.example/dns.aspx?id=push_tcp",
										socketclienthandler);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				SocketTcpClient.AutoConnect();
			} else {
				if (mobile != null && mobile.equals(NetworkInfo.State.CONNECTED)) {
					status = 2;
					Static.网络硬件状态 = 1;
					if (!SocketTcpClient.isInit()) {
						try {
							SocketTcpClient
									.Init("http://push.example/dns.aspx?id=push_tcp",
											socketclienthandler);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					SocketTcpClient.AutoConnect();
				} else {
					// Mobile absent or down: the socket is closed and both MessageHelper flags
					// are cleared.
					status = 0;
					Static.网络硬件状态 = 0;
					SocketTcpClient.Close(false);
					MessageHelper.isGetFriendList = false;
					MessageHelper.isGetOfflineList = false;
				}
			}
			//0为无连接1为wifi2为gprs
			Static.当前网络模式 = status;
		}

		
		
		// Runs on every non-exit start, including those that skipped the network check, using the
		// hardware state saved by the last check.
		if (Static.网络硬件状态 == 1 ) {
			SocketTcpClient.AutoConnect();
		}
		
		// Sends empty message 0 to the tab root's handler, if one is registered.
		if(ZActTabRoot.netHandler!=null){
			ZActTabRoot.netHandler.sendEmptyMessage(0);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The first call creates and starts the thread and sets wakeTime; later calls refresh wakeTime and
	 * wake the waiting thread. An interrupt ends the thread at either sleep or wait.
	 */
	void updateWakeThread() {
		if (wakeThread == null) {
			wakeTime = System.currentTimeMillis();
			wakeThread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (true) {
						// Each cycle creates and acquires a new partial wake lock, keeping the CPU
						// running while packets keep arriving.
						PowerManager pm = ((PowerManager) getApplication()
								.getSystemService(Context.POWER_SERVICE));
						PowerManager.WakeLock mWakeLock = pm.newWakeLock(
								PowerManager.PARTIAL_WAKE_LOCK, "yys.wake");
						mWakeLock.acquire();
						// Polls once a second, so the hold ends up to a second after the window. A
						// refresh during the loop extends it.
						while (System.currentTimeMillis() - wakeTime < 10 * 1000) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								return;
							}
						}
						mWakeLock.release();
						// With no refresh, the thread blocks here holding no wake lock until
						// updateWakeThread notifies it.
						synchronized (wakeLock) {
							try {
								wakeLock.wait();
							} catch (InterruptedException e) {
								return;
							}
						}
					}
				}
			}, "wakeThread");
			wakeThread.start();
		} else {
			synchronized (wakeLock) {
				wakeTime = System.currentTimeMillis();
				wakeLock.notifyAll();
			}
		}
	}

	// 处理服务器发送给本地的数据
	void chuli(byte[] Data) {
		// Every packet first extends the wake hold. Packets without CMD are pushes routed by
		// MessageType, CMD=Error logs the user out, and other CMD values are ignored.
		Log.e("wake", "Start");
		updateWakeThread();
		//改client发来得都是c#哈希表
		HashTableXml xml = new HashTableXml(Data);
		String CMD = (String) xml.getItem("CMD");
		if (CMD == null) {
			//服务器推送来咱得数据 标识码都是c#哈希表 里面有key->messagetype与key-> OldData 
			xml = new HashTableXml(Data);
			// MessageType is unboxed to int, so a packet without it throws, and the ReadOK handler
			// drops the exception.
			int type = (int) xml.getItem("MessageType");
			// -1 calls LoginOut then xiaXian; 1 passes OldData to MessageHelper; 2, 4 and 100 also
			// signal ActPVPModel; 5 opens the match screen; 6 signals a disconnect.
			if (type == -1) {
				HttpClient.LoginOut(getApplicationContext());
				HttpClient.xiaXian(getApplicationContext());
			} else if (type == 1) {
				MessageHelper.Helper((HashTableXml) xml.getItem("OldData"));
			} else if (type == 2 || type == 4 || type == 100) {
				// The inner CMD chooses which ActPVPModel handler, if registered, gets empty
				// message 0. OldData then goes to MessageHelper whatever the CMD is.
				HashTableXml old_xml = (HashTableXml) xml.getItem("OldData");
				CMD = (String) (old_xml.getItem("CMD") );
				if ("QJ_SYN".equals(CMD)) {
					if (ActPVPModel.PP_连接 != null)
						ActPVPModel.PP_连接.sendEmptyMessage(0);
				} else if ("QJ_ACK".equals(CMD)) {
					if (ActPVPModel.PP_确认 != null)
						ActPVPModel.PP_确认.sendEmptyMessage(0);
				} else if ("QJ_DH".equals(CMD)) {
					if (ActPVPModel.PP_互换 != null)
						ActPVPModel.PP_互换.sendEmptyMessage(0);
				}
				MessageHelper.Helper((HashTableXml) xml.getItem("OldData"));
			} else if (type == 5) {
				// Missing fields fall back to fixed defaults: no pianzhangid gives 6, no Role
				// gives 2, and no Key gives a fixed string constant. Numbers are parsed from
				// toString, so numeric and string values both work.
				HashTableXml h = (HashTableXml) (xml.getItem("OldData"));
				PVPModel model = new PVPModel();
				model.pianzhangid = Integer.parseInt((h.getItem("pianzhangid")==null?6:h.getItem("pianzhangid")).toString());
				model.qingjingid = Integer.parseInt((h.getItem("qingjingid")==null?8:h.getItem("qingjingid")).toString());
				model.peiduiid = Long.parseLong((h.getItem("peiduiid")==null?1:h.getItem("peiduiid")).toString());
				model.Sex = Integer.parseInt((h.getItem("Sex")==null?1:h.getItem("Sex")).toString());
				model.NickName = (String) (h.getItem("NickName")==null?"2b2b2b":h.getItem("NickName"));
				model.UserID = (String) (h.getItem("UserID")==null?"":h.getItem("UserID"));
				model.Photo = (String) (h.getItem("Photo")==null?"":h.getItem("Photo"));
				model.Role = Integer.parseInt((h.getItem("Role")==null?2:h.getItem("Role")).toString());
				model.Key = (String) (h.getItem("Key")==null?"78E72B29BE89A8EF45FF7A4D54FA86263699CF5278176B0806BF638B80E38081E98F9E469B5CD86A195C6E5C57AFDB5E0EB26A99D8BF1B3A4BEA1E57EF5944DEA2B86BF3E1C5429549DD6166AFC0082D9AC7C746C020AF4375CDB4BF99AF00F9453DB6C322CFA218B52F147FCD2A755D0BC99C7B94397B053299ECB4DC307047868E75BECDCFC5B2AC8D0A74163DFB1E57721772058AA2BEA35AB41E04CBD3CB69031C6AEEFCB05DC4F9EABA02711DCFF30DADA15A7BC74020642833BA9F8D03-857B5F8B2ABF529CAA97233D6BAD114CA3BD3D97843DEDDD579DC26642C1D9D2":h.getItem("Key"));
				// The match screen opens only while a match is in progress; otherwise the parsed
				// model is not used.
				if (TalkStatic.isMatch) {
					// 显示配对成功模块
					try {
						MobclickAgent.onEventEnd(this, "lky_5");
					} catch (Exception e) {
					}

					Intent i = new Intent(this, ActPVPModel.class);
					i.putExtra("pvp", model);
					// NEW_TASK is required because the activity is started from a service context.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			} else if (type == 6) {
				if (ActPVPModel.PP_断开 != null)
					ActPVPModel.PP_断开.sendEmptyMessage(0);
			}
		} else if (CMD.equals("Error")) {
			// 已登录则下线，否则显示登录
			if (HttpClient.getIsLogin(getApplication())) {
				// Both branches run on the main thread through a one-shot Handler. Logged-in users
				// get LoginOut then xiaXian; others get LoginOut then showLogin.
				new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						HttpClient.LoginOut(getApplication());
						HttpClient.xiaXian(getApplication());
					}
				}.sendEmptyMessage(0);
			} else {
				new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						HttpClient.LoginOut(getApplication());
						HttpClient.showLogin(getApplication());
					}
				}.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Restarts itself unless the exit flag is set; with it set, the reconnect timer is stopped.
	 */
	public void onDestroy() {
		if (!Static.getExit(getApplicationContext())) {
			startService(new Intent(this, AppService.class));
			super.onDestroy();
		} else if (autoTimer != null) {
			autoTimer.cancel();
			autoTimer = null;
		}

	}

	/**
	 * Does nothing unless a match or talk is active. It then clears both flags, sets isEnd and
	 * hides the match entry views on the tab root and on the current activity's top bar. Any
	 * exception is dropped.
	 */
	public void closeMatch() {
		try {
			if (TalkStatic.isMatch || TalkStatic.isTalk) {
				TalkStatic.isMatch = false;
				TalkStatic.isTalk = false;
				TalkStatic.isEnd = true;
				if (ZActTabRoot.ll_toYuliao != null) {
					ZActTabRoot.ll_toYuliao.setVisibility(View.GONE);
				}
				if (ZActTabRoot.re_Peidui != null) {
					ZActTabRoot.re_Peidui.setVisibility(View.GONE);
				}

				// The pairing panel is shown again only when the current activity is
				// ActQingjingTalk and contains that view.
				if (ZuniActivity.activity_now != null
						&& ZuniActivity.activity_now.getComponentName()
								.getClassName()
								.equals("com.taldevo.QingJingTalk.activity.ActQingjingTalk")) {
					if (ZuniActivity.activity_now
							.findViewById(R.id.ll_qj_peidui) != null) {
						ZuniActivity.activity_now.findViewById(
								R.id.ll_qj_peidui).setVisibility(View.VISIBLE);
					}
				}
				if (ZuniActivity.activity_now != null
						&& ZuniActivity.activity_now
								.findViewById(R.id.topView) != null) {
					if (ZuniActivity.activity_now
							.findViewById(R.id.topView).findViewById(
									R.id.ll_click_to_yuliao) != null) {
						ZuniActivity.activity_now.findViewById(R.id.topView)
								.findViewById(R.id.ll_click_to_yuliao)
								.setVisibility(View.GONE);
					}
					if (ZuniActivity.activity_now
							.findViewById(R.id.topView).findViewById(
									R.id.re_onpeidui) != null) {
						ZuniActivity.activity_now.findViewById(R.id.topView)
								.findViewById(R.id.re_onpeidui).setVisibility(
										View.GONE);
					}
				}

			}
		} catch (Exception e) {
		}
	}
}
