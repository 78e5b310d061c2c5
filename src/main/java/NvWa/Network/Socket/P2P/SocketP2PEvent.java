package NvWa.Network.Socket.P2P;

/**
 * P2P回调事件
 */
public interface SocketP2PEvent {
	/**
	 * 回调事件
	 * 
	 * @param MsgType
	 *            事件类型
	 * @param _Data
	 *            数据体
	 */
	public void Event(int MsgType, byte[] _Data);
}
