package com.NorteTix;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly, so a pending message does not keep the owner
 * alive. The owner is null in handleMessage once it is gone.
 */
public abstract class NoneLeakHandler<T> extends Handler {
	final WeakReference<T> Owner;

	public NoneLeakHandler(T owner) {
		super(Looper.getMainLooper());
		Owner = new WeakReference<>(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		handleMessage(msg, Owner.get());
	}

	public abstract void handleMessage(Message msg, T owner);
}
