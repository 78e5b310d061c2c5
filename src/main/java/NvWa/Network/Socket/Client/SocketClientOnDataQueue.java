package NvWa.Network.Socket.Client;

import android.os.Handler;

/**
 * Hands one UDP data packet on, run on the Handler its last byte names: the event gets type 8 and
 * the packet without that byte.
 */
class SocketClientOnDataQueue implements Runnable {
	final byte[] data;
	final SocketClientEvent socketClientEvent;
	final Handler handler;

	SocketClientOnDataQueue(byte[] Data, SocketClientEvent SocketClientEvent, Handler Handler) {
		data = Data;
		socketClientEvent = SocketClientEvent;
		handler = Handler;
	}

	@Override
	public void run() {
		byte[] _data = new byte[data.length - 1];
		System.arraycopy(data, 0, _data, 0, _data.length);
		socketClientEvent.Event(8, _data, handler);
	}
}
