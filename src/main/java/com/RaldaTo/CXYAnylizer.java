/*
 * Analyses one trip's motion samples in the order they arrive. For each sample, CalcXY derives XY
 * and XYD through CRPMTestReport, then runs CalcBrake and CalcXYD, which rate-limit and record
 * typed CMotionEvents. It also updates running averages, tracks resonance runs in CalcSumPSD and
 * feeds the speed-band counters. Detection depends on the Last*Idx fields, so samples must be fed
 * with increasing seq. Merge folds another analyzer's totals and events into this one, and the
 * Seek/Calc query methods scan MotionEventList.
 */
package com.RaldaTo;

import com.MelteNia.MelteNia;
import com.RaldaTo.Common.CRateCounter;
import com.RaldaTo.Common.CSumAvg;

import java.util.LinkedList;

public class CXYAnylizer {


	public int RaldaToIdx ;
	/**
	 * Trip start in milliseconds; an event's time is TimeStamp + 1000 * seq. For example, seq 12
	 * gives TimeStamp + 12000.
	 */
	public long TimeStamp ;

	// 一段行程的 G 值分析
	public CSumAvg LBrakeStep = new CSumAvg();
	public CSumAvg HBrakeStep = new CSumAvg();
	public CSumAvg AccAvg = new CSumAvg();
	public CSumAvg SpeedUp = new CSumAvg();
	public CSumAvg SpeedReduce = new CSumAvg();
	public CSumAvg Curve = new CSumAvg();
	public CSumAvg XYDH = new CSumAvg();

	public CSumAvg XYDL = new CSumAvg();

	/**
	 * DianBoNum counts bump events that were recorded, which are rate-limited and only logged when
	 * no earlier branch of CalcBrake fired. DianBoNum2 counts every sample that IsDianBo accepts.
	 */
	public int DianBoNum = 0; 
	public int DianBoNum2 = 0; 

    /**
     * Zd / G, averaged only over samples with G > 0 and a GPS speed of at least 20.
     */
    public CSumAvg GripAvg = new CSumAvg();

	CSumAvg XYAvg = new CSumAvg();
	int LastGPSSpeed = 0;


	/**
	 * Accumulators for the resonance run currently open; CalcSumPSD replaces them whenever the run
	 * ends.
	 */
	public CSumAvg SumPSD = new CSumAvg();
	public CSumAvg SumPSDSpeedAvg = new CSumAvg();
	public CSumAvg SumPSDRPM = new CSumAvg();

	/**
	 * Totals built only from closed runs of four or more samples.
	 */
	public CSumAvg SumPSDTotal = new CSumAvg();
	public CSumAvg SumPSDTotalSpeedAvg = new CSumAvg();
	public CSumAvg SumPSDTotalRPM = new CSumAvg();
	public CSumAvg Speed20Avg = new CSumAvg();
	public CSumAvg Speed0Avg = new CSumAvg();
	public CSumAvg DiffSpeedAvg = new CSumAvg();



	/**
	 * Per speed band, the rate of samples whose |Zd01| reaches that band's threshold.
	 */
	public CRateCounter Z01Summery50 = new CRateCounter();
	public CRateCounter Z01Summery70 = new CRateCounter();
	public CRateCounter Z01Summery90 = new CRateCounter();
	public CRateCounter Z01Summery110 = new CRateCounter();


	public LinkedList<CMotionEvent> MotionEventList= new LinkedList<>();

	public CXYAnylizer(int RaldaToIdx, long timeStamp){
		this.RaldaToIdx = RaldaToIdx;
		this.TimeStamp = timeStamp;
	}

	/**
	 * The seq of the last event of each kind, used for the five-sample gap. 0 also means "none
	 * yet", so an event recorded at seq 0 does not hold back the next one.
	 */
	int LastHBrakeIdx = 0;
	int LastLBrakeIdx = 0;
    int LastHighRZIdx = 0;
	int LastDianBoIdx = 0;

	int LastXYDIdx = 0;
	int LastXYDLIdx = 0;


	void NewMotionEvent(int type, int seq, MelteNia.TRPMTest Test, int DiffSpeed) {
		NewMotionEvent(type, seq, Test, DiffSpeed, seq);
	}

	/**
	 * Missing coordinates and GPS speed are stored as 0. beginIdx is used by resonance events to
	 * mark where a run started.
	 */
	void NewMotionEvent(int type, int seq, MelteNia.TRPMTest Test, int DiffSpeed, int beginIdx) {
		double lat = 0.0;
		double lng = 0.0;


		if (Test.hasLat()) {
			lat = Test.getLat();
			lng = Test.getLng();
		}
		int GPSSpeed = 0;
		if (Test.hasGPSSpeed())
			GPSSpeed = Test.getGPSSpeed();

		CMotionEvent MotionEvent = new CMotionEvent(type,RaldaToIdx, seq, TimeStamp + 1000 * seq,
				Test, GPSSpeed, DiffSpeed, lat, lng, beginIdx);
		MotionEventList.add(MotionEvent);
	}

