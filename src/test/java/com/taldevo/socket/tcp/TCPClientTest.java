package com.taldevo.socket.tcp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.taldevo.common.CommonFunctions;
import com.taldevo.http.LoginResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.Fresh;
import org.junit.runner.RunWith;

import SelmeTra.HashTableXml;
import standin.AppTestRunner;
import standin.server.Accounts;
import standin.server.StandIns;

/** The rules of the push connection the screens rest on, against the push server stand-in. */
@RunWith(AppTestRunner.class)
public class TCPClientTest {
	static final String DNS = "http://push.example/dns.aspx?id=push_tcp";

	/**
	 * A request's handler, recording the events it gets (the Type, and the CMD and Result of a
	 * reply); like the app's callers, it sends its request again when told to (100).
	 */
	static class Events extends HandlerEvent<Object> {
		final List<String> got = new ArrayList<String>();
		byte[] request;

		Events send(HashTableXml xml) {
			request = xml.GetByte();
			SocketTcpClient.SendData(request, this);
			return this;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			byte[] data = msg.getData().getByteArray("Data");
			HashTableXml reply = data == null ? null : new HashTableXml(data);
			got.add(msg.getData().getInt("Type") + (reply == null ? "" : " " + reply.getItem("CMD") + " " + reply.getItem("Result")));
			if (msg.getData().getInt("Type") == 100 && request != null)
				SocketTcpClient.SendData(request, this);
		}

		String last() {
			return got.isEmpty() ? "" : got.get(got.size() - 1);
		}
	}

	Events main = new Events();

	@Test
	public void eachReplyReachesTheHandlerOfItsOwnRequest() throws Exception {
		LoginResult me = connectAs("13970000011", "推送丁");
		// (one sent as the connection came up may first be told to send again)
		Events toMyself = new Events().send(request("AddFirendRequest", me.UserID));
		Events toNobody = new Events().send(request("DeleteFirend", "no-such-user"));
		waitFor(() -> toMyself.last().startsWith("4") && toNobody.last().startsWith("4"));

		assertEquals("4 AddFirendRequest 3", toMyself.last());
		assertEquals("4 DeleteFirend 1", toNobody.last());
		assertEquals("[1, 10]", main.got.toString());
	}

	@Test
	public void aDropEndsTheWaitingRequestsAndAReconnectHasWaitingOnesSendAgain() throws Exception {
		connectAs("13970000012", "推送戊");
		Events waiting = new Events();
		SocketTcpClient.handlerBases.put((byte) 50, new HandlerBase().setHandler(waiting).setType(0));
		SocketTcpClient.Close(true);
		waitFor(() -> waiting.got.size() == 1 && main.got.size() == 3);
		assertEquals("[5]", waiting.got.toString());
		assertEquals("[1, 10, 5]", main.got.toString());

		// one still waiting when the connection comes up again (Close(false), a logout, keeps them)
		// is told to send again (100)
		Events resending = new Events();
		resending.request = request("DeleteFirend", "no-such-user").GetByte();
		SocketTcpClient.handlerBases.put((byte) 51, new HandlerBase().setHandler(resending).setType(0));
		SocketTcpClient.AutoConnect();
		waitFor(() -> resending.got.size() == 2);
		// not registered on this connection: the command is refused, but answered to its handler
		assertEquals("[100, 4 DeleteFirend -1]", resending.got.toString());
	}

	@Test
	public void framesReachTheirHandlerInTheOrderTheyWereRead() throws Exception {
		connectAs("13970000013", "推送己");
		Events reader = new Events();
		for (int i = 0; i < 20; i++) // as the reading thread reports them, one after the other
			SocketTcpClient.socketTcpClientEvent.Event(SocketTcpClient.ReadOK, request("Frame" + i, null).GetByte(), reader);
		waitFor(() -> reader.got.size() == 20);
		for (int i = 0; i < 20; i++)
			assertEquals("4 Frame" + i + " null", reader.got.get(i));
	}

	@Test
	public void aFailedLookupIsReportedAndSendingMeanwhileFailsAtOnce() throws Exception {
		StandIns.start();
		SocketTcpClient.Init("http://push.example/dns.aspx?id=no_such_server", main);
		waitFor(() -> main.got.size() == 1);
		assertEquals("[6]", main.got.toString());
		assertEquals(0, SocketTcpClient.isConnect());

		Events sender = new Events().send(request("DeleteFirend", "no-such-user"));
		waitFor(() -> sender.got.size() == 1 && main.got.size() == 2);
		assertEquals("[9]", sender.got.toString());
		assertEquals("[6, 8]", main.got.toString());
	}

	/** Connects, and registers the connection for a new user (a login's PushKey). */
	LoginResult connectAs(String phone, String nick) throws Exception {
		StandIns.start();
		LoginResult me = new Gson().fromJson(
				Accounts.login(phone, nick, CommonFunctions.getMD5String(Accounts.PASSWORD)), LoginResult.class);
		SocketTcpClient.Init(DNS, main);
		waitFor(() -> main.got.size() == 2);
		HashTableXml register = request("Register", null);
		register.setItem("Data", me.PushKey);
		register.setItem("IOS", "");
		SocketTcpClient.SendData(register.GetByte());
		return me;
	}

	static HashTableXml request(String cmd, String userId) {
		HashTableXml xml = new HashTableXml();
		xml.setItem("CMD", cmd);
		if (userId != null)
			xml.setItem("UserID", userId);
		return xml;
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The connection lives in static fields for the process: each test starts without one. */
	@Before
	@After
	public void closeTheConnection() throws Exception {
		Fresh.process();
	}
}
