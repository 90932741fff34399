/*
 * Accumulates per-sample sensor and wav RPM statistics in sliding windows and keeps the best
 * window seen for each source. These values drive validity checks, the RPM, jitter and PSD
 * getters, and comparisons between analyzers. Calc takes one TRPMTest per call and relies on
 * LastWavRPM and LastSensorRPM from the previous call. FinishCalc runs afterwards and zeroes the
 * running PSD for stationary tests. Samples with GPS speed also feed the speed average and the
 * three band-PSD averages.
 */
package com.RaldaTo;

import com.MelteNia.MelteNia;
import com.RaldaTo.Common.CMovingAverageD;
import com.RaldaTo.Common.CMovingStdD;
import com.RaldaTo.Common.CSumAvg;

public class CRPMPSDAnylizer {

	public static int Num4TestValid = 8;
	
	/**
	 * Fed only by samples with GPS speed. Its count is read by IsRunningTest (more than 20) and
	 * FinishCalc (at least 5).
	 */
	public CSumAvg	SpeedSN					= new CSumAvg();
	CMovingStdD		WavRPMAvg			= new CMovingStdD(20);
	public CMovingAverageD	SensorRPMAvg		= new CMovingAverageD(20);	 
	CMovingAverageD	SensorRPMJitterAvg	= new CMovingAverageD(20);	
	CMovingAverageD	RPMPSDAvg			= new CMovingAverageD(20);	
	CMovingAverageD	SumPSDAvg			= new CMovingAverageD(20);	
	public CSumAvg	SensorRPMSN			= new CSumAvg();
	CMovingAverageD	RunningRPMPSDAvg	= new CMovingAverageD(60);	
	CMovingAverageD	RunningRPMPSDAvgSum	= new CMovingAverageD(60);	
	public int		RunningRPMPSD=0;
	public int		RunningRPMPSDSum=0;
	int WavRPMJitterBest=0;
	int SensorRPMJitterBest=0;
	int WavRPMBest= 0;
	int SensorRPMBest= 0;
	int sameRPMNum = 0;
	public int RPMPSDBest=0;
	public int SumPSDBest=0;
	public int	TotalNum =0;
	public int	SensorNum=0;	
	int WavNum=0;				
	int LastRPMPSD = 0;
	int sameRPMPSDNum = 0;
	int sameRPMPSDMaxNum = 0;
	int LastWavRPM=0;
	int LastSensorRPM=0;
	int ZeroWavNum=0;
	// Low, mid and high band vibration while driving, in micrometres
	public CSumAvg LFPSDAvg = new CSumAvg();
	public CSumAvg MFPSDAvg = new CSumAvg();
	public CSumAvg HFPSDAvg = new CSumAvg();
	static final int LFPSDLimit = 3000;
	static final int MFPSDLimit = 1000;
	static final int HFPSDLimit = 500;
	
	/**
	 * The tolerance is strict: 1000 and 1039 match, but 1000 and 1040 do not.
	 */
	public static boolean IsSameRPM(int A,int B) {
		if(Math.abs(A-B)<40)
			return true;
		return false;
	}
	
	public boolean IsRunningTest(CXYAnylizer XYAnylizer,CRunningStoppingAnylizer RunningAnylizer) {
		if(XYAnylizer.DianBoNum>0)
			return true;
		if(XYAnylizer.HBrakeStep.GetNum()>0)
			return true;
		if(XYAnylizer.LBrakeStep.GetNum()>0)
			return true;
		if(XYAnylizer.XYDL.GetNum()>0)
			return true;
		if(XYAnylizer.XYDH.GetNum()>0)
			return true;
		if(SpeedSN.GetNum()>20)
			return true;
		if(RunningAnylizer.RunningNum>10)
			return true;
		return false;
	}
	
