/*
 * Holds one detected driving event: a type code, the report index and sample index it came from,
 * its time, GPS speed, speed change and coordinates. The static EventName maps type codes 0 to 9
 * to display labels. GetReportDesc joins the time, label, speed and position into one
 * tab-separated line.
 */
package com.RaldaTo;

import com.MelteNia.MelteNia;

import java.util.Date;

public class CMotionEvent {
	
	public static final int  MotionEvent_XYH 		= 0;
	public static final int  MotionEvent_XYHSpeedUp	= 1;
	public static final int  MotionEvent_LowerRZ	= 2;
	public static final int  MotionEvent_HIGHRZ		= 3;
	public static final int  MotionEvent_XYL		= 4;
	public static final int  MotionEvent_ZD			= 5;
	public static final int  MotionEvent_XYDH		= 6;
	public static final int  MotionEvent_XYDL		= 7;
	public static final int  MotionEvent_SUMPSD		= 8;
	public static final int  MotionEvent_RPMJitter	= 9;

	
	public static String EventName(int iType){
		switch(iType){
		case MotionEvent_XYH:return "猛刹";
		case MotionEvent_XYHSpeedUp:return "急加速";
		case MotionEvent_LowerRZ:return "小弯";
		case MotionEvent_HIGHRZ:return "急弯";
		case MotionEvent_XYL:return "点刹";
		case MotionEvent_ZD:return "颠簸";
		case MotionEvent_XYDH:return "顿挫";
		case MotionEvent_XYDL:return "轻微顿挫";
		case MotionEvent_SUMPSD:return "共振";
		case MotionEvent_RPMJitter:return "怠速抖动";
		}
		// Any code outside 0 to 9 gets this fallback label.
		return "未知";
		
	}
	public int Type;
	/**
	 * Stays -1 until the constructor sets it.
	 */
	public int RaldaToIdx = -1;
	public int Idx = 0;
	public long TimeStamp = 0;
	public MelteNia.TRPMTest TRPMTest; 
	public int GPSSpeed;
	public int DiffSpeed;
	public double Lat;
	public double Lng;
	public int BeginIdx;

	public CMotionEvent(int MotionType,int RPMReportIdx,int Index,long _TimeStamp,MelteNia.TRPMTest r,int _GPSSpeed,int _DiffSpeed,double _Lat,double _Lng,int _BeginIdx){
		Type=MotionType;
		RaldaToIdx = RPMReportIdx;
		Idx= Index;
		TimeStamp = _TimeStamp;
		TRPMTest = r;
		DiffSpeed = _DiffSpeed;
		Lat = _Lat;
		Lng = _Lng;
		GPSSpeed=_GPSSpeed;
		BeginIdx = _BeginIdx;
	}
	public String TimeStampStr(){
		// TimeStamp is treated as milliseconds since the epoch, which is what java.util.Date
		// expects.
		return TimeUtils.format("yyyy-MM-dd HH:mm:ss", new Date(TimeStamp));
	}
	
	public String GetReportDesc(){
		// Coordinates are printed with six decimals and speed with a km/h suffix. DiffSpeed, Idx
		// and BeginIdx are left out.
		return String.format("%s\t%s\t%dkm/h\t%.6f\t%.6f", TimeStampStr(),EventName(Type),GPSSpeed,Lat,Lng);
	}
	public String GetFullDesc(){
		String sDesc = "";
		return sDesc;
	}
	
	
}
