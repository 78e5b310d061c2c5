/*
 * Runs the push connection end to end. A signed-in app opens its tab screens, which start
 * AppService, and waitFor plays the host by building and starting every service the app asks for
 * while idling the main looper. The tests check a chat pushed into the message table and the tab
 * badge, a second login forcing the first offline, the banner and keep-alive alarm following the
 * connection through a network loss and a network change, and the loss of Wi-Fi without a mobile
 * radio taking the connection down. A last test checks that after exit the connection stays down
 * even when the system restarts the service. registered() probes the server so that a test acts
 * only once its Register has been taken.
 */
package com.taldevo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bt.liankouyu.R;
import com.google.gson.Gson;
import com.taldevo.activity.WelcomeActivity;
import com.taldevo.common.CommonFunctions;
import com.taldevo.common.DataBase;
import com.taldevo.http.HttpClient;
import com.taldevo.http.LoginResult;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Register;
import com.taldevo.model.Static;
import com.taldevo.mywidget.Mydialog;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.socket.tcp.SocketTcpClient;
import com.taldevo.table.ZActMore;
import com.taldevo.table.ZActTabRoot;

import lky.activity.ActSetting;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import SelmeTra.BitConverter;
import SelmeTra.HashTableXml;
import standin.AppTestRunner;
import standin.server.Accounts;
import standin.server.StandIns;
import testsupport.Fresh;
import testsupport.Screens;
import testsupport.SignIn;

/** The push connection: AppService, started by the screens, keeps it up and hands pushes on. */
@RunWith(AppTestRunner.class)
public class AppServiceTest {
	Application app;
	/**
	 * A single controller for the test. The first start creates AppService, and later start
	 * requests are delivered to that same instance.
	 */
	ServiceController<AppService> service;

	@Test
	public void aSignedInAppReceivesAChatLiveIntoItsMessageTableAndTabBadge() throws Exception {
		Register me = start("13970000001", "推送甲");
		LoginResult sender = login("13970000002", "推送乙");
		ZActTabRoot tabs = open();
		// the offline list fetched on connecting is in: what comes now comes as a push
		waitFor(() -> registered() && !MessageHelper.isGetOfflineList);

		// Sent straight to the server as the other user, so it can reach the app only as a push.
		String reply = post("Api/Message/Send", "LoginKey=" + sender.LoginKey + "&UserID=" + me._id
				+ "&Type=0&Message=" + URLEncoder.encode("你好，练口语吗", "UTF-8"));
		// A reply beginning with Result 0 means the server accepted the message.
		assertEquals("{\"Result\":0,", reply.substring(0, 12));

		final TextView badge = tabs.findViewById(R.id.tv_lianxi_num);
		waitFor(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
		SQLiteDatabase db = app.openOrCreateDatabase("EnglishSpeaking", 0, null);
		Cursor c = db.rawQuery("select message, type, sendtype from message where loginuserid=? and userid=?",
				new String[] { me._id, sender.UserID });
		c.moveToFirst();
		assertEquals(1, c.getCount());
		// Stored as received: type 0, sendtype 0.
		assertEquals("你好，练口语吗 0 0", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
		c.close();
		db.close();
	}

	@Test
	public void aSecondLoginElsewhereForcesTheFirstOffline() throws Exception {
		start("13970000003", "推送丙");
		open();
		waitFor(this::registered);

		LoginResult elsewhere = login("13970000003", "推送丙");
		try (Socket other = new Socket("push.example", 9001)) {
			// The raw socket acts as a second device: it registers the other login's PushKey in
			// the connection's framing of a length, a zero byte, then the table.
			HashTableXml register = new HashTableXml();
			register.setItem("CMD", "Register");
			register.setItem("Data", elsewhere.PushKey);
			register.setItem("IOS", "");
			byte[] table = register.GetByte();
			OutputStream out = other.getOutputStream();
			// The length counts the table plus the zero byte before it, so a 100-byte table is
			// announced as 101.
			out.write(BitConverter.getBytes(table.length + 1, -1));
			out.write(0);
			out.write(table);
			// Waited on inside the try, so the socket stays open until the app has been logged
			// out.
			waitFor(() -> !HttpClient.getIsLogin(app));
		}
		Mydialog dialog = (Mydialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.service_word5), dialog.message.getText().toString());
		// Being forced out clears the current user to the "null" id.
		assertEquals("null", Static.getRegister(app)._id);
	}

	@Test
	public void theBannerShowsWhileTheConnectionIsDownAndANetworkChangeConnectsAgain() throws Exception {
		start("13970000004", "推送丁");
		final View net = open().findViewById(R.id.tv_net);
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// Waits for both the hidden banner and a scheduled alarm, since connecting and scheduling
		// happen as separate steps.
		waitFor(() -> net.getVisibility() == View.GONE && shadowOf(alarms).peekNextScheduledAlarm() != null);
		// 2 is the value treated as connected here, as registered() also does.
		assertEquals(2, SocketTcpClient.isConnect());
		// the keep-alive alarm (PowerReceiver) runs while connected
		assertEquals(5 * 60 * 1000, shadowOf(alarms).peekNextScheduledAlarm().interval);

		// the network goes down: no lookup answers (any request of the app's would reconnect at once)
		Object client = field(SocketTcpClient.class, "tcpClient").get(null);
		Field dns = field(client.getClass(), "dns");
		Object lookup = dns.get(client);
		dns.set(client, "http://push.example/dns.aspx?id=down");
		// Close(true) drops the connection, and the broken lookup keeps it from coming straight
		// back.
		SocketTcpClient.Close(true);
		waitFor(() -> net.getVisibility() == View.VISIBLE);
		// With the connection down, the keep-alive alarm is gone.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		// The lookup is restored before the broadcast so that the reconnect can succeed.
		dns.set(client, lookup);

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The connectivity broadcast requests AppService with connect set to true, and waitFor
		// then runs that request.
		assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra("connect", false));
		waitFor(() -> net.getVisibility() == View.GONE);
	}

