package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test support, on the stand-in server's side: what the server keeps that no call of the app reads back. */
public class Kept {
	/** The feedback (Api/System/OpinionAdd) the user sent, oldest first. */
	public static List<String> opinions(String userId) {
		List<String> texts = new ArrayList<String>();
		synchronized (StandIns.class) {
			for (Map<String, Object> o : Users.opinions)
				if (userId.equals(o.get("UserID")))
					texts.add((String) o.get("Content"));
		}
		return texts;
	}
}
