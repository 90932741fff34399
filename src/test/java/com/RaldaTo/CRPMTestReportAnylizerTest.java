/*
 * Builds TRPMTestReports sample by sample and runs CRPMTestReportAnylizer over them. It checks
 * what the sub-analysers derive: running against standing, speed counts, hard-brake events,
 * resonance segments and idle RPM jitter. It also checks how a day's CMergeAnylize combines
 * reports. Sample 0 is left unscored, and the expected counts in these tests allow for it.
 */
package com.RaldaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.MelteNia.MelteNia;

import org.junit.Test;

/**
 * The analysers' rules on reports built here, sample by sample, as the collector stores them.
 */
public class CRPMTestReportAnylizerTest {
    static final double G = 9.8;

    /**
     * Every sample has low engine PSD values, 100 of 400, so no sample resonates unless a test
     * replaces its sensor result; x carries the acceleration the brake test sets, and z holds 1 g.
     */
    static MelteNia.TRPMTest Sample(int speed, int rpm, double x) {
        return MelteNia.TRPMTest.newBuilder()
                .setGPSSpeed(speed)
                .setResultWav(MelteNia.TResultWav.newBuilder().setRPM(rpm))
                .setResultSensor(MelteNia.TResultSensor.newBuilder().setRPM(rpm).setRPMPSD(100).setSumPSD(400))
                .setResultMotion(MelteNia.TResultMotion.newBuilder().setG(G).setX(x).setZ(G))
                .build();
    }

    static MelteNia.TRPMTestReport Report(MelteNia.TRPMTest... tests) {
        // All reports share one timestamp, the standing-test description and the gear-lever
        // position, which the merge test relies on.
        MelteNia.TRPMTestReport.Builder r = MelteNia.TRPMTestReport.newBuilder()
                .setTimeStamp(1700000000000L).setDesc("静测").setPosition("档把边");
        for (MelteNia.TRPMTest t : tests) r.addRPMTest(t);
        return r.build();
    }

    @Test
    public void drivingAndStandingReportsAreToldApart() {
        MelteNia.TRPMTest[] standing = new MelteNia.TRPMTest[30];
        MelteNia.TRPMTest[] driving = new MelteNia.TRPMTest[30];
        for (int i = 0; i < 30; i++) {
            standing[i] = Sample(0, 800, 0);
            driving[i] = Sample(40 + i, 2000, 0);
        }
        CRPMTestReportAnylizer still = new CRPMTestReportAnylizer(Report(standing), 0);
        CRPMTestReportAnylizer moving = new CRPMTestReportAnylizer(Report(driving), 0);

        // A constant zero speed makes a standing report averaging 0, while rising speeds make a
        // running one.
        assertFalse(still.IsRunningTest());
        assertEquals(0, still.GetAvgGPSSpeed());
        assertTrue(moving.IsRunningTest());
        // Sample 0 is not scored: speeds 41..69.
        assertEquals(55, moving.GetAvgGPSSpeed());
    }

    @Test
    public void hardBrakeIsOneEventPerFiveSamples() {
        MelteNia.TRPMTest[] t = new MelteNia.TRPMTest[20];
        for (int i = 0; i < 20; i++) t[i] = Sample(60 - 2 * i, 2000, 0);
        // 0.35 g backwards at samples 5 and 7 (inside the cooldown), 0.2 g at 15.
        t[5] = Sample(50, 2000, 0.35 * G);
        t[7] = Sample(46, 2000, 0.35 * G);
        t[15] = Sample(30, 2000, 0.2 * G);
        CXYAnylizer xy = new CRPMTestReportAnylizer(Report(t), 0).XYAnylizer;

        assertEquals(1, xy.HBrakeStep.GetNum());
        assertEquals(1, xy.LBrakeStep.GetNum());
        assertEquals(CMotionEvent.MotionEvent_XYH, xy.MotionEventList.get(0).Type);
        assertEquals(5, xy.MotionEventList.get(0).Idx);
        assertEquals(CMotionEvent.MotionEvent_XYL, xy.MotionEventList.get(xy.MotionEventList.size() - 1).Type);
    }

