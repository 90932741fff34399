/*
 * Turns a recorded RPM test report into a combined chart of line and scatter series. DispRaldaTo
 * walks the report's samples and gives each kept sample a one-second x slot. It fills the field
 * lists from those samples and adds idle-jitter marks from the analyzer's events, then calls
 * DispChart, which packs the lists into one CombinedData. The lists are fields, so DispChart
 * always redraws whatever the last DispRaldaTo built. DispRaldaToJson first rebuilds the protobuf
 * report from JSON through the descriptor-driven JsonToMessage.
 */
package com.IxneRel.Common;

import android.graphics.Color;

import com.MelteNia.MelteNia;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.RaldaTo.CRPMJitterAnylizer;
import com.RaldaTo.CRPMTestReport;
import com.RaldaTo.CRPMTestReportAnylizer;
import com.RaldaTo.CXYAnylizer;
import com.IxneRel.Main.CFuncBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.ScatterData;

import java.util.ArrayList;
import java.util.Arrays;

public class CDispChartRunning
{

	CombinedChart TheChart ;
    public ArrayList<Entry> XYDL;
	public ArrayList<Entry> XYDLL;
	private ArrayList<String> xVals = null ;
    private ArrayList<Entry> GPSSpeedL;  	//GPS测速
    private ArrayList<Entry> RPMPSDL;  	//抖动

    public ArrayList<Entry> CylinderMissWavL;  	//缺缸
    public ArrayList<Entry> CylinderMissSensorL;  	//缺缸
	int CylinderMissWav = 0 ;
	int CylinderMissSensor=0 ;

    private ArrayList<Entry> RPMWavL = null ;  	//音测转速
    private ArrayList<Entry> RPMSensorL = null ; //震测转速
    private ArrayList<Entry> SumPSDL = null ; //共振率
    public ArrayList<Entry> RPMJitterL;  	//怠速不稳
	public CDispChartRunning(CombinedChart sTheChart)
	{
		TheChart = sTheChart ;
		CFuncBase.InitCombinedChart(TheChart, "") ;
		XYDL = XYDLL = null ;
        GPSSpeedL = RPMSensorL =
		RPMPSDL =  CylinderMissWavL =
				CylinderMissSensorL =  RPMWavL =
				RPMJitterL = null ;
	}



	public void DispChart(int sMaxGPSSpeed,int sMaxRPMSensor)
	{
		// Nothing is drawn until DispRaldaTo has built the lists at least once.
		if(xVals==null) return ;
        LineData lineSpeed = CFuncBase.NewLineData( RPMPSDL,"抖动 ",Color.RED) ;
		// The speed series is left out when no sample had a positive speed, for example when every
		// speed is 0 and MaxGPSSpeed stays 0.
		if(sMaxGPSSpeed>0)
		{
			if(sMaxRPMSensor<5000)
		        CFuncBase.LineDataAddSet(lineSpeed, GPSSpeedL, "速度x10", Color.parseColor("#0F68B4") ) ;
			else
			    CFuncBase.LineDataAddSet(lineSpeed, GPSSpeedL, "速度x10", Color.parseColor("#0F68B4")) ;
		}
		CFuncBase.LineDataAddSet(lineSpeed, RPMSensorL, "振测转速 ", Color.parseColor("#1EA44B")) ;
        CFuncBase.LineDataAddSet(lineSpeed, RPMWavL, "音测转速 ", Color.parseColor("#33B5E5")) ;

        ScatterData scatterDataLine = new ScatterData() ;
		//顿挫
		CFuncBase.LineDataAddPointSet(scatterDataLine, XYDL, "顿挫 ", Color.parseColor("#131313")) ;
		CFuncBase.LineDataAddPointSet(scatterDataLine, XYDLL, "轻微顿挫 ", Color.parseColor("#808080")) ;
        CFuncBase.LineDataAddPointSetShape(scatterDataLine, CylinderMissSensorL," ", Color.RED ,ScatterChart.ScatterShape.X,20) ;
        CFuncBase.LineDataAddPointSetShape(scatterDataLine, RPMJitterL,"怠速不稳 ", Color.RED ,ScatterChart.ScatterShape.TRIANGLE,30) ;
        CFuncBase.LineDataAddPointSetShape(scatterDataLine, SumPSDL,"共振 ", Color.parseColor("#7c4dff") ,ScatterChart.ScatterShape.X,12) ;
        CFuncBase.LineDataAddPointSetShape(scatterDataLine, CylinderMissWavL," ", Color.RED ,ScatterChart.ScatterShape.X,20) ;

        // Lines and points go into one CombinedData, so they share the same x slots.
        CombinedData cd = new CombinedData();
        cd.setData(lineSpeed) ;
        cd.setData(scatterDataLine) ;

		TheChart.setData(cd) ;
		TheChart.invalidate() ;
	}


