package net.bravevel.app.util;

import android.util.Log;

/**
 * Debug log that can be switched off as a whole.
 */
public class TLog {

	public static boolean DEBUG = true;

	public static void log(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, msg);
	}
}
