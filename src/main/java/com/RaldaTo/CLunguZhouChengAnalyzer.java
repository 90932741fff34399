/*
 * Uses the same scoring scheme over the longest WavRPMList run. It gives a score of 100 to 400
 * when wave RPM tracks ten times the average speed, and NoData records whether any input was long
 * enough. Merge averages scores as CLunTaiAnalyzer does, and toVDString maps score bands to fixed
 * messages.
 */
package com.RaldaTo;

import com.RaldaTo.Common.MathFunc;

public class CLunguZhouChengAnalyzer {

	public int WarningLevel = 0;
	double AvgSpeed = 0;
	boolean NoData = true;
	public int ValidDataNum;
	public CLunguZhouChengAnalyzer(){
		WarningLevel = 0;
		AvgSpeed = 0;
		ValidDataNum = 0;
		NoData = true;
	}
	
	public void Calc(CRPMPSDCommonAnalyzer r){
		if(r.WavRPMList.MaxLen()<30)
			return;
		// Cleared before the range checks, so a long enough run counts as data even when no score
		// is set.
		NoData = false;
		int start = r.WavRPMList.MaxLenIdx1();
		int end = r.WavRPMList.MaxLenIdx2();
		double WR = MathFunc.Avg(r.WavRPMList.Data, start, end);
		double WS = MathFunc.Avg(r.SpeedList.Data, start, end);
		AvgSpeed = WS;
		// Example: WS=60 accepts WR from 360 to 840; anything outside that returns with
		// WarningLevel unchanged.
		if(WR<WS*10*0.6) 
			return;
		if(WR>WS*10*1.4)	//转速偏离车速太大 
			return;
		if(WS<40) 
			return;
		double dCorr = r.WavRPMList.PCorr(r.SpeedList);
		if(dCorr < 0.3) 
			return;
		WarningLevel = 100;
		if(dCorr >= 0.5)
			WarningLevel += 100;
		if(r.WavRPMList.PCorr(r.SensorRPMList) > 0.3)
			WarningLevel += 100;
		if(MathFunc.Avg(r.RPMPSDList.Data, start, end) > 8000)
			WarningLevel += 100;

	}
	
	public void Merge(CLunguZhouChengAnalyzer r){
		// Counts are summed before the early return, so they accumulate even from instances with
		// no score.
		ValidDataNum += r.ValidDataNum ;
		if(r.WarningLevel <=0)
			return;
		if(WarningLevel < r.WarningLevel){
			AvgSpeed = r.AvgSpeed;
		}
		WarningLevel += r.WarningLevel;
		WarningLevel = ((WarningLevel/2+99)/100)*100;
	}
	
	@Override
	public String toString() {
		if(WarningLevel <=0)
			return "-";
		StringBuilder cStr = new StringBuilder( "");
		int iNum = WarningLevel/100;
		for(int i = 0;i<iNum;i++)
			cStr.append("✗");
		return cStr.toString();
	}
	
	public String toVDString() {
		if(NoData)
			return "数据不足";
		// A score of 300 or more gives the first message, 100 to 299 gives the second, and 0 gives
		// the normal one.
		if(WarningLevel>=300)
			return "收到异常信号，请移步抖动和NVH检测系度获取详情";
		if(WarningLevel>=100)
			return "收到疑似异常信号，请移步抖动和NVH检测系度获取详情";
		return "正常";
	}
}
