/*
 * Plays a single video in a given VideoView through the same local caching proxy, toggling
 * playback on tap and supporting mute. The constructor looks up optional play-button and loading
 * views in the VideoView's parent. setVideoUrl installs the listeners and starts playback.
 * onPrepared stores the MediaPlayer, which isPrepared and setMute depend on.
 */
package com.IxneRel.MediaPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.IxneRel.R;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public class CVideoPlayerCommon {



    VideoView mVideoView;
    View btn_play;
    View img_loading;
    MediaPlayer mMediaPlayer;

    private int mVolume = 0;
    boolean IsMute = false;
    boolean IsPause = false;


    void GetVolume() {
        AudioManager systemService = (AudioManager) mVideoView.getContext().getSystemService(Context.AUDIO_SERVICE);
        mVolume = systemService.getStreamVolume(AudioManager.STREAM_MUSIC);

    }


    /**
     * The VideoView must already have a parent view. btn_play and img_loading may be null, and
     * every use checks for that.
     */
    public CVideoPlayerCommon(VideoView videoView) {

        mVideoView = videoView;
        btn_play = ((View) mVideoView.getParent()).findViewById(R.id.btn_play);
        img_loading = ((View) mVideoView.getParent()).findViewById(R.id.img_loading);

    }

    /**
     * Becomes true after the first onPrepared and is never reset here, even when a new URL is set.
     */
    public boolean isPrepared() {
        return mMediaPlayer != null;
    }


    /**
     * A null or empty URL loads nothing, but the tap handler is still installed.
     */
    public void setVideoUrl(String videoUrl) {


        if (videoUrl == null || videoUrl.isEmpty()) {

        } else {

            GetVolume();
            mVideoView.setVideoURI(getCacheUri(videoUrl));
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion, the play button is offered again and any loading indicator is
                    // hidden.
                    if (btn_play != null)
                        btn_play.setVisibility(View.VISIBLE);
                    if (img_loading != null)
                        img_loading.setVisibility(View.INVISIBLE);
                }
            });
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Stores the player first, so the setMute call below passes its null check and
                    // mutes the player now.
                    mMediaPlayer = mp;
                    if (IsMute) {
                        setMute(true);
                    }
                    mVideoView.bringToFront();

                }
            });
            // Returning true marks the error handled, so VideoView shows no dialog and does not
            // call the completion listener.
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return true;
                }
            });
            mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {

                    return true;
                }
            });
            mVideoView.start();
        }
        //点击播放
        mVideoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping toggles playback. Only the play button changes; no thumbnail is involved
                // here.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    if (btn_play != null) {
                        btn_play.setVisibility(View.VISIBLE);
                        btn_play.bringToFront();
                    }
                } else {
                    mVideoView.start();
                    if (btn_play != null) {
                        btn_play.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }


    private CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        }

    };

    public HttpProxyCacheServer getCacheServer() {
        return VideoCacheManager.getProxy(mVideoView.getContext().getApplicationContext());
    }

    protected Uri getCacheUri(String uri) {
        //如果是本地缓存的就不需要用代理了
        if (!uri.startsWith("file://")) {
            //将视频路径封装成代理路径
            String proxyUrl = getCacheServer().getProxyUrl(uri);

            //可以设置播放进度的回调监听
            getCacheServer().registerCacheListener(cacheListener, uri);

            //回去是否有缓存的策略，可以自定义
            getCacheServer().isCached(uri);

            return Uri.parse(proxyUrl);
        }
        return Uri.parse(uri);
    }

    /**
     * The constructor has already used mVideoView, so no null check is needed here.
     */
    public void Pause() {
        IsPause = true;
        mVideoView.pause();
    }

    public void Start() {
        IsPause = false;
        mVideoView.start();
    }

    /**
     * Unlike CRecyclerPlayer, this applies to a prepared player even while it is paused. Any
     * exception from setVolume is swallowed.
     */
    public void setMute(boolean mute) {
        IsMute = mute;
        if (mVideoView == null) return;
        if (mMediaPlayer == null) return;
        // The requested state is kept, so an unprepared player applies it in onPrepared.
        try {
            if (mute) {
                GetVolume();
                mMediaPlayer.setVolume(0f, 0f);
            } else {
                mMediaPlayer.setVolume(1f, 1f);
            }
        } catch (Exception ex) {
        }
    }


}