	@Test
	public void withoutAMobileRadioLosingWifiTakesTheConnectionDown() throws Exception {
		ShadowConnectivityManager network = shadowOf(
				RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
		// With no mobile network at all, Wi-Fi is the only path.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(NetworkInfo.State.CONNECTED));
		start("13970000005", "推送戊");
		final View net = open().findViewById(R.id.tv_net);
		waitFor(() -> net.getVisibility() == View.GONE && SocketTcpClient.isConnect() == 2);

		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> net.getVisibility() == View.VISIBLE);
		// 0 means not connected after the Wi-Fi loss.
		assertEquals(0, SocketTcpClient.isConnect());
	}

	static NetworkInfo wifi(NetworkInfo.State state) {
		// Builds an available Wi-Fi NetworkInfo whose detailed state follows state: CONNECTED maps
		// to CONNECTED and any other state to DISCONNECTED.
		return ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
	}

	@Test
	public void afterExitTheConnectionStaysDownAndARestartStopsAtOnce() throws Exception {
		start("13970000006", "推送己");
		open();
		waitFor(() -> SocketTcpClient.isConnect() == 2);
		ActSetting settings = Robolectric.buildActivity(ActSetting.class).setup().get();
		Screens.click(settings, "退出");
		Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关闭");
		// Exit asks to stop AppService. destroy then runs its teardown, which a recorded stop does
		// not do.
		assertEquals(AppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// the system restarts a sticky service with no intent
		AppService again = Robolectric.buildService(AppService.class).create().get();
		// 0 is START_STICKY_COMPATIBILITY. After exit, a start with no intent makes the service
		// stop itself at once.
		assertEquals(0, again.onStartCommand(null, 0, 2));
		assertTrue(shadowOf(again).isStoppedBySelf());
		// past the reconnect timer's next run (every 10 s)
		for (long end = System.currentTimeMillis() + 11000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, SocketTcpClient.isConnect());
		}
	}

	/** The tab root, with the tab page that starts the push service (a ZuniActivity, as every tab page). */
	static ZActTabRoot open() {
		ZActTabRoot tabs = Robolectric.buildActivity(ZActTabRoot.class).setup().get();
		// ZActMore is built only so that it starts the push service. Its controller is not kept.
		Robolectric.buildActivity(ZActMore.class).setup();
		return tabs;
	}

	/** Signs a new user in on an app that has been through its start (databases made). */
	Register start(String phone, String nick) {
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
		// The welcome screen makes the databases before the sign-in.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return SignIn.as(app, phone, nick);
	}

	/**
	 * Logs a session in on the server directly, to get its LoginKey, UserID and PushKey, without
	 * touching the app's own sign-in.
	 */
	static LoginResult login(String phone, String nick) {
		return new Gson().fromJson(Accounts.login(phone, nick, CommonFunctions.getMD5String(Accounts.PASSWORD)),
				LoginResult.class);
	}

	/**
	 * Set to true by the probe's reply and never cleared, so later calls to registered() return it
	 * without probing again.
	 */
	boolean registered;

	/**
	 * Connected, and the server has taken the Register: frames are handled in order, so the reply to
	 * a request sent after it (a friend request to oneself, answered 3 once registered) tells.
	 */
	boolean registered() {
		// When not connected or already known to be registered, returns the flag without sending
		// anything.
		if (SocketTcpClient.isConnect() != 2 || registered)
			return registered;
		HashTableXml probe = new HashTableXml();
		probe.setItem("CMD", "AddFirendRequest");
		probe.setItem("UserID", Static.getRegister(app)._id);
		// The reply arrives later on the handler, so this call returns false and a later poll sees
		// the flag.
		SocketTcpClient.SendData(probe.GetByte(), new HandlerEvent<Object>() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				byte[] data = msg.getData().getByteArray("Data");
				// A missing reply body counts as not registered. Only Result 3 sets the flag.
				registered = data != null && Integer.valueOf(3).equals(new HashTableXml(data).getItem("Result"));
			}
		});
		return false;
	}

	static String post(String path, String form) throws Exception {
		// Posts the form as the request body and returns the reply as UTF-8. Callers must
		// URL-encode the values themselves.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Idles the main looper, and runs the services the app starts (the host's part: Robolectric only
	 * records them), until done holds.
	 */
	void waitFor(Callable<Boolean> done) throws Exception {
		// 200 rounds with a 50 ms sleep each come to at least ten seconds before it fails. Service
		// starts and idling add to that.
		for (int i = 0; i < 200; i++) {
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				if (started.getComponent().getClassName().equals(AppService.class.getName())) {
					if (service == null)
						service = Robolectric.buildService(AppService.class, started).create();
					service.withIntent(started).startCommand(0, 1);
				} else {
					// Any other started service is taken to be ModifiUiService and run once on a
					// new instance.
					Robolectric.buildService(ModifiUiService.class, started).create().startCommand(0, 1);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static Field field(Class<?> c, String name) throws Exception {
		// Looks up a field declared on exactly that class, not an inherited one, and opens it for
		// reading and writing.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Each test starts as a new process of the app would: no connection, no databases yet. */
	@Before
	@After
	public void freshProcess() throws Exception {
		Fresh.process();
	}
}
