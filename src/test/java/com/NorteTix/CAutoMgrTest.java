/*
 * Runs a whole CAutoMgr measuring session on a synthetic 25 Hz engine sound, then checks that
 * CStorageManager lists the day it stored and that the day can be analysed. Results reach a
 * main-looper handler that passes each one on to the manager's own ResultCollector. That collector
 * writes the report, so the storage checks depend on the handler.
 */
package com.NorteTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ElvoBex.CCalcResults;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageDetailAnylize;
import com.RaldaTo.CStorageManager;
import com.RaldaTo.CTestInfo;
import com.UQNewCar.EngineSoundSource;
import com.UQNewCar.Looping;
import com.MelteNia.MelteNia;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CAutoMgrTest {
    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void sessionRecordsTheDayThatIsThenListedAndAnalysed() throws Exception {
        // A 25 Hz firing tone is 750 RPM for the kernel stand-in.
        ShadowAudioRecord.setSource(new EngineSoundSource(25));
        List<CCalcResults> results = new ArrayList<>();
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with arg1 equal to 1 carry a CCalcResults; all others are ignored.
                if (msg.arg1 != 1) return;
                results.add((CCalcResults) msg.obj);
                CAutoMgr.Instance().ResultCollector.RecvData((CCalcResults) msg.obj);
            }
        };
        CTestInfo info = new CTestInfo();
        info.TaskName = "静测";
        CAutoMgr.Instance().Open(RuntimeEnvironment.getApplication(), ui, info, 0, false);
        assertTrue(CAutoMgr.Instance().IsWorking());
        // Waiting for 14 results leaves a margin over the 12 samples the stored report must hold,
        // since shorter reports are not stored.
        assertTrue(Looping.Until(() -> results.size() >= 14, 30000));

        boolean[] stopped = {false};
        // Close finishes later and reports through the callback, so the test polls for it before
        // checking IsWorking.
        CAutoMgr.Instance().Close(() -> stopped[0] = true);
        assertTrue(Looping.Until(() -> stopped[0], 10000));
        assertFalse(CAutoMgr.Instance().IsWorking());

        CCalcResults last = results.get(results.size() - 1);
        assertEquals(750, last.ResultWav.RPM, 30);
        assertTrue(last.ResultWav.MicTest > 0);

        CStorageManager sm = CStorageManager.Instance();
        int seq = sm.GetStorageSeq(sm.GetToDay());
        assertTrue(seq >= 0);
        CStorageDetail day = sm.GetStorage(seq);
        assertEquals(1, day.getRaldaToCount());
        MelteNia.TRPMTestReport report = day.getRaldaTo(0);
        assertEquals("静测", report.getDesc());
        assertTrue(report.getRPMTestCount() >= 12);
        // Sample 5 is checked well away from the report's start, with the same 30 RPM tolerance as
        // the live result.
        assertEquals(750, report.getRPMTest(5).getResultWav().getRPM(), 30);

        CStorageDetailAnylize analysis = day.CalcStorageDetailAnylize(false);
        assertEquals(sm.GetToDay(), analysis.DateNum);
        // No GPS fix was given, so the day's average speed is 0.
        assertEquals(0, analysis.GPSSpeedAvg);
    }
}
