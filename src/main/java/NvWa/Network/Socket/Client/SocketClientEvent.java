/*
 * Callback through which the stream code reports an event code, optional data and the Handler that
 * should receive it.
 */
package NvWa.Network.Socket.Client;

import android.os.Handler;

/*
Socket客户端事件接口类
 */
public interface SocketClientEvent {
	/**
	 * The stream code passes 4 with delivered data, 5 after closing on a timeout and 99 when
	 * starting a write fails.
	 */
	void Event(int Type,byte[] Data, Handler Handler);
}
