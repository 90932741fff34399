/*
 * Plays one audio path at a time through a single shared MediaPlayer and tracks its own state:
 * idle, preparing, playing or paused. It reports changes, progress and buffering to registered
 * listeners. init must run before any other call, because it creates the player, the handlers and
 * the focus manager. play loads the source and sets the preparing state, and the prepared callback
 * then calls startPlayer to take focus and start the progress loop. Pause, stop, completion and
 * Close move the state back and stop the loop, and choosing the next track is left to listeners.
 */
package com.NorteTix.UQService;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayer {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    /**
     * Progress interval in milliseconds, so listeners get onPublish about three times a second
     * while playing.
     */
    private static final long TIME_UPDATE = 300L;

    private MediaPlayer mediaPlayer;
    private Handler handler;

    private AudioFocusManager audioFocusManager;
    private NoisyAudioStreamReceiver noisyReceiver;
    private IntentFilter noisyFilter;

    private final List<OnPlayerEventListener> listeners = new ArrayList<>();
    private int state = STATE_IDLE;
    private  int  CurrIdx;

    private  Context context;
    private  Handler Hdl;

    /**
     * The holder class delays creating the single instance until get is first called.
     */
    private static class SingletonHolder {
        private static AudioPlayer instance = new AudioPlayer();
    }
    private AudioPlayer(){
    }
    public static AudioPlayer get() {
        return SingletonHolder.instance;
    }
    public void Close() {
        stopPlayer();
        if (noisyReceiver != null) {
            context.unregisterReceiver(noisyReceiver);
            noisyReceiver =null;
        }
    }

    public void init(Context context) {
        Hdl = new Handler();
        this.context = context;
        audioFocusManager= new AudioFocusManager(context);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer =new MediaPlayer();
        handler = new Handler(Looper.getMainLooper());
        noisyReceiver=null;
        noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        //note:将整个Application监听的数组清空，而不是将所有implement的class的都清空!!!!
        listeners.clear();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion moves the state to paused and gives up focus, then tells listeners
                // which index finished so they can pick the next track.
                pausePlayer();
                for (OnPlayerEventListener listener : listeners) {
                    listener.onCompletion(CurrIdx);
                }
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Acts only in the preparing state, so a stop issued before this callback runs
                // keeps playback from starting.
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

    String LastPath="";
    public void play(String path,int CurrIdx) {
        if (path.isEmpty())
        {
            LastPath = path;
            stopPlayer();
            return;
        }
        // A path equal to LastPath is ignored only while playing; when paused or idle it is
        // reloaded and starts from the beginning.
        if (isPlaying() && path.contentEquals(LastPath)) return;
        LastPath = path;
        this.CurrIdx =CurrIdx;
        try {
            handler.removeCallbacks(mPublishRunnable);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare(); // 必须要调用prepare,prepare完成后再自动调用回调
            // onPrepared starts playback only when it finds this state, so it must be set here
            // before that callback is handled.
            state = STATE_PREPARING;
            for (OnPlayerEventListener listener : listeners) {
                listener.onChange(this.CurrIdx );
            }
            MediaSessionManager.get().updatePlaybackState();
        } catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be opened leaves the player idle and sends listeners a pause
            // event, but LastPath keeps the failed path, so playPause retries it.
            state = STATE_IDLE;
            for (OnPlayerEventListener listener : listeners) {
                listener.onPlayerPause();
            }
        }
    }

    public void playPause() {
        // Toggles by state: nothing happens without a path, preparing is cancelled, playing
        // pauses, paused resumes, and idle replays the last path and index.
        if (LastPath.isEmpty()) {
        } else if (isPreparing()) {
            stopPlayer();
        } else if (isPlaying()) {
            pausePlayer();
        } else if (isPausing()) {
            startPlayer();
        } else {
            play(LastPath,CurrIdx);
        }
    }

    public void startPlayer() {
        if (!isPreparing() && !isPausing()) return;
        // If focus is refused nothing changes: the state stays preparing or paused, and listeners
        // are not told.
        if (audioFocusManager.requestAudioFocus()) {
            mediaPlayer.start();
            state = STATE_PLAYING;
            handler.post(mPublishRunnable);
            // The noisy receiver is registered once and stays in place across pauses until Close
            // unregisters it.
            if (noisyReceiver == null) {
                noisyReceiver = new NoisyAudioStreamReceiver();
                context.registerReceiver(noisyReceiver, noisyFilter);
            }
            for (OnPlayerEventListener listener : listeners) {
                listener.onPlayerStart();
            }
        }
    }

    public void pausePlayer() {
        pausePlayer(true);
    }

    public void pausePlayer(boolean abandonAudioFocus) {
        if (!isPlaying()) return;
        mediaPlayer.pause();
        state = STATE_PAUSE;
        handler.removeCallbacks(mPublishRunnable);
        if (abandonAudioFocus) audioFocusManager.abandonAudioFocus();
        for (OnPlayerEventListener listener : listeners) {
            listener.onPlayerPause();
        }
    }

    public void stopPlayer() {
        if (isIdle()) return;
        // From preparing, pausePlayer does nothing because the state is not playing, so only the
        // reset takes effect.
        pausePlayer();
        mediaPlayer.reset();
        state = STATE_IDLE;
    }

    public void seekTo(int msec) {
        if (isPlaying() || isPausing()) {
            mediaPlayer.seekTo(msec);
            for (OnPlayerEventListener listener : listeners) {
                // Listeners get the new position at once instead of waiting for the next progress
                // tick.
                listener.onPublish(msec, mediaPlayer.getDuration());
            }
        }
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }
    public long getAudioPosition() {
        return (isPlaying() || isPausing()) ? mediaPlayer.getCurrentPosition() : 0;
    }

    public MediaPlayer getMediaPlayer() {

        return mediaPlayer;
    }

    public void setVolume(float v1) {
        //test:不受系统控制，即使在蓝牙模式下，也可以独立调整音量
        mediaPlayer.setVolume(v1,v1);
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


    public void next() {//note: 自动下一首模式，应该由service解决
    }

    public void prev() {//note: 自动上一首模式，应该由service解决
    }

    private Runnable mPublishRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                for (OnPlayerEventListener listener : listeners) {
                    listener.onPublish(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
            }
            // The loop reposts itself even when not playing, until removeCallbacks in play or
            // pausePlayer stops it.
            handler.postDelayed(this, TIME_UPDATE);
        }
    };
}
