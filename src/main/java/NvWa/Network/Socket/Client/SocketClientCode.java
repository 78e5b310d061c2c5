package NvWa.Network.Socket.Client;

/**
 * Reads the kind of a packet UDTClient receives. The connect request is [0xAA][0xFF][int32 1040]
 * (UDTClient.Connect); a stream packet starts with 0xFA and carries its part after that byte.
 */
class SocketClientCode {
	/** The server's connect request, the same packet the client sends to connect. */
	static boolean IsConnect(byte[] Data) {
		return Data.length == 6 && Data[0] == (byte) 0xAA && Data[1] == (byte) 0xFF;
	}

	/** Whether the packet is for the data path (not a connect packet). */
	static boolean IsHide(byte[] Data) {
		return Data.length > 0 && Data[0] != (byte) 0xAA;
	}

	/** Length of the stream part of a 0xFA packet; 0 ends the stream. */
	static int GetStreamLength(byte[] Data) {
		return Data.length - 1;
	}
}
