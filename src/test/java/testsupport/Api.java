package testsupport;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.socket.tcp.HandlerEvent;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Test support: the app's server called through HttpClient as the signed-in user, and waiting on the main looper. */
public class Api {
	/** Posts pairs (key, value, ...) to SERVER_ADDRESS + path and waits for the reply. */
	public static <T> HttpResult<T> call(Context context, String path, Class<T> type, Object... pairs) {
		HashMap<String, Object> pam = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			pam.put((String) pairs[i], pairs[i + 1]);
		final AtomicReference<HttpResult<T>> reply = new AtomicReference<HttpResult<T>>();
		HttpClient.PostData(context, HttpAddress.SERVER_ADDRESS + path, pam, new HandlerEvent<T>() {
			@Override
			public void handleMessage(HttpResult<T> result) {
				reply.set(result);
			}
		}, type);
		until(() -> reply.get() != null);
		return reply.get();
	}

	/**
	 * Runs the main looper until the condition holds, 15 s at most, letting background threads work
	 * meanwhile; the looper's clock moves on as the real one does, so delayed tasks run in turn.
	 */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		shadowOf(getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
