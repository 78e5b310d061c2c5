/*
 * Runs a packetized request/acknowledge transfer over a UDTClient in both directions. Outgoing
 * byte arrays from SocketClient.dataList are split into packets with a 16-byte header and at most
 * length−16 payload bytes, and incoming transfers are reassembled and handed to a
 * SocketClientEvent. StreamThread is fed each received datagram and dispatches on header bytes 0–2
 * to the write (AA AA) or read (AA BB) state machine, which answer through SendData. Two timer
 * threads resend the pending command, and after about thirty seconds without progress they close
 * the client and raise event 5. A third thread sends queued writes one after another, each waiting
 * for EndWrite before the next starts.
 */
package NvWa.Network.Socket.Client;

import SelmeTra.BitConverter;

import android.os.Handler;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SocketClientStreamThread {

	UDTClient udtClient;
	InetAddress inetAddress;
	int port;
	SocketClientEvent socketClientEvent;
	Handler socketClientHandler;
	int defauleLength;
	/**
	 * Size of a full packet, header included; each packet carries at most length − 16 payload
	 * bytes, so length must exceed 16.
	 */
	int length;
	Lock lockWrite = new ReentrantLock();
	Condition conditionWrite = lockWrite.newCondition();
	Lock lock_CB = new ReentrantLock();
	Condition condition_CB = lock_CB.newCondition();
	Lock lockTimer_CB = new ReentrantLock();
	Condition conditionTimer_CB = lockTimer_CB.newCondition();
	Lock lockTimer_BC = new ReentrantLock();
	Condition conditionTimer_BC = lockTimer_BC.newCondition();
	
	/**
	 * Time of the last write-side progress and the count of one-second ticks since then; every
	 * accepted reply resets both.
	 */
	long timeOut_CB;
	long timeOutNum_CB;
	/**
	 * Same pair for the read side, counted in two-second ticks.
	 */
	long timeOut_BC;
	long timeOutNum_BC;
	/**
	 * Transfer number expected in header bytes 11–14 of write replies; it starts at 1 and rises by
	 * one in EndWrite, and a reply carrying 0 or another number is dropped.
	 */
	int cmdNum_CB;
	int cmdDataLength;
	byte[] cmdData;
	/**
	 * Last control command sent on the write side, kept so timer_CB can resend it.
	 */
	byte[] cmdByte_CB;
	byte[] cmdNumByte_CB;
	byte[] cmdData_CB;
	int cmdDataLength_CB;
	int isWrite_CB;
	int pakNum_CB;
	int pakTime_CB;
	Thread timer_CB;
	int pakLength_CB;
	 byte[] pakNumByte_CB;
	 byte[] pakTimeByte_CB;
	byte[] pakLengthByte_CB;
	int dataWriteLength_CB;
	int pakAllNum_CB;

	byte[] dataLengthByte_CB;
	int dataLength_CB;
	
	/**
	 * Write-side header templates: byte 2 is AA for the start request carrying the total length,
	 * BB for a data packet and 01 for the end request.
	 */
	byte[] cmdA_CB;
	byte[] cmdB_CB;
	byte[] cmdC_CB;
	
	boolean isWriteStartRun;
	Thread threadWriteStart;
	
	
	byte[] dataLengthByte_BC;
	/**
	 * Read-side replies: CC acknowledges the start, DD acknowledges a packet, FF reports all data
	 * received and 01 acknowledges the end.
	 */
	byte[] cmdA_BC;
	byte[] cmdB_BC;
	byte[] cmdC_BC;
	byte[] cmdD_BC;
	byte[] cmdE_BC;
	int pakLenth_BC;
	int pakNum_BC;
	int pakTime_BC;
	int dataReadLength_BC;
	byte[] cmdByte_BC;
	byte[] cmdNumByte_BC;
	byte[] data_CB;
	byte[] cmdData_BC;
	int cmdDataLength_BC;
	byte[] pakNumByte_BC;
	byte[] pakTimeByte_BC;
	byte[] pakLengthByte_BC;
	byte[] data_BC;
	int dataLength_BC;
	Thread timer_BC;
	int cmdNum_BC;
	/**
	 * 0 idle, 1 start acknowledged and waiting for packet 0, 2 receiving later packets.
	 */
	int isRead_BC;

	public SocketClientStreamThread(InetAddress InetAddress, UDTClient UDTClient, int Port, int DefauleLength,
									SocketClientEvent SocketClientEvent, Handler SocketClientHandler)
	{
		udtClient = UDTClient;
		inetAddress = InetAddress;
		port = Port;
		socketClientEvent = SocketClientEvent;
		socketClientHandler = SocketClientHandler;
		defauleLength = DefauleLength;

		Init();
	}

	/**
	 * Allocates the buffers, builds the header templates and starts both timers. It then either
	 * sends the HTTP payload at once or starts the queue thread.
	 */
	void Init() {
		length = defauleLength;

		isWriteStartRun = true;
		cmdData = new byte[length];

		//  写操作  C - B
		cmdNum_CB = 1;
		cmdNumByte_CB = new byte[4];
		cmdByte_CB = new byte[16];
		cmdData_CB = new byte[length];
		pakNumByte_CB = new byte[4];
		pakTimeByte_CB = new byte[4];
		pakLengthByte_CB = new byte[4];
		dataLengthByte_CB = new byte[4];
		cmdA_CB = new byte[16];
		{
			cmdA_CB[0] = (byte) 0xAA;
			cmdA_CB[1] = (byte) 0xAA;
			cmdA_CB[2] = (byte) 0xAA;
		}
		cmdB_CB = new byte[16];
		{
			cmdB_CB[0] = (byte) 0xAA;
			cmdB_CB[1] = (byte) 0xAA;
			cmdB_CB[2] = (byte) 0xBB;
		}

		cmdC_CB = new byte[16];
		{
			cmdC_CB[0] = (byte) 0xAA;
			cmdC_CB[1] = (byte) 0xAA;
			cmdC_CB[2] = (byte) 0x01;
		}

		// Polls every 100 ms while a write is active and otherwise sleeps on conditionTimer_CB
		// until InitWrite signals. A tick counts only after more than 1000 ms without progress, so
		// 30 ticks means about thirty seconds of silence.
		timer_CB = new Thread(new Runnable() {
			public void run() {
				while (true)
				{
					if (isWrite_CB > 0)
					{
						if (System.currentTimeMillis() - timeOut_CB > 1000)
						{
							timeOut_CB = System.currentTimeMillis();
							timeOutNum_CB++;
							if (timeOutNum_CB >= 30)
							{
								isWrite_CB = 0;
								// Closing and notifying run on their own thread so the timer loop
								// is not blocked; outside HTTP mode every other registered handler
								// gets event 5 before the map is cleared, then the own handler
								// gets it.
								new Thread(new Runnable() {
									public void run() {
										udtClient.Close();
										if (!udtClient.isHttp)
										{
											Iterator<Map.Entry<Byte, Handler>> it = SocketClient.HandlerList.entrySet().iterator();
											while (it.hasNext())
											{
												Map.Entry<Byte, Handler> _v = it.next();
												if (_v.getValue() != socketClientHandler)
													socketClientEvent.Event(5, null, _v.getValue());
											}
											SocketClient.HandlerList.clear();
										}
										socketClientEvent.Event(5, null, socketClientHandler);
									}
								}).start();
							}
							else
							{
								//重发当前命令
								if (isWrite_CB == 1 || cmdByte_CB[2] == 0x01)
									 {
									// Only the start request (state 1) or the end request (byte 2
									// is 01) is resent. In state 2 cmdByte_CB still holds the
									// start request, whose byte 2 is AA, so data packets are not
									// repeated here.
									udtClient.SendData(inetAddress, port, cmdByte_CB);
								}
							}
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							return;
						}
					}
					else
					{
						lockTimer_CB.lock();
						try {
							// Rechecked under the lock, so a wake-up from InitWrite between the
							// outer test and the await is not missed.
							if (isWrite_CB == 0)
								conditionTimer_CB.await();
						} catch (InterruptedException exc1) {
							lockTimer_CB.unlock();
							return;
						}
						lockTimer_CB.unlock();
					}
				}
			}
		});



		cmdNum_BC = 1;
		cmdNumByte_BC = new byte[4];
		cmdByte_BC = new byte[16];
		cmdData_BC = new byte[length];
		pakNumByte_BC = new byte[4];
		pakTimeByte_BC = new byte[4];
		pakLengthByte_BC = new byte[4];
		dataLengthByte_BC = new byte[4];
		cmdA_BC = new byte[16];
		{
			cmdA_BC[0] = (byte) 0xAA;
			cmdA_BC[1] = (byte) 0xBB;
			cmdA_BC[2] = (byte) 0xCC;
		}
		cmdB_BC = new byte[16];
		{
			cmdB_BC[0] = (byte) 0xAA;
			cmdB_BC[1] = (byte) 0xBB;
			cmdB_BC[2] = (byte) 0xDD;
		}
		cmdC_BC = new byte[16];
		{
			cmdC_BC[0] = (byte) 0xAA;
			cmdC_BC[1] = (byte) 0xBB;
			cmdC_BC[2] = (byte) 0xEE;
		}
		cmdD_BC = new byte[16];
		{
			cmdD_BC[0] = (byte) 0xAA;
			cmdD_BC[1] = (byte) 0xBB;
			cmdD_BC[2] = (byte) 0xFF;
		}
		cmdE_BC = new byte[16];
		{
			cmdE_BC[0] = (byte) 0xAA;
			cmdE_BC[1] = (byte) 0xBB;
			cmdE_BC[2] = (byte) 0x01;
		}

		// Same scheme as timer_CB, with a 2000 ms tick and a limit of 15 ticks (again about thirty
		// seconds). It resends the last reply in cmdByte_BC so the peer gets another copy if one
		// was lost.
		timer_BC = new Thread(new Runnable() {
			public void run() {
				while (true)
				{
					if (isRead_BC > 0)
					{
						if (System.currentTimeMillis() - timeOut_BC > 2000)
						{
							timeOut_BC = System.currentTimeMillis();
							timeOutNum_BC++;
							if (timeOutNum_BC >= 15)
							{
								isRead_BC = 0;
								new Thread(new Runnable() {
									public void run() {
										udtClient.Close();
										if (!udtClient.isHttp)
										{
											Iterator<Map.Entry<Byte, Handler>> it = SocketClient.HandlerList.entrySet().iterator();
											while (it.hasNext())
											{
												Map.Entry<Byte, Handler> _v = it.next();
												if (_v.getValue() != socketClientHandler)
													socketClientEvent.Event(5, null, _v.getValue());
											}
											SocketClient.HandlerList.clear();
										}
										socketClientEvent.Event(5, null, socketClientHandler);
									}
								}).start();
							}
							else
							{
								if (cmdByte_BC[2] != 0x01)
									udtClient.SendData(inetAddress, port, cmdByte_BC);
							}
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							return;
						}
					}
					else
					{
						lockTimer_BC.lock();
						try {
							if (isRead_BC == 0)
								conditionTimer_BC.await();
						} catch (InterruptedException exc1) {
							lockTimer_BC.unlock();
							return;
						}
						lockTimer_BC.unlock();
					}
				}
			}
		});

		threadWriteStart = new Thread(new Runnable() {
			public void run() {
				WriteStartThread();
			}
		});
		threadWriteStart.setName("发送");//加名字可以调试
		timer_BC.setName("读");
		timer_CB.setName("发");
		timer_CB.start();
		timer_BC.start();

		// In HTTP mode only the single payload held by udtClient is sent, and the queue thread is
		// never started.
		if (udtClient.isHttp)
		{
			InitWrite(udtClient.httpData);
		}
		else
		{
			threadWriteStart.start();
		}
	}
	
	/**
	 * Handles one received datagram of Length bytes. Packets shorter than 16 bytes are ignored;
	 * the rest are routed by bytes 0–1 and the command in byte 2, and each command is accepted
	 * only in its matching state.
	 */
	void StreamThread(byte[] Data,int Length){
		try {
			cmdDataLength = Length;
			System.arraycopy(Data, 0, cmdData,0, cmdDataLength);
			// A Length of 0 reaches this throw, while a negative Length or one larger than Data or
			// the buffer already fails in arraycopy. Both end in the catch block, which tears the
			// stream down.
			if (cmdDataLength == 0||cmdDataLength==-1)
			{
				throw new Exception();
			}
			if (cmdDataLength >= 16)
			{
				if (cmdData[0] == (byte) 0xAA&&cmdData[1] == (byte) 0xAA)//写操作
				{
					// Bytes 11–14 carry the transfer number; replies for an older or newer write
					// are dropped.
					System.arraycopy(cmdData,11, cmdNumByte_CB,0, 4);
					int _cmdNum_CB = BitConverter.toInt(cmdNumByte_CB,-1);
					if (_cmdNum_CB==0||_cmdNum_CB != cmdNum_CB) return;
					// The whole buffer is copied, so bytes past cmdDataLength keep data from
					// earlier datagrams; cmdDataLength_CB records the real size.
					System.arraycopy(cmdData,0, cmdData_CB,0, length);
					cmdDataLength_CB = cmdDataLength;
					if (cmdData_CB[2] == (byte) 0xCC && isWrite_CB > 0)							   // 0 未写操作;1 准备写操作;2 正在写操作
					{  //准备写操作(开始写)
						isWrite_CB = 2;
						// pakTime_CB grows with every packet sent, so the receiver can tell a new
						// send from a repeat.
						pakTime_CB++;
						timeOut_CB = System.currentTimeMillis();
						timeOutNum_CB = 0;
						StartWrite();
					}
					else if (cmdData_CB[2] == (byte) 0xDD && isWrite_CB == 2)
					{
						System.arraycopy(cmdData_CB,3, pakNumByte_CB,0, 4);
						int _pakNum_CB = BitConverter.toInt(pakNumByte_CB,-1);
						// Only the acknowledgement of the packet just sent advances the write; a
						// duplicate or stale one sends nothing.
						if (_pakNum_CB == pakNum_CB)
						{
							pakNum_CB++;
							pakTime_CB++;
							timeOut_CB = System.currentTimeMillis();
							timeOutNum_CB = 0;
							StartWrite();
						}
					}
					else if (cmdData_CB[2] == (byte) 0xFF && isWrite_CB > 0)
					{
						// The peer has all the data, so the end request (byte 2 = 01) is sent, and
						// timer_CB keeps resending it until the peer's 01 arrives.
						timeOut_CB = System.currentTimeMillis();
						timeOutNum_CB = 0;
						System.arraycopy(cmdC_CB,0, cmdByte_CB,0, 16);
						cmdNumByte_CB = BitConverter.getBytes(cmdNum_CB,-1);
						System.arraycopy(cmdNumByte_CB,0, cmdByte_CB,11, 4);
						udtClient.SendData(inetAddress, port, cmdByte_CB);
					}
					else if (cmdData_CB[2] == 0x01 && isWrite_CB > 0)
					{
						timeOut_CB = System.currentTimeMillis();
						timeOutNum_CB = 0;
						EndWrite();
					}
				}
				else if (cmdData[0] == (byte) 0xAA&&cmdData[1] == (byte) 0xBB)
				{
					System.arraycopy(cmdData,0, cmdData_BC,0, length);
					cmdDataLength_BC = cmdDataLength;
					// A start request is taken only while idle and only for the expected transfer
					// number; InitRead reads the total length from bytes 3–6.
					if (cmdData_BC[2] == (byte) 0xAA && isRead_BC == 0)
					{
						System.arraycopy(cmdData,11, cmdNumByte_BC,0, 4);
						int _cmdNum_BC = BitConverter.toInt(cmdNumByte_BC,-1);
						if (_cmdNum_BC==0||_cmdNum_BC != cmdNum_BC) return;
						InitRead();
					}
					else if (cmdData_BC[2] == (byte) 0xBB && isRead_BC > 0)
					{
						System.arraycopy(cmdData,11, cmdNumByte_BC,0, 4);
						int _cmdNum_BC = BitConverter.toInt(cmdNumByte_BC,-1);
						if (_cmdNum_BC==0||_cmdNum_BC != cmdNum_BC) { return; }

						System.arraycopy(cmdData_BC,3, pakNumByte_BC,0, 4);
						int _pakNum_BC = BitConverter.toInt(pakNumByte_BC,-1);
						if (isRead_BC == 2)                                     //只有在isRead_BC==1时，pakNum才等于0
						{
							StartRead();
						}
						else if (isRead_BC == 1 && _pakNum_BC == 0)
						{
							isRead_BC = 2;
							StartRead();
						}
					}
					else if (cmdData_BC[2] == 0x01)
					{
						System.arraycopy(cmdData,11, cmdNumByte_BC,0, 4);
						int _cmdNum_BC = BitConverter.toInt(cmdNumByte_BC,-1);
						// An end request for the current transfer or the one just finished is
						// answered with 01 carrying its number. The second case covers a repeat
						// after EndRead has already raised cmdNum_BC, and only the first one
						// delivers data.
						if (cmdNum_BC - _cmdNum_BC == 1 || _cmdNum_BC == cmdNum_BC)
						{
							if (isRead_BC > 0)
							{
								cmdNumByte_BC = BitConverter.getBytes(_cmdNum_BC,-1);
								System.arraycopy(cmdNumByte_BC,0, cmdE_BC,11, 4);
								udtClient.SendData(inetAddress, port, cmdE_BC);
								EndRead();
							}
							else
							{
								cmdNumByte_BC = BitConverter.getBytes(_cmdNum_BC,-1);
								System.arraycopy(cmdNumByte_BC,0, cmdE_BC,11, 4);
								udtClient.SendData(inetAddress, port, cmdE_BC);
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Stops the queue loop and both timers, drops all queued writes and resets both state
			// machines; the interrupt ends a wait in WriteStartThread.
			isWriteStartRun = false;
			timer_BC.interrupt();
			timer_CB.interrupt();
			SocketClient.dataList.clear();
			isRead_BC = 0;
			isWrite_CB = 0;
			try {
				threadWriteStart.interrupt();
			}
			catch (Exception exc){
				;
			}
		}
	}
	
	/**
	 * Body of threadWriteStart: sends queued arrays head first. After each InitWrite it waits on
	 * condition_CB until EndWrite resets isWrite_CB, so only one write is in flight.
	 */
	void WriteStartThread()
	{
		while (isWriteStartRun)
		{
			while (SocketClient.dataList.size()>0&&isWriteStartRun)
			{
				try{
					InitWrite(SocketClient.dataList.get(0));
					SocketClient.dataList.remove(0);
					try {
						lock_CB.lock();
						if (isWrite_CB != 0)
							condition_CB.await();
						lock_CB.unlock();
					} catch (Exception e) {
						lock_CB.unlock();
						return;
					}
				}
				catch(Exception exc){
					// A failure while starting a write is reported as event 99 on a new thread.
					new Thread(new Runnable() {
			            public void run() {
			            	socketClientEvent.Event(99,null,socketClientHandler);
			            }
			        }).start();
				}
			}
			try {
				lockWrite.lock();
				// With the queue empty the thread waits for startWrite; the size is rechecked
				// under lockWrite.
				if (SocketClient.dataList.size() == 0)
					conditionWrite.await();
				lockWrite.unlock();
			} catch (InterruptedException e) {
				lockWrite.unlock();
				return;
			}
		}
	}

	/**
	 * Wakes WriteStartThread when it waits on an empty queue, so it drains SocketClient.dataList
	 * again.
	 */
	public void startWrite() {
		// 唤醒发送线程
		lockWrite.lock();
		conditionWrite.signalAll();
		lockWrite.unlock();
	}

	/**
	 * Starts a read after the peer's start request. It resets the counters, sizes data_BC to the
	 * declared length but at most one packet's payload, acknowledges with CC and wakes timer_BC.
	 * With length 1024 and 5000 declared bytes, the buffer starts at 1008.
	 */
	void InitRead(){
		timeOut_BC=System.currentTimeMillis();
		timeOutNum_BC = 0;
		isRead_BC = 1;
		pakNum_BC = 0;
		pakTime_BC = 0;
		pakLenth_BC = 0;
		dataReadLength_BC = 0;
		System.arraycopy(cmdData_BC,3, dataLengthByte_BC,0, 4);
		dataLength_BC = BitConverter.toInt(dataLengthByte_BC,-1);
		data_BC = new byte[Math.min(dataLength_BC, length - 16)];

		System.arraycopy(cmdA_BC,0, cmdByte_BC,0, 16);
		cmdNumByte_BC = BitConverter.getBytes(cmdNum_BC,-1);
		System.arraycopy(cmdNumByte_BC,0, cmdByte_BC,11, 4);
		udtClient.SendData(inetAddress, port, cmdByte_BC);

		lockTimer_BC.lock();
		conditionTimer_BC.signalAll();
		lockTimer_BC.unlock();
	}
	
	void StartRead(){
		System.arraycopy(cmdData_BC,3, pakNumByte_BC,0, 4);
		System.arraycopy(cmdData_BC,7, pakTimeByte_BC,0, 4);
		int _pakNum = BitConverter.toInt(pakNumByte_BC,-1);
		int _pakTime = BitConverter.toInt(pakTimeByte_BC,-1);
		// Accepts only the expected packet number with a newer send time, so a repeat of an
		// accepted packet is dropped.
		if (_pakNum == pakNum_BC && _pakTime > pakTime_BC)
		{
			timeOut_BC = System.currentTimeMillis();
			timeOutNum_BC = 0;
			pakNum_BC++;
			pakTime_BC = _pakTime;
			// Packet n (counting from 0) lands at n·(length−16); with length 1024, packet 2 starts
			// at 2016.
			int _offset = (pakNum_BC - 1) * (length - 16);
			ensureReadCapacity(_offset + cmdDataLength_BC - 16);
			System.arraycopy(cmdData_BC,16, data_BC, _offset,cmdDataLength_BC - 16);
			dataReadLength_BC += cmdDataLength_BC - 16;
			// Completion is judged by byte count alone: the buffer is then trimmed to the declared
			// length and FF is sent, otherwise DD acknowledges the packet just stored.
			if (dataReadLength_BC == dataLength_BC)
			{
				if (data_BC.length != dataLength_BC)
					data_BC = Arrays.copyOf(data_BC, dataLength_BC);
				System.arraycopy(cmdD_BC,0,cmdByte_BC,0, 16);
				cmdNumByte_BC = BitConverter.getBytes(cmdNum_BC,-1);
				System.arraycopy(cmdNumByte_BC,0, cmdByte_BC,11, 4);
				udtClient.SendData(inetAddress, port, cmdByte_BC);
			}
			else
			{
				byte[] _temp = BitConverter.getBytes(pakNum_BC - 1,-1);
				System.arraycopy(_temp,0, cmdB_BC,3, 4);
				System.arraycopy(cmdB_BC,0, cmdByte_BC,0, 16);
				cmdNumByte_BC = BitConverter.getBytes(cmdNum_BC,-1);
				System.arraycopy(cmdNumByte_BC,0, cmdByte_BC,11, 4);
				udtClient.SendData(inetAddress, port, cmdByte_BC);
			}
		}
	}

	/**
	 * Grows data_BC to the larger of Needed and twice its size, capped at the declared length.
	 * With 1024-byte packets and 5000 declared bytes it goes 1008, 2016, 4032, then 5000 for the
	 * last 968-byte packet.
	 */
	private void ensureReadCapacity(int Needed) {
		if (Needed > data_BC.length && data_BC.length < dataLength_BC) {
			long _size = Math.max((long) Needed, (long) data_BC.length * 2);
			data_BC = Arrays.copyOf(data_BC, (int) Math.min(_size, (long) dataLength_BC));
		}
	}

	/**
	 * Raises the expected transfer number and delivers the data on a new thread. Byte 0 is a
	 * handler id: 0, or HTTP mode, means the own handler, otherwise the one registered under that
	 * id in SocketClient.HandlerList. The remaining bytes go out as event 4, and with no such
	 * handler nothing is delivered.
	 */
	void EndRead() {
		cmdNum_BC++;
		// Cleared here, so a repeated end packet is only acknowledged, and the data is taken
		// before a next read can replace it.
		isRead_BC = 0;
		final byte[] _data = data_BC;
		new Thread(new Runnable() {
            public void run() {
            	Handler _socketClientHandler;
            	byte _id = _data[0];
            	byte[] _temp = new byte[_data.length-1];
            	System.arraycopy(_data, 1, _temp, 0, _data.length-1);
            	if(udtClient.isHttp){
            		_socketClientHandler = socketClientHandler;
            	}
            	else{
            		_socketClientHandler = SocketClient.HandlerList.get(_id);
            	}
            	if(_socketClientHandler!=null||_id==0){
            		if(_id==0){
						socketClientEvent.Event(4, _temp, socketClientHandler);
					}
					else{
						socketClientEvent.Event(4, _temp, _socketClientHandler);
					}
            	}
            }
        }).start();
	}
	
	/**
	 * Starts sending Data in state 1: the start request carries the total length in bytes 3–6 and
	 * cmdNum_CB in 11–14, and timer_CB then repeats it until the peer answers CC. With length 1024
	 * and 2500 bytes, 2500/1008 is 2 remainder 484, so pakAllNum_CB is 3.
	 */
	void InitWrite(byte[]Data){
		timeOut_CB = System.currentTimeMillis();
		timeOutNum_CB = 0;
		data_CB = Data;
		isWrite_CB = 1;
		dataLength_CB = data_CB.length;
		if (dataLength_CB % (length - 16) == 0)
			pakAllNum_CB = dataLength_CB / (length - 16);
		else
			pakAllNum_CB = dataLength_CB / (length - 16) + 1;
		pakNum_CB = 0;
		pakTime_CB = 0;
		dataLengthByte_CB = BitConverter.getBytes(dataLength_CB, -1);
		System.arraycopy(dataLengthByte_CB,0, cmdA_CB,3, 4);
		System.arraycopy(cmdA_CB,0, cmdByte_CB,0, 16);
		cmdNumByte_CB = BitConverter.getBytes(cmdNum_CB,-1);
		System.arraycopy(cmdNumByte_CB,0, cmdByte_CB,11, 4);
		udtClient.SendData(inetAddress, port, cmdByte_CB);
		lockTimer_CB.lock();
		conditionTimer_CB.signalAll();
		lockTimer_CB.unlock();
	}
	
	/**
	 * Sends packet pakNum_CB: a full packet while at least length−16 bytes remain, otherwise a
	 * shorter last one. Example: 2500 bytes with length 1024 go out as 1024, 1024 and 500 bytes.
	 * Once nothing remains no packet is sent, and the exchange waits for the peer's FF.
	 */
	void StartWrite(){
		if (dataLength_CB - pakNum_CB * (length - 16) >= length - 16)
		{
			pakNumByte_CB = BitConverter.getBytes(pakNum_CB, -1);
			pakTimeByte_CB = BitConverter.getBytes(pakTime_CB, -1);
			System.arraycopy(pakNumByte_CB,0, cmdB_CB,3, 4);
			System.arraycopy(pakTimeByte_CB,0, cmdB_CB,7, 4);
			// cmdData_CB, which held the received reply, is reused as the send buffer for full
			// packets.
			System.arraycopy(cmdB_CB,0, cmdData_CB,0, 16);
			cmdNumByte_CB = BitConverter.getBytes(cmdNum_CB,-1);
			System.arraycopy(cmdNumByte_CB,0, cmdData_CB,11, 4);
			System.arraycopy(data_CB, pakNum_CB * (length - 16),
					cmdData_CB, 16, length - 16);
			udtClient.SendData(inetAddress, port, cmdData_CB);
		}
		else
		{
			int _length = (dataLength_CB - pakNum_CB * (length - 16));
			if (_length > 0)
			{
				byte[] _temp = new byte[_length + 16];
				pakNumByte_CB = BitConverter.getBytes(pakNum_CB, -1);
				pakTimeByte_CB = BitConverter.getBytes(pakTime_CB, -1);
				System.arraycopy(pakNumByte_CB,0, cmdB_CB,3, 4);
				System.arraycopy(pakTimeByte_CB,0, cmdB_CB,7, 4);
				System.arraycopy(cmdB_CB,0, _temp,0, 16);
				cmdNumByte_CB = BitConverter.getBytes(cmdNum_CB,-1);
				System.arraycopy(cmdNumByte_CB,0, _temp,11, 4);
				System.arraycopy(data_CB, pakNum_CB * (length - 16),
						_temp, 16, _length);
				udtClient.SendData(inetAddress, port, _temp);
			}
		}
	}
	
	/**
	 * Finishes a write after the peer's 01: the raised transfer number makes late replies for this
	 * write drop, and WriteStartThread is released for the next queued array.
	 */
	void EndWrite(){
		cmdNum_CB++;
		isWrite_CB = 0;
		lock_CB.lock();
		condition_CB.signalAll();
		lock_CB.unlock();
	}
}