	/**
	 * TestType 4 turns on the cylinder-miss marks, and RPMPSD2Zoom scales every plotted RPM. Each
	 * call makes new lists, so points from an earlier report never mix in.
	 */
	public void DispRaldaTo(MelteNia.TRPMTestReport RaldaTo, CRPMTestReportAnylizer RaldaToAnylizer,int TestType,float RPMPSD2Zoom)
	{
                xVals = new ArrayList<>();
                RPMWavL = new  ArrayList<>() ;
                CylinderMissSensorL = new  ArrayList<>() ;
                CylinderMissWavL = new  ArrayList<>() ;
                RPMSensorL = new  ArrayList<>() ;
                RPMPSDL = new  ArrayList<>() ;
                GPSSpeedL = new ArrayList<>() ;
                XYDL = new ArrayList<>() ;
                XYDLL = new ArrayList<>() ;
                SumPSDL = new ArrayList<>() ;
                RPMJitterL = new ArrayList<>() ;

		int RPMTestCount = RaldaTo.getRPMTestCount() ;
		// SecOfIdx maps a report index to its x slot, or to -1 when the sample got none; the
		// jitter pass below reads it.
		int[] SecOfIdx = new int[RPMTestCount] ;
		Arrays.fill(SecOfIdx, -1) ;

		CylinderMissWav = CylinderMissSensor = 0 ;
        int MaxGPSSpeed = 0 ;
        int MaxRPMSensor = 0 ;
		// rpmSensor, SumPSD and RPMPSD are set only by samples that have a sensor result, so a
		// sample without one reuses the last sensor values.
		int rpmSensor = 0 ;
		int RPMPSD = 0 ;
        int SumPSD = 0 ;
        int CurSec = 0 ;
		int RPMWav ;
        for(int i=0;i<RPMTestCount;i++)
        {
            MelteNia.TRPMTest RPMTest = RaldaTo.getRPMTest(i) ;
            if(RPMTest==null) break ;

			if(RPMTest.hasResultSensor())
			{
                // The added 0.1 stops a value just under an integer from losing a whole RPM:
                // 1499.95 with zoom 1 gives 1500 instead of 1499.
                rpmSensor = (int) (RPMTest.getResultSensor().getRPM()*RPMPSD2Zoom+0.1);
                SumPSD = RPMTest.getResultSensor().getSumPSD();
                RPMPSD = RPMTest.getResultSensor().getRPMPSD() ;
            }


			// Only samples with an audio result can get an x slot.
			if(RPMTest.hasResultWav())
            {
                RPMWav = (int)(RPMTest.getResultWav().getRPM()*RPMPSD2Zoom+0.1) ;

                // Leading samples whose audio and sensor RPM are both zero are dropped. Once
                // CurSec is nonzero, every later sample with an audio result gets a slot, even at
                // zero RPM.
                if((RPMTest.getResultWav().getRPM()!=0)||(rpmSensor!=0)||(CurSec!=0))
                {
                    // For example, 150000 or -5 is plotted as 0; this also changes the value
                    // carried to later samples.
                    if((RPMPSD>100000)||(RPMPSD<0)) RPMPSD = 0 ;

                    // CurSec counts kept samples, not report indices, so x = 3 is the fourth kept
                    // sample.
                    xVals.add(String.format("%d秒", CurSec++));
                    SecOfIdx[i] = CurSec - 1 ;

                    // A zero audio RPM still takes a slot but adds no point to RPMWavL.
                    if(RPMTest.getResultWav().getRPM() != 0)
                        RPMWavL.add(new Entry(CurSec - 1, RPMWav));

					//缺缸
                    if(TestType == 4)
                    {

                    	// Cylinder-miss marks are made only while the GPS speed is not positive.
                    	if(RPMTest.getGPSSpeed()<=0)
						{
							if(RPMTest.getResultWav().getRPM() > 0)
							{
								int Max = RPMTest.getResultWav().getSpectrumEntropy() ;
                                // Example: 991500 gives 99 and 1500 and is marked; 990800 gives
                                // 800 and is not marked; 981500 fails the first test.
                                if(((Max / 10000) == 99) && (Max % 10000 >= 1000))
								{
									CylinderMissWavL.add(new Entry(CurSec - 1, RPMWav));
									CylinderMissWav++;
								}
							}
                        //多缸震动
                        if (rpmSensor != 0&&(RPMPSD>SumPSD*0.3)) {
                            int Max = RPMTest.getResultSensor().getAxisChange() ;
                            if (((Max / 10000) == 99) && (Max % 10000 >= 1000))
							{
								if(RPMTest.getGPSSpeed()<=0) {
									CylinderMissSensorL.add(new Entry(CurSec - 1, rpmSensor));
									CylinderMissSensor++ ;
								}
							}
                        }
						}
                    }
                    if(rpmSensor != 0)
                    {
                        RPMSensorL.add(new Entry(CurSec - 1,rpmSensor));
                        MaxRPMSensor = Math.max(MaxRPMSensor,rpmSensor) ;
                    }



                    //共振
                    if ((SumPSD != 0)&&(RaldaToAnylizer.XYAnylizer.IsInResonanceSegment(i))) {

                        // The rate is plotted times 100, and only when it is positive.
                        int ResonanceRate = CXYAnylizer.CalcResonanceRate(RPMPSD, SumPSD);
                        if (ResonanceRate > 0) {
                            SumPSDL.add(new Entry(CurSec - 1, ResonanceRate * 100.0F));
                        }
                    }
                    RPMPSDL.add(new Entry(CurSec - 1, (float) RPMPSD));

                    // Speed is plotted times 10, so 6 shows as 60, while MaxGPSSpeed keeps the
                    // unscaled speed.
                    GPSSpeedL.add(new Entry(CurSec - 1,  RPMTest.getGPSSpeed()*10));
                    if(RPMTest.getGPSSpeed()>MaxGPSSpeed) MaxGPSSpeed = RPMTest.getGPSSpeed() ;

                    if (RPMTest.hasResultMotion())
                    {
                        // Example: 0.35 becomes 3500 in XYDL, 0.25 becomes 2500 in XYDLL, and 0.15
                        // is not plotted.
                        double RunningXYD = CRPMTestReport.CalcXYD(RPMTest.getResultMotion().toBuilder());
                        if (RunningXYD >= 0.3)
                            XYDL.add(new Entry(CurSec - 1, (int) (RunningXYD * 10000)));
                        else if (RunningXYD >= 0.2)
                            XYDLL.add(new Entry(CurSec - 1, (int) (RunningXYD * 10000)));
                    }
				}
            }
        }


		CRPMJitterAnylizer JitterAnylizer = RaldaToAnylizer.RPMJitterAnylizer ;

		// Each event's Idx is a report index and must lie between 0 and RPMTestCount - 1 for the
		// SecOfIdx lookup.
		for(int i=0;i<JitterAnylizer.MotionEventList.size();i++)
		{
			int RPMTestIdx =  JitterAnylizer.MotionEventList.get(i).Idx ;
			MelteNia.TRPMTest RPMTest = RaldaTo.getRPMTest(RPMTestIdx);
			// The x value here is the CurSec slot of report index RPMTestIdx, as for the other
			// series; samples without a slot are not marked. The RPM is truncated without the 0.1 added above.
			if(SecOfIdx[RPMTestIdx] < 0) continue ;
			RPMJitterL.add(new Entry(SecOfIdx[RPMTestIdx],(int)(RPMTest.getResultWav().getRPM()*RPMPSD2Zoom))) ;
        }

        DispChart(MaxGPSSpeed,MaxRPMSensor) ;
	}


