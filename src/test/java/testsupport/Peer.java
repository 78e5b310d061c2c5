package testsupport;

import SelmeTra.BitConverter;
import SelmeTra.HashTableXml;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taldevo.common.CommonFunctions;
import com.taldevo.model.Register;
import com.taldevo.model.Static;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.server.Accounts;

/**
 * Test support: another user on another phone, calling the stand-in server's API directly (posts as
 * HttpClient sends them, multipart when a value is bytes) with its own LoginKey, and, once online(),
 * taking the pushes of its own push connection.
 */
public class Peer {
	public final String id, nick, loginKey;
	String pushKey;
	Socket socket;
	/** The tables pushed to this phone (OldData), in order. */
	public final List<HashTableXml> pushes = new ArrayList<HashTableXml>();

	public Peer(String phone, String nick) {
		JsonObject login = new Gson().fromJson(Accounts.login(phone, nick,
				CommonFunctions.getMD5String(Accounts.PASSWORD)), JsonObject.class);
		this.id = login.get("UserID").getAsString();
		this.nick = nick;
		this.loginKey = login.get("LoginKey").getAsString();
		this.pushKey = login.get("PushKey").getAsString();
	}

	Peer(String id, String nick, String loginKey) {
		this.id = id;
		this.nick = nick;
		this.loginKey = loginKey;
	}

	/** The user signed in on the app, calling the server directly (for what another screen does). */
	public static Peer app(Context context) {
		Register me = Static.getRegister(context);
		return new Peer(me._id, me.nickname,
				context.getSharedPreferences("LoginKey", Context.MODE_PRIVATE).getString("Key", ""));
	}

	/** Posts key, value pairs to Api/path; gives the reply's Result. */
	public int post(String path, Object... pairs) {
		return reply(path, pairs).get("Result").getAsInt();
	}

	/** Posts key, value pairs to Api/path; gives the reply. */
	public JsonObject reply(String path, Object... pairs) {
		try {
			String boundary = "----peer";
			ByteArrayOutputStream form = new ByteArrayOutputStream();
			for (int i = -2; i < pairs.length; i += 2) {
				Object key = i < 0 ? "LoginKey" : pairs[i], value = i < 0 ? loginKey : pairs[i + 1];
				String file = value instanceof byte[] ? "; filename=\"" + key + "\"" : "";
				form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"" + file
						+ "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				form.write(value instanceof byte[] ? (byte[]) value : String.valueOf(value).getBytes(StandardCharsets.UTF_8));
				form.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			form.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/Api/" + path)
					.openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream out = c.getOutputStream()) {
				form.writeTo(out);
			}
			String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			return new Gson().fromJson(body, JsonObject.class);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Connects this phone to the push server and registers; its pushes gather in pushes. */
	public Peer online() throws Exception {
		socket = new Socket("push.example", 9001);
		send("CMD", "Register", "Data", pushKey, "IOS", "");
		Thread reader = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] head = new byte[4];
					in.readFully(head);
					byte[] frame = new byte[(head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16 | head[3] << 24];
					in.readFully(frame);
					if (frame.length > 1) {
						HashTableXml push = new HashTableXml(java.util.Arrays.copyOfRange(frame, 1, frame.length));
						synchronized (pushes) {
							pushes.add((HashTableXml) push.getItem("OldData"));
						}
					}
				}
			} catch (Exception e) {
				// the connection ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		return this;
	}

	/** Sends a command (key, value pairs) over this phone's push connection. */
	public void send(Object... pairs) throws Exception {
		HashTableXml command = new HashTableXml();
		for (int i = 0; i < pairs.length; i += 2)
			command.setItem((String) pairs[i], pairs[i + 1]);
		byte[] table = command.GetByte();
		socket.getOutputStream().write(BitConverter.getBytes(table.length + 1, -1));
		socket.getOutputStream().write(1);
		socket.getOutputStream().write(table);
	}

	/** The CMD/Type/Message summaries of the pushes so far, e.g. "InstantChat 0 你好". */
	public List<String> pushed() {
		List<String> list = new ArrayList<String>();
		synchronized (pushes) {
			for (HashTableXml p : pushes)
				if (p != null)
					list.add(p.getItem("CMD") + " " + p.getItem("Type") + " " + p.getItem("Message"));
		}
		return list;
	}
}
