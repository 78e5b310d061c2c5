/*
 * Static facade over one shared TCPClient. It resolves through a stored DNS string, sends framed
 * byte packets, and routes results back to HandlerEvents on the main looper. Init(String,
 * HandlerEvent) must run first: it builds the main-looper Handler and the event sink, and
 * registers the default handler under key 0. Each outgoing packet gets a leading ID byte. A
 * nonzero ID is the key in handlerBases under which the caller's handler waits. SendHandler later
 * fans a result out to every waiting handler other than the default one and then drops those
 * entries. The default handler stays registered.
 */
package com.taldevo.socket.tcp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketTcpClient {
	public static final int ConnectTimeOut=0;
	public static final int ConnectOK=1;
	public static final int ConnectClose=5;
	public static final int ReadOK=4;
	public static final int DNSError=6;
	public static final int NotNetwork=7;
	public static final int SendData=8;
	public static final int ConnectError=9;
	public static final int ConnectRun=10;
	
	static SocketTcpClientEvent socketTcpClientEvent;
	static Handler mainHandler;
	public static boolean isInit=false;
	static int isAgainNum=0;
	static String DNS;
	static String IP;
	static String Port;
	static HandlerEvent SocketTcpClientHandler;
	/** Builds the events one at a time, in the order they happen. */
	static final ExecutorService eventThread=Executors.newSingleThreadExecutor();
	
	
	/**
	 * Keyed by the first byte of each sent packet; key 0 always holds the default handler from
	 * Init, and keys 1 to 100 hold one-shot handlers added by SendData.
	 */
	static ConcurrentHashMap<Byte,HandlerBase> handlerBases=new ConcurrentHashMap<Byte,HandlerBase>();
	
	/**
	 * Stores the DNS string and default handler, then delegates to Init() to create and connect
	 * the client; mainHandler must be set here before any event is posted.
	 */
	public static void Init(String DNS,HandlerEvent SocketClientHandler) throws IOException{
		mainHandler=new Handler(Looper.getMainLooper());
		SocketTcpClient.DNS=DNS;
		SocketTcpClientHandler=SocketClientHandler;
		socketTcpClientEvent=new SocketTcpClientEvent(){

			@Override
			public void Event(final int type, final byte[] data, final HandlerEvent handler) {
				// Each event is built on the event thread, then posted so handler.sendMessage runs
				// on the main looper; the Bundle carries "Type" and "Data".
				eventThread.execute(new Runnable(){
					@Override
					public void run() {
						final Message msg=new Message();
						Bundle b=new Bundle();
						b.putInt("Type", type);
						b.putByteArray("Data", data);
						msg.setData(b);
						mainHandler.post(new Runnable(){
							@Override
							public void run() {
								handler.sendMessage(msg);
							}});
					}});
			}
		};
		// The default handler is registered with Type 1, the same Type that SendData(byte[]) uses.
		handlerBases.put((byte)0, new HandlerBase().setHandler(SocketClientHandler).setType(1));
		Init();
	}
	
	static TCPClient tcpClient;
	/**
	 * Creates the TCPClient only once, so later calls reuse it. A connect thread starts only while
	 * isConnect reads 0, so a call made while a connection attempt is under way adds no second
	 * one.
	 */
	static void Init(){
		if(tcpClient==null){
			tcpClient= new TCPClient(DNS,socketTcpClientEvent,SocketTcpClientHandler);
		}
		isInit=true;
		if(tcpClient.isConnect.intValue()==0){
			new Thread(new Runnable(){
				@Override
				public void run() {
					isInit=true;
					tcpClient.Connect();
				}}).start();
		}
		
	}
	
	/**
	 * Runs on a fresh thread. Keys are collected first and removed after the loop, so every
	 * non-default entry present during the scan gets the same Type and Data.
	 */
	public static void SendHandler(final int Type,final byte[] Data){
		new Thread(new Runnable(){
			@Override
			public void run() {
				ArrayList<Byte> _delete=new ArrayList<Byte>();
				Iterator<Map.Entry<Byte, HandlerBase>> it = handlerBases.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<Byte, HandlerBase> _v=it.next();
					HandlerBase hb=_v.getValue();
					// Skipping the default handler keeps the key 0 entry registered across every
					// fan-out.
					if(hb!=null && hb.handler!=SocketTcpClientHandler){
						socketTcpClientEvent.Event(Type, Data, hb.handler);
						_delete.add(_v.getKey());
					}
				}
				for(byte b : _delete){
					handlerBases.remove(b);
				}
			}
		}).start();
	}
	
	public static void Close(boolean isEvent){
		if(tcpClient!=null){
			tcpClient.Close(isEvent);
		}
	}
	
	/**
	 * Returns false only when Init never stored a DNS string. Before initialization, a non-empty
	 * DNS runs Init(); after it, Connect is simply retried on a new thread. An empty DNS still
	 * returns true without doing anything.
	 */
	public static boolean AgainInit(){
		if(DNS == null) return false;
		if(!isInit){
			if(!"".equals(DNS))
				Init();
		}else{
			new Thread(new Runnable(){
				@Override
				public void run() {
					tcpClient.Connect();
				}}).start();
		}
		return true;
	}
	
	/**
	 * No handler and Type 1: the packet goes out with ID byte 0, and nothing is registered for its
	 * reply.
	 */
	public static void SendData(byte[] Data){
		SendData(Data,null,1);
	}
	
	/**
	 * With a handler this overload uses Type 0, unlike the Type 1 of the handler-less overload.
	 */
	public static void SendData(byte[] Data,HandlerEvent SocketClientHandler){
		SendData(Data,SocketClientHandler,0);
	}
	
	public static void SendData(byte[] Data,HandlerEvent SocketClientHandler,int Type){
		// Sending proceeds only while isConnect reads 2. Otherwise the given handler receives a
		// ConnectError message right away, and the packet is dropped.
		if(tcpClient==null || tcpClient.isConnect.intValue()!=2){
			// The default handler is told about the failed send only when a client exists and its
			// isConnect reads 0.
			if(socketTcpClientEvent!=null && SocketTcpClientHandler!=null && tcpClient!=null && tcpClient.isConnect.intValue()==0) socketTcpClientEvent.Event(SendData, null, SocketTcpClientHandler);
			if(SocketClientHandler!=null ){
				Message msg=new Message();
				Bundle b=new Bundle();
				b.putInt("Type", ConnectError);
				b.putByteArray("Data", null);
				msg.setData(b);
				SocketClientHandler.sendMessage(msg);
			}
			return;
		}
		// Frames the packet as one ID byte followed by Data. For example, Data {5,6} with ID 7
		// becomes {7,5,6}.
		byte[] _temp=new byte[Data.length+1];
		System.arraycopy(Data, 0, _temp, 1, Data.length);
		if(SocketClientHandler==null){
			_temp[0]=0;
		}else{
			// A fresh ID from GetID is never 0, so it cannot replace the default entry. Once IDs
			// repeat after 100 sends, put replaces any entry still waiting under that key.
			_temp[0]=GetID();
			handlerBases.put(_temp[0], new HandlerBase().setHandler(SocketClientHandler).setType(Type));
		}
		tcpClient.SendData(_temp);
	}
	
	static byte ID;
	
	/**
	 * Increments the ID and wraps it back to 1 past 100, so IDs cycle 1 to 100. For example, 100
	 * becomes 101, which fails the check and resets to 1; the byte never reaches its 127 limit.
	 */
	public static byte GetID(){
		ID++;
		if(ID>100) ID=1;
		return ID;
	}
	
	public static boolean isInit(){
		return isInit;
	}
	
	/**
	 * Reports 0 before any client exists, so callers need no null check.
	 */
	public static int isConnect(){
		return tcpClient==null?0:tcpClient.isConnect.intValue();
	}
	public static void AutoConnect(){
		AgainInit();
	}
}
