package com.UQNewCar;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The phone's microphone in tests: an engine tone of the given firing frequency, delivered at
 * the pace of a real 8 kHz recording.
 */
public class EngineSoundSource implements ShadowAudioRecord.AudioRecordSource {
    final double Hz;
    long Sample = 0;

    public EngineSoundSource(double hz) {
        Hz = hz;
    }

    @Override
    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        for (int i = 0; i < sizeInShorts; i++, Sample++)
            audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * Hz * Sample / 8000.0));
        try {
            Thread.sleep(sizeInShorts / 8);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sizeInShorts;
    }
}
