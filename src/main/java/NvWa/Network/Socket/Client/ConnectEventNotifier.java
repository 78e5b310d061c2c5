/*
 * Unless the client is in HTTP mode, this sends event code 1 to each registered handler except the
 * client's own and then empties the shared handler map. In every case it finally sends event code
 * 1 to the client's own handler.
 */
package NvWa.Network.Socket.Client;

import android.os.Handler;

import java.util.Iterator;
import java.util.Map;

class ConnectEventNotifier implements Runnable {
	final UDTClient client;
	ConnectEventNotifier(UDTClient owner) {
		client = owner;
	}
	@Override
	public void run() {
		if (!client.isHttp) {
			Iterator<Map.Entry<Byte, Handler>> it = SocketClient.HandlerList.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<Byte, Handler> _v = it.next();
				if (_v.getValue() != client.handler)
					client.socketClientEvent.Event(1, null, _v.getValue());
			}
			SocketClient.HandlerList.clear();
		}
		client.socketClientEvent.Event(1, null, client.handler);
	}
}
