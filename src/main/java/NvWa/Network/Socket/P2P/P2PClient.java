/*
 * Gets a peer's address from a server, then exchanges UDP packets with that peer directly. The
 * constructor opens a socket and starts the read and write threads. Connect sends the MD5 hex of
 * the key to the server until the read thread accepts its 6-byte reply. isConnect goes 0 → 1 in
 * Connect, → 2 when the peer address is known and the heartbeat starts, and → 3 on the next
 * received packet. SendData queues data only in state 3, and the write thread sends the queue to
 * the peer.
 */
package NvWa.Network.Socket.P2P;

import SelmeTra.HashTableXml;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.concurrent.CopyOnWriteArrayList;

// <P2P客户端 >
public class P2PClient {
	DatagramSocket datagramSocket;
	/**
	 * inetAddress and port are the peer, taken from the server reply; inetServerAddress and
	 * serverPort are the server.
	 */
	InetAddress inetAddress, inetServerAddress;
	CopyOnWriteArrayList<byte[]> dataList = new CopyOnWriteArrayList<byte[]>();
	// 连接成功
	public static final int ConnectOK = 1;
	// 连接超时
	public static final int ConnectTimeOut = 2;
	// 收到消息
	public static final int ReadOK = 4;
	// 关闭
	public static final int ConnectClose = 5;
	// dns错误
	public static final int DNSError = 6;
	// 没有网络
	public static final int NotNetwork = 7;
	// UDP消息
	public static final int ReadUDPOK = 8;
	DatagramPacket datagramPacketRead, datagramPacketWrite;
	SocketP2PEvent socketP2PEvent;
	Thread heartThread, readThread, connectThread, writeThread;
	// 是否已经连接
	int isConnect, port, serverPort;
	/**
	 * Sent on every heartbeat tick; a one-byte payload passed to SendData replaces it.
	 */
	byte[] heartByte;
	String key;
	// 数据长度
	int dataLength;
	// 心跳时间
	long heartTime;
	// 原始数据
	byte[] data, dataTemp;

