/*
 * Queues the same socket and Bluetooth events as SocketHandler, but holds a handler instead of
 * extending one. Each Async method obtains a Message aimed at the nested CMsgHandler, fills in obj
 * or arg1, and sends it. CMsgHandler's handleMessage gets each message along with the owning
 * SocketHandler2 and calls that owner's matching callback.
 */
package com.NorteTix;

import android.os.Message;

public abstract  class SocketHandler2 {

    private static final int MSG_RECVMSG = 	0;
    private static final int MSG_SOCKCLOSE = 1;
    private static final int MSG_BTDEVICEPAIR= 	2;
    private static final int MSG_SOCKCONNECTED=3;
    private static final int MSG_SOCKSEND=4;

    /**
     * Built during field initialisation, before any subclass constructor body runs, so every Async
     * call has a target.
     */
    CMsgHandler hdl=new CMsgHandler(this);

    /**
     * Being a static nested class, it keeps no implicit outer reference; the owner is reached only
     * through the value given to the NoneLeakHandler constructor.
     */
    static class CMsgHandler extends NoneLeakHandler<SocketHandler2> {

        private CMsgHandler(SocketHandler2 ForEachNode) {
            super(ForEachNode);
        }
        @Override
        public void handleMessage(Message msg, SocketHandler2 hdl){
            // Unlike SocketHandler there is no try/catch here, so an exception from a callback or
            // a wrong obj type escapes handleMessage.
            switch (msg.what) {
                case MSG_RECVMSG:
                    hdl.RecvDataMessage( (String)msg.obj );
                    break;
                case MSG_SOCKCLOSE:   	                //通知断开事件
                    hdl.SockClosed();
                    break;
                case MSG_BTDEVICEPAIR:
                    hdl.BTDeivcePair(msg.obj);
                    break;
                case MSG_SOCKCONNECTED:
                    hdl.SockConnected();
                    break;
                case MSG_SOCKSEND:
                    hdl.Send(msg.arg1,(byte[])msg.obj);
                    break;
            }
        };
    };
    public void AsyncRecvMsg( String Msg){
        // Passing hdl to Message.obtain sets it as the target, so CMsgHandler receives the
        // message.
        Message msg = Message.obtain(hdl, MSG_RECVMSG);
        msg.obj=Msg;
        hdl.sendMessage(msg);
    }
    public void AsyncSockConnected(){
        Message msg = Message.obtain(hdl, 	MSG_SOCKCONNECTED);
        hdl.sendMessage(msg);
    }
    public void AsyncSockClosed(){
        Message msg = Message.obtain(hdl, 	MSG_SOCKCLOSE);
        hdl.sendMessage(msg);
    }
    public void AsyncSend(int BuffType,byte[] Msg){
        Message msg = Message.obtain(hdl, 	MSG_SOCKSEND);
        msg.arg1=BuffType;
        msg.obj=Msg;
        hdl.sendMessage(msg);
    }
    public void AsyncBTDeivcePair(Object btDevice){
        Message msg = Message.obtain(hdl, 	MSG_BTDEVICEPAIR);
        msg.obj=btDevice;
        hdl.sendMessage(msg);
    }

    abstract public void  RecvDataMessage(String msg);
    public void  BTDeivcePair(Object btDevice){
    }
    abstract public void  Send(int BuffType,byte[] sendBuf);
    abstract public void  SockClosed();
    abstract public void  SockConnected();
}
