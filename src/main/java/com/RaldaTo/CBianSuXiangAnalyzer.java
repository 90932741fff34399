/*
 * Scores a warning level from the longest segment of sensor RPM data in a shared
 * CRPMPSDCommonAnalyzer. Calc gates on segment length, average speed, average RPM and RPM–speed
 * correlation, then adds 50-point bonuses. Merge folds in another result, and toString prints one
 * ✗ per 100 points.
 */
package com.RaldaTo;

import com.RaldaTo.Common.MathFunc;

public class CBianSuXiangAnalyzer {
	public void Calc(CRPMPSDCommonAnalyzer analyzer){
		if (analyzer.SensorRPMList.MaxLen()<30) return;
		int seg = analyzer.SensorRPMList.GetSegIdxMaxLen();
		double AccelSpeedCorr = analyzer.SensorRPMList.PCorr(analyzer.SpeedList, seg);
		int i1 = analyzer.SensorRPMList.MaxLenIdx1();
		int i2 = analyzer.SensorRPMList.MaxLenIdx2();
		double AccelRPM = MathFunc.Avg(analyzer.SensorRPMList.Data, i1, i2);
		AvgSpeed = MathFunc.Avg(analyzer.SpeedList.Data, i1, i2);
		if (AvgSpeed<90) return;
		if (AccelRPM<2400) return;
		if (analyzer.SensorRPMList.MaxLen()<30) return;
		if (AccelSpeedCorr<0.3) return;
		WarningLevel = 100;
		if (AccelSpeedCorr>=0.8) WarningLevel+=50;
		
		double RPMCorr = analyzer.SensorRPMList.PCorr(analyzer.WavRPMList);
		if (RPMCorr>0.8) WarningLevel+=50;
		
		double AvgRPMPSD = MathFunc.Avg(analyzer.RPMPSDList.Data, i1, i2);
		if (AvgRPMPSD>8000) WarningLevel+=50;
		
		double AvgSumPSD = MathFunc.Avg(analyzer.SumPSDP100List.Data, i1, i2);
		if (AvgSumPSD>0.8) WarningLevel+=50;
	}
	int WarningLevel = 0;
	double AvgSpeed = 0;
	
	public void Merge(CBianSuXiangAnalyzer r){
		if (r.WarningLevel<=0) return;
		if (WarningLevel<r.WarningLevel){
			AvgSpeed = r.AvgSpeed;
		}
		WarningLevel += r.WarningLevel;
		// Averages the two levels and rounds up to a whole hundred: for example, 150 plus 200
		// gives 350, which halves to 175 and rounds to 200.
		WarningLevel = ((WarningLevel/2+99)/100)*100;
	}
	
	
	@Override
	public String toString() {
		if (WarningLevel<=0) return "-";
		String r = "";
		int bk = WarningLevel/100;
		for (int i=0; i<bk; i++){
			r+="✗";
		}
		return r;
	}
}
