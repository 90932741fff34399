/*
 * Feeds each RPM test sample into five CCurveSegment lists (speed, wav RPM, sensor RPM, RPM PSD,
 * and an IsGongZhen result), and FinishCalc then calls FinishSeg on all five.
 */
package com.RaldaTo;

import com.MelteNia.MelteNia;
import com.RaldaTo.Common.CCurveSegment;

public class CRPMPSDCommonAnalyzer {
    /**
     * Shared first argument for constructing every list below.
     */
    static final int N = 200;

    public CCurveSegment SpeedList = new CCurveSegment(N, 12.0);

    public CCurveSegment WavRPMList = new CCurveSegment(N, 80.0);

    public CCurveSegment SensorRPMList = new CCurveSegment(N, 60.0);

    public CCurveSegment RPMPSDList = new CCurveSegment(N, 10000.0);

    public CCurveSegment SumPSDP100List = new CCurveSegment(N, 0.5);

    public void Calc(MelteNia.TRPMTest pWay) {
        // A sample with negative GPS speed is skipped before any list is updated, so all five
        // lists receive the same samples.
        if (pWay.getGPSSpeed() < 0) return;
        int wavRPM = pWay.getResultWav().getRPM();
        int sensorRPM = pWay.getResultSensor().getRPM();
        int RPMPSD = pWay.getResultSensor().getRPMPSD();
        int sumPSD = pWay.getResultSensor().getSumPSD();

        int speed = pWay.getGPSSpeed();
        SpeedList.Calc(speed);
        WavRPMList.Calc(wavRPM);
        SensorRPMList.Calc(sensorRPM);
        RPMPSDList.Calc(RPMPSD);
        // Receives CXYAnylizer.IsGongZhen of this sample's speed, RPM PSD and PSD sum, not a raw
        // reading.
        SumPSDP100List.Calc(CXYAnylizer.IsGongZhen(speed, RPMPSD, sumPSD));


    }

    void FinishCalc() {
        SpeedList.FinishSeg();
        WavRPMList.FinishSeg();
        SensorRPMList.FinishSeg();
        RPMPSDList.FinishSeg();
        SumPSDP100List.FinishSeg();
    }


}
