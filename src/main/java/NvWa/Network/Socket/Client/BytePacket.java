package NvWa.Network.Socket.Client;

/**
 * Builds typed packets of the UDT link: [type:1 byte][data].
 */
class BytePacket {
	/** The packet that gives the server the key of the packet cipher. */
	static final byte CryptData = (byte) 0xEC;

	static byte[] CreateBytes(byte Type, byte[] Data) {
		byte[] _data = new byte[Data.length + 1];
		_data[0] = Type;
		System.arraycopy(Data, 0, _data, 1, Data.length);
		return _data;
	}
}
