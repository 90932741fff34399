/*
 * Captures mono 16-bit PCM at FS Hz on its own thread and hands each block to the native engine
 * through PushWav until StopRunning clears IsRunning. CreateAudioRecord tries up to three audio
 * sources in turn, and hdlAudioRecord sizes the buffers, runs the read loop and releases the
 * recorder when the loop ends.
 */
package com.ElvoBex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;

import com.PrisaTro.CPrisaTroJni;

public class CListenThreadWav extends Thread 
{
	int FS     = 8000;
	int PauseNum = 0;
	/**
	 * Volatile so the capture thread sees the flag cleared by StopRunning from another thread.
	 */
	volatile boolean IsRunning = true;
	CPrisaTroJni PrisaTroJni = null;
	
	public CListenThreadWav(CPrisaTroJni pPrisaTroJni) 	
	{
	    super( "CListenThreadWav" );
	    PrisaTroJni = pPrisaTroJni;
	}
	
	public int GetFS()
	{
		return FS;
	}

	/**
	 * Blocks the caller until the loop sees the cleared flag, which can take one read or one
	 * second's pause; returns at once if the thread was never started.
	 */
	public void StopRunning()
	{
		IsRunning = false;
		try
        {
          join();
        } 
    	catch (InterruptedException e) 
    	{
          e.printStackTrace();
        }
	}
	
	
	/**
	 * Returns a recorder that is already recording, or null when all three sources raise
	 * IllegalStateException; a failed source's recorder is released before the next is tried.
	 */
	AudioRecord CreateAudioRecord( int vBufLen )
	{
		AudioRecord TestAudioRecord = null;
		int     nSource             = AudioSource.VOICE_RECOGNITION;
		int     nSecondSource       = AudioSource.CAMCORDER;
		
		// Devices whose manufacturer string contains ALPS try CAMCORDER before VOICE_RECOGNITION.
		if( Build.MANUFACTURER.toUpperCase().contains("ALPS") ) 
		{
			FS            = 8000;
			nSource       = AudioSource.CAMCORDER;
			nSecondSource = AudioSource.VOICE_RECOGNITION;
		}
		
		try
		{
			TestAudioRecord = new AudioRecord( 
		  	    	nSource, 
		  	        FS,
		    	    AudioFormat.CHANNEL_IN_MONO,
		    	    AudioFormat.ENCODING_PCM_16BIT, 
		    	    vBufLen * 8 );
			      TestAudioRecord.startRecording();
		}
        catch( IllegalStateException  e ) 
	    {
        	if( TestAudioRecord != null ) TestAudioRecord.release();
        	TestAudioRecord = null;
	    }
		
		//首选音源失败时尝试备用音源
		if( TestAudioRecord == null )
		{
		    try
		    {
		        TestAudioRecord = new AudioRecord( 
		    	                       nSecondSource, 
		    	                       FS,
		       	                       AudioFormat.CHANNEL_IN_MONO,
		    		                   AudioFormat.ENCODING_PCM_16BIT, 
		    	                       vBufLen * 8 );
		        TestAudioRecord.startRecording();
            } 
		    catch( IllegalStateException e ) 
		    {
		    	if( TestAudioRecord != null ) TestAudioRecord.release();
		    	TestAudioRecord = null;
		    }
		}
		
		//最后尝试MIC
        if( TestAudioRecord == null )
        {
		    try
		    {
		        TestAudioRecord = new AudioRecord( 
		    	                       AudioSource.MIC, 
		    	                       FS,
		       	                       AudioFormat.CHANNEL_IN_MONO,
		    		                   AudioFormat.ENCODING_PCM_16BIT, 
		    	                       vBufLen * 8 );
		        TestAudioRecord.startRecording();
            } 
		    catch( IllegalStateException e ) 
		    {
		    	if( TestAudioRecord != null ) TestAudioRecord.release();
		    	TestAudioRecord = null;
		    }
        }
		
        return TestAudioRecord;
    
	}
	
	
	int hdlAudioRecord()
	{
		int bufferSize = AudioRecord.getMinBufferSize(
	            		 FS,
	            		 AudioFormat.CHANNEL_IN_MONO,
	            		 AudioFormat.ENCODING_PCM_16BIT);
    
    
		// getMinBufferSize counts bytes and CreateAudioRecord multiplies again by 8, so the
		// recorder buffer is 32 times the minimum; with a minimum of 640 bytes that is 20480
		// bytes, while each read takes 640 samples, 1280 bytes or 80 ms at 8000 Hz.
		AudioRecord TestAudioRecord = CreateAudioRecord( bufferSize * 4 );
        
		if( TestAudioRecord == null ) return -1;
		
		
		short[] buffer = new short[ bufferSize ];
		
		// 从录音设备保存数据到缓冲区
	    TestAudioRecord.read(buffer, 0, buffer.length);
		
		
        for( ; IsRunning; )
        {
        	// When PauseNum is 10 or more, each pass sleeps one second and lowers it by one
        	// instead of reading, so capture resumes once it drops below 10.
        	if( PauseNum>=10 )
        	{
        		if( IsRunning )
        		{
        		  PauseNum--;
        	      try 
        	      {
                      Thread.sleep(1000);
        	      } 
        	      catch (InterruptedException e) 
        	      {
                  }
        	      continue;
        		}
        	}
        	
	        // 从录音设备保存数据到缓冲区
	        TestAudioRecord.read(buffer, 0, buffer.length);
	        
	        
	        PrisaTroJni.PushWav( buffer );
        }
        
        if( TestAudioRecord == null ) return 0;
        
        TestAudioRecord.stop();
        TestAudioRecord.release();
        
        return 0;
    
	}
	
    public void run() 
    {
    	setPriority( MAX_PRIORITY );
    	
        int recBufSize = AudioRecord.getMinBufferSize(
              		     FS,
              			 AudioFormat.CHANNEL_IN_MONO,
              			 AudioFormat.ENCODING_PCM_16BIT);

       // A non-positive value is an error code from getMinBufferSize for this rate and format, so
       // no capture is attempted.
       if( recBufSize <= 0 ) return;
    	
    	hdlAudioRecord();
    	

    }


}
