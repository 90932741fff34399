/*
 * Holds one day's test records in a MelteNia protobuf builder and keeps it in step with a file on
 * disk. Records come in through AppendRaldaTo or ReadFrom/ReadFromByte, and edits go back to disk
 * through WriteOrigName, which also rebuilds the cached CStorageDetailAnylize. CheckData drops
 * records whose timestamp falls on another day. Merge combines two days' records. The remaining
 * methods read totals, car fields and valid or running records from the same builder, and most
 * accessors treat the last record as the source for car details.
 */
package com.RaldaTo;

import com.PrisaTro.CPrisaTroJni;
import com.MelteNia.MelteNia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CStorageDetail 
{
	public static double Max_Valid_Tilt = 60.0;

	/**
	 * File the builder is saved to; WriteOrigName does nothing while this is null, so content from
	 * ReadFromByte or the one-argument constructor is not persisted.
	 */
	public File FileName;
	public long DateNum = 0;
	/**
	 * Set to the construction time by both constructors.
	 */
	public long BegingDriving = -1;
	public int GlobalGPSSpeedMax = -1;
	/**
	 * Single source of truth for every accessor; ReadFrom and Merge replace or clear its contents.
	 */
	MelteNia.TTestDaily.Builder TestDaily = MelteNia.TTestDaily.newBuilder();
	boolean ExtendCreate = false;
	
	public boolean IsExtendCreate( )
	{
		return ExtendCreate;
	}

	public boolean IsToday()
	{
		// True when this detail's day number equals the manager's current day number.
		return DateNum == CStorageManager.Instance().ToDay;
	}
	CStorageDetailAnylize Anylize = null;
	
	/**
	 * Returns the cached analysis unless bRecalc is true or none exists yet; a recalc builds a
	 * fresh object, so its running sums start from zero.
	 */
	public CStorageDetailAnylize CalcStorageDetailAnylize(boolean bRecalc)
	{
		if( Anylize != null && bRecalc == false )
		{
			return Anylize;
		}
		Anylize = new CStorageDetailAnylize();
		Anylize.Calc(this);
		return Anylize;
	}
	
	public long GetTimeStamp()
	{
		int Count = getRaldaToCount();
		if( Count == 0 )
		{
			return 0;
		}
		// Uses the last record in list order; 0 means no records.
		MelteNia.TRPMTestReport TestReport = getRaldaTo(Count - 1);
		if( TestReport == null )
		{
			return 0;
		}
		return TestReport.getTimeStamp();
	}
	
	/**
	 * File-backed instance; nothing is read here, so ReadFrom must be called to load content.
	 */
	public CStorageDetail( long DateNum, File FileName )
	{
		this.FileName = FileName;
		BegingDriving = CAutoApp.currentTimeMillis();
		this.DateNum = DateNum;
	}
	
	public CStorageDetail( long DateNum )
	{
		BegingDriving = CAutoApp.currentTimeMillis();
		this.DateNum = DateNum;
	}
	public int AppendRaldaTo( CRPMTestReport RaldaTo )
	{
		// Rejects reports with fewer than 12 RPM samples, and Num == 0 also guards the divisions
		// below; returns -1 without touching the builder.
		if( RaldaTo.RaldaTo.getRPMTestCount() < 12 || RaldaTo.Num == 0 )
		{
			return -1;
		}
		RaldaTo.RaldaTo.setGPSSpeed(RaldaTo.RunningStatus);
		RaldaTo.RaldaTo.setFSAcc( CPrisaTroJni.FSAcc );
		// Integer division truncates, e.g. FSSum 25 over Num 4 stores 6.
		int DefuzzifiedFS = RaldaTo.FSSum / RaldaTo.Num;
		RaldaTo.RaldaTo.setFS( DefuzzifiedFS );
		RaldaTo.RaldaTo.setG( RaldaTo.GSum / RaldaTo.Num );
		RaldaTo.RaldaTo.setTotalPSD( (int)RaldaTo.PSD4.GetAvg() );
		TestDaily.addRaldaTo( RaldaTo.RaldaTo );
		return 0;
	}
	
	public int getRaldaToCount()
	{
		return TestDaily.getRaldaToCount();
	}

	public MelteNia.TRPMTestReport getRaldaTo( int i )
	{
		if( i <0 || i >= TestDaily.getRaldaToCount() )
		{
			return null;
		}
		return TestDaily.getRaldaTo(i);
	}
	
	public void removeRaldaTo( int i )
	{
		if( i < 0 || i >= TestDaily.getRaldaToCount() )
			return;
		TestDaily.removeRaldaTo(i);
	}

	public void SetRaldaToRemark( int i, String s )
	{
		if( i < 0 || i >= TestDaily.getRaldaToCount() )
			return;
		MelteNia.TRPMTestReport.Builder TestReport = TestDaily.getRaldaToBuilder(i);
		TestReport.setDesc(s);
		
		// Persists right away, which also rebuilds the analysis.
		WriteOrigName();
	}
	
	public void SetRaldaToCarInfo( int i, String CarType, String CarModel, String CarAge, String CarDesc )
	{
		if( i < 0 || i >= TestDaily.getRaldaToCount() )
			return;
		MelteNia.TRPMTestReport.Builder TestReport = TestDaily.getRaldaToBuilder(i);
		TestReport.setCarType(CarType);
		TestReport.setCarModel(CarModel);
		TestReport.setCarAge(CarAge);
		TestReport.setCarDesc(CarDesc);
		
		WriteOrigName();
	}
	
	
	public void SetCarInfo(String CarType, String CarModel, String CarAge, String CarDesc )
	{
		// Applies the same car fields to every record, then saves once.
		for( int i = 0;i < TestDaily.getRaldaToCount();i ++ )
		{
			MelteNia.TRPMTestReport.Builder TestReport = TestDaily.getRaldaToBuilder(i);
			TestReport.setCarType(CarType);
			TestReport.setCarModel(CarModel);
			TestReport.setCarAge(CarAge);
			TestReport.setCarDesc(CarDesc);
		}
		WriteOrigName();
	}

	
	public CStorageDetail ReadFrom( File FileName )
	{
		if( FileName == null )
		{
			return null;
		}
		// A zero-length file is deleted and treated as unreadable.
		if( FileName.length() <= 0 )
		{
			FileName.delete();
			return null;
		}
		FileInputStream in;
		try {
			in = new FileInputStream(FileName);
		} catch (FileNotFoundException e) {
			return null;
		}
		try {
			// Cleared before parsing so the file's records replace, not add to, what was held.
			TestDaily.clear();
			TestDaily.mergeFrom(in);
			in.close();
		} catch (IOException e) {
			try {
				in.close();
			} catch (IOException e2) {
			}
			return null;
		}
		// The file is remembered only after a successful parse, so later writes go back to it.
		this.FileName = FileName;
		return this;
		
	}
	
	/**
	 * Replaces the builder's content from bytes; FileName is left unchanged.
	 */
	public CStorageDetail ReadFromByte( byte[] bytes )
	{
		try {
			TestDaily.clear();
			TestDaily.mergeFrom(bytes);
		} catch (IOException e) {
			return null;
		}
		return this;
		
	}
	
	void CheckData()
	{
		boolean CheckOK = true;
		// Walks backwards so removing index i never shifts an index still to be visited.
		for( int i= TestDaily.getRaldaToCount() - 1;i >=0;i-- )
		{
			MelteNia.TRPMTestReport RaldaTo = TestDaily.getRaldaTo(i);
			if( RaldaTo == null )
			{
				break;
			}
			long TimeStamp = RaldaTo.getTimeStamp();
			// Scale oversized timestamps down before converting to a date
			if( TimeStamp > 154711427200000L )
			{
				TimeStamp = TimeStamp / 1000;
			}
			// Any record whose day number differs from this detail's day is dropped.
			if( CStorageManager.TimeStamp2DateNum( TimeStamp ) != DateNum )
			{
				TestDaily.removeRaldaTo(i);
				CheckOK = false;
			}
		}
		for( int i= TestDaily.getMotionTestReportCount() - 1;i >=0;i-- )
		{
			MelteNia.TMotionTestReport MotionTestReport = TestDaily.getMotionTestReport(i);
			if( MotionTestReport == null )
			{
				break;
			}
			long TimeStamp = MotionTestReport.getTimeStamp();
			if( TimeStamp > 154711427200000L )
			{
				TimeStamp = TimeStamp / 1000;
			}
			if( CStorageManager.TimeStamp2DateNum( TimeStamp ) != DateNum )
			{
				TestDaily.removeMotionTestReport(i);
				CheckOK = false;
			}
		}
		// Saves only when at least one record was removed.
		if( !CheckOK )
		{
			WriteOrigName();
		}
	}
	
	
	public void WriteOrigName()
	{
		if( FileName == null )
		{
			return;
		}
		// With no records left the file is deleted instead of written as empty.
		if( TestDaily.getRaldaToCount() == 0 )
		{
			FileName.delete();
			return;
		}
		// Zero distance and time keep the stored totals unchanged while refreshing the phone
		// identity fields.
		WriteTo( false, 0, 0 );
		CalcStorageDetailAnylize( true );
	}
	
	void SetTestDaily( double RunningMetre, int DrivingTime )
	{
		TestDaily.setUID( String.valueOf(CAutoApp.PhoneId) );
		TestDaily.setPhone( "" );
		TestDaily.setIMSI( "" );
		TestDaily.setIMEI( "" );
		TestDaily.setPhoneModel(CAutoApp.PhoneModel);
		TestDaily.setSensorModel(CAutoApp.GyrVendor);
		// Driving time and distance accumulate on every call, so each real amount must be passed
		// once; negative distance counts as zero.
		TestDaily.setDrivingTime( TestDaily.getDrivingTime() + DrivingTime );
		if( RunningMetre < 0 )
		{
			RunningMetre = 0;
		}
		double OldRunningMetre = 0;
		if( TestDaily.hasDrivingMetre() )
		{
			OldRunningMetre = TestDaily.getDrivingMetre();
		}
		TestDaily.setDrivingMetre( OldRunningMetre + RunningMetre );
	}
	
	public void WriteTo( boolean BeginWriteThread, double RunningMetre, int DrivingTime )
	{
		SetTestDaily( RunningMetre, DrivingTime );
		BGWriteToFile( TestDaily, FileName );
	}
	
	public byte[] toByteArray( boolean BeginWriteThread, double RunningMetre, int DrivingTime )
	{
		SetTestDaily( RunningMetre, DrivingTime );
		return TestDaily.build().toByteArray();
	}

	
	void BGWriteToFile(MelteNia.TTestDaily.Builder TestDaily2, File ToFile) {
		FileOutputStream out;
		try {
			out = new FileOutputStream(ToFile);
		} catch (FileNotFoundException e) {
			return;
		}
		try {
			TestDaily.build().writeTo(out);
			out.flush();
			out.close();
		} catch (IOException e) {
			try {
				out.close();
			} catch (IOException e2) {
			}
			return;
		}
	}
	
	/**
	 * Counts RPM samples at 80 or more GPS speed across all records.
	 */
	public int GetDrivingTime80()
	{
		int DrivingTime = 0;
		for( int i = 0;i < getRaldaToCount();i ++ )
		{
			MelteNia.TRPMTestReport RaldaTo = getRaldaTo(i);
			for( int RPMTestIndex = 0;RPMTestIndex < RaldaTo.getRPMTestCount();RPMTestIndex ++ )
			{
				if( RaldaTo.getRPMTest(RPMTestIndex).getGPSSpeed() >= 80 )
				{
					DrivingTime = DrivingTime + 1;
				}
			}
		}
		return DrivingTime;
	}
	
	/**
	 * Counts samples at 50 or below; a sample at exactly 50 is also counted by GetDrivingTime50P.
	 */
	public int GetDrivingTime50()
	{
		int DrivingTime = 0;
		for( int i = 0;i < getRaldaToCount();i ++ )
		{
			MelteNia.TRPMTestReport RaldaTo = getRaldaTo(i);
			for( int RPMTestIndex = 0;RPMTestIndex < RaldaTo.getRPMTestCount();RPMTestIndex ++ )
			{
				if( RaldaTo.getRPMTest(RPMTestIndex).getGPSSpeed() <= 50 )
				{
					DrivingTime = DrivingTime + 1;
				}
			}
		}
		return DrivingTime;
	}
	
	public int GetDrivingTime50P()
	{
		int DrivingTime = 0;
		for( int i = 0;i < getRaldaToCount();i ++ )
		{
			MelteNia.TRPMTestReport RaldaTo = getRaldaTo(i);
			for( int RPMTestIndex = 0;RPMTestIndex < RaldaTo.getRPMTestCount();RPMTestIndex ++ )
			{
				if( RaldaTo.getRPMTest(RPMTestIndex).getGPSSpeed() >= 50 )
				{
					DrivingTime = DrivingTime + 1;
				}
			}
		}
		return DrivingTime;
	}
	
	public int GetDrivingTime()
	{
		// Prefers the stored total; only when it is zero or unset does it count samples with
		// positive GPS speed.
		if( TestDaily.getDrivingTime() > 0 )
		{
			return TestDaily.getDrivingTime();
		}
		int DrivingTime = 0;
		for( int i = 0;i < getRaldaToCount();i ++ )
		{
			MelteNia.TRPMTestReport RaldaTo = getRaldaTo(i);
			for( int RPMTestIndex = 0;RPMTestIndex < RaldaTo.getRPMTestCount();RPMTestIndex ++ )
			{
				if( RaldaTo.getRPMTest(RPMTestIndex).getGPSSpeed() > 0 )
				{
					DrivingTime = DrivingTime + 1;
				}
			}
		}
		return DrivingTime;
	}
	
	public int getDrivingMetre()
	{
		// Truncates the stored double distance to whole units.
		return (int)TestDaily.getDrivingMetre();
	}
	
	
	public static int CalcRPMJitter( MelteNia.TRPMTestReport TestReport, int FormatId )
	{
		CRPMTestReportAnylizer Anylizer = new CRPMTestReportAnylizer( TestReport, FormatId ); 
		return Anylizer.GetRPMJitter();
	}
	
	public void ClearInvalidRaldaTo()
	{
		// Backwards so removals don't skip records; a record is removed only when both the wave
		// and the sensor checks fail, and the result is saved.
		for( int i = getRaldaToCount() - 1 ;i >= 0;i -- )
		{
			MelteNia.TRPMTestReport TestReport = getRaldaTo(i);
			CRPMTestReportAnylizer Anylizer = new CRPMTestReportAnylizer( TestReport, i );
			if( Anylizer.IsWavValid() == false && Anylizer.IsSensorValid() == false )
			{
				removeRaldaTo(i);
			}
		}
		WriteOrigName();
	}
	
	/**
	 * Steps from i by iAdd until it reaches a record that passes the sensor or wave check;
	 * stepping past either end yields -1 because getRaldaTo returns null. Example: i = -1, iAdd =
	 * 1 starts at record 0.
	 */
	public int SeekNextOfRPMTest( int i, int iAdd )
	{
		
		while( true )
		{
			i += iAdd;
			MelteNia.TRPMTestReport TestReport = getRaldaTo(i);
			if( TestReport == null )
			{
				return -1;
			}
			CRPMTestReportAnylizer Anylizer = new CRPMTestReportAnylizer( TestReport, i );
			if( Anylizer.IsSensorValid() == false && Anylizer.IsWavValid() == false )
			{
				continue;
			}
			return i;
		}
	}
	
	/**
	 * Same stepping as SeekNextOfRPMTest, but accepts only records the analyzer marks as running
	 * tests.
	 */
	public int SeekNextOfRunningTest( int i, int iAdd )
	{
		while( true )
		{
			
			i += iAdd;
			MelteNia.TRPMTestReport TestReport = getRaldaTo(i);
			if( TestReport == null )
			{
				return -1;
			}
			CRPMTestReportAnylizer Anylizer = new CRPMTestReportAnylizer( TestReport, i );
			if( Anylizer.IsRunningTest() == false )
			{
				continue;
			}
			return i;
		}
	}
	
	/**
	 * Forward scan from index 0; -1 when no running test exists.
	 */
	public int SeekFirstRunningTest( )
	{
		int Count = getRaldaToCount();
		for( int i = 0;i < Count;i ++ )
		{
			MelteNia.TRPMTestReport TestReport = getRaldaTo(i);
			if( TestReport == null )
			{
				return -1;
			}
			CRPMTestReportAnylizer Anylizer = new CRPMTestReportAnylizer( TestReport, i );
			if( Anylizer.IsRunningTest() )
			{
				return i;
			}
		}
		return -1;
	}
	
	public String GetPhoneModel()
	{
		if( TestDaily.hasPhoneModel() )
		{
			return TestDaily.getPhoneModel();
		}
		return "";
	}
	
	/**
	 * Car fields are read from the last record only; any missing field yields an empty string.
	 */
	public String getCarModel( )
	{
		int Count = getRaldaToCount();
		if( Count == 0 )
		{
			return "";
		}
		MelteNia.TRPMTestReport TestReport = getRaldaTo(Count - 1);
		if( TestReport == null )
		{
			return "";
		}
		if( !TestReport.hasCarModel() )
		{
			return "";
		}
		else
		{
			return TestReport.getCarModel();
		}
	}
	
	// Abbreviates runs of zeros with the ten-thousand unit character
	public static String FixCarAge( String CarAge )
	{
		// The five-zero pass runs first so its result is not caught by the four-zero pass; e.g.
		// "100000" becomes "10万" and "50000" becomes "5万".
		if( CarAge.contains("00000") )
		{
			CarAge = CarAge.replace("00000", "0万");
		}
		if( CarAge.contains("0000") )
		{
			CarAge = CarAge.replace("0000", "万");
		}
		return CarAge;
	}
	
	public String getCarAge( )
	{
		int Count = getRaldaToCount();
		if( Count == 0 )
		{
			return "";
		}
		MelteNia.TRPMTestReport TestReport = getRaldaTo(Count - 1);
		if( TestReport == null )
		{
			return "";
		}
		if( !TestReport.hasCarAge() )
		{
			return "";
		}
		else
		{
			String CarAge = TestReport.getCarAge();
			CarAge = FixCarAge( CarAge );
			return CarAge;
		}
	}
	
	public String getCarType( )
	{
		int Count = getRaldaToCount();
		if( Count == 0 )
		{
			return "";
		}
		MelteNia.TRPMTestReport TestReport = getRaldaTo(Count - 1);
		if( TestReport == null )
		{
			return "";
		}
		if( !TestReport.hasCarType() )
		{
			return "";
		}
		else
		{
			return TestReport.getCarType();
		}
	}
	
	public String getTestPosition( )
	{
		int Count = getRaldaToCount();
		if( Count == 0 )
		{
			return "";
		}
		MelteNia.TRPMTestReport TestReport = getRaldaTo(Count - 1);
		if( TestReport == null )
		{
			return "";
		}
		if( !TestReport.hasPosition() )
		{
			return "";
		}
		else
		{
			return TestReport.getPosition();
		}
	}
	
	public void Merge( CStorageDetail OldDetail )
	{
		// An empty target takes a copy of the whole old builder, including its totals; otherwise
		// only the old records are appended after the current ones, and the totals stay as they
		// are.
		if( TestDaily.getRaldaToCount() == 0 )
		{
			TestDaily = OldDetail.TestDaily.clone();
		}
		else
		{
			TestDaily.addAllRaldaTo( OldDetail.TestDaily.getRaldaToList() );
		}
	}
	
}
