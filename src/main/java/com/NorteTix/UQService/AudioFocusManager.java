/*
 * Wraps audio focus for the music stream. requestAudioFocus asks for permanent focus with this
 * object as the listener, and abandonAudioFocus releases it with the same listener, so both calls
 * must go through one instance.
 */
package com.NorteTix.UQService;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager audioManager;
    private boolean isPausedByFocusLossTransient;

    public AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result==AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a full gain or a transient loss changes the flag; other focus changes leave it as
        // it was.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                isPausedByFocusLossTransient = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                isPausedByFocusLossTransient = true;
                break;
        }
    }
}
