/*
 * Plays a video in one page at a time of a vertically paging RecyclerView. Init builds the
 * adapter, whose thumbnails come from the subclass's DispThumb, and a ViewPagerLayoutManager whose
 * page-selected callback calls startPlay. ScrollTo smooth-scrolls to a position and starts
 * playback itself when the scroller stops; it then stamps ForceScrollToTime so that page callbacks
 * arriving in the next 1.5 seconds are ignored. startPlay works on the RecyclerView's first child:
 * it shows that child's thumbnail, stops the previous VideoView, and posts PlayVideo 200 ms later,
 * which loads the URL through the local caching proxy. Init must run before ScrollTo.
 */
package com.IxneRel.MediaPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.IxneRel.Common.ICallBackResult;
import com.IxneRel.R;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public abstract class CRecyclerPlayer {

    /**
     * Set once by Init; the recycler passed to any later Init call is ignored.
     */
    public RecyclerView mRecyclerView;
    /**
     * Only appears in this class's log messages.
     */
    public int MediaType;
    public int mMediaIndex = -1;
    ViewPagerLayoutManager layoutManager;
    /**
     * VideoView of the page now playing; it is stopped and then replaced on every startPlay.
     */
    VideoView mVideoView;
    /**
     * Set in onPrepared and cleared in startPlay, so a non-null value means the current page's
     * video has prepared.
     */
    MediaPlayer mMediaPlayer;
    /**
     * Thumbnail of the current page, stored by ForceDispThumb and hidden by PlayVideo's listeners
     * once the video shows.
     */
    ImageView thumb;

    private int mVolume = 0;
    /**
     * Requested mute state, applied to every newly prepared player in onPrepared.
     */
    boolean IsMute = false;
    boolean IsPause = false;


    /**
     * Holds the delayed PlayVideo request. It is cleared before each new post, so only the latest
     * page's request runs.
     */
    Handler hdl = new Handler();

    /**
     * Reads the current music-stream volume into mVolume.
     */
    void GetVolume() {
        AudioManager systemService = (AudioManager) mRecyclerView.getContext().getSystemService(Context.AUDIO_SERVICE);
        mVolume = systemService.getStreamVolume(AudioManager.STREAM_MUSIC);

    }


    public void Init(RecyclerView mRecyclerView) {
        if (this.mRecyclerView != null) return;
        this.mRecyclerView = mRecyclerView;
        // Forwards row binding to the abstract DispThumb, so every bound row draws its thumbnail
        // the same way startPlay does.
        RecyclerPlayerAdapter adapter = new RecyclerPlayerAdapter(this.mRecyclerView.getContext()) {
            @Override
            public void DispThumb(int position, ImageView thumb, TextView PlayTitle) {
                CRecyclerPlayer.this.DispThumb(position, thumb, PlayTitle);
            }
        };

        // Vertical paging: one item fills the view, and settling on a page fires onPageSelected.
        layoutManager = new ViewPagerLayoutManager(this.mRecyclerView.getContext(), OrientationHelper.VERTICAL);
        this.mRecyclerView.setLayoutManager(layoutManager);
        this.mRecyclerView.setAdapter(adapter);
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {

            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {

                Log.v("CRecyclerPlayer", String.format("onPageSelected1:%d_%d", MediaType, position));
                // Right after ScrollTo's scroller stops, onStopImpl has already started playback,
                // so selections within 1500 ms are dropped. For example, if the stop was at 10000
                // ms, a callback at 11000 ms returns here and one at 11600 ms plays.
                if (System.currentTimeMillis() - ForceScrollToTime < 1500) return;

                // Pages passed during a ScrollTo smooth scroll are skipped; the scroller's stop
                // plays the target.
                if (IsScrolling) return;

                Log.v("CRecyclerPlayer", String.format("onPageSelected2:%d_%d", MediaType, position));
                startPlay(position);
            }
        });

    }

    /**
     * Checked when a video prepares; false leaves it paused behind its thumbnail.
     */
    public abstract boolean CanPlay(int index);

    /**
     * A null or empty result means no video is loaded for that page.
     */
    public abstract String GetVideoUrl(int position);

    public abstract void DispThumb(int position, ImageView thumb, TextView PlayTitle);


    /**
     * True from ScrollTo until its scroller stops.
     */
    boolean IsScrolling = false;
    /**
     * Time in ms when the last ScrollTo scroller stopped.
     */
    private long ForceScrollToTime = 0;
    /**
     * Read only when the scroller stops, so a later ScrollTo replaces the callback that an earlier
     * scroller would call.
     */
    ICallBackResult scroll_cackback;

    /**
     * Jumps to the position first, then runs a smooth scroller to the same target. When the
     * scroller stops, it starts playback there and reports 0 to the callback.
     */
    public void ScrollTo(final int position, ICallBackResult scroll_cackback) {
        this.scroll_cackback = scroll_cackback;
        layoutManager.scrollToPosition(position);
        layoutManager.setSmoothScrollbarEnabled(true);

        Log.v("CRecyclerPlayer", String.format("ScrollTo:%d_%d", MediaType, position));
        IsScrolling = true;
        TopSmoothScroller ts = new TopSmoothScroller(mRecyclerView.getContext()) {
            @Override
            void onStopImpl() {
                ForceScrollToTime = System.currentTimeMillis();
                IsScrolling = false;
                Log.v("CRecyclerPlayer", String.format("TopSmoothScroller:%d_%d", MediaType, position));
                startPlay(position);
                if (CRecyclerPlayer.this.scroll_cackback != null) {
                    CRecyclerPlayer.this.scroll_cackback.onCallback(0);
                }
            }
        };
        ts.setTargetPosition(position);

        layoutManager.startSmoothScroll(ts);
    }

    /**
     * Snaps the target's top or left edge to the RecyclerView's start, so the target is aligned
     * where startPlay looks for it as child 0.
     */
    abstract class TopSmoothScroller extends LinearSmoothScroller {
        TopSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }

        /**
         * Lets subclasses act once the smooth scroll has ended, after the base class has finished
         * its own stop handling.
         */
        @Override
        protected void onStop() {
            super.onStop();
            onStopImpl();
        }

        abstract void onStopImpl();

    }


    /**
     * Uses child 0, not the position's view, so the page must already sit first. The item layout
     * must contain container, thumb and PlayTitle.
     */
    void ForceDispThumb(int position) {
        View itemView = mRecyclerView.getChildAt(0);
        FrameLayout container = itemView.findViewById(R.id.container);
        thumb = container.findViewById(R.id.thumb);

        TextView PlayTitle = container.findViewById(R.id.PlayTitle);

        thumb.setVisibility(View.VISIBLE);

        DispThumb(position, thumb, PlayTitle);
    }

    /**
     * Runs on every settled page, so it first resets the previous page's playback before queuing
     * the new one.
     */
    private void startPlay(final int position) {
        View itemView = mRecyclerView.getChildAt(0);
        FrameLayout container = itemView.findViewById(R.id.container);

        ForceDispThumb(position);
        // Stops the old page's video before the field points at the new page's VideoView.
        if (mVideoView != null) mVideoView.stopPlayback();
        // Cleared so that setMute leaves the old player alone until the new one prepares.
        mMediaPlayer = null;
        mVideoView = container.findViewById(R.id.videoView);
        // The thumbnail covers the VideoView until onPrepared swaps them.
        thumb.bringToFront();

        // With fast swipes, each selection cancels the previous pending request, so only a page
        // held for 200 ms starts loading.
        hdl.removeCallbacksAndMessages(null);
        hdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayVideo(itemView, position);
            }
        },200);

    }

    /**
     * With an empty URL nothing loads, but the tap handler below is still installed on the
     * VideoView.
     */
    void PlayVideo(final View itemView, final int position) {

        String videoUrl = GetVideoUrl(position);
        if (videoUrl == null || videoUrl.isEmpty()) {

        } else {

            GetVolume();
            mVideoView.setVideoURI(getCacheUri(videoUrl));
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of the video, the item's play button is shown so the user can tap
                    // to replay.
                    itemView.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
                }
            });
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Stores the player for setMute and re-applies a pending mute. If CanPlay
                    // refuses, the video is paused under the thumbnail; otherwise it is raised and
                    // the thumbnail hidden.
                    mMediaPlayer = mp;
                    if (IsMute) {
                        mp.setVolume(0f, 0f);
                    }
                    if (!CanPlay(position)) {
                        mVideoView.pause();
                    } else {
                        mVideoView.bringToFront();
                        thumb.setVisibility(View.INVISIBLE);
                    }

                }
            });
            // Returning true marks the error as handled, so VideoView shows no error dialog and
            // does not call the completion listener.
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
                View btn_play = itemView.findViewById(R.id.btn_play);
                // Tapping toggles playback: pausing raises the play button over the video, while
                // resuming hides both the button and the thumbnail.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    btn_play.setVisibility(View.VISIBLE);
                    btn_play.bringToFront();
                } else {
                    mVideoView.start();
                    btn_play.setVisibility(View.INVISIBLE);
                    thumb.setVisibility(View.INVISIBLE);
                    mVideoView.bringToFront();
                }
            }
        });
    }


    public void onPause() {
    }

    public void onResume() {
    }


    /**
     * Registered in getCacheUri for each proxied URL and unregistered in onDestroy.
     */
    private CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        }

    };

    /**
     * Fetches the proxy from VideoCacheManager using the application context, on every call.
     */
    public HttpProxyCacheServer getCacheServer() {
        return VideoCacheManager.getProxy(mRecyclerView.getContext().getApplicationContext());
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
     * Records the pause request even before any video exists; with no VideoView there is nothing
     * to pause.
     */
    public void Pause() {
        IsPause = true;
        if (mVideoView == null) return;


        mVideoView.pause();
    }

    /**
     * This only acts on a prepared player that is currently playing. Otherwise only the requested
     * state is kept, and it is applied when the next player is prepared. Muting first re-reads the
     * music stream volume.
     */
    public void setMute(boolean mute) {
        IsMute = mute;
        if (mVideoView == null) return;
        if (mMediaPlayer == null) return;
        if (!mVideoView.isPlaying()) return;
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

    /**
     * Drops any pending PlayVideo so it cannot run afterwards.
     */
    public void onDestroy() {
        hdl.removeCallbacksAndMessages(null);
        hdl.removeCallbacksAndMessages(null);
        // getCacheServer needs the recycler's context, so this step is skipped when Init never
        // ran.
        if (mRecyclerView != null) {
            getCacheServer().unregisterCacheListener(cacheListener);
        }
    }

}
