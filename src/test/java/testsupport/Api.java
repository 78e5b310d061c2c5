package testsupport;

import android.content.Context;

import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.socket.tcp.HandlerEvent;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Test support: the app's server called through HttpClient, as the signed-in user. */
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
		Ui.until(() -> reply.get() != null);
		return reply.get();
	}
}