	void Calc(MelteNia.TRPMTest R)
	{
		int  RPM=R.getResultSensor().getRPM();
		int  RPMPSD=R.getResultSensor().getRPMPSD();
		int  SumPSD=R.getResultSensor().getSumPSD();
		int WavRPM=R.getResultWav().getRPM();
		int	GPSSpeed=0;
		if(R.hasGPSSpeed())
			GPSSpeed = R.getGPSSpeed();
		
		if(WavRPM==0) {
			ZeroWavNum++;
		}
		
		if(RPM>0) {
			SensorRPMSN.Calc(RPM);
		}
		
		int RPMWavJitter = Math.abs(WavRPM-LastWavRPM);
		int RPMSensorJitter = Math.abs(RPM-LastSensorRPM);
		
		if(IsSameRPM(WavRPM,RPM)) {
			sameRPMNum++;
		}
		
		// A window restarts by being replaced with a new one. The wav window restarts on zero RPM,
		// a step over 50 or a speed above 5. The sensor windows restart on a step over 60, zero
		// RPM, zero PSD or a speed above 5.
		if((WavRPM==0)||(RPMWavJitter>50)||(GPSSpeed>5))
			WavRPMAvg	=	new CMovingStdD(20);
		
		if( RPMSensorJitter>60 || RPM==0 || RPMPSD==0|| GPSSpeed>5 )
		{
			SensorRPMAvg	 =	new CMovingAverageD(20);	
			SensorRPMJitterAvg = new CMovingAverageD(20);	
			RPMPSDAvg		 =  new CMovingAverageD(20);	
			SumPSDAvg		 =  new CMovingAverageD(20);
		}

		// Values are added only when both the current and the previous reading are positive, so
		// the sample right after a zero is left out.
		if(WavRPM>0 && LastWavRPM>0)
			WavRPMAvg.CalcVoid(WavRPM);
		
		if(RPM > 0 && LastSensorRPM>0) {
			SensorRPMJitterAvg.Calc(RPMSensorJitter);
			SensorRPMAvg.Calc(RPM);
			RPMPSDAvg.Calc(RPMPSD);
			SumPSDAvg.Calc(SumPSD);
		}
		
		NewBestWav();
		NewBestSensor();
	
		LastWavRPM=WavRPM;
		LastSensorRPM=RPM;
		
		RunningRPMPSDAvg.Calc(RPMPSD);
		RunningRPMPSDAvgSum.Calc(SumPSD);
		
		// Once the 60-sample window is full, RunningRPMPSD keeps the highest average seen, and
		// RunningRPMPSDSum is taken at that same moment.
		if(RunningRPMPSDAvg.GetAvg() > RunningRPMPSD && RunningRPMPSDAvg.GetNum() >= RunningRPMPSDAvg.size()) {
			RunningRPMPSD = (int)RunningRPMPSDAvg.GetAvg();
			RunningRPMPSDSum = (int)RunningRPMPSDAvgSum.GetAvg();
		}
		
		if(GPSSpeed>0) {
			SpeedSN.Calc(R.getGPSSpeed());
			CalcBandPSD(LFPSDAvg, R.getResultSensor().getLFPSD());
			CalcBandPSD(MFPSDAvg, R.getResultSensor().getMFPSD());
			CalcBandPSD(HFPSDAvg, R.getResultSensor().getHFPSD());
		}
		
		// Tracks the longest run of repeated RPMPSD values. A run is compared with the maximum
		// only when the value changes, so a run still open at the end is not counted.
		if(RPMPSD == LastRPMPSD) {
			sameRPMPSDNum++;
		}else {
			if(sameRPMPSDMaxNum < sameRPMPSDNum)
				sameRPMPSDMaxNum = sameRPMPSDNum;
			sameRPMPSDNum = 0;
			LastRPMPSD = RPMPSD;
		}
		
	}
	
	// Fields written in the 990000-offset form carry other values and are left out
	static void CalcBandPSD(CSumAvg Avg, int PSD) {
		if(PSD > 0 && PSD < 990000)
			Avg.Calc(PSD);
	}

	public int GetRunningRPMPSD() {
		return RunningRPMPSD;
	}

	/**
	 * With no samples the band counts as normal. Otherwise its average must not exceed the limit:
	 * 3000 for LF, 1000 for MF and 500 for HF.
	 */
	public boolean IsLFPSDNormal() {
		return LFPSDAvg.GetNum() == 0 || LFPSDAvg.GetAvg() <= LFPSDLimit;
	}

