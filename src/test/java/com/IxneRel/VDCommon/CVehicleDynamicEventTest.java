package com.IxneRel.VDCommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.view.View;
import android.widget.ListView;

import com.IxneRel.Main.User;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.CStartWorking;
import com.IxneRel.VehicleDynamicResult.ResultsDriver;
import com.NorteTix.CAutoMgr;
import com.RaldaTo.CAutoApp;
import com.UQNewCar.AppDriver;
import com.UQNewCar.EngineSoundSource;
import com.UQNewCar.Looping;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * In an untimed session the kernel's driving-dynamics results (what 19, here from pushed GPS
 * speeds) reach CVehicleDynamicEvent through CStartWorking's UIHandler: the event is saved in
 * VDLocal, committed to the server and spoken from the clips of assets vdm4a/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CVehicleDynamicEventTest.AssetSoundPool.class)
public class CVehicleDynamicEventTest {
    /**
     * SoundPool's asset load is native: this one loads the clip's bytes under a new id (as the
     * framework's shadow does for paths), so plays of the id are recorded.
     */
    @Implements(SoundPool.class)
    public static class AssetSoundPool extends ShadowSoundPool {
        final Map<Integer, byte[]> Clips = new HashMap<>();
        final Map<Integer, String> Paths = new HashMap<>();

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) throws Exception {
            // not closed: the descriptor stays the caller's
            byte[] clip = afd.createInputStream().readNBytes((int) afd.getLength());
            String path = "asset@" + afd.getStartOffset();
            int id = load(path, priority);
            Clips.put(id, clip);
            Paths.put(id, path);
            return id;
        }
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }


    /** The server's vehicle-dynamics results of this user. */
    static JSONArray Committed() {
        JSONArray mine = new JSONArray();
        try {
            JSONArray vd = AppDriver.ServerStore().getJSONArray("vd");
            for (int i = 0; vd != null && i < vd.size(); i++)
                if (String.valueOf(User.Instance().getId()).equals(vd.getJSONObject(i).getString("uid"))) mine.add(vd.get(i));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return mine;
    }


    @Test
    public void hardBrakeOfAnUntimedSessionIsSavedCommittedAndSpoken() throws Exception {
        ShadowAudioRecord.setSource(new EngineSoundSource(25));
        shadowOf(AppDriver.App()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        Activity main = ResultsDriver.StartMain();
        ResultsDriver.SetPaid();
        String car = "动" + System.nanoTime();
        ResultsDriver.SelectCar(car, "大众", "朗逸");

        // start: the car dialog shows the car, the task dialog offers a driving (untimed) task
        main.findViewById(R.id.StartWorkBtn).performClick();
        AppDriver.Next().findViewById(R.id.BtnOK).performClick();
        Activity taskDialog = AppDriver.Next();
        ListView tasks = taskDialog.findViewById(R.id.listview_refresh);
        assertTrue("tasks", Looping.Until(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 1, 10000));
        View driving = tasks.getAdapter().getView(1, null, tasks);
        driving.findViewById(R.id.TaskName).performClick();
        taskDialog.findViewById(R.id.BtnOK).performClick();
        assertTrue(CAutoMgr.Instance().IsWorking());
        assertEquals(-1, CStartWorking.Instanc().TestTime);

        // the car brakes from 60 to 40 km/h within a second
        AppDriver.GpsFix(60);
        AppDriver.GpsFix(40);

        File day = new File(new File(CAutoApp.GetBaseStorageDir(), "VDLocal"),
                "VDLocalFile_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".json");
        assertTrue("event saved", Looping.Until(() -> day.exists() && CAutoApp.File2Str(day).contains("VDEvent.0.EventName"), 15000));
        JSONObject saved = JSON.parseObject(CAutoApp.File2Str(day));
        assertEquals("急刹车⚠️", saved.getString("VDEvent.0.EventName"));
        assertEquals("速度40", saved.getString("VDEvent.0.EventVal"));
        assertEquals(1, saved.getIntValue("鄙视你"));

        // spoken: the clip vdm4a/鄙视你.m4a was loaded and its id played
        CVDPlayerSoundPool pool = CVDPlayerSoundPool.Instance();
        Integer id = pool.SoundList.get("鄙视你");
        assertNotNull(id);
        AssetSoundPool shadow = Shadow.extract(pool.soundPool);
        try (InputStream in = AppDriver.App().getAssets().open("vdm4a/鄙视你.m4a")) {
            assertArrayEquals(in.readAllBytes(), shadow.Clips.get(id));
        }
        assertEquals(1, shadow.getPathPlaybacks(shadow.Paths.get(id)).size());

        // committed to the server with the car of the session
        assertTrue("committed", Looping.Until(() -> Committed().size() > 0, 10000));
        JSONObject vd = Committed().getJSONObject(0);
        assertEquals("HiAccBrake", vd.getString("Type"));
        assertEquals(car, vd.getString("CarName"));
        assertEquals("急刹车", vd.getJSONObject("fields").getString("Reason"));

        main.findViewById(R.id.StartWorkBtn).performClick();
        assertTrue("stopped", Looping.Until(() -> !CAutoMgr.Instance().IsWorking(), 10000));
    }
}
