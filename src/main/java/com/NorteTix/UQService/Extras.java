/*
 * Holds constant keys for intent extras and stored values; EXTRA_NOTIFICATION marks intents sent
 * from the notification.
 */
package com.NorteTix.UQService;

public interface Extras {
    /**
     * 从通知栏发送的广播
     */
    String EXTRA_NOTIFICATION = "me.wcy.music.notification";
    /**
     * 歌曲信息
     */
    String MUSIC = "music";
    /**
     * 存储订阅歌单的键
     */
    String TING_UID = "ting_uid";
    /**
     * 列表类型的键
     */
    String MUSIC_LIST_TYPE = "music_list_type";
}
