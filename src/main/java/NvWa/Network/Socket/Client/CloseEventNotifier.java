/*
 * Unless the client is in HTTP mode, this sends event code 5 to each registered handler except the
 * client's own and then empties the shared handler map. In every case it finally sends event code
 * 5 to the client's own handler.
 */
package NvWa.Network.Socket.Client;

import android.os.Handler;

import java.util.Iterator;
import java.util.Map;

class CloseEventNotifier implements Runnable {
	final UDTClient client;
	CloseEventNotifier(UDTClient owner) {
		client = owner;
	}
	@Override
	public void run() {
		if (!client.isHttp) {
			Iterator<Map.Entry<Byte, Handler>> _it = SocketClient.HandlerList.entrySet().iterator() ;
			while(_it.hasNext()) {
				Map.Entry<Byte, Handler> _v = _it.next() ;
					if (_v.getValue() != client.handler)
						client.socketClientEvent.Event(5,null, _v.getValue()) ;
			}
			SocketClient.HandlerList.clear() ;
		} 
		client.socketClientEvent.Event(5,null, client.handler) ;
	}
}
