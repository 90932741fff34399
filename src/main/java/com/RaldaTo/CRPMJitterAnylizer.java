/*
 * Builds a filtered series of stationary RPM readings from one report, keeping only samples where
 * the wav and sensor RPM agree. It fits the series with LSE to choose the HotCar label, then finds
 * jitter peaks in the values that ClearDC returns. Each peak becomes a CMotionEvent plus a swing
 * in JitterList. Merge folds another instance's events, label and count into this one.
 */
package com.RaldaTo;

import com.MelteNia.MelteNia;
import com.RaldaTo.Common.LSE;

import java.util.ArrayList;
import java.util.LinkedList;

public class CRPMJitterAnylizer {
	public int RPMWavListNum=0;
	public ArrayList<Double> RPMWavList=new ArrayList<>();
	ArrayList<Double> RPMSensorList=new ArrayList<>();
	ArrayList<Integer> IdxList=new ArrayList<>();
	int LastRPMWav=-1;
	int LastRPMSensor=-1;
	public String HotCar="-";
	public boolean IsRPMJitter=false;
	public boolean IsValid=false;
	public LinkedList<CMotionEvent>   MotionEventList=new LinkedList<CMotionEvent>();
	// The RPM swing of each jitter event
	public ArrayList<Integer> JitterList=new ArrayList<>();
	
	public void Calc(MelteNia.TRPMTestReport report)
	{
		for(int k=0;k<report.getRPMTestCount();k++)
		{
			MelteNia.TRPMTest R1=report.getRPMTest(k);
			if(R1==null||R1.getResultWav().getRPM()<=0||R1.getResultSensor().getRPM()<=0)
				continue;
			
			// skip the samples following a moving one
			if(R1.getGPSSpeed()>0){
				k += 5;
				continue;
			}
			
			{
				// A sample is dropped when it jumps more than 200 RPM from the last accepted
				// reading, or when the two sources differ by more than 200. The last values move
				// only on acceptance, so one outlier does not shift the reference.
				if(LastRPMWav!=-1 && Math.abs(R1.getResultWav().getRPM()-LastRPMWav)>200){
					continue;
				}
				
				if(LastRPMSensor!=-1 && Math.abs(R1.getResultSensor().getRPM()-LastRPMSensor)>200){
					continue;
				}
				
				if(Math.abs(R1.getResultSensor().getRPM()-R1.getResultWav().getRPM())>200)
					continue;
								
				LastRPMWav=R1.getResultWav().getRPM();
				LastRPMSensor=R1.getResultSensor().getRPM();
				RPMWavList.add((double)R1.getResultWav().getRPM());
				RPMSensorList.add((double)R1.getResultSensor().getRPM());				
				IdxList.add(k);
			}
		}	
		
		// With fewer than 20 points HotCar stays "-". With 20 to 39 points, the label and
		// RPMWavListNum are set but IsValid stays false.
		if(RPMWavList.size()<20) return;
		
		LSE lse=new LSE();
		lse.train( LSE.toArray(RPMWavList) );
		
		if(lse.a< -0.5)
			HotCar="冷车";
		else
			HotCar="热车";
		
		RPMWavListNum=RPMWavList.size();
		if(RPMWavList.size()<40) return;
		IsValid=true;
		
		double[] dc=lse.ClearDC();
		
		double lastSign=dc[0];
		int maxi=-1;
		
		// Splits dc into runs between sign changes, and maxi holds the index of the largest
		// absolute value in the current run. At each change, a peak above 50 is reported and
		// mapped back through IdxList to its report index. A zero value counts as neither sign.
		// The run after the last change is never reported.
		for(int i=1;i<dc.length;i++){
			boolean zerror= lastSign>0&& dc[i]<0;
			boolean zerfs= lastSign<0&& dc[i]>0;
			
			if(zerror || zerfs){
				lastSign=dc[i];
				if(maxi!=-1&&Math.abs(dc[maxi])>50){
					int tidx=IdxList.get(maxi);
					NewMotionEvent(9,tidx, report.getRPMTest(tidx), (int)dc[maxi],0);
					JitterList.add((int)Math.abs(dc[maxi]));
					IsRPMJitter=true;
				}
				maxi=i;
				continue;
			}
			
			double lastmax=Math.abs(dc[i]);
			if(-1==maxi || lastmax>Math.abs( dc[maxi] ))
				maxi=i;

		}
		
		String desc=report.getDesc();
		if((desc.contains("行驶")||desc.contains("路测"))&&RPMWavList.size()<80)
			IsValid=false;
	}
	
	void NewMotionEvent(int Type, int ResultA, MelteNia.TRPMTest R, int MaxXVal){
		NewMotionEvent(Type, ResultA, R, MaxXVal, ResultA);
	}
	
	void NewMotionEvent(int Type, int ResultA, MelteNia.TRPMTest R, int MaxXVal, int ResultB ){
		double lat=0,lng=0;
		if(R.hasLat()){
			lat=R.getLat();
			lng=R.getLng();
		}
		
		int gpsSpeed=0;
		if(R.hasGPSSpeed())
			gpsSpeed=R.getGPSSpeed();
		
		int time=0;
		CMotionEvent Evt=new CMotionEvent(Type, time, ResultA,
				ResultA*1000, R, gpsSpeed, MaxXVal, lat, lng, ResultB);
	
		MotionEventList.add(Evt);
	}
	
	/**
	 * The largest jitter swing in RPM, 0 without jitter.
	 */
	public int GetRPMDiff(){
		int Max=0;
		for(int d : JitterList)
			Max=Math.max(Max,d);
		return Max;
	}

	boolean HasHotCarInfo(){
		if(HotCar.equalsIgnoreCase("热车"))
			return true;
		
		if(HotCar.equalsIgnoreCase("冷车"))
			return true;
		
		return false;
	}
	
	/**
	 * An unlabelled side takes RJ2's label. Two different labels, or a label against "-", give
	 * "-".
	 */
	void Merge( CRPMJitterAnylizer RJ2 )
	{
		MotionEventList.addAll(RJ2.MotionEventList);
		JitterList.addAll(RJ2.JitterList);
		
		if(!HasHotCarInfo()){
			HotCar=RJ2.HotCar;
		}else if( !HotCar.equalsIgnoreCase(RJ2.HotCar) )
			HotCar="-";
		
		RPMWavListNum+=RJ2.RPMWavListNum;
	}

}