	/**
	 * Starts the read and write threads at once; the heartbeat thread starts only when the server
	 * reply arrives. On a DNS failure DNSError is raised with data still null, and the server
	 * address stays null, so sends to it do nothing.
	 */
	public P2PClient(String IP, int Port, String Key,
			SocketP2PEvent SocketP2PEvent) {
		key = MD5(Key);
		socketP2PEvent = SocketP2PEvent;
		try {
			inetServerAddress = InetAddress.getByName(IP);
			serverPort = Port;
		} catch (UnknownHostException e) {
			socketP2PEvent.Event(P2PClient.DNSError, data);
		}
		isConnect = 0;
		try {
			if (datagramSocket != null) {
				datagramSocket.close();
				datagramSocket = null;
			}
			datagramSocket = new DatagramSocket();
			datagramSocket.setReceiveBufferSize(104000);
			datagramSocket.setSendBufferSize(104000);
		} catch (SocketException e) {
		}
		datagramPacketRead = new DatagramPacket(new byte[1040], 1040);
		datagramPacketWrite = new DatagramPacket(new byte[1040], 1040);
		heartByte = new byte[] { -1 };
		if (readThread != null) {
			readThread.interrupt();
			readThread = null;
		}
		// 心跳包线程
		heartThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// _error counts ticks spent in state 2: more than 25 ticks of 200 ms (about 5 s)
				// without reaching state 3 raise ConnectTimeOut and close.
				int _error = 0;
				while (true) {
					SendData(inetAddress, port, heartByte);
					if (isConnect == 2)
						_error++;
					else
						_error = 0;
					if (_error > 25) {
						socketP2PEvent.Event(P2PClient.ConnectTimeOut, data);
						Close();
						break;
					}
					// heartTime is set just before this thread starts, so this 30000 ms check
					// trips only after that long with no packet received.
					if (System.currentTimeMillis() - heartTime > 30000L) {
						socketP2PEvent.Event(P2PClient.ConnectTimeOut, data);
						Close();
						break;
					}
					try {
						// Ticks every 1000 ms in state 3 and every 200 ms otherwise; an interrupt
						// ends the thread.
						Thread.sleep(isConnect == 3 ? 1000 : 200);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}, "P2PHeart");
		readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					DatagramPacket _dp = datagramPacketRead;
					try {
						datagramSocket.receive(_dp);
					} catch (Exception e) {
						break;
					}
					byte[] _data = new byte[_dp.getLength()];
					System.arraycopy(_dp.getData(), 0, _data, 0, _data.length);
					_dp.setLength(1040);
					// In state 1, only a reply of at least 6 bytes from the server's address and
					// port is used. Bytes 0–3 are the peer's IPv4 address and bytes 4–5 its port,
					// low byte first: 0x39 and 0x30 give 0x39 | 0x30<<8 = 12345.
					if (isConnect == 1) {
						// 服务器返回对方地址: 4字节IP + 2字节端口
						if (_data.length < 6)
							continue;
						if (inetServerAddress == null
								|| !inetServerAddress.equals(_dp.getAddress())
								|| _dp.getPort() != serverPort)
							continue;
						try {
							inetAddress = InetAddress.getByAddress(new byte[] {
									_data[0], _data[1], _data[2], _data[3] });
						} catch (UnknownHostException e) {
							continue;
						}
						port = (_data[4] & 0xff) | ((_data[5] & 0xff) << 8);
						isConnect = 2;
						if (connectThread != null) {
							connectThread.interrupt();
							connectThread = null;
						}
						// ReadUDPOK carries -2, -86 and then the six address bytes exactly as
						// received.
						socketP2PEvent.Event(P2PClient.ReadUDPOK, new byte[] { -2, -86,
								_data[0], _data[1], _data[2], _data[3],
								_data[4], _data[5] });
						heartTime = System.currentTimeMillis();
						if (heartThread != null)
							heartThread.start();
						continue;
					}
					// Each later packet refreshes heartTime, and the first one moves state 2 to 3.
					// One-byte packets are not passed to the callback.
					heartTime = System.currentTimeMillis() ;
					// 收到对方数据即打通
					if (isConnect == 2)
						isConnect = 3;
					// 单字节为心跳包
					if (_data.length <= 1)
						continue;
					socketP2PEvent.Event(P2PClient.ReadOK, _data);
				}
			}
		}, "P2PRead");
		readThread.start();
		writeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls the queue every 1 ms and sends entries to the peer in order; an interrupt
				// during the sleep ends the thread.
				while (true) {
					if (dataList.size() <= 0) {
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							break;
						}
					} else {
							SendData(inetAddress, port, dataList.get(0));
							dataList.remove(0);
					}
				}
			}
		}, "P2PWrite");
		writeThread.start();
	}
	// 连接信息
	public void Connect() {
		// State 1 makes the read thread treat incoming packets as the server reply, and it
		// interrupts this loop once that reply is accepted. After more than 25000 sends of 200 ms
		// each (about 83 minutes), ConnectTimeOut is raised and the client closes.
		isConnect = 1;
		connectThread = new Thread(new Runnable() {
			int num = 0;
			public void run() {
				while (true) {
					HashTableXml _xml = new HashTableXml();
					_xml.setItem("Key", key);
					SendData(inetServerAddress, serverPort, _xml.GetByte());
					num++;
					if (num > 25000) {
						socketP2PEvent.Event(ConnectTimeOut, data);
						Close();
						break;
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}, "P2PConnect");
		connectThread.start();
	}
	// 发送数据
	public void SendData(InetAddress InetAddress, int Port, byte[] Data) {
		// A null target sends nothing, such as the peer before the server reply arrives; send
		// errors are ignored.
		if (InetAddress == null)
			return;
		synchronized (datagramPacketWrite) {
			datagramPacketWrite.setAddress(InetAddress);
			datagramPacketWrite.setPort(Port);
			datagramPacketWrite.setData(Data);
			try {
				datagramSocket.send(datagramPacketWrite);
			} catch (Exception e) {
			}
		}
	}
	public void SendData(byte[] Data) {
		// Data given before state 3 is discarded; a one-byte payload also becomes the heartbeat
		// content.
		if (isConnect == 3) {
			dataList.add(Data);
			if (Data.length == 1) {
				heartByte = Data;
			}
		}
	}
	/**
	 * Sends at once to the peer, without the queue or the state check.
	 */
	public void SendDataNoList(byte[] Data) {
		SendData(inetAddress, port, Data);
	}
	public void SendData(byte[] Data, boolean Type) {
		// Same queueing rule as SendData(byte[]).
		if (isConnect == 3) {
			dataList.add(Data);
			if (Data.length == 1) {
				heartByte = Data;
			}
		}
	}
	// 关闭连接
	public void Close() {
		// Closing the socket makes the read thread's blocking receive throw and end; the callback
		// is cleared last.
		if (connectThread != null) {
			connectThread.interrupt();
			connectThread = null;
		}
		if (writeThread != null) {
			writeThread.interrupt();
			writeThread = null;
		}
		if (heartThread != null) {
			heartThread.interrupt();
			heartThread = null;
		}
		if (readThread != null) {
			readThread.interrupt();
			readThread = null;
		}
		datagramSocket.close();
		
		socketP2PEvent = null;
	}
	// MD5摘要
	public String MD5(String input) {
		// Each char is cut to its low byte before hashing, so an ASCII key hashes like its UTF-8
		// bytes. The result is 32 lowercase hex digits, each byte padded to two, as 0x0a gives
		// "0a", or "" if MD5 is unavailable.
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] charArray = input.toCharArray();
		byte[] byteArray = new byte[charArray.length];
		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
}