	public boolean IsMFPSDNormal() {
		return MFPSDAvg.GetNum() == 0 || MFPSDAvg.GetAvg() <= MFPSDLimit;
	}

	public boolean IsHFPSDNormal() {
		return HFPSDAvg.GetNum() == 0 || HFPSDAvg.GetAvg() <= HFPSDLimit;
	}

	public String MFPSDMsg() {
		return IsMFPSDNormal() ? "中频振动正常" : "中频振动偏大";
	}

	public String HFPSDMsg() {
		return IsHFPSDNormal() ? "高频振动正常" : "高频振动偏大";
	}

	/**
	 * The running PSD is kept for driving tests or when at least 5 speed samples were seen;
	 * otherwise both running values are zeroed.
	 */
	void FinishCalc(CXYAnylizer XYAnylizer,CRunningStoppingAnylizer RunningAnylizer) {
		if(IsRunningTest(XYAnylizer,RunningAnylizer))
			return;
		
		if(SpeedSN.GetNum()>= 5 )
			return;
		
		RunningRPMPSD=0;
		RunningRPMPSDSum=0;
	}

	/**
	 * Keeps the window with the most samples. A shorter window never replaces the best, an equal
	 * one must win IsBestRPM, and a longer one always replaces it. With PSD and same-rate passed
	 * as 0, the score turns only on jitter and RPM/1000.
	 */
	void NewBestWav()
	{
		if(WavRPMAvg.GetNum() < WavNum ) 
			return;
		
		if(WavRPMAvg.GetNum() == WavNum) {
			if(!IsBestRPM( (int)WavRPMAvg.GetAvg(),(int)WavRPMAvg.GetStd(),0,0, WavRPMBest, WavRPMJitterBest,0,0))
				return;				
		}

		WavRPMJitterBest= (int)WavRPMAvg.GetStd();
		WavRPMBest=(int)WavRPMAvg.GetAvg();
		WavNum = WavRPMAvg.GetNum();
	}	

	void NewBestSensor()
	{
		if(SensorRPMAvg.GetNum()<SensorNum)
			return;
		
		if(SensorRPMAvg.GetNum()==SensorNum) {
			if(!IsBestRPM((int)SensorRPMAvg.GetAvg(),(int)SensorRPMJitterAvg.GetAvg(),(int)RPMPSDAvg.GetAvg(),0,
					SensorRPMBest,SensorRPMJitterBest,RPMPSDBest,0))
				return;			
		}
		
		SensorRPMJitterBest	= (int)SensorRPMJitterAvg.GetAvg();
		SensorRPMBest		= (int)SensorRPMAvg.GetAvg();
		RPMPSDBest			= (int)RPMPSDAvg.GetAvg();
		SumPSDBest			= (int)SumPSDAvg.GetAvg();
		SensorNum			= SensorRPMAvg.GetNum();
	}	
	
	public boolean IsBetterSensorThen(CRPMPSDAnylizer RpmPsdAnylizer2)
	{
		if(RpmPsdAnylizer2==null)
			return true;
		
		if(IsSensorValid() && !RpmPsdAnylizer2.IsSensorValid())
			return true;
		
		if(!IsSensorValid() && RpmPsdAnylizer2.IsSensorValid())
			return false;
		
		// Reached only when both analyzers are valid or both are invalid. Jitter is quartered
		// here, so a jitter of 40 loses a quarter of its 5-point share instead of all of it.
		return IsBestRPM(SensorRPMBest,SensorRPMJitterBest/4,RPMPSDBest,(int)GetSameRate(),
				RpmPsdAnylizer2.SensorRPMBest,RpmPsdAnylizer2.SensorRPMJitterBest/4,RpmPsdAnylizer2.RPMPSDBest,(int)RpmPsdAnylizer2.GetSameRate());
	}

