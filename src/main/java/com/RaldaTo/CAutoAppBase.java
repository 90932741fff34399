/*
 * Holds process-wide static device and app settings, plus helpers that turn a phone number into a
 * password string or a register key and that slice strings.
 */
package com.RaldaTo;

import com.PrisaTro.CDes;

import java.security.MessageDigest;

public class CAutoAppBase {
	public static String TestDesc = "";
	public static String PhoneModel = "";
	public static long PhoneId = 0;
	public static String VersionName = "";
	public static String uid = "";
	public static String CarModel = "-";
	public static int OilType = -1;
	public static String GyrVendor = "";
	public static String MD5IMSI = "";
	public static boolean IsExtMic= false;
	public static String VoiceMailNumber = "";

	public static long currentTimeMillis(){
		return System.currentTimeMillis();
	}
	/**
	 * Pads or cuts the phone to 16 characters, so "138" gets thirteen zeros appended. It
	 * hex-decodes that into 8 bytes, passes them to CDes.Encode and hex-encodes the result; null
	 * counts as empty.
	 */
	static public String CalcPasswd(String phone) {
		if (phone == null)
			phone = "";
		String pswd = (phone + "0000000000000000").substring(0, 16);
		byte[] newpswd = null;
		newpswd = CDes.Encode(Base16Encoder.decode(pswd),
				"KEY_HERE".getBytes());
		return Base16Encoder.encode(newpswd);
	}

	public static String CalcRegisterKey(String phone) {
		if (phone == null)
			phone = "";
		String key = "REGISTER_KEY_SALT_PLACEHOLDER";

		return EncMD5(phone + key);
	}

	static MessageDigest md5;

	public static String GetMD5(String src) {
		md5.update(src.getBytes());
		return getString(md5.digest());
	}

	public static String EncMD5(String src) {
		md5.update(src.getBytes());
		return Base16Encoder.encode(md5.digest());
	}

	/**
	 * Joins each byte's signed decimal value with no separator, e.g. bytes -1 and 15 give "-115".
	 */
	private static String getString(final byte[] b) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(b[i]);
		}
		return sb.toString();
	}

	static CDesCipher DesCipher = new CDesCipher("DES_KEY_PLACEHOLDER_1",
			"DES_KEY_PLACEHOLDER_2");
	static CDesCipher DesCipherP = new CDesCipher("DES_KEY_PLACEHOLDER_2",
			"DES_KEY_PLACEHOLDER_1");
	/**
	 * Returns the last len characters, or all of src when len exceeds its length, e.g. ("abcdef",
	 * 2) gives "ef".
	 */
	public static String StrRight(String src, int len) {
		if (src.length() - len < 0)
			len = src.length();
		return src.substring(src.length() - len);
	}
}
