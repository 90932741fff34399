/*
 * Feeds CCalcResultCollector hand-built results and reads back what it stored: in today's storage,
 * or in its byte array when Storage2ByteArray is set. Close must be called in both tests to flush
 * the report in progress.
 */
package com.NorteTix;

import static org.junit.Assert.assertEquals;

import com.ElvoBex.CCalcResults;
import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageManager;
import com.RaldaTo.CTestInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCalcResultCollectorTest {
    /**
     * The sensor and sound results share one RPM, the motion result reads 1 g and the speed is 0,
     * as for a standing car.
     */
    static CCalcResults Result(int rpm) {
        CCalcResults r = new CCalcResults();
        r.ResultSensor = new CCalcResultSensor();
        r.ResultSensor.RPM = rpm;
        r.ResultWav = new CCalcResultWav();
        r.ResultWav.RPM = rpm;
        r.ResultMotion = new CCalcResultMotion();
        r.ResultMotion.g = 9.8;
        r.GPSSpeed = 0;
        return r;
    }

    @Test
    public void everyReportHoldsAtMost121SamplesAndShortOnesAreNotStored() throws Exception {
        CCalcResultCollector collector = new CCalcResultCollector(null);
        collector.TestInfo = new CTestInfo();
        // 1..121 fill the first report, 122 closes it, 123..243 the second, 244 closes it,
        // 245..250 are too few (under 12) to be stored on close. A report's file is named by its
        // start second, which a real session (a result a second) never shares.
        for (int i = 1; i <= 250; i++) {
            // The one-second sleeps before results 122 and 244 give each new report a different
            // start second, and so its own file.
            if (i == 122 || i == 244) Thread.sleep(1000);
            collector.RecvData(Result(800 + i));
        }
        collector.Close();

        CStorageManager sm = CStorageManager.Instance();
        CStorageDetail day = sm.GetStorage(sm.GetStorageSeq(sm.GetToDay()));
        assertEquals(2, day.getRaldaToCount());
        assertEquals(121, day.getRaldaTo(0).getRPMTestCount());
        assertEquals(121, day.getRaldaTo(1).getRPMTestCount());
        assertEquals(801, day.getRaldaTo(0).getRPMTest(0).getResultWav().getRPM());
        // 923 is 800 + 123, so result 122 is in neither report.
        assertEquals(923, day.getRaldaTo(1).getRPMTest(0).getResultWav().getRPM());
    }

    @Test
    public void savedRecordsCarryTheirOwnSamplesSpeed() {
        CCalcResultCollector collector = new CCalcResultCollector(null);
        collector.TestInfo = new CTestInfo();
        // With this flag set, Close writes into StorageByteArray, which is parsed back below with
        // ReadFromByte.
        collector.Storage2ByteArray = true;
        for (int i = 1; i <= 20; i++) {
            CCalcResults r = Result(800);
            r.GPSSpeed = 30 + i;
            collector.RecvData(r);
        }
        collector.Close();

        CStorageDetail saved = new CStorageDetail(0).ReadFromByte(collector.StorageByteArray);
        assertEquals(20, saved.getRaldaTo(0).getRPMTestCount());
        assertEquals(31, saved.getRaldaTo(0).getRPMTest(0).getGPSSpeed());
        // Speeds run from 31 to 50, so the first and last samples each keep their own value rather
        // than one shared by the report.
        assertEquals(50, saved.getRaldaTo(0).getRPMTest(19).getGPSSpeed());
    }
}
