/*
 * Analyzes one stored test report by feeding its entries through a set of sub-analyzers and
 * keeping the results for later queries. Calc walks the entries, feeding the sensor-based
 * analyzers and speed counters, and for entries with motion data also the XY and running/stopping
 * checks, with a speed change taken from the following sample. After the walk, the engine, RPM and
 * common-PSD analyzers run in a fixed order. The public getters and comparisons mostly read
 * RPMPSDAnylizer.
 */
package com.RaldaTo;

import com.MelteNia.MelteNia;
import com.RaldaTo.Common.CSumAvg;

public class CRPMTestReportAnylizer {
	public CXYAnylizer XYAnylizer;

	public int TotalNum = 0;
	public CSumAvg SpeedSN = new CSumAvg();
	public CSumAvg GAvg = new CSumAvg();
	private final CSumAvg SensorRPMContinuous = new CSumAvg();
	public CSumAvg OverSpeed90 = new CSumAvg();
	public int OverSpeed90Times = 0;
	public CSumAvg Speed80 = new CSumAvg();
	public CSumAvg Speed100 = new CSumAvg();
	public CSumAvg Speed120 = new CSumAvg();

	public CRPMJitterAnylizer RPMJitterAnylizer = new CRPMJitterAnylizer();
	public CEngineAnylizer EngineAnylizer = new CEngineAnylizer();

	public CRPMPSDAnylizer RPMPSDAnylizer = new CRPMPSDAnylizer();
	CRunningStoppingAnylizer RunningStoppingAnylizer = new CRunningStoppingAnylizer();
	public CRPMAnylizer RPMAnylizer = new CRPMAnylizer();
	CRPMPSDCommonAnalyzer CommonAnalyzer = new CRPMPSDCommonAnalyzer();
	public CGongZhenAnalyzer GongZhenAnalyzer = new CGongZhenAnalyzer();
	public CTorqueLagAnalyzer TorqueLagAnalyzer = new CTorqueLagAnalyzer();
	public CLiHeAnalyzer LiHeAnalyzer = new CLiHeAnalyzer();
	public CLunguZhouChengAnalyzer LunguZhouChengAnalyzer = new CLunguZhouChengAnalyzer();
	public CLunTaiAnalyzer LunTaiAnalyzer = new CLunTaiAnalyzer();
	public CBianSuXiangAnalyzer BianSuXiangAnalyzer = new CBianSuXiangAnalyzer();
	// The wav side counted misfires that the sensor side does not confirm
	public boolean IsMissFireQuestion = false;

	public double Latitude = 0;
	public double Longitude = 0;

	int ZeroWavNum = 0;
	int WavNum = 0;

	/**
	 * Starting at 0 makes the first analyzed entry's difference equal to its own RPM.
	 */
	int LastSensorRPM = 0;

	public MelteNia.TRPMTestReport mRaldaTo = null;
	public long TimeStamp = -1;
	public int RaldaToIdx=-1;
	int DataVersion = 0;

	public CRPMTestReportAnylizer(MelteNia.TRPMTestReport tRaldaTo,int idx) {
		Init(tRaldaTo, null, idx);
	}

	public CRPMTestReportAnylizer(MelteNia.TRPMTestReport tRaldaTo, MelteNia.TRPMTestReport NextTRPMTestReport, int idx) {
		Init(tRaldaTo, NextTRPMTestReport, idx);
	}

	/**
	 * With a null report, only XYAnylizer is built; mRaldaTo stays null and TimeStamp and
	 * RaldaToIdx stay -1.
	 */
	void Init(MelteNia.TRPMTestReport tRaldaTo, MelteNia.TRPMTestReport NextTRPMTestReport, int idx) {
		if (tRaldaTo == null) {
			XYAnylizer = new CXYAnylizer(idx,0);
			return;
		}
		mRaldaTo = tRaldaTo;
		TimeStamp = mRaldaTo.getTimeStamp();
		// Stamps above this threshold are divided by 1000, e.g. 200000000000000 becomes
		// 200000000000; smaller ones are kept.
		if (TimeStamp > 154711427200000L) {
			TimeStamp = TimeStamp / 1000;
		}
		RaldaToIdx = idx;

		XYAnylizer = new CXYAnylizer(idx,TimeStamp);

		// Calc must run first: EngineAnylizer reads the RPMPSDAnylizer it fills, and
		// CommonAnalyzer must be fed and finished before the five analyzers below read it.
		Calc(tRaldaTo, NextTRPMTestReport);

		EngineAnylizer.Calc(tRaldaTo, RPMPSDAnylizer);
		IsMissFireQuestion = EngineAnylizer.CylinderMissWav > 0 && EngineAnylizer.CylinderMissSensor == 0;

		RPMAnylizer.Init(tRaldaTo, idx);
		CommonAnalyzer.FinishCalc();
		GongZhenAnalyzer.Calc(CommonAnalyzer);
		TorqueLagAnalyzer.Calc(CommonAnalyzer);
		LunguZhouChengAnalyzer.Calc(CommonAnalyzer);
		LunTaiAnalyzer.Calc(CommonAnalyzer);
		BianSuXiangAnalyzer.Calc(CommonAnalyzer);
	}

