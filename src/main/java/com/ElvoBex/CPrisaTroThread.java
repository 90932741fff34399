/*
 * Drives the native engine. PrepareWorking, which must run before start() or startWav, creates the
 * GPS reader and audio thread, opens GPS with a callback forwarding each speed and position, and
 * opens the engine with the audio sample rate. run() calls DoCalc in a loop, packs the three
 * results with speed and position into a CCalcResults, passes the motion result to SanjiAnylizer
 * and posts the bundle to the UI handler.
 */
package com.ElvoBex;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.PrisaTro.CPrisaTroJni;
import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;

public class CPrisaTroThread  extends Thread 
{

	public CPrisaTroJni PrisaTroJni = new CPrisaTroJni();
	
	public CGPSReader       GPSReader;
	boolean          EnableWav = false;
    CListenThreadWav ListenThreadWav;
    
    Handler UIHandler;
	
	CSanjiAnylizer SanjiAnylizer = new CSanjiAnylizer();
	
	//准备工作：打开GPS及计算内核
	public void PrepareWorking(
		Context  pContext, 
		Handler  vUIHandler,
		int      vMobilePhoneStyle,
		int      vCalcOption)
	{
		UIHandler     = vUIHandler;
		
		GPSReader       = new CGPSReader();
		ListenThreadWav = new CListenThreadWav( PrisaTroJni );
		
		GPSReader.Open( pContext, new Runnable()
		{
			@Override
			public void run() 
			{
				// Guards against a fix arriving after StopRunning has nulled GPSReader.
				if( GPSReader == null ) return;
				int nGPSSpeed = GPSReader.GetGPSSpeed();
				
				PrisaTroJni.GPSSpeed = nGPSSpeed;
				PrisaTroJni.PushGPSSpeed(
						PrisaTroJni.Anylizer, 
						nGPSSpeed,
						GPSReader.latitude, 
						GPSReader.longitude );
			}
		} );
		
		PrisaTroJni.Open( vMobilePhoneStyle, ListenThreadWav.GetFS(), vCalcOption );
		
	}

	public CPrisaTroThread() //构造
	{
		super( "CPrisaTroCalcThread" );
	}
	
	/**
	 * Audio capture starts only here, and EnableWav tells StopRunning whether there is a capture
	 * thread to stop.
	 */
	public void startWav()
	{
		EnableWav = true;
		ListenThreadWav.start();
	}
	
	public void OpenStorageFile( String vFileName )
	{
		PrisaTroJni.OpenStorageFile( vFileName );
	}
	
	public void SetAssetManager( AssetManager vAssetManager )
	{
		PrisaTroJni.SetAssetManager( vAssetManager );
	}
	
	//停止运行
	public void StopRunning()
	{
    	PrisaTroJni.StopRunnging();
    	if( EnableWav ) ListenThreadWav.StopRunning();
    	try
        {
          // Wait for run() to finish before Destroy and the nulling below, because run() uses
          // PrisaTroJni and GPSReader on every pass.
          join();
        } 
    	catch (InterruptedException e) 
    	{
          e.printStackTrace();
        }
    	GPSReader.Close(); 
    	PrisaTroJni.Destroy();
    	
    	PrisaTroJni   = null;
    	ListenThreadWav = null;
    	GPSReader       = null;
    	
	}
	
	//运行核心计算
	public void run()
	{
		
		
        int CalcIndex = 0;
        
        for(;;)
		{   
			int nGPSSpeed   = GPSReader.GetGPSSpeed();
			int nJniRetCode = 0;
			
				nJniRetCode = PrisaTroJni.DoCalc( nGPSSpeed, (float)(GPSReader.latitude), (float)(GPSReader.longitude) );
			
			// Any non-zero code from DoCalc ends the loop and the thread; StopRunning's join()
			// waits for this.
			if( nJniRetCode != 0 ) 
			{
				break;
			}
			
			// A new CCalcResults each pass, so a message already posted keeps its own object while
			// the next pass runs.
			CCalcResults CalcResults = new CCalcResults();
			
			CalcIndex++;
			
			CalcResults.ResultSensor = (CCalcResultSensor)(PrisaTroJni.CalcResultSensor.clone());
			CalcResults.ResultWav    = (CCalcResultWav   )(PrisaTroJni.CalcResultWav.clone()   );
			CalcResults.ResultMotion = (CCalcResultMotion)(PrisaTroJni.CalcResultMotion.clone());
			
			CalcResults.GPSSpeed      = nGPSSpeed;
			CalcResults.latitude      = GPSReader.latitude;
			CalcResults.longitude     = GPSReader.longitude;
			
			
			//山寨算法处理
			SanjiAnylizer.CalcXY( CalcIndex, CalcResults.ResultMotion, nGPSSpeed );
			
			if( UIHandler != null )
			{
			  Message msg = Message.obtain();
				  msg.arg1 = 1;
				  msg.obj  = CalcResults;
			    UIHandler.sendMessageDelayed(msg, 0);
			}
		}
		
	}
	
}
