/*
 * Hands items between threads through a FIFO list whose own monitor guards every access. PushNew
 * appends an item and wakes one waiting reader, and GetNew blocks until an item is present, then
 * removes the oldest.
 */
package com.RaldaTo;

import java.util.LinkedList;

//用于线程数据缓冲的模板类
public class ThreadBuff<T> {
    int  Size=0,MaxSize=-1;
    LinkedList<T> mSignalList = new LinkedList<T>();    // 信号队列   
    
    
    /**
     * When a MaxSize is set and reached, the item is not stored, yet the current size is still
     * returned and a waiter is still notified.
     */
    public int PushNew(T msg  ){        
        synchronized(mSignalList){
            if(MaxSize<0 || mSignalList.size()<MaxSize)
            mSignalList.addLast(msg);
            int size=mSignalList .size();
            mSignalList.notify();            
            return size;
        }        
    }
    public int GetBuffSize(){
         synchronized(mSignalList){
            return mSignalList.size();
         }
            
    }
    public final T GetNew(){
        // The loop re-checks for emptiness after each wake-up, and an interrupt while waiting ends
        // the call with null.
        for(;;){
            synchronized(mSignalList){
                if(mSignalList.isEmpty())
                try {
                   mSignalList.wait();                   
                } catch (InterruptedException ex) {                    
                    return null;
                }
            else
                return mSignalList.removeFirst();
            }
            
        }
        
    }
    /**
     * A negative value, including the default -1, means no limit.
     */
    public final void SetMaxSize(int adt)
    {
        MaxSize=adt;
    }
    
}
