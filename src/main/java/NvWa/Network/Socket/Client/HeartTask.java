/*
 * This timer task is scheduled by the read thread every 5000 ms. While connected, it sends a
 * one-byte -1 packet to the server. Once more than 30000 ms pass since the read thread last set
 * heartTime, it closes the client and raises event 5 on a new thread, the same way
 * CloseEventNotifier does.
 */
package NvWa.Network.Socket.Client;

import android.os.Handler;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

class HeartTask extends TimerTask {
	final UDTClient client;
	HeartTask(UDTClient owner) {
		client = owner;
	}
	@Override
	public void run() {
		if (client.isConnect)
			client.SendData(
					client.inetAddress, client.port, new byte[]{-1});
		if (System.currentTimeMillis() - client.heartTime > 30000L) {
			if (client.isConnect) {
				Log.e("error","close");
				// Close clears isConnect, so later ticks skip both the send and this branch, and
				// the event fires only once.
				client.Close();
				new Thread(new Runnable() {
						@Override
						public void run() {
							if (!client.isHttp) {
								Iterator<Map.Entry<Byte, Handler>> it = SocketClient.HandlerList.entrySet()
								.iterator();
								while(it.hasNext()) {
									Map.Entry<Byte, Handler> _v = it.next();
									if (_v.getValue() != client.handler)
										client.socketClientEvent.Event(5, null, _v.getValue());
								}
								SocketClient.HandlerList.clear();
							}
							client.socketClientEvent.Event(5, null, client.handler);
						}
					}).start();
			}
		}
	}
}
