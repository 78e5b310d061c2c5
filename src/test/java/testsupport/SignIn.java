package testsupport;

import android.content.Context;

import com.google.gson.Gson;
import com.taldevo.common.CommonFunctions;
import com.taldevo.http.HttpClient;
import com.taldevo.http.LoginResult;
import com.taldevo.model.Register;
import com.taldevo.model.Static;

import standin.server.Accounts;

/** Test support: signs a stand-in server user in on the app, as ActLogin does after a login. */
public class SignIn {
	public static Register as(Context context, String phone, String nick) {
		String json = Accounts.login(phone, nick, CommonFunctions.getMD5String(Accounts.PASSWORD));
		LoginResult data = new Gson().fromJson(json, LoginResult.class);
		HttpClient.LoginIn(context, data.LoginKey, data.PushKey);
		// Both UserName and LastLogin take the login name; commit writes each synchronously, so
		// they are saved before the method returns.
		Static.getSpUser(context).edit().putString("UserName", data.LoginName).commit();
		Static.getSpUser(context).edit().putString("LastLogin", data.LoginName).commit();
		Static.setRegister(context, LoginResult.get(data));
		return Static.getRegister(context);
	}
}
