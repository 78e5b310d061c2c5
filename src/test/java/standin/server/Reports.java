package standin.server;

import java.util.Map;

/** Test support, on the stand-in server's side: the reports it keeps (Api/System/JuBao). */
public class Reports {
	/** How many reports name this target. */
	public static int about(long targetId) {
		synchronized (StandIns.class) {
			int n = 0;
			for (Map<String, Object> report : Users.reports)
				n += ((Number) report.get("TargetID")).longValue() == targetId ? 1 : 0;
			return n;
		}
	}
}