    @Test
    public void idleRpmSwingsAreCountedAsJitter() {
        MelteNia.TRPMTest[] steady = new MelteNia.TRPMTest[60];
        MelteNia.TRPMTest[] swinging = new MelteNia.TRPMTest[60];
        for (int i = 0; i < 60; i++) {
            steady[i] = Sample(0, 800 + (i % 2), 0);
            swinging[i] = Sample(0, (int) (800 + 100 * Math.sin(i * 2 * Math.PI / 10)), 0);
        }
        CRPMJitterAnylizer calm = new CRPMTestReportAnylizer(Report(steady), 0).RPMJitterAnylizer;
        CRPMJitterAnylizer jitter = new CRPMTestReportAnylizer(Report(swinging), 0).RPMJitterAnylizer;

        assertTrue(calm.IsValid);
        // Alternating 800 and 801 gives no jitter and an RPM difference of 0.
        assertEquals(0, calm.JitterList.size());
        assertEquals(0, calm.GetRPMDiff());
        assertTrue(jitter.JitterList.size() >= 4);
        // The sine swings 200 RPM from peak to trough, and the difference comes out near 100,
        // about half the swing; the flipping test below shows the same with 120 and 60.
        assertEquals(100, jitter.GetRPMDiff(), 10);

        CMergeAnylize day = new CMergeAnylize();
        day.RPMJitterAnylizer.Merge(calm);
        day.RPMJitterAnylizer.Merge(jitter);
        // The calm report adds nothing to the merge, so the day's count and RPM jitter equal the
        // jittery report's.
        assertEquals(jitter.JitterList.size(), day.RPMJitterNum());
        assertEquals(jitter.GetRPMDiff(), day.GetRPMJitter());
    }

    @Test
    public void resonanceNeedsSpeedAndADominantEnginePeak() {
        // 9000 of 12000 is a rate of 85.
        assertEquals(0.75, CXYAnylizer.IsGongZhen(60, 9000, 12000), 1e-9);
        // Too low a speed gives 0 whatever the peaks, and a zero total also gives 0.
        assertEquals(0, CXYAnylizer.IsGongZhen(10, 9000, 12000), 0);
        // An engine peak of 8000 or less is no resonance.
        assertEquals(0, CXYAnylizer.IsGongZhen(60, 8000, 9000), 0);
        assertEquals(0, CXYAnylizer.IsGongZhen(60, 9000, 0), 0);
    }

    @Test
    public void fastDrivingIsCountedOncePerSample() {
        MelteNia.TRPMTest[] t = new MelteNia.TRPMTest[30];
        for (int i = 0; i < 30; i++) t[i] = Sample(95, 2000, 0);
        CRPMTestReportAnylizer a = new CRPMTestReportAnylizer(Report(t), 0);

        // Samples 1..29 are scored; the run over 90 reaches 15 samples at the 15th, so 15 count.
        assertEquals(29, a.Speed80.GetNum());
        assertEquals(0, a.Speed100.GetNum());
        assertEquals(15, a.OverSpeed90Times);
    }

    @Test
    public void resonanceSegmentCoversItsSamplesButNotTheClosingOne() {
        MelteNia.TRPMTest[] t = new MelteNia.TRPMTest[20];
        for (int i = 0; i < 20; i++) t[i] = Sample(60, 2000, 0);
        // Samples 10..13 resonate (rate 85); 14 closes the segment.
        for (int i = 10; i <= 13; i++)
            t[i] = t[i].toBuilder().setResultSensor(MelteNia.TResultSensor.newBuilder()
                    .setRPM(2000).setRPMPSD(9000).setSumPSD(12000)).build();
        CXYAnylizer xy = new CRPMTestReportAnylizer(Report(t), 0).XYAnylizer;

        // Sample 14 has the low default sensor result again, so the segment ends there without
        // including it.
        assertFalse(xy.IsInResonanceSegment(9));
        assertTrue(xy.IsInResonanceSegment(10));
        assertTrue(xy.IsInResonanceSegment(13));
        assertFalse(xy.IsInResonanceSegment(14));
    }

    @Test
    public void idleRpmFlippingEverySampleIsJitter() {
        MelteNia.TRPMTest[] t = new MelteNia.TRPMTest[60];
        for (int i = 0; i < 60; i++) t[i] = Sample(0, i % 2 == 0 ? 800 : 920, 0);
        CRPMJitterAnylizer jitter = new CRPMTestReportAnylizer(Report(t), 0).RPMJitterAnylizer;

        assertTrue(jitter.IsValid);
        assertTrue(jitter.JitterList.size() >= 4);
        // 800 and 920 alternate, a swing of 120, and the difference is asserted near 60.
        assertEquals(60, jitter.GetRPMDiff(), 5);
    }

    @Test
    public void aMergedReportFillsTheSlotsOfItsPosition() {
        MelteNia.TRPMTest[] t = new MelteNia.TRPMTest[30];
        for (int i = 0; i < 30; i++) t[i] = Sample(0, 800, 0);
        CMergeAnylize merge = new CMergeAnylize();
        merge.Merge(new CRPMTestReportAnylizer(Report(t), 0));
        // measured beside the gear lever (档把边), during a standing test
        assertTrue(merge.DangBai == merge.RPMAnylizer);
        assertNull(merge.NotDangBai);
        assertNull(merge.FangXianPan);
    }
}
