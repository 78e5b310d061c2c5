package standin.server;

/**
 * Test support, on the stand-in server's side: users made directly in its store, and their logins.
 * Like the servers, it is loaded once per JVM, outside Robolectric's sandboxes (AppTestRunner).
 */
public class Accounts {
	/** The password of the users made here (as typed in the app; the server keeps its MD5). */
	public static final String PASSWORD = "secret1";

	/** Logs in the user with this phone, made first if there is none; returns the LoginResult JSON. */
	public static String login(String phone, String nick, String passwordMd5) {
		StandIns.start();
		synchronized (StandIns.class) {
			Users.User u = Users.byPhone(phone);
			if (u == null) {
				u = Users.add(nick, 1);
				u.mobile = phone;
				u.loginName = phone;
				u.password = passwordMd5;
			}
			return StandIns.GSON.toJson(Users.login(u));
		}
	}
}
