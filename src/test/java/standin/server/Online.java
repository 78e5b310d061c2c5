package standin.server;

/** Test support, on the stand-in server's side: whether the push server has taken a user's Register. */
public class Online {
	public static boolean on(String userId) {
		synchronized (StandIns.class) {
			for (Push.Conn c : Push.conns)
				if (c.user != null && c.user.id.equals(userId))
					return true;
			return false;
		}
	}
}
