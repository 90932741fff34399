/*
 * Process-wide registry that wakes every registered Handler with an empty message 0. Weak
 * references let a Handler be collected without unregistering, and CheckRemove prunes cleared
 * entries before each add and each broadcast.
 */
package com.IxneRel.Today;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class CTestDataChangedNotify {
	static CTestDataChangedNotify sInstance;
	static {
		sInstance = new CTestDataChangedNotify();
	}
	public static CTestDataChangedNotify Instance(){return sInstance;}

	LinkedList<WeakReference<Handler>> HandlerSet = new LinkedList<WeakReference<Handler>>();
	public void RegisterHandler(Handler Hd){
		CheckRemove();
		// Duplicates are kept, so a Handler registered twice gets two messages per broadcast.
		HandlerSet.add(new WeakReference<Handler>(Hd));
	}
	public void BroadcastMsg(){
		CheckRemove();
		for(WeakReference<Handler> Hd:HandlerSet){
			Handler hd = Hd.get();
			if (hd==null) continue;
			hd.sendEmptyMessage(0);	//中间消息可以为空

		}
	}
	void CheckRemove(){
		Iterator<WeakReference<Handler>> iterator = HandlerSet.iterator();
		while (iterator.hasNext()) {
			WeakReference<Handler> next = iterator.next();
			Handler handler = next.get();
			if (handler == null) {
				iterator.remove();
			}
		}
	}
}
