package standin.server;

import android.content.Context;

import com.google.gson.Gson;
import com.taldevo.common.CommonFunctions;
import com.taldevo.http.HttpClient;
import com.taldevo.http.LoginResult;
import com.taldevo.model.Register;
import com.taldevo.model.Static;

/**
 * Test support: users of the stand-in server, and signing one in on the app the way ActLogin does
 * after a successful login (for tests whose job starts with a signed-in user).
 */
public class Accounts {
	public static final String PASSWORD = "secret1";

	/** The user with this phone, made on the server (password PASSWORD) if there is none yet. */
	public static Users.User user(String phone, String nick) {
		StandIns.start();
		synchronized (StandIns.class) {
			Users.User u = Users.byPhone(phone);
			if (u == null) {
				u = Users.add(nick, 1);
				u.mobile = phone;
				u.loginName = phone;
				u.password = CommonFunctions.getMD5String(PASSWORD);
			}
			return u;
		}
	}

	/** Signs the user with this phone in on the app, as ActLogin does; returns the app's user. */
	public static Register signIn(Context context, String phone, String nick) {
		Users.User u = user(phone, nick);
		Gson gson = new Gson();
		LoginResult data;
		synchronized (StandIns.class) {
			data = gson.fromJson(gson.toJson(Users.login(u)), LoginResult.class);
		}
		HttpClient.LoginIn(context, data.LoginKey, data.PushKey);
		Static.getSpUser(context).edit().putString("UserName", data.LoginName).commit();
		Static.getSpUser(context).edit().putString("LastLogin", data.LoginName).commit();
		Static.setRegister(context, LoginResult.get(data));
		return Static.getRegister(context);
	}
}