	/**
	 * True if any XY event was counted, more than 20 positive speed samples were averaged or more
	 * than 10 running samples were seen.
	 */
	public boolean IsRunningTest(){
		if (XYAnylizer.DianBoNum>0)
			return true;
		if (XYAnylizer.HBrakeStep.GetNum()>0)
			return true;
		if (XYAnylizer.LBrakeStep.GetNum()>0)
			return true;
		if (XYAnylizer.XYDL.GetNum()>0)
			return true;
		if (XYAnylizer.XYDH.GetNum()>0)
			return true;
		if (SpeedSN.GetNum()>20)
			return true;
		if (RunningStoppingAnylizer.RunningNum>10)
			return true;
		return false;
	}

	void CalcSpeed(MelteNia.TRPMTest rpmTest){
		int GPSSpeed = rpmTest.getGPSSpeed();
		if (GPSSpeed > 0) {
			SpeedSN.Calc(GPSSpeed);
		}
		// OverSpeed90 holds only the current run of samples at 90 or more and is cleared by any
		// slower one; from the 15th sample of a run, each sample adds one to OverSpeed90Times, so
		// 17 in a row count 3.
		if (GPSSpeed >= 90) {
			OverSpeed90.Calc(GPSSpeed);
			if (OverSpeed90.GetNum() >= 15) {
				OverSpeed90Times++;
			}
		} else {
			OverSpeed90.Clear();
		}
		// The bands nest: a speed of 125 is counted in Speed80, Speed100 and Speed120.
		if (GPSSpeed >= 80) {
			Speed80.Calc(GPSSpeed);
		}
		if (GPSSpeed >= 100) {
			Speed100.Calc(GPSSpeed);
		}
		if (GPSSpeed >= 120) {
			Speed120.Calc(GPSSpeed);
		}
	}


	/**
	 * The third parameter receives Calc's speed change and hides the SpeedSN field.
	 */
	void CalcVersion2(MelteNia.TRPMTest rpmTest,int index, int SpeedSN){
		XYAnylizer.CalcXY(rpmTest,index,SpeedSN);

		RunningStoppingAnylizer.StopAndRunningCheck(index, rpmTest);

	}

	void CalcVersion1(MelteNia.TRPMTest rpmTest) {
		// A position is kept only when both coordinates are non-zero, so the last such entry wins.
		if (rpmTest.getLat() != 0 && rpmTest.getLng() != 0) {
			Latitude = rpmTest.getLat();
			Longitude = rpmTest.getLng();
		}
		RPMPSDAnylizer.Calc(rpmTest);
		CommonAnalyzer.Calc(rpmTest);
		LiHeAnalyzer.Calc(rpmTest);

		int SensorDRPM = rpmTest.getResultSensor().getRPM() - LastSensorRPM;
		LastSensorRPM = rpmTest.getResultSensor().getRPM();
		SensorDRPM = Math.abs(SensorDRPM);
		// Only steps under 60 count: 800 then 830 adds 30, while 800 then 900 adds nothing.
		if (SensorDRPM < 60) {
			SensorRPMContinuous.Calc(SensorDRPM);
		}

		GAvg.Calc(rpmTest.getResultMotion().getG());

		CalcSpeed(rpmTest);
	}

