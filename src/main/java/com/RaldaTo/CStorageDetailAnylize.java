/*
 * Derives summary figures for one CStorageDetail by building a CRPMTestReportAnylizer for each
 * record, paired with the record after it, and feeding each one into a shared CMergeAnylize. Calc
 * walks the records in order and then calls FinishCalc, after which the getters read from the
 * merged RPM analyzer. The fields kept here hold running maxima and minima across records. Calc
 * accumulates, so it is meant to run once on a new instance.
 */
package com.RaldaTo;

import com.MelteNia.MelteNia;

public class CStorageDetailAnylize 
{
	public CMergeAnylize MergeAnylize = new CMergeAnylize();
	public int OverSpeed90Times = 0;
	public int GPSSpeedAvg = 0;
	public long DateNum = 0;
	
	/**
	 * -1 means no record with a positive running PSD has been seen yet.
	 */
	public int RoadTest_RPMPSD = -1;
	public int RunningTest_RPMPSD = -1;
	public int MFPSD = 0;
	public int HFPSD = 0;

	public CStorageDetailAnylize()
	{
	}
	
	public void Calc( CStorageDetail StorageDetail )
	{
		DateNum = StorageDetail.DateNum;
		for( int i = 0;i < StorageDetail.getRaldaToCount();i ++ )
		{
			MelteNia.TRPMTestReport TestReport = StorageDetail.getRaldaTo(i);
			MelteNia.TRPMTestReport NextTestReport = null;
			// The last record gets a null next record.
			if( i < StorageDetail.getRaldaToCount() - 1 )
			{
				NextTestReport = StorageDetail.getRaldaTo( i + 1 );
			}
			CRPMTestReportAnylizer RaldaToAnylize = CalcRaldaTo( i, TestReport, NextTestReport );
			// Adds up over-speed counts from every record.
			OverSpeed90Times +=RaldaToAnylize.OverSpeed90Times;
		}
		MergeAnylize.FinishCalc();
	}
	
	CRPMTestReportAnylizer CalcRaldaTo( int Index, MelteNia.TRPMTestReport TestReport, MelteNia.TRPMTestReport NextTestReport )
	{
		CRPMTestReportAnylizer RaldaToAnylize = new CRPMTestReportAnylizer( TestReport, NextTestReport, Index );
		
		// Keeps the largest per-record average GPS speed, not an overall mean.
		GPSSpeedAvg = Math.max( GPSSpeedAvg, RaldaToAnylize.GetAvgGPSSpeed() );
		// Only records with a positive running PSD take part in the PSD extremes; every record is
		// still merged below.
		if( RaldaToAnylize.RunningRPMPSD() > 0 )
		{
			// Keeps the smallest best PSD, e.g. best values 30 then 20 leave 20.
			if( RoadTest_RPMPSD > RaldaToAnylize.RPMPSDBest() || RoadTest_RPMPSD < 0 )
			{
				RoadTest_RPMPSD = RaldaToAnylize.RPMPSDBest() ;
			}
			if( RunningTest_RPMPSD < RaldaToAnylize.RunningRPMPSD() )
			{
				RunningTest_RPMPSD = RaldaToAnylize.RunningRPMPSD();
			}
			
			// Compares the double average but stores it truncated to int.
			if( MFPSD < RaldaToAnylize.RPMPSDAnylizer.MFPSDAvg.GetAvg() )
			{
				MFPSD = (int)RaldaToAnylize.RPMPSDAnylizer.MFPSDAvg.GetAvg();
			}
			if( HFPSD < RaldaToAnylize.RPMPSDAnylizer.HFPSDAvg.GetAvg() )
			{
				HFPSD = (int)RaldaToAnylize.RPMPSDAnylizer.HFPSDAvg.GetAvg();
			}
		}
		Merge( RaldaToAnylize );
		return RaldaToAnylize;
	}

	void Merge( CRPMTestReportAnylizer RaldaToAnylizer )
	{
		MergeAnylize.Merge( RaldaToAnylizer );
	}
	
	/**
	 * Valid only after Calc has called FinishCalc on the merged analyzer.
	 */
	public int rpmjitter()
	{
		return MergeAnylize.RPMAnylizer.RPMJitter;
	}
	public int rpmavg()
	{
		return MergeAnylize.RPMAnylizer.WavRPM;
	}
	public int sensorrpmavg()
	{
		return MergeAnylize.RPMAnylizer.SensorRPM;
	}
	public int GetRPMPSD()
	{
		return MergeAnylize.RPMAnylizer.RPMPSD;
	}
	
	public int GetRunningRPMPSD()
	{
		return MergeAnylize.GetRunningRPMPSD();
	}
	
	public int GetSumPSD()
	{
		return MergeAnylize.RPMAnylizer.SumPSD;
	}

}
