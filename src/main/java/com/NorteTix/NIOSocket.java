/*
 * A non-blocking TCP client that frames each message with a 12-byte little-endian header holding
 * magic, type and body length. ConnectHost starts one thread that resolves the name and begins the
 * connect. That thread then runs a selector loop, which finishes the connect, switches to reads
 * and hands each complete UTF-8 body to the SocketHandler. Send writes directly from the caller's
 * thread. Close clears the loop flag and wakes the selector, and the thread then closes the
 * channel and selector; closures and failures are reported through AsyncSockClosed.
 */
package com.NorteTix;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;

// java nio socket, use for data transfer
public class NIOSocket {
	
	private static Charset mCharSet = Charset.forName("UTF-8");
	/**
	 * Every frame starts with this value, and readMsg discards headers whose first int differs.
	 */
	static int InitMagicNum = 100001399;			// magic number
	public boolean IsConnected = false;						// socket connected
	/**
	 * Read by both the loop thread and Send. It is cleared by Close or by a failed connect.
	 */
	boolean LoopEventRunning = true;			// loop event
	
	public String HostName;								// host name
	public String Ip;									// host ip
	public int Port;
	
	/**
	 * A Thread can be started only once, so ConnectHost works a single time per NIOSocket.
	 */
	Thread LoopEventThread = new Thread("SockLoopEventThread") {
		@Override
		public void run() {
			Ip = HostGetIPAddress(HostName);
			// If the name does not resolve, the thread closes the channel and selector and reports
			// closed without entering the loop.
			if (Ip == null) {
				Log.e("IxneRel", String.format("NotFound Host[%s]", HostName));
				// host error
				try {
					mClientChannel.close();
					mSelector.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				_MainHandler.AsyncSockClosed();
				return;
			}
			else {
				Log.e("IxneRel", String.format("NIOSocket======ConnectIp(%s,%s,%d)", HostName, Ip, Port));
				ConnectIp(Ip, Port);
			}
			// LoopEvent never returns a negative value, so only Close or a failed connect ends this loop.
			while(LoopEventRunning) {
				if (LoopEvent() < 0)
					break;
			}
			Log.e("IxneRel", String.format("NIOSocket======Close3"));
			try {
				mClientChannel.close();
				Log.e("IxneRel", String.format("NIOSocket======Close4"));
				mSelector.close();		
				Log.e("IxneRel", String.format("NIOSocket======Close5"));
				mClientChannel = null;
				Log.e("IxneRel", String.format("NIOSocket======Close6"));
			} catch (IOException e) {
				e.printStackTrace();
			}	
			
			Log.e("IxneRel", String.format("NIOSocket======Finnished Close"));
			Log.e("IxneRel", String.format("NIOSocket======LoopEventThread Exit"));
		}
		};
	
    private SocketChannel mClientChannel;
    private Selector mSelector;
	public SocketHandler _MainHandler;
	
	class SendItem {
		int BuffType;
		byte[] Buff;
		SendItem(int Type, byte[] Data) {
			BuffType = Type;
			Buff = Data;
		}
	}
	public NIOSocket(SocketHandler Handler) {
		
		// The receive header uses the same little-endian order that Send writes.
		Prefix.order(ByteOrder.LITTLE_ENDIAN);
		
		_MainHandler = Handler;
		try {
			mSelector = Selector.open();
    		mClientChannel = SocketChannel.open();
    		mClientChannel.configureBlocking(false);
			mClientChannel.register(mSelector, SelectionKey.OP_CONNECT);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	// close socket
	// close loop event thread
	public void Close() {
		Log.e("IxneRel", String.format("NIOSocket======Close1"));
		Log.e("IxneRel", new Throwable().getStackTrace().toString());
		// The flag is cleared before wakeup, so the woken select returns and the loop sees false
		// and exits.
		LoopEventRunning = false;
		mSelector.wakeup();
	}
	
	// connect host
	private void Connect() {
		try {
			// On a non-blocking channel connect usually returns before completing. The OP_CONNECT
			// key in LoopEvent finishes it with finishConnect.
			mClientChannel.connect(new InetSocketAddress(Ip, Port));
		} catch (IOException e) {
			e.printStackTrace();
			LoopEventRunning = false;
			_MainHandler.AsyncSockClosed();
			return;
		}		
		
		Log.e("IxneRel", String.format("NIOSocket======Connected"));
	}
	
	// send message
	public int Send(String Buff) {
		// Sent as type 0, with the bytes in the platform default charset.
		return Send(0, Buff.getBytes());
	}
	
	// main loop event
	private int LoopEvent() {
		try {
			// Blocks until a key is ready or Close calls wakeup.
			mSelector.select();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Set<SelectionKey> selectedKeys = mSelector.selectedKeys();
		Iterator<SelectionKey> iterator = selectedKeys.iterator();
		while (iterator.hasNext()) {
			SelectionKey key = (SelectionKey) iterator.next();
			// The key is removed from the selected set so the same readiness is not handled twice.
			iterator.remove();
			if (key.isValid()) {
	            if (key.isConnectable()) {
	            	try {
						mClientChannel.finishConnect();
					} catch (IOException e) {
						// A failed connect is reported, but the loop keeps running until Close.
						_MainHandler.AsyncSockClosed();	
						continue;
					}
	            	
					connectServer();
	                try {
						// Replaces OP_CONNECT interest with OP_READ on the same key.
						mClientChannel.register(mSelector, SelectionKey.OP_READ);
					} catch (ClosedChannelException e) {
						e.printStackTrace();
					}
	            } 
	            else if (key.isReadable()) {
	            	if (readMsg(key) < 0) {
						try {
							// An interest set of 0 stops further read events after end of stream
							// or an error.
							mClientChannel.register(mSelector, 0);
						} catch (ClosedChannelException e) {
							e.printStackTrace();
						}
	            		_MainHandler.AsyncSockClosed();	
	            	}
	            } 
	            else if (key.isWritable()) {
	            }
			}
			Log.e("IxneRel", String.format("mSelector.select()"));
		}
		return 0;
	}
	
	// connected
	private void connectServer() {
		// Keeps AsyncSockConnected from being reported twice.
		if (IsConnected)
			return;
    	IsConnected = true;
    	Log.e("IxneRel", String.format("NIOSocket======Host Connect success"));
		_MainHandler.AsyncSockConnected();	
	}
	
	// recv message
	ByteBuffer Prefix = ByteBuffer.allocate(0x0c);
	/**
	 * Once Prefix is full, a later call skips the header loop and continues filling this body from
	 * where it stopped.
	 */
	ByteBuffer ByteBuff;
	private int readMsg(SelectionKey key) {
		int readCount;
		if ((key == null) || (mClientChannel == null))
			return -1;
		
		SelectableChannel keyChane = key.channel();
		if (keyChane != mClientChannel) {
			return -1;
		}
		if (!mClientChannel.isConnected()) {
			Log.e("IxneRel", "NIOSocket======readMsg Connect isNotConnected");
			return -1;
		}

		// recv prefix: magic, type, length
		while (Prefix.position() < Prefix.capacity()) {
			readCount = 0;
			try {
				readCount = mClientChannel.read(Prefix);
			} catch (IOException e) { readCount = -1; }
			// 0 means no data for now. -1 at end of stream or on an IOException
			// is returned to the caller.
			if (readCount <= 0)
				return readCount;
			if (Prefix.position() == Prefix.capacity()) {
				int Magic = Prefix.getInt(0);
				int MsgType = Prefix.getInt(4);
				int MsgLen = Prefix.getInt(8);
				Log.v("IxneRel", String.format("readMsg-Prefix[%x][%d][%d]", Magic, MsgType, MsgLen));
				// Rejects a bad magic or a body length below 0 or over 10240 bytes. Keeping the last 8 bytes leaves
				// position 8, so each retry reads 4 new bytes.
				if (Magic != InitMagicNum || MsgLen < 0 || MsgLen > 10*1024) {
					// shift by one int and keep searching for the magic number
					((Buffer) Prefix).clear();
					Prefix.putInt(MsgType);
					Prefix.putInt(MsgLen);
					continue;
				}
				
				// recv body
				ByteBuff = ByteBuffer.allocate(MsgLen);
				break;
			}
			else
				return readCount;
		}

		while (ByteBuff.position() < ByteBuff.capacity()) {		
			readCount = 0;
			try {
				readCount = mClientChannel.read(ByteBuff);
			} catch (IOException e) {
				e.printStackTrace();
				readCount = -1;
			}
	        if (readCount <= 0) {
	        	return readCount;
	        }
		}
		
		String str = "";
		try {
			// Decoding waits for the full body length, so a multi-byte character split across
			// reads is still decoded whole.
			str = new String(ByteBuff.array(), "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.e("IxneRel", String.format("NIOSocket======Recv[%s]", str));
		_MainHandler.AsyncRecvMsg(str);			
		
		// Fresh buffers for the next frame. Without a new Prefix, the full old one would make the
		// next call skip the header.
		Prefix = ByteBuffer.allocate(0x0c);
		Prefix.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuff = null;
		
		return 0;
	}
	
	// send message
	public int Send(int BuffType, byte[] Buff) {
		if(!LoopEventRunning)			// closed
			return -1;
		if (Buff == null)
			return -1;
		
	    ByteBuffer HeadBuf = null;
		try {
			int Len = Buff.length;
			// For example, a 5-byte body of type 2 sends the magic, 2 and 5 as three little-endian
			// ints, then the 5 body bytes.
			HeadBuf = ByteBuffer.allocate(0x0c);
			HeadBuf.order(ByteOrder.LITTLE_ENDIAN);
			HeadBuf.putInt(InitMagicNum);
			HeadBuf.putInt(BuffType);
			HeadBuf.putInt(Len);
			((Buffer) HeadBuf).flip();
			// A non-blocking write may take only part of the buffer, so this keeps writing until
			// nothing remains.
			while (HeadBuf.hasRemaining())
				mClientChannel.write(HeadBuf);
				
			ByteBuffer WBuf = ByteBuffer.wrap(Buff);
			while (WBuf.hasRemaining())
			    mClientChannel.write(WBuf);
		} catch (IOException e) {
			e.printStackTrace();
			_MainHandler.AsyncSockClosed();				
		} catch (NotYetConnectedException e) {
			e.printStackTrace();				
			_MainHandler.AsyncSockClosed();	
		}
		// Returns 0 even after a write error, which shows only through AsyncSockClosed.
		return 0;
	}
	
	// connect host
	public void ConnectHost(String Host, int HostPort) {
		HostName = (Host != null) ? Host : "";
		Port = HostPort;
		Log.e("IxneRel", String.format("NIOSocket======ConnectHost(%s,%d)", HostName, HostPort));
		LoopEventThread.start();
	}
	
	// connect ip
	private void ConnectIp(String Ip, int HostPort) {
		Port = HostPort;
		Connect();
	}
    
	// get host address
	String HostGetIPAddress(String HostName) {
		InetAddress[] res = null;
		try {
			res = InetAddress.getAllByName(HostName);
		} catch (UnknownHostException e) {
			Log.e("IxneRel", String.format("NIOSocket======HostName(%s) not found", this.HostName));
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return null;
		}
		if (res == null)
			return null;
		if (res.length <= 0)
			return null;
		String add = res[0].getHostAddress();
		return add;
	}
}
