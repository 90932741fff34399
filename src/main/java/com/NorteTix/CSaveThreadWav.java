/*
 * A low-priority thread that pulls 16-bit sample buffers from the interface and appends them to an
 * 8 kHz recording. It writes the wave header once the data size is known. A null buffer ends the
 * loop, and a non-zero CheckOpen ends the thread.
 */
package com.NorteTix;

import com.RaldaTo.WaveHeader;

// save wave file in a new thread
public class CSaveThreadWav extends Thread {
	WavSaveThreadInterface ThreadInterface = null;
	byte[] Header = null;
	
	public CSaveThreadWav( WavSaveThreadInterface ti ) {
		ThreadInterface = ti;
	}
	
	// Save Wav
	@Override
	public void run() {
		int MaxWavSize = 15000000; 
		int SampleRate = 8000;
		// need min priority
		this.setPriority(Thread.MIN_PRIORITY);
		AudioRec WavRec = new AudioRec(SampleRate);
		int TotalDuration = 0;
		while (true) {
			if (WavRec.CheckOpen() != 0) {
				ThreadInterface.SaveThreadExited();
				return;
			}
			short[] shts = ThreadInterface.GetWavSaveBuff();
			if (shts == null)
				break;
			// Counts bytes at two per short. Past 15,000,000 bytes the header is written and the
			// recorder closed, then the count restarts.
			TotalDuration += shts.length * 2;
			WavRec.Write(shts, shts.length);
			if( TotalDuration > MaxWavSize  ) {
				// fill head
				Header = WaveHeader.GetWaveHead(TotalDuration, SampleRate);
				// finish data
				WavRec.RewindWrite(Header);
	    		WavRec.Close();
				TotalDuration = 0;
			}
		}
		// fill head
		Header = WaveHeader.GetWaveHead(TotalDuration, SampleRate);
		// finish data
		WavRec.RewindWrite(Header);
		WavRec.Close();
		
		ThreadInterface.SaveThreadExited();
	}

	int CheckOpen() {
		return 0;
	}

}
