/*
 * Finds short windows in a sensor RPM curve where RPM and speed both rise with the pedal pressed.
 * Each window is kept as a SpeedUpInfo, and the windows are grouped into three modes by their
 * average RPMPSD. Calc and Merge add to the stored windows and then rebuild the per-mode averages.
 * The summary arrays are indexed by mode, so they must stay in the same order as ModeStrList.
 */
package com.RaldaTo;

import com.RaldaTo.Common.CCurveSegment;
import com.RaldaTo.Common.CSumAvg;
import com.RaldaTo.Common.MathFunc;

import java.util.ArrayList;

public class CTorqueLagAnalyzer {
    ArrayList<SpeedUpInfo> SpeedUpList = new ArrayList<>();

    CSumAvg Seconds0 = new CSumAvg();
    CSumAvg Seconds1 = new CSumAvg();
    CSumAvg Seconds2 = new CSumAvg();

    public CSumAvg RPMPSD0 = new CSumAvg();
    public CSumAvg RPMPSD1 = new CSumAvg();
    public CSumAvg RPMPSD2 = new CSumAvg();

    /**
     * These arrays point at the same objects as the fields above, so clearing or updating through
     * an array also changes the public RPMPSD fields.
     */
    CSumAvg[] SecondsList = new CSumAvg[]{Seconds0, Seconds1, Seconds2};
    CSumAvg[] RPMPSDList = new CSumAvg[]{RPMPSD0, RPMPSD1, RPMPSD2};

    /**
     * All six accumulators are cleared before every stored window is added again, so repeated
     * calls never double-count. CalcMode returns 0 to 2, which matches the array length of 3.
     */
    public void CalcSummery() {
        for (int i = 0; i < SecondsList.length; i++) {
            SecondsList[i].Clear();
            RPMPSDList[i].Clear();
        }

        for (int i = 0; i < SpeedUpList.size(); i++) {
            SpeedUpInfo sd = SpeedUpList.get(i);
            int Mode = sd.CalcMode();
            SecondsList[Mode].Calc(sd.Seconds);
            RPMPSDList[Mode].Calc(sd.RPMPSD);
        }
    }

    /**
     * Returns null unless the segment has 3 to 10 samples. It tries four windows in turn: the full
     * segment, then the start moved one later, then the last sample dropped, then both. The first
     * window where RPM rises at every step is used. Example: start 20 and length 5 gives End 25
     * first, then Start 21, then End 24.
     */
    SpeedUpInfo Anylyze(CRPMPSDCommonAnalyzer Analyzer, int idx) {
        SpeedUpInfo Result = null;
        int Start, End;
        CCurveSegment sl;
        sl = Analyzer.SensorRPMList;
        if (sl.GetSegLen(idx) < 3)
            return Result;
        if (sl.GetSegLen(idx) > 10)
            return Result;

        int slsl = sl.GetSegLen(idx), slsi = sl.GetSegIdx(idx);
        Start = slsi;
        End = slsl + slsi;
        // Speed is read at index End, the sample just after the full segment.
        if (Analyzer.SpeedList.Get(End) > 85)
            return Result;
        boolean IsSpeedHigh = Analyzer.SpeedList.IsDataUpEvery(slsi, End);
        boolean IsRPMHigh = Analyzer.SensorRPMList.IsDataUpEvery(slsi, End);
        if (IsRPMHigh == false) {
            Start = slsi + 1;
            IsSpeedHigh = Analyzer.SpeedList.IsDataUpEvery(Start, End);
            IsRPMHigh = Analyzer.SensorRPMList.IsDataUpEvery(Start, End);
        }
        if (IsRPMHigh == false) {
            Start = slsi;
            End = slsi + slsl - 1;
            IsSpeedHigh = Analyzer.SpeedList.IsDataUpEvery(slsi, End);
            IsRPMHigh = Analyzer.SensorRPMList.IsDataUpEvery(slsi, End);
        }
        if (IsRPMHigh == false) {
            Start = slsi + 1;
            End = slsi + slsl - 1;
            IsSpeedHigh = Analyzer.SpeedList.IsDataUpEvery(Start, End);
            IsRPMHigh = Analyzer.SensorRPMList.IsDataUpEvery(Start, End);
        }
        if (IsRPMHigh == false)
            return Result;
        // Speed must also rise over the chosen window, but it plays no part in choosing which
        // window is used.
        if (IsSpeedHigh == false)
            return Result;
        Result = new SpeedUpInfo();
        Result.RPMPSD = (int) MathFunc.Avg(Analyzer.RPMPSDList.Data, Start, End);
        // The window length in samples, for example Start 21 and End 25 gives 4.
        Result.Seconds = End - Start;
        Result.SensorRPM1 = (int) Analyzer.SensorRPMList.Data[Start];
        Result.SensorRPM2 = (int) Analyzer.SensorRPMList.Data[End - 1];
        Result.Speed1 = (int) Analyzer.SpeedList.Data[Start];
        Result.Speed2 = (int) Analyzer.SpeedList.Data[End - 1];
        if (Result.Speed1 == 0 && Result.Speed2 == 0) {
            Result = null;
            return Result;
        }
        // The window needs a real speed gain from its first sample to its last.
        if (Result.Speed2 - Result.Speed1 <= 0) {
            Result = null;
            return Result;
        }
        //判断是否踩油门
        double psd = MathFunc.Avg(Analyzer.SumPSDP100List.Data, Start, End);
        // If the average across the window is below 0.8, the window is dropped.
        if (psd < 0.8) {
            Result = null;
            return Result;
        }
        return Result;
    }

