package com.NorteTix.UQService;

public interface OnPlayerEventListener {

    /**
     * 切换歌曲
     * @param state
     */
    void onChange(int state);

    /**
     * 开始播放
     */
    void onPlayerStart();

    /**
     * 播放暂停
     */
    void onPlayerPause();

    /**
     * 返回歌曲当前位置
     * @param duration
     */
    void onPublish(int currentTime, int duration);

    /**
     * 缓冲进度
     * @param bufferingProgress
     */
    void onBufferingUpdate(int bufferingProgress);

    /**
     * 播放完成
     */
    void onCompletion(int id);
}
