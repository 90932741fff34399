/*
 * Asks for long-term focus on the music stream with itself as the focus listener, and keeps a flag
 * that is set when focus is lost for a moment and cleared when focus comes back.
 */
package com.IxneRel.Service;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager audioManager;
    /**
     * True only between a transient loss and the next gain.
     */
    private boolean isPausedByFocusLossTransient;

    public AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 请求音频焦点
     * {@link AudioManager#AUDIOFOCUS_GAIN} 长时间获得焦点
     * {@link AudioManager#AUDIOFOCUS_GAIN_TRANSIENT} 短暂获得焦点（会很快失去焦点）
     * {@link AudioManager#AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK} 短暂获得焦点（会迅速失去焦点，但失去焦点前可降音量继续播放，就像向导的提示音）
     */
    public boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Any result other than granted, such as failed, returns false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(this);
    }

    /**
     * AUDIOFOCUS_LOSS_TRANSIENT： 瞬时丢失焦点，如来电
     * AUDIOFOCUS_GAIN：获得焦点，如挂断电话
     * AUDIOFOCUS_LOSS：失去焦点，可能被其他播放器抢占了
     * AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: 瞬时丢失焦点，可以混音，比如qq的消息提示音
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss leaves the flag as it was, and a duck loss matches no case, so
                // nothing changes.
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                isPausedByFocusLossTransient = true;
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                isPausedByFocusLossTransient = false;
                break;
        }
    }

}
