/*
 * Keeps a context in a static field so that static helpers can reach the app-private preferences
 * file named AppContext and show toasts without taking a context argument. Init must run before
 * any helper, because each of them reads _context.
 */
package net.bravevel.app.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * Holds the application context for the static helpers: preferences and toasts.
 */
public class BaseApplication extends Application {

	private static final String PREF_NAME = "AppContext";

	protected static Context _context;

	public void Init(Context context) {
		_context = context;
	}

	public static SharedPreferences getPreferences() {
		return _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void set(String key, boolean value) {
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background, so a read right after the call already sees the new value.
		getPreferences().edit().putBoolean(key, value).apply();
	}

	public static void set(String key, String value) {
		getPreferences().edit().putString(key, value).apply();
	}

	public static void showToast(String message) {
		Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
	}

	public static void showToastShort(String message) {
		Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
	}
}
