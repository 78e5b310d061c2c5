package NvWa.Network.Socket.UDP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the voice relay: looks the relay up (GET of the dns URL answers "host:port"), joins
 * the room named by the key, sends each packet to the other members and hands each packet they
 * send to Event. Datagrams are [type:1 byte][body]: JOIN (body = key, UTF-8) every second until
 * the relay's ACK, then a heartbeat every 5 s to keep the room; DATA (body = the packet, as is);
 * LEAVE on Close.
 */
public class UDPForward {
	static final byte JOIN = 0x01;
	static final byte ACK = 0x02;
	static final byte DATA = 0x03;
	static final byte LEAVE = 0x04;
	static final byte HEART = (byte) 0xFF;

	String dns, key;
	UDPForwardEvent udpForwardEvent;
	DatagramSocket datagramSocket;
	volatile InetAddress inetAddress;
	int port;
	// 已加入房间 | 已关闭
	volatile boolean isJoin, isClose;
	Thread connectThread, readThread;

	public UDPForward(String DNS, String Key, UDPForwardEvent UDPForwardEvent) {
		dns = DNS;
		key = Key;
		udpForwardEvent = UDPForwardEvent;
		try {
			datagramSocket = new DatagramSocket();
		} catch (SocketException e) {
		}
	}

	// 查找中转服务器，加入房间，保持心跳
	public void Connect() {
		connectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isClose && inetAddress == null) {
					try {
						String[] _address = GetDNS(dns).split(":");
						port = Integer.parseInt(_address[1]);
						inetAddress = InetAddress.getByName(_address[0]);
					} catch (Exception e) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
							return;
						}
					}
				}
				if (isClose)
					return;
				readThread.start();
				byte[] _key = key.getBytes(StandardCharsets.UTF_8);
				byte[] _join = new byte[_key.length + 1];
				_join[0] = JOIN;
				System.arraycopy(_key, 0, _join, 1, _key.length);
				while (!isClose) {
					SendData(isJoin ? new byte[] { HEART } : _join);
					try {
						Thread.sleep(isJoin ? 5000 : 1000);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}, "UDPForwardConnect");
		readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				DatagramPacket _dp = new DatagramPacket(new byte[2048], 2048);
				while (!isClose) {
					try {
						datagramSocket.receive(_dp);
					} catch (Exception e) {
						break;
					}
					if (_dp.getLength() == 0)
						continue;
					if (_dp.getData()[0] == ACK) {
						isJoin = true;
					} else if (_dp.getData()[0] == DATA && udpForwardEvent != null) {
						byte[] _data = new byte[_dp.getLength() - 1];
						System.arraycopy(_dp.getData(), 1, _data, 0, _data.length);
						udpForwardEvent.Event(_data);
					}
					_dp.setLength(2048);
				}
			}
		}, "UDPForwardRead");
		connectThread.start();
	}

	// 发送一个数据包（调用者会立刻重用数组，这里先拷贝）
	public void sendData(byte[] Data) {
		byte[] _data = new byte[Data.length + 1];
		_data[0] = DATA;
		System.arraycopy(Data, 0, _data, 1, Data.length);
		SendData(_data);
	}

	void SendData(byte[] Data) {
		if (inetAddress == null || datagramSocket == null)
			return;
		try {
			datagramSocket.send(new DatagramPacket(Data, Data.length, inetAddress, port));
		} catch (Exception e) {
		}
	}

	// 离开房间，关闭连接和线程
	public void Close() {
		isClose = true;
		SendData(new byte[] { LEAVE });
		if (datagramSocket != null)
			datagramSocket.close();
		if (connectThread != null)
			connectThread.interrupt();
	}

	static String GetDNS(String url) throws Exception {
		HttpURLConnection _connection = (HttpURLConnection) new URL(url).openConnection();
		_connection.setConnectTimeout(5000);
		_connection.setReadTimeout(5000);
		try {
			BufferedReader _reader = new BufferedReader(new InputStreamReader(
					_connection.getInputStream(), "UTF-8"));
			return _reader.readLine().trim();
		} finally {
			_connection.disconnect();
		}
	}
}
