/*
 * Client for a UDP packet protocol with a connect handshake, heartbeats and dispatch of received
 * packets by their first and last bytes. Init opens a datagram socket and starts the read thread.
 * Connect then re-sends a 6-byte request every 2000 ms until a reply sets isConnect or the retry
 * limit passes. The read thread refreshes heartTime on every packet and starts a HeartTask timer
 * once a reply arrives. It routes payloads to a stream thread, to the static dataList, or to the
 * handler registered under the packet's last byte. The handler map, connect flag and crypt
 * settings are static state on SocketClient, shared with other code.
 */
package NvWa.Network.Socket.Client;

import SelmeTra.BitConverter;

import android.os.Handler;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UDTClient {
	/**
	 * Set by the read thread on the first reply and cleared by Close; the connect timer, HeartTask
	 * and Close all branch on it.
	 */
	boolean isConnect ;
	DatagramPacket datagramPacketRead,datagramPacketWrite;
	SocketClientEvent socketClientEvent ;
	public SocketClientStreamThread streamThreadList ;
	InetAddress inetAddress  ;
	DatagramSocket datagramSocket ;
	Timer heartTimer,timer ;
	byte[] data,heartByte ;
	int dataLength,port ;
	/**
	 * Time in ms of the last received packet; HeartTask closes the client once this is more than
	 * 30000 ms old.
	 */
	long heartTime ;
	Handler handler ;
	UDTClient udtClient ;
	Timer heartSendTimer ;
	/**
	 * Static, so each Init replaces the list seen by every instance; the read thread appends a
	 * one-byte -1 entry for each -1 packet when not decrypting.
	 */
	static CopyOnWriteArrayList<byte[]> dataList ;
	/**
	 * Counts connect requests. When a tick finds it above 6 (the eighth tick, at 14000 ms), the
	 * timer raises event code 0, resets the count and cancels itself.
	 */
	int connectTimeOut = 0 ;
	Thread readThread,writeThread ;
	boolean isHttp = false ;
	/**
	 * The read thread waits on this condition for at most 10000 ms before sending pending crypt
	 * data.
	 */
	Lock lockWrite = new ReentrantLock();
	Condition conditionWrite = lockWrite.newCondition();
	/**
	 * HTTP-mode variant: isHttp is set before delegating, so the read thread accepts any first
	 * packet as the reply and skips the handler-map bookkeeping. Data must not be null, since it
	 * is cloned.
	 */
	public void Init(String IP, int Port, SocketClientEvent SocketClientEvent, Handler Handler, byte[] Data) {
		isHttp = true ;
		httpData = Data.clone() ;
		Init(IP,Port,SocketClientEvent,Handler) ;
	}
	/**
	 * Must run before Connect or SendData, since it creates the socket, packets and read thread
	 * they use. Calling it again closes the old socket, which ends the old read thread's receive.
	 */
	public void Init(String IP, int Port, SocketClientEvent SocketClientEvent, Handler Handler) {
		udtClient = this ;
		try {
			// An unresolvable host is ignored and leaves inetAddress unchanged; on a first Init
			// that means null, so SendData sends nothing.
			inetAddress = InetAddress.getByName(IP) ;
		} catch (UnknownHostException e) {}
		isConnect = false ;
		try {
			if(datagramSocket != null){
				datagramSocket.close() ;
				datagramSocket = null ;
			}
			datagramSocket = new DatagramSocket() ;
			datagramSocket.setReceiveBufferSize(104000) ;
			datagramSocket.setSendBufferSize(104000) ;
		} catch (SocketException e) {}
		port = Port ;
		socketClientEvent = SocketClientEvent ;
		handler = Handler ;
		// Both packets use 1040-byte buffers, the same 1040 that Connect packs into its request;
		// longer datagrams are truncated on receive.
		datagramPacketRead = new DatagramPacket(new byte[1040],1040) ;
		datagramPacketWrite = new DatagramPacket(new byte[1040],1040) ;
		dataList = new CopyOnWriteArrayList<byte[]>() ;
		data = new byte[1040] ;
		heartByte = new byte[]{-1} ;

		if(readThread != null){
			readThread.interrupt() ;
			readThread = null ;
		}
		readThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while(true){
					// receive shrinks this reused packet's length to the datagram size, so
					// setLength(1040) restores the full buffer before the next receive.
					DatagramPacket _dp = datagramPacketRead ;
					try {
						datagramSocket.receive(_dp) ;
					} catch (Exception e) {
						// Close closes the socket, which makes receive throw and ends this loop.
						break ;
					}
					heartTime = System.currentTimeMillis() ;
					final byte[] _data = new byte[_dp.getLength()] ;
					System.arraycopy(_dp.getData(), 0, _data, 0, _data.length) ;
					// First packet while unconnected: in HTTP mode any packet counts as the reply.
					// Otherwise the packet must be longer than 4 bytes and start with -1, and byte
					// 4 becomes this handler's key; for example, {-1,a,b,c,7} registers the
					// handler under key 7.
					if(!isConnect){
						if(isHttp){
							isConnect = true ;
							if(timer != null)
								timer.cancel() ;
							timer = null ;
						}else{
							if(_data.length > 4 && _data[0] == -1){
								isConnect =  true ;
								if(SocketClient.IsConnect != 2)
									SocketClient.IsConnect = 1 ;
								SocketClient.HandlerList.put(_data[4], handler) ;
								// The pending crypt data is copied first, and then the thread
								// waits. The flag is checked again afterwards, so the key is
								// queued only if no other path cleared the flag during the wait.
								if(SocketClient.IsNewCryptData){
									byte[] _temp = SocketClient.CurrentCryptData.clone() ;
									lockWrite.lock() ;
									try{
										conditionWrite.await(10000, TimeUnit.MILLISECONDS) ;
									}
									catch(Exception e){}
									lockWrite.unlock() ;
									if(SocketClient.IsNewCryptData){
										SocketClient.IsNewCryptData = false ;
										if(SocketClient.clientDataCrypt.Enable){
											SocketClient.clientDataCrypt.Type = 0 ;
										}else{
											SocketClient.clientDataCrypt.Type = -1 ;
										}
										SocketClient.clientDataCrypt.CryptKey = _temp.clone() ;
										// The encrypted crypt packet is queued on
										// SocketClient.dataList rather than sent here.
										SocketClient.dataList.add(SocketClient.clientDataCrypt.UDPCrypt(BytePacket.CreateBytes(BytePacket.CryptData,_temp)));
									}
								}
								if(timer != null)
									timer.cancel() ;
								timer = null ;
								SocketClient.CurrentHandler = handler ;
							}
						}
						// Reached for any first packet while unconnected, whether or not the
						// checks above set isConnect. The old heartbeat timer is cancelled so only
						// one HeartTask keeps running.
						try {
							handler.post(new ConnectEventNotifier(UDTClient.this));
							if(heartSendTimer != null){
								heartSendTimer.cancel() ;
								heartSendTimer = null ;
							}
							heartSendTimer = new Timer("心跳包") ;
							// HeartTask runs at once and then every 5000 ms.
							heartSendTimer.schedule(new HeartTask(UDTClient.this), 0, 5000L) ;
						} catch (Exception e) {}
					}
					// Handshake packets are answered with a one-byte -1 and, if crypt data is
					// pending, with the encrypted crypt packet. Event 9 is raised only when
					// SocketClient.IsConnect is 2, and continue skips the dispatch below.
					if(SocketClientCode.IsConnect(_data)){
						if(SocketClient.IsConnect != 2)
							SocketClient.IsConnect = 1 ;
						SendData(new byte[]{-1}) ;
						if(SocketClient.IsNewCryptData){
							SocketClient.IsNewCryptData = false ;
							if(SocketClient.clientDataCrypt.Enable){
								SocketClient.clientDataCrypt.Type = 0 ;
							}else{
								SocketClient.clientDataCrypt.Type = -1 ;
							}
							// Keeps the unencrypted crypt packet in shared state before its
							// encrypted form is sent.
							SocketClient.CurrentCryptData = BytePacket.CreateBytes(BytePacket.CryptData,SocketClient.clientDataCrypt.CryptKey).clone() ;
							SendData(SocketClient.clientDataCrypt.UDPCrypt(SocketClient.CurrentCryptData) );
						}
						if(timer != null)
							timer.cancel() ;
						timer = null ;
						SocketClient.CurrentHandler = handler ;
						try {
							handler.post(new ConnectEventNotifier(UDTClient.this));
							if(SocketClient.IsConnect == 2){
								socketClientEvent.Event(9, null, handler);
							}
							if(heartSendTimer != null){
								heartSendTimer.cancel() ;
								heartSendTimer = null ;
							}
							heartSendTimer = new Timer("心跳包") ;
							heartSendTimer.schedule(new HeartTask(UDTClient.this), 0, 5000L) ;
						} catch (Exception e) {}
						continue ;
					}
					// Packets that SocketClientCode.IsHide rejects are dropped without dispatch.
					if(!SocketClientCode.IsHide(_data)){
						_dp.setLength(1040) ;
						continue ;
					}
					if(SocketClient.clientDataCrypt.Type == 0)
						SendData(data) ;
					// With IsDecrypt set, every accepted packet is queued on
					// SocketClient.queueRead instead of being dispatched by first byte here.
					if(SocketClient.IsDecrypt)
						SocketClient.queueRead.add(_data) ;
					else{
						// -6 packets feed a SocketClientStreamThread created on demand. A -6
						// packet whose stream length is 0 sends it an empty chunk and drops it, so
						// the next -6 packet starts a new one.
						if(_data[0] == -6){
							if(streamThreadList == null){
								streamThreadList = new SocketClientStreamThread(inetAddress, UDTClient.this, port, 1040, socketClientEvent, handler) ;
							}
							if(SocketClientCode.GetStreamLength(_data) == 0){
								streamThreadList.StreamThread(new byte[0], 0);
								streamThreadList = null ;
							}else{
								streamThreadList.StreamThread(_data, _data.length);
							}
						}else{
							if(_data[0] == -1){
								dataList.add(new byte[]{-1}) ;
							}else{
								// Other packets need at least 3 bytes, and the last byte picks the
								// handler, so a packet ending in 7 is posted to the handler under
								// key 7. A missing key makes post throw, which closes the client
								// and ends the loop.
								if(_data.length < 3){
									_dp.setLength(1040) ;
									continue ;
								}
								//捕获不可预见异常
								try{
									SocketClient.HandlerList.get(_data[_data.length - 1]).post(new SocketClientOnDataQueue(_data,socketClientEvent,handler));
								}catch(Exception e){
									Close();
									new Thread(new CloseEventNotifier(UDTClient.this)).start() ;
									break ;
								}
							}
						}
					}
					// Checked on the raw buffer after dispatch: a packet starting with -17 closes
					// the client, runs CloseEventNotifier on a new thread and ends the loop.
					if(_dp.getData()[0] == -17){
						Log.e("Close", "OK") ;
						udtClient.Close();
						new Thread(new CloseEventNotifier(UDTClient.this)).start() ;
						break ;
					}
					_dp.setLength(1040) ;
				}
				if(writeThread != null)
					writeThread.interrupt() ;
			}
		}) ;
		readThread.start() ;
	}
	byte[] httpData ;
	/**
	 * The timer sends a request at once and every 2000 ms: byte 170, then -1 (or 238 in HTTP
	 * mode), then the four bytes BitConverter gives for 1040. An unfinished stream thread is
	 * flushed with an empty chunk first.
	 */
	public void Connect(String IP, int Port) {
		try {
			inetAddress = InetAddress.getByName(IP) ;
			port = Port ;
		} catch (UnknownHostException e) {}
		isConnect = false ;
		if(!isHttp)
			SocketClient.IsConnect = 1 ;
		if(streamThreadList != null){
			streamThreadList.StreamThread(new byte[0], 0);
			streamThreadList = null ;
		}
		if(timer != null){
			timer.cancel() ;
			timer = null ;
		}
		timer = new Timer("连接") ;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The first tick after the read thread sets isConnect resets the count and stops
				// the timer.
				if(isConnect){
					connectTimeOut = 0 ;
					try{
						timer.cancel() ;
					}catch(Exception e){}
					timer = null ;
				}else{
					if(connectTimeOut > 6){
						if(!isHttp){
							SocketClient.IsConnect = 0 ;
						}
						new Thread(new Runnable() {

							@Override
							public void run() {
								if(!isHttp){
									Iterator<Map.Entry<Byte, Handler>> it = SocketClient.HandlerList.entrySet().iterator() ;
									while(it.hasNext()){
										Map.Entry<Byte, Handler> _v = it.next() ;
										if(_v.getValue() != handler)
											socketClientEvent.Event(0,null, _v.getValue()) ;
									}
									SocketClient.HandlerList.clear() ;
								}
								socketClientEvent.Event(0,null, handler) ;
							}
						}) .start() ;
						connectTimeOut = 0 ;
						try{
							timer.cancel() ;
						}catch(Exception e){}
						timer = null ;
					}
					byte[] _temp = new byte[6] ;
					_temp[0] = (byte)170 ;
					if(!isHttp)
						_temp[1] = -1 ;
					else
						_temp[1] = (byte) 238 ;
					System.arraycopy(BitConverter.getBytes(1040,-1), 0, _temp, 2, 4) ;
					SendData(inetAddress, port, _temp) ;
					connectTimeOut++ ;
				}
			}
		}, 0,2000L) ;
	}
	/**
	 * Every send shares one packet object, so sends are serialised on it, and setData points it at
	 * the caller's array. Send errors are ignored, and nothing is sent while the client's own
	 * inetAddress is null, whatever address is passed.
	 */
	public void SendData(InetAddress InetAddress, int Port, byte[] Data) {
		if(inetAddress == null)
			return ;
		synchronized (datagramPacketWrite) {
			datagramPacketWrite.setAddress(InetAddress) ;
			datagramPacketWrite.setPort(Port) ;
			datagramPacketWrite.setData(Data) ;
			try {
				datagramSocket.send(datagramPacketWrite) ;
			} catch (Exception e) {}
		}
	}
	public void SendData(byte[] Data){
		SendData(inetAddress, port, Data) ;
	}
	/**
	 * Each call cancels the connect timer and, outside HTTP mode, resets SocketClient.IsConnect.
	 * The rest runs only while connected.
	 */
	public void Close() {
		if(timer != null){
			timer.cancel() ;
			timer = null ;
		}
		if(!isHttp)
			SocketClient.IsConnect = 0 ;
		if(isConnect){
			if(!isHttp)
				SocketClient.dataList.clear() ;
			isConnect = false ;
			if(inetAddress != null){
				if(heartSendTimer != null){
					heartSendTimer.cancel() ;
					heartSendTimer = null ;
				}
				if(heartTimer != null){
					heartTimer.cancel() ;
					heartTimer = null ;
				}
				if(streamThreadList != null){
					streamThreadList.StreamThread(new byte[0], 0);
					streamThreadList = null ;
				}
				SendData(inetAddress, port,new byte[]{-18}) ;
				try {
					inetAddress = InetAddress.getByName("0.0.0.0") ;
				} catch (Exception e) {}
				// Either thread reference may be null; the catch absorbs that.
				try{
					readThread.interrupt() ;
					writeThread.interrupt() ;
				}
				catch(Exception e){}
				datagramSocket.close() ;
			}
		}
	}
}
