/*
 * Drives one process-wide MediaPlayer through its own idle, preparing, playing and paused states
 * and reports each step to registered listeners. init must run before any other call, because it
 * builds the player, handlers and focus manager and wires the completion, prepared and buffering
 * callbacks. play loads a file synchronously into the preparing state. startPlayer then takes
 * audio focus, starts output, registers the noisy receiver and begins a 300 ms progress loop,
 * while pausePlayer and stopPlayer step back down.
 */
package com.IxneRel.Service;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.NorteTix.UQService.MediaSessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayer {
    /**
     * States move from idle to preparing in play, to playing in startPlayer, between playing and
     * paused through pausePlayer and startPlayer, and back to idle in stopPlayer or on a failed
     * prepare.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    private static final long TIME_UPDATE = 300L;

    private final List<OnPlayerEventListener> listeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    /**
     * new Handler() binds to the looper of the thread that calls init, so init must run on a
     * thread that has one.
     */
    private Handler Hdl;
    private AudioFocusManager audioFocusManager;
    private int state = STATE_IDLE;
    private Context context;
    private NoisyAudioStreamReceiver noisyReceiver;
    private IntentFilter noisyFilter;
    private int CurrIdx;
    /**
     * Main-looper handler that runs the progress loop, so listeners receive onPublish on the main
     * thread.
     */
    private Handler handler;

    private AudioPlayer() {
    }

    public static AudioPlayer get() {
        return AudioPlayer.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static AudioPlayer instance = new AudioPlayer();
    }

    /**
     * stopPlayer runs first so listeners get onPlayerPause and focus is abandoned before release;
     * afterwards init must run again, since mediaPlayer is null.
     */
    public void Close() {
        stopPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (noisyReceiver != null) {
            context.unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
    }

    public void init(Context context) {
        if (mediaPlayer != null) {
            Close();
        }
        Hdl = new Handler();
        this.context = context;
        audioFocusManager = new AudioFocusManager(context);
        mediaPlayer = new MediaPlayer();
        handler = new Handler(Looper.getMainLooper());
        noisyReceiver = null;
        noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        // Listeners are cleared on each init, so they must be added after it.
        listeners.clear();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion leaves the state paused, so a later playPause calls startPlayer on
                // the same source instead of reloading it.
                pausePlayer();
                for (OnPlayerEventListener listener : listeners) {
                    listener.onCompletion(CurrIdx);
                }
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts only if nothing, such as a stopPlayer, has moved the state away from
                // preparing in the meantime.
                if (isPreparing()) {
                    startPlayer();
                }
            }
        });

        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                for (OnPlayerEventListener listener : listeners) {
                    listener.onBufferingUpdate(percent);
                }
            }
        });
    }

    public void addOnPlayEventListener(OnPlayerEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnPlayEventListener(OnPlayerEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Last requested path; empty means stopped, and playPause replays it from idle.
     */
    String LastPath = "";

    //如果FilePath为空，表示停止。
    public void play(String FilePath, int idx) {
        // FilePath must not be null, since isEmpty is called on it first.
        if (FilePath.isEmpty()) {
            LastPath = FilePath;
            stopPlayer();
            return;
        }
        // For example, play("a.mp3", 2) while a.mp3 is playing returns at once, but the same path
        // while paused or idle is reloaded from the start.
        if (isPlaying() && FilePath.contentEquals(LastPath)) //避免重复播放。
            return;
        LastPath = FilePath; //必须放在上面的判断之后，否则影响了【避免重复播放】的功能。
        CurrIdx = idx;
        try {
            // Stops the progress loop before the player is reset and reloaded; startPlayer posts
            // it again.
            handler.removeCallbacks(mPublishRunnable);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(FilePath);
            // prepare blocks until the source is ready. On IOException the state returns to idle
            // and the progress loop stops; LastPath and CurrIdx already hold the new values.
            mediaPlayer.prepare();
            // The state becomes preparing only after prepare returns, and then listeners learn the
            // new index.
            state = STATE_PREPARING;
            for (OnPlayerEventListener listener : listeners) {
                listener.onChange(CurrIdx);
            }
            MediaSessionManager.get().updatePlaybackState();
        } catch (IOException e) {
            handler.removeCallbacks(mPublishRunnable);
            state = STATE_IDLE;
            e.printStackTrace();
        }
    }

    //播放或暂停
    public void playPause() {
        if (LastPath.isEmpty())
            return;
        // Toggling while preparing stops and resets the player rather than starting it.
        if (isPreparing()) {
            stopPlayer();
        } else if (isPlaying()) {
            pausePlayer();
        } else if (isPausing()) {
            startPlayer();
        } else {
            // When idle with a remembered path, for example after stopPlayer or a failed prepare,
            // the path is reloaded with the last index.
            play(LastPath, CurrIdx);
        }
    }

    /**
     * 准备完成或暂停后开始播放
     */
    public void startPlayer() {
        if (!(isPreparing() || isPausing())) {
            return;
        }

        // If focus is denied nothing changes: the state stays preparing or paused and no listener
        // is told.
        if (audioFocusManager.requestAudioFocus()) {
            mediaPlayer.start();
            state = STATE_PLAYING;
            handler.post(mPublishRunnable);
            // The noisy receiver is registered on the first start and stays registered through
            // pauses and stops until Close.
            if (noisyReceiver == null) {
                noisyReceiver = new NoisyAudioStreamReceiver();
                context.registerReceiver(noisyReceiver, noisyFilter);
            }
            for (OnPlayerEventListener listener : listeners) {
                listener.onPlayerStart();
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayer() {
        pausePlayer(true);
    }

    public void pausePlayer(boolean abandonAudioFocus) {
        if (!isPlaying()) {
            return;
        }
        mediaPlayer.pause();
        state = STATE_PAUSE;
        handler.removeCallbacks(mPublishRunnable);
        if (abandonAudioFocus) audioFocusManager.abandonAudioFocus();
        for (OnPlayerEventListener listener : listeners) {
            listener.onPlayerPause();
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayer() {
        // From preparing, the pausePlayer call returns early, so focus is not abandoned and no
        // onPlayerPause is sent.
        if (isIdle()) {
            return;
        }
        pausePlayer();
        mediaPlayer.reset();
        state = STATE_IDLE;
    }

    /**
     * 跳转到指定的时间位置
     */
    public void seekTo(int msec) {
        if (isPlaying() || isPausing()) {
            // Listeners get the requested msec at once instead of waiting up to 300 ms for the
            // next tick.
            mediaPlayer.seekTo(msec);
            for (OnPlayerEventListener listener : listeners) {
                listener.onPublish((int) msec, (int) mediaPlayer.getDuration()); //立即能看效果。
            }
        }
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    public long getAudioPosition() {
        if (isPlaying() || isPausing()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Changes made directly on the returned player are not reflected in the state field.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }


    /**
     * Reschedules itself every TIME_UPDATE (300 ms) whatever the state. Only removeCallbacks (in
     * pausePlayer, or in play) ends the loop.
     */
    private Runnable mPublishRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                for (OnPlayerEventListener listener : listeners) {
                    listener.onPublish(mediaPlayer.getCurrentPosition(), //过于耗费资源，每300ms才刷新一次。
                            (int) mediaPlayer.getDuration());
                }
            }
            handler.postDelayed(this, TIME_UPDATE);
        }
    };

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPausing() {
        return state == STATE_PAUSE;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public void prev() {
    }

    public void next() {
    }

}
