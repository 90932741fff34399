/*
 * Nothing is cached: every read loads the file again, and every write reads the whole set, changes
 * it and writes all of it back, so each set or remove rewrites the file.
 */
package net.bravevel.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The app's key/value settings, kept as a Properties file in the private "config" directory.
 */
public class AppConfig {

	private final static String APP_CONFIG = "config";

	private static AppConfig appConfig;

	private Context mContext;

	public static AppConfig getAppConfig(Context context) {
		// The first caller's context is kept for the life of the process; contexts passed later
		// are ignored.
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}

	public String get(String key) {
		// null when the key is not stored.
		return get().getProperty(key);
	}

	/**
	 * The whole stored set; empty when nothing was stored yet.
	 */
	public Properties get() {
		Properties props = new Properties();
		File file = getFile();
		if (!file.exists())
			return props;
		try (FileInputStream fis = new FileInputStream(file)) {
			props.load(fis);
		} catch (IOException e) {
			// A read failure returns whatever was loaded before it, possibly an empty set.
			e.printStackTrace();
		}
		return props;
	}

	private void setProps(Properties p) {
		try (FileOutputStream fos = new FileOutputStream(getFile())) {
			p.store(fos, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File getFile() {
		// getDir creates the directory when it is missing, so a write can open the file.
		File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
		return new File(dirConf, APP_CONFIG);
	}

	public void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	public void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	public void remove(String... key) {
		Properties props = get();
		for (String k : key)
			props.remove(k);
		setProps(props);
	}
}