    /**
     * Each call adds windows to the ones already stored and never clears the list.
     */
    public void Calc(CRPMPSDCommonAnalyzer Analyzer) {
        if (Analyzer.SensorRPMList == null)
            return;
        if (Analyzer.SensorRPMList.GetSegNum() <= 0)
            return;
        for (int i = 0; i < Analyzer.SensorRPMList.GetSegNum(); i++) {
            SpeedUpInfo sd = Anylyze(Analyzer, i);
            if (sd != null) {
                SpeedUpList.add(sd);
            }
        }
        CalcSummery();
    }

    /**
     * Both analyzers' windows are pooled, and the summary is then rebuilt over the whole set.
     */
    public void Merge(CTorqueLagAnalyzer from) {
        SpeedUpList.addAll(from.SpeedUpList);
        CalcSummery();
    }

    public String toSummeryString() {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < RPMPSDList.length; i++) {
            CSumAvg rpmpsd = RPMPSDList[i];
            if (rpmpsd.GetNum() == 0) {
                continue;
            }
            String st = SpeedUpInfo.ModeStrList[i];
            CSumAvg seconds = SecondsList[i];
            // One line is written for each mode that has windows: count, average seconds,
            // whole-number average RPMPSD, and the mode label. trim removes the last newline.
            sb.append(String.format("%d次%.1f秒%d抖动，%s\n", rpmpsd.GetNum(), seconds.GetAvg(), (int) rpmpsd.GetAvg(), st));
        }
        return sb.toString().trim();
    }

    @Override
    public String toString() {
        String Result = "";
        int MaxRPMPSD = 0;
        for (int i = 0; i < SpeedUpList.size(); i++) {
            SpeedUpInfo sd = SpeedUpList.get(i);
            // Uses less-than, so on a tie the later window wins. An empty list gives an empty
            // string.
            if (sd.RPMPSD < MaxRPMPSD)
                continue;
            MaxRPMPSD = sd.RPMPSD;
            String st = sd.CalcModeStr();
            Result = String.format("%d秒%d+%d转%d+%d码%d抖动，%s", sd.Seconds, sd.SensorRPM1, sd.SensorRPM2 - sd.SensorRPM1, sd.Speed1, sd.Speed2 - sd.Speed1, sd.RPMPSD, st);
        }
        return Result.toString();
    }

    public String toSimString() {
        int SDCount = 0;
        for (int i = 0; i < SpeedUpList.size(); i++) {
            SpeedUpInfo sd = SpeedUpList.get(i);
            // Only counts windows in mode 1 or 2.
            if (sd.CalcMode() == 0) 
                continue;
            SDCount++;
        }
        if (SDCount == 0)
            return "-";
        return SDCount + "次";
    }

    static class SpeedUpInfo {
        static String[] ModeStrList = new String[]{"正常升档", "轻微拖档", "拖档",};
        int Seconds;
        int RPMPSD;
        int SensorRPM1;
        int SensorRPM2;
        int Speed1;
        int Speed2;

        int CalcMode() {
            // Both limits are strict: 8000 gives mode 1, 8001 gives 2, and 5000 gives 0.
            if (RPMPSD > 8000)
                return 2;
            else if (RPMPSD > 5000)
                return 1;
            else 
                return 0;
        }

        String CalcModeStr() {
            return ModeStrList[CalcMode()];
        }
    }

}