	// 事件类型: 0 减速, 1 加速, 2/3 弯道, 4 轻刹, 5 颠簸, 6/7 XYD 高/低, 8 共振段
	void CalcBrake(int seq,
				   MelteNia.TResultMotion.Builder ResultMotion,
				   double XY, double XYD,
				   int GPSSpeed, int DiffSpeed, MelteNia.TRPMTest Test) {
		// The branches are tried in order: hard event, curve, light brake, bump. Each one that
		// records an event returns, so a sample yields at most one event here. For example, after
		// a hard event at seq 10, a sample at seq 12 with XY 0.35 and no Rz fails the hard gap and
		// the light-brake gap, so only the bump branch can still fire.
		if (CRPMTestReport.IsDianBo(ResultMotion))
			DianBoNum2 ++;
		if (ResultMotion.getG() > 0 && GPSSpeed >= 20) {
			GripAvg.Calc(ResultMotion.getZd() / ResultMotion.getG());
		}

		if (!CRPMTestReport.IsStopping(ResultMotion)) {
			AccAvg.Calc(XY);
		}
		if (XY >= 0.3) {
			if ((LastHBrakeIdx == 0 || seq - LastHBrakeIdx >= 5)) {
				LastHBrakeIdx = seq;
				HBrakeStep.Calc(XY);

				if (DiffSpeed > 3) {
					SpeedUp.Calc(DiffSpeed);
				    NewMotionEvent(1,seq,Test, DiffSpeed);
				}
				else if (DiffSpeed < -3) {
					SpeedReduce.Calc(DiffSpeed);
					NewMotionEvent(0,seq,Test, DiffSpeed);
				} else {
					// A DiffSpeed between -3 and 3 is also logged as type 0 and averaged into
					// SpeedReduce.
					SpeedReduce.Calc(DiffSpeed);
					NewMotionEvent(0, seq, Test, DiffSpeed);
				}
				return;
			}
		}
        // Curve averages GPS speed rather than XY. Type 3 marks a curve with XY of at least 0.3.
        if ((LastHighRZIdx == 0 || seq - LastHighRZIdx >= 5)
                && XY >= 0.18 && Test.getResultMotion().hasRz() && Math.abs(Test.getResultMotion().getRz()) > 0.1) {
            LastHighRZIdx = seq;
            Curve.Calc(GPSSpeed);
			if (XY >= 0.3) {
				NewMotionEvent(3,seq,Test, GPSSpeed);
			}
			else
			{
				NewMotionEvent(2,seq,Test, GPSSpeed);
			}
            return;
        }
        if (XY >= 0.18) {
            if ((LastLBrakeIdx == 0 || seq - LastLBrakeIdx >= 5)) {
                // A light brake also needs five samples since the last hard event.
                if (LastHBrakeIdx == 0 || seq - LastHBrakeIdx >= 5) {
                    LastLBrakeIdx = seq;
                    LBrakeStep.Calc(XY);
                    NewMotionEvent(4,seq,Test, DiffSpeed);
                    return;
                }
            }
        }


		if (CRPMTestReport.IsDianBo(ResultMotion)) {
			if ((LastDianBoIdx == 0 || seq - LastDianBoIdx >= 5)) {
				LastDianBoIdx = seq;
				DianBoNum++;
				NewMotionEvent(5, seq, Test, DiffSpeed);
				return;
			}
		}

	}


	/**
	 * The bands are cumulative, so a speed of 100 feeds the 50, 70 and 90 counters, each against
	 * its own threshold. Samples without Zd01 are ignored.
	 */
	void CalcZ01Summery(MelteNia.TRPMTest Test) {
		if (Test.getResultMotion().hasZd01()) {
			if (Test.getGPSSpeed() > 50)
				Z01Summery50.Calc(Math.abs(Test.getResultMotion().getZd01()) >= 0.25d);
			if (Test.getGPSSpeed() > 70) {
				Z01Summery70.Calc(Math.abs(Test.getResultMotion().getZd01()) >= 0.35d);
			}
			if (Test.getGPSSpeed() > 90) {
				Z01Summery90.Calc(Math.abs(Test.getResultMotion().getZd01()) >= 0.45d);
			}
			if (Test.getGPSSpeed() > 110) {
				Z01Summery110.Calc(Math.abs(Test.getResultMotion().getZd01()) >= 0.5d);
			}
		}
	}

