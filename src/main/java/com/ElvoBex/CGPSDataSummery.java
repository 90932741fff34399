/*
 * Plain data holder for a GPS position, the last point and speed time, and public counters for
 * distance, running and driving time split by speed bands, and maximum and current GPS speed.
 */
package com.ElvoBex;

import com.RaldaTo.GPSMapUtil_LatLng;

public class CGPSDataSummery
{
    double latitude,longitude;
    GPSMapUtil_LatLng LastLatLng=new GPSMapUtil_LatLng();
    long LastGPSSpeedTime=0;

    public long DrivingMetre=0;
    public long RunningTime=0;  //运行时间
    public long DrivingTime =0;  //行车时间
    public long DrivingTime50 =0;  //50km/h以下行车时间
    public long DrivingTime50P=0;  //50km/h以上行车时间
    public long DrivingTime80 =0;  //80km/h以上行车时间
    public long MaxGPSSpeed=0;  //最大速度
    public int CurrGPSSpeed =0;//当前GPS速度
}
