package NvWa.Network.Socket.UDP;

public interface UDPForwardEvent {
	/**
	 * 接收数据事件
	 * @param data 接收到的数据
	 */
	void Event(byte[] data);
}
