/*
 * Stand-in for the app's push server (the TCP server behind dns.aspx?id=push_tcp, which answers
 * push.example:9001), on 127.0.0.1:9001; its client is com.taldevo.socket.tcp.TCPClient. Frames
 * both ways are a 4-byte little-endian length, then [ID: 1 byte][table bytes (Table)]; an empty
 * frame is a heartbeat and is echoed. A reply carries the ID of its request, a push ID 0.
 * {CMD:"Register", Data: PushKey} binds a connection to the user with that key; deliver() sends
 * that user what Chat.push produces, as {MessageType, OldData}.
 */
package standin.server;

import static standin.server.StandIns.now;
import static standin.server.StandIns.obj;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.server.Users.User;

final class Push {
	static final int PORT = 9001;
	/** The client sends a heartbeat every 30 s; a connection silent for longer than this is closed. */
	static final int SILENCE = 90 * 1000;

	/** A client's connection; user is set by Register, with the PushKey it registered. */
	static final class Conn {
		final Socket socket;
		final OutputStream out;
		User user;
		String key;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		/** Sends [id][table], or the empty heartbeat frame for a null table. */
		synchronized void send(int id, Map<String, Object> table) {
			byte[] body = table == null ? new byte[0] : Table.write(table);
			try {
				out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
						.putInt(table == null ? 0 : body.length + 1).array());
				if (table != null) {
					out.write(id);
					out.write(body);
				}
				out.flush();
			} catch (IOException e) {
				close(socket);
			}
		}
	}

	/** A friend request its receiver has neither acknowledged (Api/Message/UpdateStatus) nor answered. */
	static final class Request {
		long id, created;
		User from, to;
	}

	/** Guarded, like all the stand-ins' state, by StandIns.class. */
	static final List<Conn> conns = new ArrayList<Conn>();
	static final List<Request> requests = new ArrayList<Request>();
	static final List<Map<String, Object>> pairStats = new ArrayList<Map<String, Object>>();

	static void start() throws IOException {
		final ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		StandIns.daemon(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					StandIns.daemon(() -> serve(s)).start();
				} catch (IOException e) {
					return;
				}
			}
		}).start();
	}

	static void serve(Socket s) {
		Conn c = null;
		try {
			s.setSoTimeout(SILENCE);
			c = new Conn(s);
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[4];
			while (true) {
				in.readFully(head);
				byte[] frame = new byte[ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt()];
				in.readFully(frame);
				if (frame.length == 0) {
					c.send(0, null);
					continue;
				}
				Map<String, Object> request = Table.read(Arrays.copyOfRange(frame, 1, frame.length));
				synchronized (StandIns.class) {
					Map<String, Object> reply = command(c, request);
					if (reply != null && frame[0] != 0)
						c.send(frame[0], reply);
				}
			}
		} catch (IOException | RuntimeException e) {
			// the client went away (or sent what is no frame): the connection ends
		} finally {
			synchronized (StandIns.class) {
				conns.remove(c);
			}
			close(s);
		}
	}

	static void close(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
		}
	}

	/** Pushes {MessageType, OldData} to the user's connections registered with the current login's key. */
	static void deliver(String userId, int messageType, Map<String, Object> oldData) {
		Map<String, Object> push = obj("MessageType", messageType, "OldData", oldData);
		for (Conn c : conns)
			if (c.user != null && c.user.id.equals(userId) && c.key.equals(c.user.pushKey))
				c.send(0, push);
	}

	static String s(Map<String, Object> r, String key) {
		Object value = r.get(key);
		return value == null ? "" : value.toString().trim();
	}

	/** Answers one command; null for none (Register, whose only answer is a push). */
	static Map<String, Object> command(Conn c, Map<String, Object> r) {
		String cmd = s(r, "CMD");
		if (cmd.equals("Register")) {
			register(c, s(r, "Data"));
			return null;
		}
		if (cmd.equals("AddPairStat")) {
			pairStats.add(r);
			return obj("CMD", cmd, "Result", 0);
		}
		User me = c.user;
		int result = -1;
		if (me != null && cmd.equals("AddFirendRequest"))
			result = addFriendRequest(me, Users.byId.get(s(r, "UserID")));
		else if (me != null && cmd.equals("AffirmFirendRequest"))
			result = affirmFriendRequest(me, Users.byId.get(s(r, "UserID")), s(r, "Type").equals("0"));
		else if (me != null && cmd.equals("DeleteFirend"))
			result = deleteFriend(me, Users.byId.get(s(r, "UserID")));
		else if (me != null && cmd.equals("authorizeBind"))
			result = bindPhone(me, s(r, "AuthorizeNickName"), s(r, "Key"));
		else if (me != null && cmd.equals("SendMessage"))
			result = sendCode(s(r, "PhoneNumber"));
		Map<String, Object> reply = obj("CMD", cmd, "Result", result);
		if (cmd.equals("authorizeBind") && result == 0)
			reply.put("UpdateTime", now());
		return reply;
	}

	/**
	 * Binds the connection to the owner of key, or pushes Error for a key no login holds (any
	 * more). The user's connections registered with an older key (a login elsewhere replaced it)
	 * are pushed Error too, and unbound. Friend requests not yet acknowledged are sent again.
	 */
	static void register(Conn c, String key) {
		User u = Users.byPushKey(key);
		c.user = u;
		c.key = key;
		if (u == null) {
			c.send(0, obj("CMD", "Error"));
			return;
		}
		for (Conn other : conns)
			if (other.user == u && !key.equals(other.key)) {
				other.user = null;
				other.send(0, obj("CMD", "Error"));
			}
		if (!conns.contains(c))
			conns.add(c);
		for (Request q : requests)
			if (q.to == u)
				c.send(0, obj("MessageType", 1, "OldData", table(q)));
	}

	static Map<String, Object> table(Request q) {
		return obj("CMD", "AddFirendRequest", "UserID", UUID.fromString(q.from.id), "NickName", q.from.nick, "Photo",
				q.from.photo, "Sex", q.from.sex, "ID", q.id, "CreateTime", q.created);
	}

	/** 0 sent, 1 no such user, 2 already friends, 3 that is the caller. */
	static int addFriendRequest(User me, User to) {
		if (to == null)
			return 1;
		if (to == me)
			return 3;
		if (Users.followState(me, to) == 2)
			return 2;
		requests.removeIf(q -> q.from == me && q.to == to);
		Request q = new Request();
		q.id = Chat.nextMessage++;
		q.created = now();
		q.from = me;
		q.to = to;
		requests.add(q);
		deliver(to.id, 1, table(q));
		return 0;
	}

	/** Answers from's request; accepted, the two follow each other (friends) and from is told. */
	static int affirmFriendRequest(User me, User from, boolean accept) {
		requests.removeIf(q -> q.from == from && q.to == me);
		if (from == null)
			return 1;
		if (accept) {
			follow(me, from);
			follow(from, me);
			deliver(from.id, 1, obj("CMD", "AffirmFirendRequest", "UserID", UUID.fromString(me.id), "NickName", me.nick));
		}
		return 0;
	}

	static void follow(User a, User b) {
		Users.follows.computeIfAbsent(a.id, k -> new LinkedHashMap<String, Long>()).putIfAbsent(b.id, now());
		Users.changed(a, b);
	}

	/** 0 the caller no longer follows u (so they are no friends), 1 did not follow u. */
	static int deleteFriend(User me, User u) {
		if (u == null || !Users.follows(me, u))
			return 1;
		Users.follows.get(me.id).remove(u.id);
		Users.changed(me, u);
		Chat.push(u.id, 1, obj("CMD", "DeleteUserFans", "UserID", me.id));
		return 0;
	}

	/** 0 bound, 1 phone bound to another user, 2 the caller has a phone, 3 wrong code, 4 expired. */
	static int bindPhone(User me, String phone, String code) {
		if (!me.mobile.isEmpty())
			return 2;
		if (Users.byPhone(phone) != null)
			return 1;
		Users.Code c = Users.codes.get(phone);
		if (c == null || c.code == null || !c.code.equals(code))
			return 3;
		if (System.currentTimeMillis() - c.sent > Users.CODE_LIFE)
			return 4;
		Users.check(phone, code);
		me.mobile = phone;
		if (me.loginName.isEmpty())
			me.loginName = phone;
		return 0;
	}

	/** 0 a code sent to phone, 1 one was sent less than a minute ago. */
	static int sendCode(String phone) {
		Users.Code c = Users.codes.get(phone);
		if (c != null && c.code != null && System.currentTimeMillis() - c.sent < Users.RESEND)
			return 1;
		Users.sendCode(phone);
		return 0;
	}
}
