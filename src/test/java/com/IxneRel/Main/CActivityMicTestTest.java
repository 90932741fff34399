package com.IxneRel.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.R;
import com.NorteTix.CAutoMgr;
import com.UQNewCar.AppDriver;
import com.UQNewCar.EngineSoundSource;
import com.UQNewCar.Looping;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The sensor and microphone self-test page (CActivityMicTest), opened by the server's
 * FuncCode 106, measures and shows the kernel's values; each way of leaving it ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class CActivityMicTestTest {
    @Before
    public void setUp() {
        ShadowAudioRecord.setSource(new EngineSoundSource(25));
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    static void Grant() {
        shadowOf(AppDriver.App()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static String Text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static boolean Closed() throws InterruptedException {
        return Looping.Until(() -> !CAutoMgr.Instance().IsWorking(), 10000);
    }

    @Test
    public void func106ShowsSensorAndMicValuesAndBackStops() throws Exception {
        StartupActivityTest.StartAndAgree();
        Grant();
        CSystemFunc.NewSystemFunc(JSONObject.parseObject("{\"FuncCode\":106}"));
        Activity page = AppDriver.Next();
        assertTrue(CAutoMgr.Instance().IsWorking());

        // The labels show "0" until the first result.
        assertTrue("values shown", Looping.Until(() -> !Text(page, R.id.SensorGT).equals("0"), 10000));
        // The kernel's accelerometer rate, and a phone at rest scores its g near full.
        assertEquals(String.valueOf(CAutoMgr.GetFSAcc()), Text(page, R.id.SensorFST));
        assertEquals("99", Text(page, R.id.SensorGT));
        // The engine tone is heard (from the first full second of sound): a mic level and an RPM
        // peak, each with its bar.
        assertTrue("mic level shown", Looping.Until(() -> !Text(page, R.id.MicTestT).equals("0"), 10000));
        int mic = Integer.parseInt(Text(page, R.id.MicTestT));
        assertEquals(mic, ((ProgressBar) page.findViewById(R.id.MicTest)).getProgress());
        assertTrue(Integer.parseInt(Text(page, R.id.SensorRPMPSDT)) > 0);
        assertTrue(((ProgressBar) page.findViewById(R.id.SensorRPMPSD)).getProgress() > 0);

        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        assertTrue("Back ends the session", Closed());
    }

    @Test
    public void logoAndLeavingThePageEndTheSession() throws Exception {
        StartupActivityTest.StartAndAgree();
        Grant();
        CActivityMicTest.CreateNew();
        Activity page = AppDriver.Next();
        assertTrue(CAutoMgr.Instance().IsWorking());
        page.findViewById(R.id.main_logo).performClick();
        assertTrue(page.isFinishing());
        assertTrue("the logo ends the session", Closed());

        // The page destroyed while it measures (the system closing it): onDestroy ends the session.
        CActivityMicTest.CreateNew();
        ActivityController<ActivityFullScreenCommon> c = Robolectric.buildActivity(ActivityFullScreenCommon.class,
                shadowOf(AppDriver.App()).getNextStartedActivity()).setup();
        assertTrue(Looping.Until(() -> CAutoMgr.Instance().IsWorking(), 5000));
        c.pause().stop().destroy();
        assertTrue("onDestroy ends the session", Closed());
    }
}
