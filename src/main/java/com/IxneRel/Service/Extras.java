/*
 * Holds fixed string keys as constants that callers can share.
 */
package com.IxneRel.Service;

public interface Extras {
    String TING_UID = "ting_uid";
    String MUSIC = "music";
    String MUSIC_LIST_TYPE = "music_list_type";
    String EXTRA_NOTIFICATION = "me.wcy.music.notification";
}
