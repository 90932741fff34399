/*
 * Lays out a WAV header, with the Put helpers writing each field little-endian.
 */
package com.RaldaTo;

public class WaveHeader {
	/**
	 * The 44-byte RIFF header of a mono 16-bit PCM file holding DataBytes bytes of samples.
	 */
	public static byte[] GetWaveHead(int DataBytes, int SampleRate) {
		byte[] h = new byte[44];
		PutStr(h, 0, "RIFF");
		// The RIFF size counts everything after its own 8 bytes: the other 36 header bytes plus
		// the data.
		PutInt(h, 4, DataBytes + 36);
		PutStr(h, 8, "WAVE");
		PutStr(h, 12, "fmt ");
		PutInt(h, 16, 16);
		PutShort(h, 20, 1);
		PutShort(h, 22, 1);
		PutInt(h, 24, SampleRate);
		// Byte rate is SampleRate times 2 bytes per mono 16-bit sample, so 8000 Hz gives 16000.
		PutInt(h, 28, SampleRate * 2);
		PutShort(h, 32, 2);
		PutShort(h, 34, 16);
		PutStr(h, 36, "data");
		PutInt(h, 40, DataBytes);
		return h;
	}

	static void PutStr(byte[] b, int off, String s) {
		for (int i = 0; i < 4; i++) b[off + i] = (byte) s.charAt(i);
	}

	static void PutInt(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i));
	}

	static void PutShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}
}
