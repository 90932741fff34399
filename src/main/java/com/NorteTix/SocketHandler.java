/*
 * Moves socket and Bluetooth events onto the thread of this Android Handler's Looper. Each Async
 * method wraps an event in a Message tagged with a private code and queues it. handleMessage later
 * switches on that code and calls the matching callback, which subclasses implement.
 */
package com.NorteTix;

import android.os.Handler;
import android.os.Message;

public abstract  class SocketHandler extends Handler {

    /**
     * Codes travel in Message.what and must stay distinct, since handleMessage picks the callback
     * from them.
     */
    private static final int MSG_RECVMSG = 	0;
    private static final int MSG_SOCKCLOSE = 1;
    private static final int MSG_BTDEVICEPAIR= 	2;
    private static final int MSG_SOCKCONNECTED=3;
    private static final int MSG_SOCKSEND=4;

    public void AsyncRecvMsg( String Msg){
        Message msg = this.obtainMessage(MSG_RECVMSG);
        msg.obj=Msg;
        this.sendMessage(msg);
    }
    public void AsyncSockConnected(){
        Message msg = this.obtainMessage(MSG_SOCKCONNECTED);
        this.sendMessage(msg);
    }
    public void AsyncSockClosed(){
        Message msg = this.obtainMessage(MSG_SOCKCLOSE);
        this.sendMessage(msg);
    }
    /**
     * BuffType rides in arg1 and the buffer in obj, so Send gets both back when the message is
     * handled.
     */
    public void AsyncSend(int BuffType,byte[] Msg){
        Message msg = this.obtainMessage(MSG_SOCKSEND);
        msg.arg1=BuffType;
        msg.obj=Msg;
        this.sendMessage(msg);
    }
    public void AsyncBTDeivcePair(Object btDevice){
        Message msg = this.obtainMessage(MSG_BTDEVICEPAIR);
        msg.obj=btDevice;
        this.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        // A callback's exception, including a ClassCastException from a wrong obj type, is printed
        // and swallowed so later messages still get handled. A code outside 0 to 4 is ignored.
        try {
            switch (msg.what) {
                case MSG_RECVMSG:
                    RecvDataMessage( (String)msg.obj );
                    break;
                case MSG_SOCKCLOSE:   	                //通知断开事件
                    SockClosed();
                    break;
                case MSG_BTDEVICEPAIR:
                    BTDeivcePair(msg.obj);
                    break;
                case MSG_SOCKCONNECTED:
                    SockConnected();
                    break;
                case MSG_SOCKSEND:
                    Send(msg.arg1,(byte[])msg.obj);
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    abstract public void  RecvDataMessage(String msg);
    /**
     * Does nothing by default, so only subclasses that care about pairing override it.
     */
    public void  BTDeivcePair(Object btDevice){
    }
    abstract public void  Send(int BuffType,byte[] sendBuf);
    abstract public void  SockClosed();
    abstract public void  SockConnected();
}