    /**
     * Draws a report that came as JSON (the "RaldaTo" of a test JSON, keyed by the TRPMTestReport
     * field names), with the defaults of the detection page: 4 cylinders, no RPM factor.
     */
    public void DispRaldaToJson(JSONObject RaldaToJson)
    {
        MelteNia.TRPMTestReport.Builder b = MelteNia.TRPMTestReport.newBuilder();
        JsonToMessage(RaldaToJson, b);
        MelteNia.TRPMTestReport RaldaTo = b.build();
        DispRaldaTo(RaldaTo, new CRPMTestReportAnylizer(RaldaTo, -1), 4, 1);
    }

    /**
     * Fills b from the members of json named as b's fields; members without a field are skipped.
     */
    static void JsonToMessage(JSONObject json, Message.Builder b)
    {
        // Fields come from the descriptor, so fields that have no JSON member are left unset.
        for (Descriptors.FieldDescriptor f : b.getDescriptorForType().getFields()) {
            if (!json.containsKey(f.getName())) continue;
            if (f.isRepeated()) {
                JSONArray arr = json.getJSONArray(f.getName());
                for (int i = 0; i < arr.size(); i++) {
                    if (f.getJavaType() == Descriptors.FieldDescriptor.JavaType.MESSAGE) {
                        Message.Builder sub = b.newBuilderForField(f);
                        // Each array element must be a JSON object and is built with a builder of
                        // its own before being appended.
                        JsonToMessage(arr.getJSONObject(i), sub);
                        b.addRepeatedField(f, sub.build());
                    } else {
                        b.addRepeatedField(f, JsonValue(f, arr, i));
                    }
                }
            } else if (f.getJavaType() == Descriptors.FieldDescriptor.JavaType.MESSAGE) {
                Message.Builder sub = b.newBuilderForField(f);
                JsonToMessage(json.getJSONObject(f.getName()), sub);
                b.setField(f, sub.build());
            } else {
                // The scalar is wrapped in a one-element array so JsonValue converts single and
                // repeated values the same way.
                JSONArray one = new JSONArray();
                one.add(json.get(f.getName()));
                b.setField(f, JsonValue(f, one, 0));
            }
        }
    }

    static Object JsonValue(Descriptors.FieldDescriptor f, JSONArray arr, int i)
    {
        switch (f.getJavaType()) {
            case INT: return arr.getIntValue(i);
            case LONG: return arr.getLongValue(i);
            case FLOAT: return arr.getFloatValue(i);
            case DOUBLE: return arr.getDoubleValue(i);
            case BOOLEAN: return arr.getBooleanValue(i);
            // An enum is read from JSON as its number and looked up by that number.
            case ENUM: return f.getEnumType().findValueByNumber(arr.getIntValue(i));
            // The default case covers strings and any remaining type, and returns the value as a
            // string.
            default: return arr.getString(i);
        }
    }


    public void Clear()
    {
        // The lists and xVals are kept, so a later DispChart draws the last report again.
        TheChart.setData(new CombinedData());
        TheChart.invalidate() ;
    }

}
