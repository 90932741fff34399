/*
 * Turns GPS fixes into a rounded km/h speed, the latest coordinates and running totals of time,
 * driving time per speed band and distance. Open registers the listener and stores the callback.
 * Each GPS fix updates speed and position, runs the callback, then feeds Calc. GetGPSSpeed is
 * polled from other threads and reports -1 once no fix has arrived for over 12 seconds,
 * re-registering the listener on the main thread.
 */
package com.ElvoBex;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.PrisaTro.CPrisaTroJni;
import com.RaldaTo.GPSMapUtil_LatLng;

import java.util.List;

public class CGPSReader
{
	Runnable callback;
	
	static LocationManager locationManager;
	
	/**
	 * Last speed in whole km/h; -1 means the GPS provider was disabled or fixes stopped arriving.
	 */
	int    CurrGPSSpeed;
	double latitude;
	double longitude;
	
	GPSMapUtil_LatLng LastLatLng = new GPSMapUtil_LatLng();
	
	long LastGPSSpeedTime = 0;
	
	/**
	 * Totals kept only by Calc: distance in metres and times in milliseconds summed over the
	 * intervals between consecutive GPS fixes.
	 */
	public long   DrivingMetre   = 0;
	public long   RunningTime   = 0;
	public long   DrivingTime   = 0;
	public long   DrivingTime50 = 0;
	public long   DrivingTime50P = 0;
	public long   DrivingTime80 = 0;
	
	
	public int GetGPSSpeed() 
	{
		// LastTime starts at 0, so the first call always takes the timeout branch; resetting
		// LastTime there limits the restart to once per 12 seconds without fixes.
		long tCurrTime = System.currentTimeMillis();
		if( tCurrTime - LastTime > 12000 ) //超过时间12s
		{
			Log.v("CGPSReader", "onLocationChanged timeout");
			LastTime = tCurrTime;
			CurrGPSSpeed = -1;
			// requestLocationUpdates without a Looper argument needs a Looper on the calling
			// thread, so the re-registration is posted to the main thread instead of running on
			// the polling thread.
			Handler RestartLocationHandler = new Handler(Looper.getMainLooper());
			RestartLocationHandler.post( new Runnable()
			{
				public void run() 
				{
					try
					{
						locationManager.removeUpdates( locationListener );
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, locationListener);
					}
					catch( Exception e )
					{
						
					}
				}
				
			});
		}
		Log.v("CGPSReader", "GetGPSSpeed:" + CurrGPSSpeed );
		return CurrGPSSpeed;
	}
	
	Context MyActivity = null;
	
	long LastTime = 0;
	
	GpsStatus.Listener status;
	
	LocationListener locationListener = new LocationListener() 
    {

		@Override
		public void onLocationChanged(Location location) 
		{
			
			float VspeedMil = location.getSpeed();  
			
			Log.v( "CGPSReader", String.format("onLocationChanged：%s speed:%.2f", location.getProvider(), VspeedMil ) );
			CPrisaTroJni.PassbyMsgToUI( String.format("onLocationChanged：%s speed:%.2f", location.getProvider(), VspeedMil ), 0, 0 );
			
			if (location.hasAccuracy()) 
			{
				Log.v( "CGPSReader", "Location Accuracy:" + location.getAccuracy() );
		    }
			
			// Network fixes are only logged, so they neither refresh LastTime nor change speed,
			// position or totals.
			if( location.getProvider().contentEquals( LocationManager.NETWORK_PROVIDER ) )
			{
				Log.v( "CGPSReader", "Invalid Location:" + location.getProvider() );
				return;
			}
			
			LastTime   = System.currentTimeMillis();
			latitude   = location.getLatitude();
			longitude  = location.getLongitude();
			
			// getSpeed is in m/s; times 3.6 gives km/h and adding 0.49 before truncation rounds,
			// e.g. 5 m/s gives 18.49 and 18, while 0.4 m/s gives 1.93 and 1, which the next line
			// zeroes as standing still.
			double VspeedKilloMeatrePerHr = VspeedMil * 3.6;
			CurrGPSSpeed = (int)(VspeedKilloMeatrePerHr + 0.49);
			
			if( CurrGPSSpeed <= 1 ) CurrGPSSpeed = 0;
			
			if( callback != null ) callback.run();
			
			Calc( latitude, longitude, CurrGPSSpeed );
			
		}
    	
		void Calc(double vLatitude, double vLongitude, int vGPSSpeed )
		{
			long CurrTime = System.currentTimeMillis();
			
			if( LastGPSSpeedTime == 0 ) LastGPSSpeedTime = CurrTime;
			long RunTime   = CurrTime - LastGPSSpeedTime;
			LastGPSSpeedTime = CurrTime;
			
			RunningTime += RunTime;
			// Each interval goes to the bucket of the speed at its end: 90 km/h adds to
			// DrivingTime, DrivingTime80 and DrivingTime50P; 30 km/h to DrivingTime and
			// DrivingTime50; 0 only to RunningTime.
			if( vGPSSpeed > 0 ) DrivingTime += RunTime;
			if( vGPSSpeed >= 80 ) DrivingTime80 += RunTime;
			if( vGPSSpeed >= 50 ) DrivingTime50P += RunTime;
			else if( vGPSSpeed > 0 ) DrivingTime50 += RunTime;
			
			if( vGPSSpeed<0 )
			{
				return;
			}
			
			GPSMapUtil_LatLng NewPoint = new GPSMapUtil_LatLng(vLatitude, vLongitude);
			
			if( NewPoint.IsInvalid() ) return;
			if( LastLatLng.IsInvalid() ) 
			{
				LastLatLng = NewPoint;
				return;
			}
			
			double Metre = GPSMapUtil_LatLng.distanceBetween( LastLatLng, NewPoint );
			
			// A jump over 400 m between fixes is not counted and clears the anchor, so the next
			// valid fix becomes a fresh anchor.
			if( Metre > 400 )
			{
				LastLatLng.SetInvalid();
				return;
			}
			
			// Moves of 10 m or less keep the old anchor, so slow drift is added only once it is
			// more than 10 m from that anchor.
			if( Metre > 10 )
			{
				DrivingMetre += Metre;
				LastLatLng = NewPoint;
			}
			
		}
		
		
		
		public void onProviderDisabled(String provider) 
		{	
			if(  provider.contentEquals( LocationManager.GPS_PROVIDER ) == false ) return;
			
			CurrGPSSpeed = -1;
			
			Log.v( "CGPSReader", "位置功能被禁用" );
			
		}
		public void onProviderEnabled(String provider) 
		{
			Log.v( "CGPSReader", "成功连接GPS卫星信号：" + provider );
			
		}
		
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
			
		}
	};
	
	
	public final void Open(Context pContext, final Runnable pcallback )
	{
		callback = pcallback;
		MyActivity = pContext;
		
		locationManager = (LocationManager) pContext.getSystemService( Context.LOCATION_SERVICE );
		
	    List<String> accessibleProviders = locationManager.getProviders(true);
	    for (String name : accessibleProviders) 
	    {
	        Log.v( "CGPSReader", "CGPSReader:" + name );
	    }
		
		Criteria criteria = new Criteria();
		criteria.setAccuracy( Criteria.ACCURACY_FINE );
        
        // Minimum time 0 and distance 0 ask for every fix; a failure here, such as a missing
        // location permission, is swallowed, and GetGPSSpeed then times out and retries.
        try 
        {
        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, locationListener);//使用GPS定位
        }
        catch( Exception e )
        {
        	
        }
		
        status=new GpsStatus.Listener() 
        {  
            //实时卫星连接情况  
            public void onGpsStatusChanged(int event) 
            {  
            	
            }  
        }; 
        // Android 11 and later may refuse GpsStatus (Robolectric does); the listener only watches satellites
        try
        {
        	locationManager.addGpsStatusListener(status);
        }
        catch( Exception e )
        {
        	
        }

	}
	
	
	public void Close() 
	{
		try
		{
			if( locationManager != null )
			{
				locationManager.removeUpdates( locationListener );
				locationManager.removeGpsStatusListener( status );
			}
		}
		catch( Exception e )
		{
			
		}
	}
	
	
	
	
}
