/*
 * Builds the app's music list as fastjson arrays and reads cover art for entries in that list.
 * scanMediaStoreMusic queries the device audio table, filters rows and drops duplicates through
 * HasSameMusic and IsMusicEquere. scanPrivateMusic then appends one entry per file found in the
 * app's own "Music" folder, and scanMusic copies that combined result. Every entry has the same
 * keys ("id", "title", "path", "fileName", "IsLocalMusic" and so on), so GetThumbBitmap can hand
 * any entry's "path" to ReadMetaBitmap. ReadMetaBitmap reads an embedded picture from a plain file
 * path or from an android_asset URL.
 */
package com.NorteTix.UQService;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.IxneRel.Common.Util;
import com.RaldaTo.CAutoApp;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileDescriptor;

public class MusicUtils {
    /**
     * Takes the last path component, keeps the text before its first dot and strips the two
     * bracket markers, e.g. "/x/Song[qmms].mp3" gives "Song" and "a.b.mp3" gives "a"; a null path
     * gives "".
     */
    static String ESNameFromPath(String filePath) {
        if (filePath == null) return "";
        File wrkespFile = new File(filePath);
        String filename = wrkespFile.getName();
        String[] readname = filename.split("\\.");
        if (readname == null) return filename;
        filename = readname[0];
        filename = filename.replace("[qmms2]", "");
        filename = filename.replace("[qmms]", "");
        return filename;
    }

    /**
     * Returns a new array holding the same entries as scanPrivateMusic, i.e. MediaStore tracks
     * followed by private-folder files.
     */
    public static JSONArray scanMusic(Context context) {
        JSONArray arr = new JSONArray();
        JSONArray arrPrivate = scanPrivateMusic(context);
        arr.addAll(arrPrivate);
        return arr;
    }

