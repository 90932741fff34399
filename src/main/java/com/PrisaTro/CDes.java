package com.PrisaTro;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CDes {
	/**
	 * DES of one 8-byte block (the first 8 bytes of data, zero-filled when shorter) with the first
	 * 8 bytes of key. Returns null when the cipher fails.
	 */
	public static byte[] Encode(byte[] data, byte[] key) {
		byte[] block = new byte[8];
		byte[] k = new byte[8];
		System.arraycopy(data, 0, block, 0, Math.min(8, data.length));
		System.arraycopy(key, 0, k, 0, Math.min(8, key.length));
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
			return cipher.doFinal(block);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
