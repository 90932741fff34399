/*
 * Holds two DES/ECB/NoPadding ciphers built from the same key and iv strings, one set to encrypt
 * and one to decrypt, and uses them on hex text through Base16Encoder.
 */
package com.RaldaTo;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CDesCipher {
	Cipher cipher = null, cipherd = null;

	public CDesCipher(String key, String iv) {
		try {
			cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipherd = Cipher.getInstance("DES/ECB/NoPadding");
			// Buffers are sized to the cipher block size, 8 bytes for DES.
			byte[] Key = new byte[cipher.getBlockSize()];
			byte[] Vi = new byte[cipher.getBlockSize()];
			System.arraycopy(Key, 0, key.getBytes(), 0,
					Key.length);
			System.arraycopy(Vi, 0, iv.getBytes(), 0,
					Vi.length);
			SecretKeySpec keySpec = new SecretKeySpec(Key, "DES");
			IvParameterSpec ivSpec = new IvParameterSpec(Vi);

			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			cipherd.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		} catch (Exception e) {
		}
	}

	/**
	 * Decodes the hex, runs it through the encrypt cipher and then the decrypt cipher, and
	 * hex-encodes the output. With NoPadding the input must be a multiple of 8 bytes; cipher
	 * exceptions are only printed.
	 */
	String Crypt(String Src) {
		byte[] Input = Base16Encoder.decode(Src);
		byte[] output = null;
		try {
			output = cipher.doFinal(Input);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		try {
			output = cipherd.doFinal(output);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return Base16Encoder.encode(output);
	}

	/**
	 * Returns the decrypted bytes as hex, or an empty string when anything throws, such as input
	 * that is not a multiple of 8 bytes.
	 */
	String DeCrypt(String Src) {

		byte[] Input = Base16Encoder.decode(Src);
		byte[] output = null;
		String DesSrc = "";
		try {
			output = cipherd.doFinal(Input);
			DesSrc = Base16Encoder.encode(output);
			return DesSrc;
		} catch (Exception e) {
			return "";
		}
		
	}
}
