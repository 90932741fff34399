/*
 * Accumulates per-report CRPMTestReportAnylizer results into one set of analyzers. Merge folds
 * each report's sub-analyzers into these, records its RPMPSD analyzer, updates named slots from
 * the report's position and description text, and counts cylinder-miss flags. FinishCalc runs
 * after all merges and derives the mean and deviation of running RPMPSD across the collected
 * reports. The getters read the merged RPMAnylizer and the jitter analyzer.
 */
package com.RaldaTo;

import com.MelteNia.MelteNia;
import com.RaldaTo.Common.CSumAvg;
import com.RaldaTo.Common.MathFunc;

import java.util.ArrayList;

public class CMergeAnylize {

	public CRPMAnylizer RPMAnylizer = new CRPMAnylizer();
	/**
	 * Each of these slots either stays null or holds the same object as RPMAnylizer, since that is
	 * the only reference ever assigned to them.
	 */
	public CRPMAnylizer DangBai;
	public CRPMAnylizer NotDangBai;
	public CRPMAnylizer FangXianPan;
	public CRPMAnylizer KongTiao;
	public CRPMAnylizer DDang;
	public CRPMAnylizer OtherDangBai;
	public CRPMJitterAnylizer RPMJitterAnylizer = new CRPMJitterAnylizer();
	
	public CEngineAnylizer EngineAnylizer = new CEngineAnylizer();
	public CXYAnylizer XYAnylizer = new CXYAnylizer(0, 0L);
	public CGongZhenAnalyzer GongZhenAnalyzer = new CGongZhenAnalyzer();
	public CTorqueLagAnalyzer TorqueLagAnalyzer = new CTorqueLagAnalyzer();
	public CLiHeAnalyzer LiHeAnalyzer = new CLiHeAnalyzer();
	public CLunguZhouChengAnalyzer LunguZhouChengAnalyzer  = new CLunguZhouChengAnalyzer();
	public CLunTaiAnalyzer LunTaiAnalyzer  = new CLunTaiAnalyzer();
	public CBianSuXiangAnalyzer BianSuXiangAnalyzer = new CBianSuXiangAnalyzer();
	ArrayList<CRPMPSDAnylizer> RPMPSDAnylizerList = new ArrayList<CRPMPSDAnylizer>();
	int RunningRPMPSDMean=0;
	int RunningRPMPSDStdev=0;
	public CSumAvg Speed80 = new CSumAvg();
	public CSumAvg Speed100 = new CSumAvg();
	public CSumAvg Speed120 = new CSumAvg();
	public int CylinderMissNum;
	public int CylinderMissNum2;
	public int CylinderMissValidNum;
	public int DrivingTime;
	public int DrivingMetre;

	public void FinishCalc(){
		if(RPMPSDAnylizerList.size()>0){
			double[] arr = new double[RPMPSDAnylizerList.size()];
			for(int i = 0;i < RPMPSDAnylizerList.size();i++){
				arr[i] = RPMPSDAnylizerList.get(i).GetRunningRPMPSD();
			}
			// Both statistics are truncated to int, so 1234.9 becomes 1234.
			double m = MathFunc.Avg(arr);
			double s = MathFunc.stdev(arr, m);
			RunningRPMPSDMean = (int)m;
			RunningRPMPSDStdev = (int)s;
		}
		// Overwrites whatever Merge chose for DangBai, whatever the report positions were.
		DangBai = RPMAnylizer;
	}
	
	public int GetRunningRPMPSD(){
		return RunningRPMPSDMean;
	}
	
	
	void Merge(CRPMTestReportAnylizer r){
		XYAnylizer.Merge(r.XYAnylizer);
		RPMJitterAnylizer.Merge(r.RPMJitterAnylizer);
		EngineAnylizer.Merge(r.EngineAnylizer);
		GongZhenAnalyzer.Merge(r.GongZhenAnalyzer);
		TorqueLagAnalyzer.Merge(r.TorqueLagAnalyzer);
		LiHeAnalyzer.Merge(r.LiHeAnalyzer);
		LunguZhouChengAnalyzer.Merge(r.LunguZhouChengAnalyzer);
		LunTaiAnalyzer.Merge(r.LunTaiAnalyzer);
		BianSuXiangAnalyzer.Merge(r.BianSuXiangAnalyzer);
		// RPMAnylizer is merged before the IsBetterThan checks below, so those checks see the
		// combined data. A slot that is still null takes the analyzer at once.
		RPMAnylizer.Merge(r.RPMAnylizer);
		RPMPSDAnylizerList.add(r.RPMPSDAnylizer);
		MelteNia.TRPMTestReport r1 = r.mRaldaTo;
		String s1 = r1.getPosition();
		String s2 = r1.getDesc();
		// Position decides between the two mutually exclusive slots. The later checks are
		// independent, so one report can update several slots.
		if(s1.contains("档把")){
			if(RPMAnylizer.IsBetterThan(DangBai))
				DangBai = RPMAnylizer;
		}else{
			if(RPMAnylizer.IsBetterThan(NotDangBai))
				NotDangBai = RPMAnylizer;
		}
		if(s1.contains("方向盘")){
			if(RPMAnylizer.IsBetterThan(FangXianPan))
				FangXianPan = RPMAnylizer;
		}
		if(s2.contains("空调")){
			if(RPMAnylizer.IsBetterThan(KongTiao))
				KongTiao = RPMAnylizer;
		}
		if(s2.contains("D档")){
			if(RPMAnylizer.IsBetterThan(DDang))
				DDang = RPMAnylizer;
		}
		Speed80.Merge(r.Speed80);
		Speed100.Merge(r.Speed100);
		Speed120.Merge(r.Speed120);
		
		// Only the first five reports with valid cylinder-miss data are counted; later ones are
		// ignored even if valid.
		if(CylinderMissValidNum <5){
			if(r.EngineAnylizer.IsCylinderMissValid()){
				CylinderMissValidNum++;
				if(r.EngineAnylizer.IsCylinderMiss2())
					CylinderMissNum2++;
				if(r.EngineAnylizer.IsCylinderMiss())
						CylinderMissNum++;
			}
		}
		
		
	}
	public int rpmjitter() {
		return RPMAnylizer.RPMJitter;
	}
	public int rpmavg() {
		return RPMAnylizer.WavRPM;
	}
	public int sensorrpmavg() {
		return RPMAnylizer.SensorRPM;
	}
	public int GetRPMPSD() {
		return RPMAnylizer.RPMPSD;
	}
	public int GetSumPSD() {
		return RPMAnylizer.SumPSD;
	}
	public int RPMJitterNum() {
		// Returns the number of jitter entries, not their size.
		return RPMJitterAnylizer.JitterList.size();
	}
	public int GetRPMJitter() {
		return RPMJitterAnylizer.GetRPMDiff();
	}
	
}
