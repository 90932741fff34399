/*
 * Scores one CRPMPSDCommonAnalyzer in WarningLevel steps of 100. The score comes from the
 * sensor-RPM/speed correlation and from averages over the longest SensorRPMList run. Merge blends
 * scores, and toString prints one mark per 100.
 */
package com.RaldaTo;

import com.RaldaTo.Common.MathFunc;

public class CLunTaiAnalyzer {

	public int WarningLevel = 0;
	double AvgSpeed = 0;
	public CLunTaiAnalyzer(){
	}
	
	public void Calc(CRPMPSDCommonAnalyzer r){
		if(r.SensorRPMList.MaxLen()<30)
			return;
		double dCorr = r.SensorRPMList.PCorr(r.SpeedList);
		int start = r.SensorRPMList.MaxLenIdx1();
		int end = r.SensorRPMList.MaxLenIdx2();
		double SR = MathFunc.Avg(r.SensorRPMList.Data, start, end);
		// AvgSpeed here still holds the value from the previous Calc call, because it is only
		// updated further below.
		if(SR<1000 && AvgSpeed>40)
		{
			WarningLevel += 300;
		}
		double WS = MathFunc.Avg(r.SpeedList.Data, start, end);
		AvgSpeed = WS;
		if(SR>WS*10*1.5) return;
		if(AvgSpeed<40) return;
		if(r.SensorRPMList.MaxLen()<30) return;
		if(dCorr < 0.3) return;
		// This is an assignment, not an addition, so a 300 added above is replaced once these
		// checks pass. The result ranges from 100 to 500.
		WarningLevel = 100;
		if(dCorr >= 0.8)
			WarningLevel += 100;
		if(r.SensorRPMList.PCorr(r.WavRPMList) > 0.3)
			WarningLevel += 100;
		if(MathFunc.Avg(r.RPMPSDList.Data, start, end) > 8000)
			WarningLevel += 100;
		if(MathFunc.Avg(r.SumPSDP100List.Data, start, end) > 0.8)
			WarningLevel += 100;

	}
	
	public void Merge(CLunTaiAnalyzer r){
		if(r.WarningLevel <=0)
			return;
		if(WarningLevel < r.WarningLevel){
			AvgSpeed = r.AvgSpeed;
		}
		WarningLevel += r.WarningLevel;
		// Halves the sum and rounds up to a multiple of 100. Example: 200 merged with 300 gives
		// 500, then 250, then 349, then 300.
		WarningLevel = ((WarningLevel/2+99)/100)*100;
	}
	
	@Override
	public String toString() {
		if(WarningLevel <=0)
			return "-";
		int iNum = WarningLevel/100;
		String cStr = "";
		for(int i = 0;i<iNum;i++)
			cStr += "✗";
		return cStr;
	}
}
