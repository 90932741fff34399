/*
 * Feeds each RPM and speed sample into three moving least-squares windows of size N.
 * InflexibilityNum counts windows where both the fitted RPM and the fitted speed rise steeply with
 * small deviation. LossLockNum counts those windows whose fitted RPM-to-speed ratio coefficient a
 * exceeds 1.2. Merge sums the counters, and toString reports only whether LossLockNum is positive.
 */
package com.RaldaTo;

import com.MelteNia.MelteNia;
import com.RaldaTo.Common.CMovingLSE;

public class CLiHeAnalyzer {

	CMovingLSE LseSpeed,LseRPM,LseRS;
	static final int N = 5;
	int InflexibilityNum;
	int LossLockNum;
	int ValidDataNum;
	int WarningLevel;
	
	public CLiHeAnalyzer(){
		LseSpeed = new CMovingLSE(N);
		LseRPM = new CMovingLSE(N);
		LseRS = new CMovingLSE(N);
		InflexibilityNum = 0;
		LossLockNum = 0;
		ValidDataNum = 0;
		WarningLevel = 0;
	}
	
	public void Calc(MelteNia.TRPMTest r){
		Calc(r.getResultSensor().getRPM(),r.getGPSSpeed());
	}
	public void Calc(int RPM,int Speed){
		// Nonpositive speed is dropped here, before the ratio line divides by Speed.
		if(Speed<=0)
			return;
		LseSpeed.Push(Speed*10);
		LseRPM.Push(RPM);
		LseRS.Push(RPM*100.0/Speed);
		if(Speed>20)
			ValidDataNum++;
		if(LseSpeed.GetNum()<N)
			return;
		LseSpeed.Calc();
		LseRPM.Calc();
		//过滤转速变化不大的
		double dDRPM = LseRPM.Predict(LseRPM.GetNum()-1)-LseRPM.Predict(0);
		double dDSpeed = LseSpeed.Predict(LseSpeed.GetNum()-1)-LseSpeed.Predict(0);
		//车速变化 <20 km/h
		double bias1 = LseSpeed.MaxBiase;
		double bias2 = LseRPM.MaxBiase;
		// Speed was pushed multiplied by 10, so the 200 threshold on dDSpeed means a rise of 20 in
		// Speed units across the window.
		if(dDRPM < 200)
			return;
		if(dDSpeed < 200)
			return;
		if(bias2 > 60)
			return;
		if(bias1 > 60)
			return;
		LseRS.Calc();
		InflexibilityNum++;
		if(LseRS.a>1.2)
			LossLockNum++;
	}

	public void Merge(CLiHeAnalyzer a){
		InflexibilityNum += a.InflexibilityNum;
		LossLockNum += a.LossLockNum;
		ValidDataNum += a.ValidDataNum;
	}

	@Override
	public String toString() {
		if(LossLockNum<=0){
			return "-";
		}
		if(LossLockNum>0)
			return "✗";
		return "-";
	}
}