    /**
     * Starts from the filtered MediaStore list, then appends one entry per item listed in the
     * "Music" folder under the app's base storage directory.
     */
    public static JSONArray scanPrivateMusic(Context context) {
        JSONArray arr = scanMediaStoreMusic(context);
        File baseDir = CAutoApp.GetBaseStorageDir("uqchecom");
        File dir = new File(baseDir, "Music");
        // With no such folder, or when listing fails, only the MediaStore entries are returned.
        if (!dir.isDirectory()) return arr;
        // 返回文件夹中有的数据
        File[] files = dir.listFiles();
        if (files == null)
            return arr;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file != null) {
                // ESNameFromPath gets only the file name here, and its result is used as both id
                // and title, so "a.mp3" and "a.wav" both get id "a".
                String name = ESNameFromPath(file.getName());
                //音乐标题
                JSONObject obj = new JSONObject();
                // Private files carry no tag data: artist, album and albumId are empty strings and
                // duration is 0.
                obj.put("id", name);
                //文件名
                obj.put("title", name);
                //艺术家
                obj.put("artist", "");
                //说明
                obj.put("album", "");
                //所属专辑id
                obj.put("albumId", "");
                //时长
                obj.put("duration", 0);
                //路径
                obj.put("path", file.getAbsolutePath());
                //文件名+扩展名
                obj.put("fileName", file.getName());
                //容量大小
                obj.put("fileSize", file.length());

                // IsLocalMusic true makes GetThumbBitmap try to read artwork from "path".
                obj.put("IsLocalMusic", true);
                obj.put("Enable", true);

                // Entries are appended without the HasSameMusic check used for MediaStore rows.
                arr.add(obj);
            }
        }
        return arr;
    }

    /**
     * Queries the external audio table and returns one JSON entry per accepted row, sorted by
     * title key, with duplicates removed.
     */
    public static JSONArray scanMediaStoreMusic(Context context) {
        JSONArray arrEmpty = new JSONArray();
        JSONArray arr = arrEmpty;
        String[] proj = {
                MediaStore.Audio.Media._ID,//ID
                MediaStore.Audio.Media.IS_MUSIC,//是否音乐
                MediaStore.Audio.Media.TITLE,//标题
                MediaStore.Audio.Media.ARTIST,//艺术家
                MediaStore.Audio.Media.ALBUM,//专辑
                MediaStore.Audio.Media.ALBUM_ID,//专辑id
                MediaStore.Audio.Media.DATA,//文件路径
                MediaStore.Audio.Media.DISPLAY_NAME,//文件名+扩展名
                MediaStore.Audio.Media.SIZE, //文件大小
                MediaStore.Audio.Media.DURATION,//时长
        };
        ContentResolver resolver = context.getContentResolver();
        Uri tableUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // SELECTION2's two placeholders get 102400 (100 KB in bytes) and 30000 (30 s in
        // milliseconds), so only larger, longer tracks with a known artist come back.
        Cursor c = resolver.query(tableUri, proj,
                SELECTION2, new String[]{String.valueOf(1024 * 100),String.valueOf(1000*30)}, MediaStore.Audio.Media.TITLE_KEY);
        // A null cursor yields an empty array.
        if (c == null) return arr;
        while (c.moveToNext()) {
            // 是否为音乐
            int isMusic = c.getInt(c.getColumnIndex(proj[1]));
            if (isMusic == 0) {
                continue;
            }

            long id = c.getLong(c.getColumnIndex(proj[0]));
            String title = c.getString(c.getColumnIndex(proj[2]));
            String artist = c.getString(c.getColumnIndex(proj[3]));
            String album = c.getString(c.getColumnIndex(proj[4]));
            long albumId = c.getLong(c.getColumnIndex(proj[5]));
            long duration = c.getLong(c.getColumnIndex(proj[9]));//时长
            String path = c.getString(c.getColumnIndex(proj[6]));
            String fileName = c.getString(c.getColumnIndex(proj[7]));
            long fileSize = c.getLong(c.getColumnIndex(proj[8]));

            Log.v("IxneRel", String.format("scanMusic[%s][%s][%s][%s][%s][%d][%d][%d]",
                    title, artist, album,
                    path, fileName,
                    albumId, fileSize, duration));

            // 跳过时长超过 100 小时的条目
            if (duration > 1000 * 60 * 60 * 100) continue;
            // Past the 100-hour cap (1000*60*60*100 = 360,000,000 ms, which still fits an int),
            // rows whose artist or album contains either listed keyword are logged and skipped.
            if (artist.contains("起步") || artist.contains("加速")) {
                Log.v("IxneRel", String.format("Skip loccal music[%s][%s][%s]",
                        fileName, artist, album));
                continue;
            }
            if (album.contains("起步") || album.contains("加速")) {
                Log.v("IxneRel", String.format("Skip loccal music[%s][%s][%s]",
                        fileName, artist, album));
                continue;
            }

            // MediaStore entries use the numeric row id as "id", unlike private-folder entries,
            // which use the stripped file name.
            JSONObject obj = new JSONObject();
            //音乐标题
            obj.put("id", id);
            //文件名
            obj.put("title", title);
            //艺术家
            obj.put("artist", artist);
            //说明
            obj.put("album", album);
            //所属专辑id
            obj.put("albumId", albumId);
            //时长
            obj.put("duration", duration);
            //路径
            obj.put("path", path);
            //文件名+扩展名
            obj.put("fileName", fileName);
            //容量大小
            obj.put("fileSize", fileSize);

            obj.put("IsLocalMusic", true);
            obj.put("Enable", true);

            // Duplicate check is a linear scan over everything kept so far, so the first matching
            // row wins.
            if (!HasSameMusic(arr, obj))
                arr.add(obj);
        }
        // Reached after the loop ends normally; the array is returned even if every row was
        // filtered out.
        c.close();
        return arr;
    }

    /**
     * Returns true as soon as any non-null element matches obj under IsMusicEquere.
     */
    public static boolean HasSameMusic(JSONArray arr, JSONObject obj) {
        for (int i = 0; i < arr.size(); i++) {
            JSONObject jsonObject = arr.getJSONObject(i);
            if (jsonObject == null) continue;
            if (IsMusicEquere(obj, jsonObject)) return true;
        }
        return false;
    }

    /**
     * Two entries match only when artist, fileName and album strings are equal and duration and
     * fileSize are equal; id, title and path are ignored, so the same file stored in two folders
     * counts as one.
     */
    public static boolean IsMusicEquere(JSONObject musicA, JSONObject musicB) {
        //比較 Artist
        {
            String strArtisA = Util.getString(musicA, "artist");
            String strArtisB = Util.getString(musicB, "artist");
            if (!strArtisA.contentEquals(strArtisB)) return false;
        }

        //比較 文件名
        {
            String strArtisA = Util.getString(musicA, "fileName");
            String strArtisB = Util.getString(musicB, "fileName");
            if (!strArtisA.contentEquals(strArtisB)) return false;
        }
        //比較 专辑
        {
            String strArtisA = Util.getString(musicA, "album");
            String strArtisB = Util.getString(musicB, "album");
            if (!strArtisA.contentEquals(strArtisB)) return false;
        }
        //比較 时长
        {
            long Duara = Util.getLong(musicA, "duration");
            long DurarB = Util.getLong(musicB, "duration");
            // Durations are compared as longs read straight from the JSON objects.
            if (Util.getLong(musicA, "duration") != Util.getLong(musicB, "duration")) return false;
        }
        //比較 检案大小
        {
            if (Util.getLong(musicA, "fileSize") != Util.getLong(musicB, "fileSize")) return false;
        }
        return true;
    }

    public static Uri getMediaStoreAlbumCoverUri(long albumId) {
        final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
        return uri;
    }

    /**
     * Returns the decoded embedded picture, or null when the file has none or anything along the
     * way throws.
     */
    public static Bitmap ReadMetaBitmap(Context context, String filepath) {
        Log.v("IxneRel", "MusicUtils ReadMetaInfo:" + filepath);
        byte[] mAlbum;
        Bitmap unknownBitmap = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if( IsAssetFile( filepath ) )
            {
                String filepath2 = filepath.substring(22);
                AssetFileDescriptor afd = context.getAssets().openFd(filepath2);
                try {
                    FileDescriptor fd = afd.getFileDescriptor();
                    mmr.setDataSource( fd );
                } finally {
                    // The asset descriptor is closed right after setDataSource, whether or not it
                    // succeeded.
                    afd.close();
                }
            }else {
                mmr.setDataSource(filepath);
            }
            mAlbum = mmr.getEmbeddedPicture();
            if (null != mAlbum) {
                unknownBitmap = BitmapFactory.decodeByteArray(mAlbum, 0, mAlbum.length);
            }
        } catch (Exception e) {
            // Any failure, including a missing asset, a bad path or an undecodable source, ends in
            // null rather than an exception.
            return null;
        } finally {
            try {
                // The retriever is released on every path; errors from release are ignored.
                mmr.release();
            } catch (Exception e) {
            }
        }
        return unknownBitmap;
    }
    public static boolean IsAssetFile( String filepath )
    {
        // True when the first 22 characters equal the android_asset URL prefix.
        return "file:///android_asset/".contentEquals(filepath.substring(0, 22));
    }
    /**
     * Only entries flagged IsLocalMusic get artwork read from their "path"; all others return
     * null.
     */
    public static Bitmap GetThumbBitmap(Context context, JSONObject music) {
        // path
        boolean bLocal = Util.getBoolean(music, "IsLocalMusic");
        if (bLocal) {
            String Path = Util.getString(music, "path");
            Bitmap bitmap = MusicUtils.ReadMetaBitmap(context, Path);
            if (bitmap != null) return bitmap;
        }
        return null;
    }

    public static boolean isAudioControlPanelAvailable(Context context) {
        // Checks whether some installed activity can show the system audio-effect control panel.
        return isIntentAvailable(context, new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL));
    }

    private static boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // A non-null resolution means at least one activity accepts the intent.
        return packageManager.resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER) != null;
    }

    private static final String SELECTION = MediaStore.Audio.Media.SIZE + " >= ? AND " + MediaStore.Audio.Media.DURATION + " >= ? ";
    /**
     * Filter for scanMediaStoreMusic: artist not empty and not '<unknown>', SIZE above the first
     * argument and DURATION above the second.
     */
    private static final String SELECTION2 = String.format(" %s !='' AND %s!='<unknown>' AND %s > ? AND %s > ?",
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION

    );
}
