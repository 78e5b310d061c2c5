/*
 * Callback by which the socket layer reports an event type and raw payload for a given
 * HandlerEvent.
 */
package com.taldevo.socket.tcp;

public interface SocketTcpClientEvent {
	public void Event(int type,byte[] data,HandlerEvent Sender);
}
