/*
 * Plays short prompt sounds from the app's assets through a SoundPool that allows one stream.
 * FileList maps asset paths to numeric group IDs; the first request for a group loads its files
 * and caches their sample IDs in SoundList. Later requests have PlayImpl pick one at random,
 * allowing at most one beep per BeepInterval seconds. init starts PlayerThread with its own
 * Looper, binds mHdl to it and fills FileList before OK is set. Messages to mHdl carry the group
 * ID in what and are played on that thread, and Stop quits the looper. PlayCamera bypasses the
 * handler and the throttle.
 */
package com.NorteTix;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.RaldaTo.CAutoApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class CFuncBeepPlayer {
    /**
     * Created eagerly; Initialize must supply the context before the first group is loaded, since
     * getSoundGroup reads MyContext.
     */
    static CFuncBeepPlayer s_this = new CFuncBeepPlayer();
    /**
     * Stays -1 after a failed load, so PlayCamera tries again on its next call.
     */
    public int SoundCamera = -1;
    /**
     * Group IDs used as FileList values and message codes; a group with no asset, such as XYDL,
     * caches an empty list and never plays.
     */
    public static int LBake = 0;
    public static int HBake = 1;
    public static int Dianbo = 2;
    public static int GoodCar = 3;
    public static int NormalCar = 4;
    public static int BadCar = 5;
    public static int GoodRoad = 6;
    public static int NormalRoad = 7;
    public static int BadRoad = 8;
    public static int LevelUp = 9;
    public static int LevelDown = 10;
    public static int EndGood = 11;
    public static int EndBad = 12;
    public static int Begin = 13;
    public static int XYD = 14;
    public static int XYDL = 15;
    public static int InHand = 16;
    public static int LowRZ = 17;
    public static int HighRZ = 18;
    public static int Camera = 19;
    public static int NotUsed = 20;

    SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    Thread PlayerThread;
    Handler mHdl;
    ArrayList<Integer> HBrakePlayers = new ArrayList<>();
    ArrayList<Integer> LBrakePlayers = new ArrayList<>();
    ArrayList<Integer> BadRoadPlayers = new ArrayList<>();
    public boolean EnableBeep = true;
    /**
     * Zero until initFiles has run on PlayerThread; PlayImpl drops requests until then.
     */
    int OK = 0;
    Context MyContext = null;
    long LastBeepTime = 0;
    int BeepInterval = 5;

    /**
     * A TreeMap iterates keys in sorted order, so the first sound loaded for a group is its
     * smallest path; for HBake "m4a/HBake2.m4a" sorts before "mp3/HBake5.m4a" because '4' precedes
     * 'p'.
     */
    Map<String, Integer> FileList = new TreeMap<String, Integer>();
    Map<Integer, ArrayList<Integer>> SoundList = new TreeMap<Integer, ArrayList<Integer>>();

    public static CFuncBeepPlayer Instance() {
        return s_this;
    }

    CFuncBeepPlayer() {
    }

    public static void Initialize(Context c) {
        s_this.MyContext = c;
    }

    void initHdl() {
        // Bound to the calling thread's looper, so PlayImpl runs on PlayerThread.
        mHdl = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                PlayImpl(inputMessage.what);
            }
        };
    }

    void init() {
        PlayerThread = new Thread("PlayerThread") {
            @Override
            public void run() {
                // The looper must be prepared before initHdl, which binds to Looper.myLooper(),
                // and loop() blocks until Stop quits it.
                Looper.prepare();
                initHdl();
                initFiles();
                Looper.loop();
            }
        };
        PlayerThread.start();
    }

    void initFiles() {
        FileList.put("m4a/Begin1.m4a", Begin);

        FileList.put("m4a/LBake6.m4a", LowRZ);
        FileList.put("m4a/HBake1.m4a", HighRZ);

        FileList.put("m4a/HBake2.m4a", HBake);
        FileList.put("m4a/HBake3.m4a", HBake);
        FileList.put("m4a/HBake4.m4a", HBake);
        FileList.put("mp3/HBake5.m4a", HBake);
        FileList.put("mp3/HBake6.m4a", HBake);
        FileList.put("m4a/HBake7.m4a", HBake);

        FileList.put("m4a/Dianbo1.m4a", Dianbo);
        FileList.put("m4a/Dianbo2.m4a", Dianbo);
        FileList.put("m4a/Dianbo3.m4a", Dianbo);
        FileList.put("mp3/Dianbo4.m4a", Dianbo);

        FileList.put("m4a/LevelUp.m4a", LevelUp);
        FileList.put("m4a/LevelDown.m4a", LevelDown);

        FileList.put("m4a/GoodCar.m4a", GoodCar);
        FileList.put("m4a/NormalCar.m4a", NormalCar);
        FileList.put("m4a/BadCar.m4a", BadCar);

        FileList.put("m4a/GoodRoad.m4a", GoodRoad);
        FileList.put("m4a/NormalRoad.m4a", NormalRoad);
        FileList.put("m4a/BadRoad.m4a", BadRoad);

        FileList.put("m4a/EndGood1.m4a", EndGood);
        FileList.put("m4a/EndGood2.m4a", EndGood);
        FileList.put("mp3/EndGood3.m4a", EndGood);
        FileList.put("m4a/EndGood4.m4a", EndGood);

        FileList.put("m4a/EndBad1.m4a", EndBad);
        FileList.put("m4a/EndBad2.m4a", EndBad);
        FileList.put("m4a/EndBad3.m4a", EndBad);
        FileList.put("m4a/EndBad4.m4a", EndBad);
        FileList.put("m4a/EndBad5.m4a", EndBad);
        FileList.put("m4a/EndBad6.m4a", EndBad);

        FileList.put("m4a/xyd.m4a", XYD);
        FileList.put("m4a/inhand.m4a", InHand);

        FileList.put("m4a/camera.m4a", Camera);

        OK = 1;
    }

    // On the first request for a group the sounds are loaded and the first one is played
    // from the load-complete callback, so null is returned to skip the immediate play.
    ArrayList<Integer> getSoundGroup(int Group) {
        ArrayList<Integer> group = SoundList.get(Group);
        if (group != null) {
            return group;
        }

        group = new ArrayList<Integer>();

        boolean bFirst = true;
        for (final String key : FileList.keySet()) {
            int groupValue = FileList.get(key);
            if (groupValue != Group) continue;
            AssetFileDescriptor assetFileDescriptor = null;
            int playsid;
            try {
                assetFileDescriptor = MyContext.getAssets().openFd(key);
                if (assetFileDescriptor == null) continue;
                playsid = soundPool.load(assetFileDescriptor, 0);
                if (playsid <= 0) continue;
                if (bFirst) {
                    // The pool holds a single load listener, so each newly loaded group replaces
                    // it; loads of the group's other files also fire it, but their IDs differ from
                    // playsid, so only the first sound plays.
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            if (sampleId == playsid) {
                                soundPool.play(playsid, 1, 1, 0, 0, 1);
                            }
                        }
                    });
                    bFirst = false;
                }
            } catch (IOException e) {
                continue;
            } finally {
                if (assetFileDescriptor != null) {
                    try {
                        assetFileDescriptor.close();
                    } catch (IOException e) {
                    }
                }
            }
            group.add(playsid);
        }

        // The group is cached even when every file failed, so its loads are never retried and
        // later requests find an empty list.
        SoundList.put(Group, group);
        return null;
    }

    void PlayImpl(int Beep) {
        Log.w("IxneRel", String.format("CFuncBeepPlayer::Play[%d]", Beep));
        if (OK == 0) return;
        long Now = System.currentTimeMillis();
        // With the interval of 5, a beep at 0 s blocks a request at 3 s (3,000 < 5,000 ms) and
        // allows one at 5 s. LastBeepTime is set before the group check, so a first-time load or
        // an empty group also starts the interval.
        if (Now - LastBeepTime < BeepInterval * 1000) return;
        LastBeepTime = Now;
        ArrayList<Integer> group = getSoundGroup(Beep);
        if (group == null) return;
        if (group.isEmpty()) return;
        // Math.random() is below 1, so the index lies in 0 to size-1; e.g. six EndBad sounds and
        // 0.99 give 5.
        int index = (int) (Math.random() * group.size()) % group.size();
        Integer playsid = group.get(index);
        soundPool.play(playsid, 1, 1, 0, 0, 1);
    }

    public void PlayCamera() {
        // Loaded on first use on the caller's thread and played at half volume.
        if (-1 == SoundCamera) {
            SoundCamera = NewSound("m4a/camera.m4a");
        }
        if (-1 == SoundCamera) {
            return;
        }
        soundPool.play(SoundCamera, 0.5f, 0.5f, 0, 0, 1);
    }

    public void Stop() {
        // Quitting discards messages still queued for PlayerThread.
        mHdl.getLooper().quit();
    }

    /**
     * Returns the pool's sample ID, or -1 when the asset is missing, cannot be opened or does not
     * load; the finally block closes any opened descriptor on every path, including the early
     * returns.
     */
    int NewSound(String key) {
        AssetFileDescriptor assetFileDescriptor = null;
        int sid = -1;
        try {
            assetFileDescriptor = CAutoApp.MyContext.getAssets().openFd(key);
            if (assetFileDescriptor == null) return -1;

            sid = soundPool.load(assetFileDescriptor, 0);
            if (sid <= 0) return -1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                }
            }
        }

        return sid;
    }
}
