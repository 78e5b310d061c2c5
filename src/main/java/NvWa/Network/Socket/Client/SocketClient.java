package NvWa.Network.Socket.Client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UDT client over UDP (the link of SpeakPlayCloud), the counterpart of
 * com.taldevo.socket.tcp.SocketTcpClient: one UDTClient, whose events reach the Handler given to
 * Init as Messages with a Bundle of "Type" and "Data" (0 connect time-out, 1 connected, 4 data,
 * 5 closed, 8 UDP data).
 */
public class SocketClient {
	public static boolean isInit = false;
	// 0 未连接 | 1 正在连接或已连接
	static int IsConnect = 0;
	static boolean IsDecrypt = false;
	static boolean IsNewCryptData = false;
	static byte[] CurrentCryptData;
	static Handler CurrentHandler;
	/**
	 * Handlers keyed by the id the server gave at connect; a data packet names its handler in its
	 * last byte.
	 */
	static ConcurrentHashMap<Byte, Handler> HandlerList = new ConcurrentHashMap<Byte, Handler>();
	/** Messages waiting for the stream thread to write them. */
	static CopyOnWriteArrayList<byte[]> dataList = new CopyOnWriteArrayList<byte[]>();
	static ConcurrentLinkedQueue<byte[]> queueRead = new ConcurrentLinkedQueue<byte[]>();
	static ClientDataCrypt clientDataCrypt = new ClientDataCrypt();

	static UDTClient udtClient;
	static String IP;
	static int Port;
	static Handler SocketClientHandler;
	static SocketClientEvent socketClientEvent = new SocketClientEvent() {
		@Override
		public void Event(int Type, byte[] Data, Handler Handler) {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("Type", Type);
			b.putByteArray("Data", Data);
			msg.setData(b);
			Handler.sendMessage(msg);
		}
	};

	/**
	 * Address is "ip:port".
	 */
	public static void Init(String Address, Handler Handler) throws IOException {
		String[] _address = Address.split(":");
		if (_address.length != 2)
			throw new IOException("ip:port expected, not " + Address);
		IP = _address[0];
		Port = Integer.parseInt(_address[1]);
		SocketClientHandler = Handler;
		if (udtClient != null)
			udtClient.Close();
		udtClient = new UDTClient();
		udtClient.Init(IP, Port, socketClientEvent, SocketClientHandler);
		isInit = true;
	}

	public static void AutoConnect() {
		if (isInit && IsConnect == 0)
			udtClient.Connect(IP, Port);
	}

	public static void AgainInit() {
		if (udtClient == null)
			return;
		udtClient.Close();
		udtClient.Init(IP, Port, socketClientEvent, SocketClientHandler);
		udtClient.Connect(IP, Port);
	}

	/**
	 * Queues a message for the stream thread, which writes it in 1024-byte parts; the first byte is
	 * the id of the reply's handler, 0 for the main one.
	 */
	public static void SendData(byte[] Data) {
		byte[] _temp = new byte[Data.length + 1];
		System.arraycopy(Data, 0, _temp, 1, Data.length);
		dataList.add(clientDataCrypt.UDPCrypt(_temp));
		if (udtClient != null && udtClient.streamThreadList != null)
			udtClient.streamThreadList.startWrite();
	}

	/** Sends one datagram as is (audio frames). */
	public static void SendDataUDP(byte[] Data) {
		if (udtClient != null && udtClient.isConnect)
			udtClient.SendData(clientDataCrypt.UDPCrypt(Data));
	}

	public static void Close(boolean isEvent) {
		if (udtClient == null)
			return;
		udtClient.Close();
		if (isEvent)
			new Thread(new CloseEventNotifier(udtClient)).start();
	}

	/**
	 * The packet cipher of the link. Nothing sets Enable, so Type stays -1 and packets go as they
	 * are.
	 */
	static class ClientDataCrypt {
		boolean Enable = false;
		int Type = -1;
		byte[] CryptKey = new byte[0];

		byte[] UDPCrypt(byte[] Data) {
			return Data;
		}
	}
}