	public void CalcXY(MelteNia.TRPMTest Test, int seq, int DiffSpeed) {

		MelteNia.TResultMotion.Builder ResultMotion = Test.getResultMotion().toBuilder();
		double XYD = CRPMTestReport.CalcXYD(ResultMotion);
		
		double XY = CRPMTestReport.CalcXY(ResultMotion);
		
		int GPSSpeed = 0;
		if (Test.hasGPSSpeed())
			GPSSpeed = Test.getGPSSpeed();

		CalcBrake(seq, ResultMotion, XY, XYD, GPSSpeed, DiffSpeed, Test);
		CalcXYD(seq, ResultMotion, XYD, GPSSpeed, DiffSpeed, Test);


		int last = LastGPSSpeed;
		LastGPSSpeed = GPSSpeed;

		XYAvg.Calc(XY);

		CalcSumPSD(Test, seq, DiffSpeed);
		CalcZ01Summery(Test);
	}

	// 共振等级: rpmPSD 占 SumPSD 的百分比加 10, rpmPSD 不超过 8000 时为 0
	public static int CalcResonanceRate(int rpmPSD, int SumPSD) {
		if (rpmPSD <= 8000) return 0;

		if (SumPSD == 0) return 0;
		return (int)(rpmPSD * 1.0 / SumPSD * 100) + 10;
	}

	/**
	 * The share of RPMPSD in SumPSD (0..1) while the sample counts as resonance (speed of at least
	 * 20 and a resonance rate of at least 50, as CalcSumPSD takes it), else 0.
	 */
	public static double IsGongZhen(int speed, int rpmPSD, int sumPSD) {
		if (speed < 20 || CalcResonanceRate(rpmPSD, sumPSD) < 50)
			return 0;
		return rpmPSD * 1.0 / sumPSD;
	}

	// 共振段 unbalance
	void CalcSumPSD(MelteNia.TRPMTest Test, int seq, int DiffSpeed) {


		if (Test.getGPSSpeed() >= 20) {
			Speed20Avg.Calc(Test.getGPSSpeed());
		}
		if (Test.getGPSSpeed() >= 0) {
			Speed0Avg.Calc(Test.getGPSSpeed());
		}
		int rate = CalcResonanceRate(Test.getResultSensor().getRPMPSD(), Test.getResultSensor().getSumPSD());
		if (rate < 50 || Test.getGPSSpeed() < 20) {

			if (SumPSD.GetNum() >= 4) {
				// The event's DiffSpeed is the run's average speed change, truncated to an int.
				NewMotionEvent(8, seq, Test, (int)DiffSpeedAvg.GetAvg(),
						seq - SumPSD.GetNum() + 1);
				SumPSDTotal.Merge(SumPSD);
				SumPSDTotalSpeedAvg.Merge(SumPSDSpeedAvg);
				SumPSDTotalRPM.Merge(SumPSDRPM);
			}
			DiffSpeedAvg = new CSumAvg();
			SumPSD = new CSumAvg();
			SumPSDSpeedAvg = new CSumAvg();
			SumPSDRPM = new CSumAvg();
			return;
		}
		SumPSD.Calc(Test.getResultSensor().getRPMPSD());
		DiffSpeedAvg.Calc(DiffSpeed);
		SumPSDSpeedAvg.Calc(Test.getGPSSpeed());
		SumPSDRPM.Calc(Test.getResultSensor().getRPM());

	}


	void CalcXYD(int seq,
				   MelteNia.TResultMotion.Builder ResultMotion,
				   double XYD,
				   int GPSSpeed, int DiffSpeed, MelteNia.TRPMTest Test) {
		if (XYD >= 0.3) {
			if ((LastXYDIdx == 0 || seq - LastXYDIdx >= 5)) {
				LastXYDIdx = seq;
				NewMotionEvent(6, seq, Test, DiffSpeed);
				XYDH.Calc(XYD);
				return;
			}
		} else if (XYD >= 0.2) {
			if ((LastXYDLIdx == 0 || seq - LastXYDLIdx >= 5)) {
				if (LastXYDIdx == 0 || seq - LastXYDIdx >= 5) {
					LastXYDLIdx = seq;
					NewMotionEvent(7, seq, Test, DiffSpeed);
					XYDL.Calc(XYD);
					return;
				}
			}
		}
	}



