package net.bravevel.app.util;

public class FileUtil {

	/**
	 * The extension after the last dot, e.g. "sen" for "20240101.sen"; "" when there is none.
	 */
	public static String getFileFormat(String fileName) {
		int point = fileName.lastIndexOf('.');
		if (point < 0)
			return "";
		return fileName.substring(point + 1);
	}
}
