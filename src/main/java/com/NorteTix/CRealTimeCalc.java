/*
 * Keeps running state for a stream of motion samples. Each Calc call counts a driving tick and
 * lights the green LED on the first call. It flashes the red LED at most once a minute while the
 * sample reports in-hand, and feeds zd and positive GPS speeds into two running averages. Static
 * helpers map event type codes to notification levels and decide which type/level pairs count as
 * high.
 */
package com.NorteTix;

import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.MelteNia.MelteNia;
import com.RaldaTo.CMotionEvent;
import com.RaldaTo.CXYAnylizer;
import com.RaldaTo.Common.CSumAvg;

public class CRealTimeCalc {
	public boolean IsRunning=false;
	public int DrivingTime=0;
	public boolean IsNotifyXYDL=false;
	
	public CSumAvg ZD2 = new CSumAvg();

	
	MelteNia.TRPMTest.Builder RPMTest = MelteNia.TRPMTest.newBuilder();
	public CXYAnylizer XYAnylizer = new CXYAnylizer(0,System.currentTimeMillis());
	int Idx=0;
	CMotionEvent LastEvent=null;
	int LastGPSSpeed=0;
	long LastInHandNotify=0;
	long LastSumPSDNotify=0;
	
	
	public void Calc(CCalcResultMotion motion, CCalcResultSensor sensor, int gps_speed, double gps_lon, double gps_lat){
		DrivingTime++;
		if(!IsRunning){
			IsRunning=true;
			CFuncLedStatus.Instance().NLed(CFuncLedStatus.LedGreen, 3);
		}
		
		long t=System.currentTimeMillis();
		
		// LastInHandNotify starts at 0, so the first in-hand sample always notifies; later ones
		// wait 60000 ms.
		if(motion.InHand && ((t-LastInHandNotify)>=60*1000)){
			CFuncLedStatus.Instance().NLed(CFuncLedStatus.LedRed, 5);
			LastInHandNotify=t;
		}
		
		ZD2.Calc(motion.zd);
		
		CalcXYAnylizer(motion, sensor, gps_speed, gps_lon, gps_lat);
		
		// Zero speeds are skipped, so stops don't lower the speed average.
		if(gps_speed>0){
			GPSSpeedAvg.Calc(gps_speed);
		}
	}
	
	int GetNotifyTypeLevel(int t)
	{
		
		if(this.IsNotifyXYDL)
		{
			return GetNotifyTypeLevelNotifyXYDL(t);
		}
		
		// Codes not listed fall to level 0; the XYDL table differs only by mapping 7 to 2, e.g.
		// t=7 gives 0 here but 2 there.
		switch( t )
		{
		case 0:
			return 6;
		case 8:
			return 4;
		case 2:
			return 3;
		case 3:
			return 5;
		case 4:
		case 5:
			return 1;
		case 6:
			return 2;
		}
		return 0;
	}
	
	static int GetNotifyTypeLevelNotifyXYDL(int t)
	{
		
		switch( t )
		{
		case 0:
			return 6;
		case 2:
			return 3;
		case 3:
			return 5;
		case 4:
		case 5:
			return 1;
		case 6:
		case 7:
			return 2;
		case 8:
			return 4;
		}
		return 0;
	}
	
	static boolean IsHighLevelType(int t, int level)
	{
		if( (t == 4 || t == 5 )
				&& (level == 6 || level == 0) )
		{
			return true;
		}
		
		if( t == 6 )
		{
			return true;
		}
		
		// Level 0 makes any type high, which also covers the type 4/5 case above at level 0.
		if( level == 0 )
		{
			return true;
		}
		
		return false;
	}
	
	public CSumAvg GPSSpeedAvg = new CSumAvg();
	 
	public void CalcXYAnylizer(CCalcResultMotion motion,
			CCalcResultSensor sensor, int gps_speed, double gps_lon,
			double gps_lat) {
		if( motion.IsJiSha || motion.IsDianSha 
				|| motion.IsDunCuoH || motion.IsDunCuoL 
				|| motion.IsDianBo
				|| motion.IsJiWangL
				|| motion.IsJiWangH )
		{
			return;
		}
	}
}
