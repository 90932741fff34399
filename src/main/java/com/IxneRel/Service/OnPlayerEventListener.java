/*
 * Receives AudioPlayer's playback events, with positions and durations in milliseconds and
 * buffering in percent.
 */
package com.IxneRel.Service;

public interface OnPlayerEventListener {
    //当前索引号
    void onChange(int idx);

    void onPlayerStart();

    void onPlayerPause();

    void onPublish(int progress, int duration);

    //当前索引号
    void onCompletion(int idx);

    void onBufferingUpdate(int percent);
}