	public boolean IsBetterWavThen(CRPMPSDAnylizer RpmPsdAnylizer2)
	{
		if(RpmPsdAnylizer2==null)
			return true;
		
		if(IsWavValid() && !RpmPsdAnylizer2.IsWavValid())
			return true;
		
		if(!IsWavValid() && RpmPsdAnylizer2.IsWavValid())
			return false;
		
		return IsBestRPM(WavRPMBest		,WavRPMJitterBest				,0,0,
						RpmPsdAnylizer2.WavRPMBest	,RpmPsdAnylizer2.WavRPMJitterBest	,0,0);
	}
	
	public boolean IsWavValid()
	{
		// More than 20 matching samples that also exceed a fifth of TotalNum make the source valid
		// regardless of the later checks. For example, TotalNum 100 with sameRPMNum 21 passes,
		// since 100 < 105.
		if( TotalNum<5*sameRPMNum && sameRPMNum>20 )
			return true;
		
		if(WavNum<Num4TestValid)
			return false;
				
		if(WavRPMJitterBest>60)
			return false;
		
		if(WavRPMBest<550)
			return false;
		
		if(WavRPMBest>3000)
			return false;
		
		return true;
	}
	
	public boolean IsSensorValid()
	{
		if( TotalNum<5*sameRPMNum && sameRPMNum>20 )
			return true;
		
		if(RPMPSDBest<5)
			return false;
		
		if(SensorNum<Num4TestValid)
			return false;		
		
		if(SensorRPMBest<550)
			return false;
		
		return true;
	}
	
	public boolean IsStoppingTest()
	{
		if(IsSensorValid()) return true;
		return IsWavValid();
	}
	
	public int GetRPMJitter()
	{
		if(IsWavValid())
			return WavRPMJitterBest;
		return 0;
	}
	
	/**
	 * Returns 0 rather than a stale best when the source is invalid, which lets
	 * CEngineAnylizer.CheckRPM fall back to the sensor RPM.
	 */
	public int GetRPM()
	{
		if(IsWavValid())
			return WavRPMBest;
		return 0;
	}
	
	public int GetSensorRPM()
	{
		if(IsSensorValid())
			return SensorRPMBest;
		return 0;
	}
	
	public int GetSensorRPMJitter()
	{
		if(IsSensorValid())
			return SensorRPMJitterBest;
		return 0;
	}
	
	public int GetRPMPSD()
	{
		if(IsSensorValid())
			return RPMPSDBest;
		return 0;
	}

	
	/**
	 * With TotalNum 0 the rate is 100, which earns the full same-rate score.
	 */
	public double GetSameRate()
	{ 
		if(TotalNum==0)
			return 100;
		
		return sameRPMNum*100.0/TotalNum; 
	}


	/**
	 * The score plus RPM/1000 decides, and RPM adds only one point per 1000 RPM.
	 */
	static boolean IsBestRPM(int RPM1,int RPMJitter1,int RPMPSD1,int RPMSame1,
			int RPM2,int RPMJitter2,int RPMPSD2,int RPMSame2)
	{
		return CalcCarScore(RPMPSD1,RPMJitter1,RPMSame1)+RPM1/1000.0 > 
			   CalcCarScore(RPMPSD2,RPMJitter2,RPMSame2)+RPM2/1000.0;
	}


	public boolean IsPhoneKaDun() {
		if(sameRPMPSDMaxNum > 10) 
			return true;
		
		return false;
	}

	// weighted score: jitter 5, PSD 90, same-rate 5
	static double CalcCarScore(int RPMPSD,int RPMJitter,double RPMSame)
	{
		// Each part is clamped. Jitter 10 gives 0.75×5 = 3.75, PSD 500 gives 0.75×90 = 67.5 and
		// same-rate 40 gives 0.5×5 = 2.5, for a total of 73.75. Jitter 40 or PSD 2000 scores 0 for
		// that part, and same-rate is capped from 80 upward.
		double jitterScore=1.0-RPMJitter/40.0;
		if(jitterScore<0)
			jitterScore=0;
		
		double psdScore=1.0-RPMPSD/2000.0;
		if(psdScore>1)
			psdScore=1;
		if(psdScore<0)
			psdScore=0;
		
		double sameScore=RPMSame/100.0/0.8;
		if(sameScore>1)
			sameScore=1;
		
		return (jitterScore*5+psdScore*90+sameScore*5)*100.0/100.0;
	}
}
