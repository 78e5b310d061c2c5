package com.taldevo.socket.tcp;

import SelmeTra.BitConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The push connection. The server's "host:port" comes from a GET of the dns URL. Each frame on the
 * stream is a 4-byte little-endian length followed by that many bytes, [ID][HashTableXml]; an
 * empty frame is the heartbeat, sent every 30 s and echoed by the server. A received frame goes
 * to the handler its ID names in SocketTcpClient.handlerBases (0 is the main handler).
 */
public class TCPClient {
	static final int HEART_TIME = 30 * 1000;
	/** No frame, not even a heartbeat echo, for this long ends the connection. */
	static final int READ_TIMEOUT = 90 * 1000;
	/** Put on the send queue to stop its writer. */
	static final byte[] CLOSE = new byte[0];

	/**
	 * 0 idle, 1 connecting, 2 connected.
	 */
	public AtomicInteger isConnect = new AtomicInteger(0);
	String dns;
	SocketTcpClientEvent socketTcpClientEvent;
	HandlerEvent handler;
	Socket socket;
	LinkedBlockingQueue<byte[]> sendQueue;
	/** Counts connections; a thread of an earlier one finds its number changed and stops quietly. */
	int connectNum = 0;

	public TCPClient(String dns, SocketTcpClientEvent socketTcpClientEvent, HandlerEvent handler) {
		this.dns = dns;
		this.socketTcpClientEvent = socketTcpClientEvent;
		this.handler = handler;
	}

	/**
	 * Returns at once unless idle. Otherwise looks the server up and connects (blocking), then
	 * reports ConnectOK and ConnectRun to the main handler and 100 to the handlers still waiting
	 * for a reply, so they send again; on failure DNSError or ConnectTimeOut.
	 */
	public void Connect() {
		int num;
		synchronized (this) {
			if (!isConnect.compareAndSet(0, 1))
				return;
			num = ++connectNum;
		}
		InetSocketAddress address;
		try {
			address = getAddress();
		} catch (Exception e) {
			failed(num, SocketTcpClient.DNSError);
			return;
		}
		Socket s = new Socket();
		try {
			s.connect(address, 10000);
			s.setSoTimeout(READ_TIMEOUT);
		} catch (IOException e) {
			closeSocket(s);
			failed(num, SocketTcpClient.ConnectTimeOut);
			return;
		}
		LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
		synchronized (this) {
			if (num != connectNum) {
				closeSocket(s);
				return;
			}
			socket = s;
			sendQueue = queue;
			isConnect.set(2);
		}
		new Thread(new Writer(s, queue, num), "TCPClient-write").start();
		new Thread(new Reader(s, num), "TCPClient-read").start();
		socketTcpClientEvent.Event(SocketTcpClient.ConnectOK, null, handler);
		socketTcpClientEvent.Event(SocketTcpClient.ConnectRun, null, handler);
		SocketTcpClient.SendHandler(100, null);
	}

	/**
	 * GET of the dns URL, answering "host:port".
	 */
	InetSocketAddress getAddress() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(dns).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int n;
			while ((n = in.read(buffer)) > 0)
				body.write(buffer, 0, n);
			in.close();
			String text = body.toString("UTF-8").trim();
			int i = text.lastIndexOf(':');
			SocketTcpClient.IP = text.substring(0, i);
			SocketTcpClient.Port = text.substring(i + 1);
			InetSocketAddress address = new InetSocketAddress(SocketTcpClient.IP, Integer.parseInt(SocketTcpClient.Port));
			if (address.isUnresolved())
				throw new IOException("unknown host " + SocketTcpClient.IP);
			return address;
		} finally {
			conn.disconnect();
		}
	}

	void failed(int num, int type) {
		synchronized (this) {
			if (num != connectNum)
				return;
			isConnect.set(0);
		}
		socketTcpClientEvent.Event(type, null, handler);
		SocketTcpClient.SendHandler(type, null);
	}

	/**
	 * Queues frame (ID byte + payload) for sending; dropped unless connected.
	 */
	public void SendData(byte[] frame) {
		LinkedBlockingQueue<byte[]> queue;
		synchronized (this) {
			queue = isConnect.intValue() == 2 ? sendQueue : null;
		}
		if (queue != null)
			queue.add(frame);
	}

	/**
	 * Ends the connection; with isEvent, ConnectClose goes to the main handler and to the handlers
	 * waiting for a reply. Without it, waiting handlers stay and get 100 after the next connect.
	 */
	public void Close(boolean isEvent) {
		int num;
		synchronized (this) {
			num = connectNum;
		}
		close(num, isEvent);
	}

	void close(int num, boolean isEvent) {
		synchronized (this) {
			if (num != connectNum)
				return;
			connectNum++;
			isConnect.set(0);
			if (sendQueue != null)
				sendQueue.add(CLOSE);
			sendQueue = null;
			if (socket != null)
				closeSocket(socket);
			socket = null;
		}
		if (isEvent) {
			socketTcpClientEvent.Event(SocketTcpClient.ConnectClose, null, handler);
			SocketTcpClient.SendHandler(SocketTcpClient.ConnectClose, null);
		}
	}

	static void closeSocket(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Writes the queued frames, and a heartbeat every HEART_TIME.
	 */
	class Writer implements Runnable {
		Socket s;
		LinkedBlockingQueue<byte[]> queue;
		int num;

		Writer(Socket s, LinkedBlockingQueue<byte[]> queue, int num) {
			this.s = s;
			this.queue = queue;
			this.num = num;
		}

		@Override
		public void run() {
			try {
				OutputStream out = s.getOutputStream();
				long heartTime = System.currentTimeMillis() + HEART_TIME;
				while (true) {
					byte[] frame = queue.poll(Math.max(0, heartTime - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
					if (frame == CLOSE)
						return;
					if (frame == null) {
						frame = new byte[0];
						heartTime += HEART_TIME;
					}
					out.write(BitConverter.getBytes(frame.length, -1));
					out.write(frame);
					out.flush();
				}
			} catch (Exception e) {
				close(num, true);
			}
		}
	}

	/**
	 * Hands each received frame to its handler as ReadOK with the payload (the frame less its ID).
	 * A handler with Type 0 waits for one reply and is removed then.
	 */
	class Reader implements Runnable {
		Socket s;
		int num;

		Reader(Socket s, int num) {
			this.s = s;
			this.num = num;
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] length = new byte[4];
				while (true) {
					in.readFully(length);
					byte[] frame = new byte[BitConverter.toInt(length, -1)];
					in.readFully(frame);
					if (frame.length == 0)
						continue;
					HandlerBase hb = SocketTcpClient.handlerBases.get(frame[0]);
					if (hb == null)
						continue;
					if (hb.Type == 0)
						SocketTcpClient.handlerBases.remove(frame[0]);
					socketTcpClientEvent.Event(SocketTcpClient.ReadOK, Arrays.copyOfRange(frame, 1, frame.length), hb.handler);
				}
			} catch (Exception e) {
				close(num, true);
			}
		}
	}
}
