package net.bravevel.app.cache;

import android.content.Context;

import java.io.File;

/**
 * Deletes the files of the app's cache and database directories.
 */
public class DataCleanManager {

	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	public static void cleanDatabases(Context context) {
		deleteFilesByDirectory(context.getDatabasePath("x").getParentFile());
	}

	/**
	 * Empties the given directory; nothing happens when it is null or missing.
	 */
	public static void cleanCustomCache(File directory) {
		deleteFilesByDirectory(directory);
	}

	private static void deleteFilesByDirectory(File directory) {
		if (directory == null || !directory.isDirectory())
			return;
		for (File item : directory.listFiles()) {
			if (item.isDirectory())
				deleteFilesByDirectory(item);
			item.delete();
		}
	}
}
