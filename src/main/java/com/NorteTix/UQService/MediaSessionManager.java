package com.NorteTix.UQService;

import android.content.Context;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

/**
 * The media session of the playing service, so the system shows and controls its playback.
 * updatePlaybackState does nothing until init has run.
 */
public class MediaSessionManager {
    static MediaSessionManager Instance = new MediaSessionManager();
    MediaSession Session = null;

    public static MediaSessionManager get() {
        return Instance;
    }

    public void init(Context context) {
        Session = new MediaSession(context, "UQService");
        Session.setActive(true);
        updatePlaybackState();
    }

    public void updatePlaybackState() {
        if (Session == null) return;
        AudioPlayer player = AudioPlayer.get();
        int state = player.isPlaying() || player.isPreparing() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
        Session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_STOP)
                .setState(state, player.getAudioPosition(), 1.0f)
                .build());
    }
}
