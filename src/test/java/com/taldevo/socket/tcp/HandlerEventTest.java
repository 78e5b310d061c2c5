/*
 * Checks that a HandlerEvent built on a worker thread queues each of its three kinds of delivery
 * on the main looper. The three kinds are an HttpResult through sendData, an object through
 * sendObject, and a Message through sendMessage. Nothing is delivered while the worker runs. Once
 * the main looper is idled, each overload runs on the main thread in the order the calls were
 * made.
 */
package com.taldevo.socket.tcp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.taldevo.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandlerEventTest {

	@Test
	public void aHandlerMadeOnAWorkerThreadDeliversOnTheMainLooper() throws Exception {
		final List<String> calls = new ArrayList<String>();
		// A one-element array lets the Runnable assign the handler, because a local variable
		// captured by the anonymous class must be effectively final.
		final HandlerEvent<String>[] handler = new HandlerEvent[1];
		Thread worker = new Thread(new Runnable() {
			public void run() {
				handler[0] = new HandlerEvent<String>() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Only a Message whose Bundle holds a Type key is recorded here, so only
						// the message sent below, with Type 4, shows up as "socket".
						if (msg.getData().containsKey("Type"))
							calls.add("socket " + msg.getData().getInt("Type") + main());
					}

					public void handleMessage(String data) {
						calls.add("object " + data + main());
					}

					public void handleMessage(HttpResult<String> result) {
						calls.add("http " + result.Data + main());
					}
				};
				HttpResult<String> result = new HttpResult<String>();
				result.Data = "ok";
				handler[0].sendData(result);
				// A null object is still delivered, and it reaches the object overload as "object
				// null".
				handler[0].sendObject(null);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("Type", 4);
				msg.setData(b);
				handler[0].sendMessage(msg);
			}
		});
		worker.start();
		worker.join();
		// After join, all three sends have returned. An empty list therefore shows the deliveries
		// were queued rather than run on the worker.
		assertEquals(0, calls.size());

		// Robolectric's paused main looper runs queued messages only when idled.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[http ok on main, object null on main, socket 4 on main]", calls.toString());
	}

	static String main() {
		return Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main";
	}
}
