package testsupport;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taldevo.common.CommonFunctions;
import com.taldevo.model.Register;
import com.taldevo.model.Static;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.server.Accounts;

/**
 * Test support: another user on another phone, calling the stand-in server's API directly (form
 * posts, as HttpClient sends them) with its own LoginKey.
 */
public class Peer {
	public final String id, nick, loginKey;

	public Peer(String phone, String nick) {
		JsonObject login = new Gson().fromJson(Accounts.login(phone, nick,
				CommonFunctions.getMD5String(Accounts.PASSWORD)), JsonObject.class);
		this.id = login.get("UserID").getAsString();
		this.nick = nick;
		this.loginKey = login.get("LoginKey").getAsString();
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
		try {
			StringBuilder form = new StringBuilder("LoginKey=" + loginKey);
			for (int i = 0; i < pairs.length; i += 2)
				form.append('&').append(pairs[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/Api/" + path)
					.openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			c.getInputStream().transferTo(body);
			return new Gson().fromJson(body.toString("UTF-8"), JsonObject.class).get("Result").getAsInt();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
