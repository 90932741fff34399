package net.bravevel.app.util;

public class StringUtils {

	/**
	 * True for null and for a string of blanks only.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().isEmpty();
	}

	/**
	 * 0 when the text is not a number.
	 */
	public static long toLong(String obj) {
		try {
			return Long.parseLong(obj);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * True only for "true" in any case; false for anything else, null included.
	 */
	public static boolean toBool(String b) {
		return Boolean.parseBoolean(b);
	}
}