	/**
	 * Only closed-run totals are merged; open-run accumulators, Last*Idx fields and RaldaToIdx
	 * stay as they are. TimeStamp is taken from the other analyzer only while this one is 0.
	 */
	public void Merge(CXYAnylizer XYAnylizer) {
		if (XYAnylizer == null)
			return;
		XYAvg.Merge(XYAnylizer.XYAvg);
		GripAvg.Merge(XYAnylizer.GripAvg);
		if (TimeStamp == 0)
			TimeStamp = XYAnylizer.TimeStamp;
		LBrakeStep.Merge(XYAnylizer.LBrakeStep);
		HBrakeStep.Merge(XYAnylizer.HBrakeStep);
		AccAvg.Merge(XYAnylizer.AccAvg);
		DianBoNum += XYAnylizer.DianBoNum;
		DianBoNum2 +=  XYAnylizer.DianBoNum2;
		SpeedUp.Merge(XYAnylizer.SpeedUp);
		SpeedReduce.Merge(XYAnylizer.SpeedReduce);
		Curve.Merge(XYAnylizer.Curve);
		XYDH.Merge(XYAnylizer.XYDH);
		XYDL.Merge(XYAnylizer.XYDL);

		Speed20Avg.Merge(XYAnylizer.Speed20Avg);
		Speed0Avg.Merge(XYAnylizer.Speed0Avg);
		SumPSDTotal.Merge(XYAnylizer.SumPSDTotal);
		SumPSDTotalSpeedAvg.Merge(XYAnylizer.SumPSDTotalSpeedAvg);
		SumPSDTotalRPM.Merge(XYAnylizer.SumPSDTotalRPM);

		MotionEventList.addAll(XYAnylizer.MotionEventList);

		Z01Summery50.Merg(XYAnylizer.Z01Summery50);
		Z01Summery70.Merg(XYAnylizer.Z01Summery70);
		Z01Summery90.Merg(XYAnylizer.Z01Summery90);
		Z01Summery110.Merg(XYAnylizer.Z01Summery110);

	}

	public boolean IsInResonanceSegment(int RPMTestIdx) {
		for (CMotionEvent motionEvent : MotionEventList) {
			if (motionEvent.Type == 8) {
				// The range is [BeginIdx - 1, Idx); Idx is the sample that closed the segment.
				if (RPMTestIdx >= motionEvent.BeginIdx - 1 && RPMTestIdx < motionEvent.Idx)
					return true;
			}
		}

		return false;
	}


	/**
	 * A type 0 event resets the search and becomes the reference. A type 6 event arriving 0 or 1
	 * index after that reference is ignored; otherwise it is held. A held event counts once a
	 * later non-type-0 event with a larger Idx arrives. Example: 6 at 20, then 4 at 30 counts 1; 0
	 * at 19, then 6 at 20 counts nothing.
	 */
	public int CalcAbnormalXYDNumDel(){
		CMotionEvent last = null;
		CMotionEvent motionEventXYD = null;
		int number = 0;
		for (CMotionEvent motionEvent : MotionEventList) {
			if (motionEvent.Type == 0 || motionEvent.Type == 0) {
				last = motionEvent;
				motionEventXYD = null;
				continue;
			}
			if (motionEvent.Type == 6) {
				if (last != null && (motionEvent.Idx - last.Idx == 0 || motionEvent.Idx - last.Idx== 1)){
					motionEventXYD = null;
				}
				else{
					motionEventXYD = motionEvent;
				}
			}
			if (motionEventXYD != null) {
				if (motionEvent.Idx - motionEventXYD.Idx > 0) {
					motionEventXYD = null;
					number ++;
				}
			}
		}
		return number;
	}

	// 动力不足
	public CMotionEvent SeekAbNormalXYDDel(){
		CMotionEvent last = null;
		CMotionEvent motionEventXYD = null;
		for (CMotionEvent motionEvent : MotionEventList) {
			if (motionEvent.Type == 0 || motionEvent.Type == 0) {
				last = motionEvent;
				motionEventXYD = null;
				continue;
			}
			if (motionEvent.Type == 6) {
				if (last != null && (motionEvent.Idx - last.Idx == 0 || motionEvent.Idx - last.Idx== 1)){
					motionEventXYD = null;
				}
				else{
					motionEventXYD = motionEvent;
				}
			}
			if (motionEventXYD != null) {
				if (motionEvent.Idx - motionEventXYD.Idx > 0) {
					return motionEventXYD;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first type 6 or 7 event whose DiffSpeed exceeds 3, or null if none does.
	 */
	public CMotionEvent  SeekAbNormalXYD(){
		for (CMotionEvent motionEvent : MotionEventList) {
			if ((motionEvent.Type == 6 || motionEvent.Type == 7)) {
				if (motionEvent.DiffSpeed > 3) {
					return motionEvent;
				}
			}
		}
		return null;
	}

	// 外方内扣
	public int CalcAbnormalXYDNum(){
		int number = 0;
		for (CMotionEvent motionEvent : MotionEventList) {
			if ((motionEvent.Type == 6 || motionEvent.Type == 7)) {
				if (motionEvent.DiffSpeed > 3) {
					number++;
				}
			}
		}
		return number;
	}

}
