package com.NorteTix;

public interface WavSaveThreadInterface {
	// The next buffer to save; null ends the recording.
	short[] GetWavSaveBuff();

	void SaveThreadExited();
}
