/*
 * Drives a device LED by writing a one-character colour code to a sysfs file. It can light the LED
 * once with an optional timed switch-off, blink it a number of times, or play a queue of colour
 * and duration pairs one after another. Every timer is an android Handler, so calls must come from
 * a thread with a Looper. The blink counter and the queue are instance fields shared by all
 * callers of the single instance.
 */
package com.NorteTix;

import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

// manage led status
public class CFuncLedStatus {
	public static final String LedRed = "1";
	public static final String LedBlue = "2";
	public static final String LedGreen = "3";
	public static final String LedNone = "0";
	static CFuncLedStatus s_Instance = new CFuncLedStatus();
	public static CFuncLedStatus Instance() {
		return s_Instance;
	}
	
	
	String LedFileName = "/sys/devices/virtual/bmi160/device/ledstatus";
	FileOutputStream fs;
	/**
	 * Set once per process: the path is checked on the first call, and if the file is absent every
	 * later call returns at once.
	 */
	static int LedExists = 0; // 0 not tested, 1 exists, -1 none
	public void Led(final String type, int onsecs) {
		if (LedExists == 0) {
			File f = new File(LedFileName);
			if (f.exists())
				LedExists = 1;
			else
				LedExists = -1;
		}
		if (LedExists == -1) return;
		if (fs == null)
			try {
				fs = new FileOutputStream(LedFileName);
			} catch (FileNotFoundException e1) {
				fs = null;
			}
		if (fs == null) return;
		try {
			fs.write(type.getBytes());			
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cleared so the next call reopens the file; each write is its own open, write and close.
		fs = null;
		// switch the led off again after the given delay
		if (onsecs > 0 && !type.equalsIgnoreCase(LedNone))
		{
			// postDelayed takes milliseconds, so Led(LedRed, 500) turns the LED off half a second
			// later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Led(LedNone, -1);
				} }, onsecs);
		}
	}
	
	int NTimes = 0;
	public void NLed(String type, int n) {
		NTimes = n;
		NLedImpl(type);
	}
	
	/**
	 * Each step lights the LED for 500 ms and reschedules itself 1000 ms later. NTimes counts down
	 * past zero, so NLed(type, 2) lights at 0, 1 and 2 seconds, giving three flashes. A new NLed
	 * call resets NTimes and so changes a chain already running.
	 */
	void NLedImpl(final String type) {
		Led(type, 500);
		NTimes--;
		if (NTimes < 0)
			return;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				NLedImpl(type);
			} }, 1000);
	}
	
	LinkedList<String> WaitingLedList = new LinkedList<String>();
	LinkedList<Integer> WaitingLedListTimes = new LinkedList<Integer>();
	Handler WaitHdl = new Handler();
	boolean HdlWaiting = false;
	
	/**
	 * Queues a colour with its hold time in ms. Playback starts only when no chain is running;
	 * otherwise the pair is just appended.
	 */
	public void LedForceWait(String type, int last) {
		WaitingLedList.add(type);
		WaitingLedListTimes.add(last);	
		if (HdlWaiting) return;
		LedForceWaitImpl();
	}
	
	public int LedWaitNum() {
		return WaitingLedList.size();
	}

	/**
	 * Pops the next pair, lights it with no auto-off, and calls itself again after that pair's
	 * duration. Once the queue is empty it switches the LED off and clears HdlWaiting, so the next
	 * LedForceWait starts a new chain.
	 */
	void LedForceWaitImpl() {
		if (WaitingLedList.isEmpty()) {
			Led(CFuncLedStatus.LedNone, -1);
			HdlWaiting = false;
			return;
		}
		if (WaitingLedListTimes.isEmpty())
			return;

		HdlWaiting = true;
		final String type = WaitingLedList.pop();
		final int last = WaitingLedListTimes.pop();
		Led(type, -1);
		WaitHdl.postDelayed(new Runnable() {
			@Override
			public void run() {
				LedForceWaitImpl();
			}
		},last);
	}	

}
