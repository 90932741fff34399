package com.NorteTix;

import com.RaldaTo.CAutoApp;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A WAV file under <base>/Wav, named by its start time. Space for the header is left at the
 * start; RewindWrite fills it in when the length is known.
 */
public class AudioRec {
	int SampleRate;
	RandomAccessFile WavFile = null;

	public AudioRec(int SampleRate) {
		this.SampleRate = SampleRate;
	}

	/**
	 * Opens a new file if none is open. 0 on success.
	 */
	public int CheckOpen() {
		if (WavFile != null) return 0;
		try {
			File dir = CAutoApp.GetBaseStorageDir("Wav");
			WavFile = new RandomAccessFile(new File(dir, System.currentTimeMillis() + ".wav"), "rw");
			WavFile.write(new byte[44]);
			return 0;
		} catch (IOException e) {
			if (WavFile != null) {
				try {
					WavFile.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			WavFile = null;
			return -1;
		}
	}

	public void Write(short[] Data, int Len) {
		byte[] b = new byte[Len * 2];
		for (int i = 0; i < Len; i++) {
			b[i * 2] = (byte) Data[i];
			b[i * 2 + 1] = (byte) (Data[i] >> 8);
		}
		try {
			WavFile.write(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void RewindWrite(byte[] Header) {
		try {
			WavFile.seek(0);
			WavFile.write(Header);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void Close() {
		try {
			WavFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		WavFile = null;
	}
}