	private void Calc(MelteNia.TRPMTestReport tRaldaTo,MelteNia.TRPMTestReport NextTRPMTestReport) {
		// The loop skips entry 0; the previous report's analyzer reads this report's entry 0 as
		// the speed after its last entry.
		for (int i = 1; i < tRaldaTo.getRPMTestCount(); i++) {
			MelteNia.TRPMTest rpmTest = tRaldaTo.getRPMTest(i);
			if (rpmTest == null)
				break;
			// An entry without sensor data ends the analysis: Calc returns with DataVersion 0,
			// before RPMJitterAnylizer and FinishCalc run.
			if (!rpmTest.hasResultSensor()) {
				DataVersion = 0;
				return;
			}
			TotalNum++;
			DataVersion = 1;
			CalcVersion1(rpmTest);

			if (rpmTest.hasResultMotion()) {
				int i_speed = rpmTest.getGPSSpeed();
				// dspeed is the next sample's GPS speed minus this one's; for the last entry that
				// sample comes from the next report, and without one dspeed stays -5.
				int dspeed = -5;
				if (i== tRaldaTo.getRPMTestCount()-1){
					if (NextTRPMTestReport!=null && NextTRPMTestReport.getRPMTestCount()>0){
						dspeed = NextTRPMTestReport.getRPMTest(0).getGPSSpeed() - i_speed;
					}
					if (NextTRPMTestReport!=null && NextTRPMTestReport.getRPMTestCount()>1){
						int ddspeed = NextTRPMTestReport.getRPMTest(1).getGPSSpeed() - i_speed;
					}
				}else if (i== tRaldaTo.getRPMTestCount()-2){
					dspeed = tRaldaTo.getRPMTest(i+1).getGPSSpeed() - i_speed;
					if (NextTRPMTestReport!=null && NextTRPMTestReport.getRPMTestCount()>0){
						int ddspeed = NextTRPMTestReport.getRPMTest(0).getGPSSpeed() - i_speed;
					}
				}else {
					dspeed = tRaldaTo.getRPMTest(i + 1).getGPSSpeed() - i_speed;
					int ddspeed = tRaldaTo.getRPMTest(i+2).getGPSSpeed() - i_speed;
				}
				// A change of -1, 0 or 1 becomes 2; all other values pass unchanged.
				if (Math.abs(2) > Math.abs(dspeed))
					dspeed = 2;
				CalcVersion2(rpmTest, i, dspeed);
			}

		}

		RPMJitterAnylizer.Calc(tRaldaTo);
		RPMPSDAnylizer.FinishCalc(XYAnylizer,RunningStoppingAnylizer);


	}

	/**
	 * A null other always loses, and a valid sensor beats an invalid one; with equal validity,
	 * RPMs more than 25 apart favour the lower one (780 against 820 gives true), otherwise
	 * RPMPSDAnylizer decides.
	 */
	public boolean IsBetterSensorThen(CRPMTestReportAnylizer other) {
		if (other==null)
			return true;

		if (this.IsSensorValid()) {
			if (!other.IsSensorValid())
				return true;
		} else {
			if (other.IsSensorValid())
				return false;
		}

		int rpmDiff = RPMPSDAnylizer.GetSensorRPM() - other.GetSensorRPM();
		if (Math.abs(rpmDiff) > 25) {
			return rpmDiff < 0;
		}

		return this.RPMPSDAnylizer.IsBetterSensorThen(other.RPMPSDAnylizer);
	}

	/**
	 * Same order as IsBetterSensorThen, without the RPM step.
	 */
	public boolean IsBetterWavThen(CRPMTestReportAnylizer other) {
		if (other==null)
			return true;

		if (this.IsWavValid()) {
			if (!other.IsWavValid())
				return true;
		} else {
			if (other.IsWavValid())
				return false;
		}

		return this.RPMPSDAnylizer.IsBetterWavThen(other.RPMPSDAnylizer);
	}

    public int GetAvgGPSSpeed(){
        return (int)this.SpeedSN.GetAvg();
    }

	public boolean IsWavValid() {
		return RPMPSDAnylizer.IsWavValid();
	}

	public boolean IsSensorValid() {
		return RPMPSDAnylizer.IsSensorValid();
	}

	public int SumPSDBest() {
		return RPMPSDAnylizer.SumPSDBest;
	}

	public int RPMPSDBest() {
		return RPMPSDAnylizer.RPMPSDBest;
	}

	public int RunningRPMPSD() {
		return RPMPSDAnylizer.RunningRPMPSD;
	}

	public int GetRPMJitter() {
		return RPMPSDAnylizer.GetRPMJitter();
	}

	public int GetRPM() {
		return RPMPSDAnylizer.GetRPM();
	}

	public int GetSensorRPM() {
		return RPMPSDAnylizer.GetSensorRPM();
	}

	public int GetSensorRPMJitter() {
		return RPMPSDAnylizer.GetSensorRPMJitter();
	}

	public int GetRPMPSD() {
		return RPMPSDAnylizer.GetRPMPSD();
	}

	public double GetSameRate() {
		return RPMPSDAnylizer.GetSameRate();
	}

	public boolean IsBadMIC() {
		// True when zero-wav samples are under a third of WavNum: 3 of 10 gives 9 < 10.
		if (ZeroWavNum * 3 < WavNum)
			return true;
		return false;
	}

	public boolean IsGoodMIC() {
		// True when zero-wav samples exceed four fifths of WavNum: 9 of 10 gives 45 > 40.
		if (ZeroWavNum * 5 > WavNum * 4)
			return true;
		return false;
	}

	public boolean IsPhoneKaDun() {
		return RPMPSDAnylizer.IsPhoneKaDun();
	}

}
