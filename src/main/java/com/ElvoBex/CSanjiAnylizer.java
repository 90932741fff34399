/*
 * Classifies one motion sample per call by setting flags on CCalcResultMotion: hard or light
 * braking, acceleration, sharp turns, jolts and bumps. CalcXY is the entry point; it derives the
 * GPS speed change since the previous call, sends the g-normalised x/y magnitude to CalcBrake and
 * the larger derivative magnitude to CalcXYD. Each event type stores the index ii of its last
 * report and is suppressed until ii has advanced by 5, so ii is expected to rise between calls,
 * and index 0 means "never reported".
 */
package com.ElvoBex;

import com.PrisaTro.CCalcResultMotion;

public class CSanjiAnylizer
{
    public int DianBoNum=0;
    public int DianBoNum2=0;
    int LastGPSSpeed =0;
    int LastHBrakeIdx =0;
    int LastLBrakeIdx =0;
    int LastDianBoIdx =0;
    int LastHighRZIdx =0;
    int LastXYDIdx =0;
    int LastXYDLIdx =0;
    /**
     * Tests events in priority order and returns after the first one flagged: hard brake (>=0.3
     * g), turn (>=0.18 g with |rz|>0.1), light brake (>=0.18 g), then bump.
     */
    void CalcBrake(int ii,CCalcResultMotion g,double xyd0_G,int GPSSpeed,int GPSA)
    {
        // DianBoNum2 counts every bump sample with no spacing, unlike DianBoNum.
        if(CCalcResultMotion.IsDianBo(g.zd,g.g))
            DianBoNum2++;
        boolean HBrake=(xyd0_G>=0.3)?true:false;
        if(HBrake)
        {
            if(LastHBrakeIdx!=0)
                if((ii-LastHBrakeIdx)<(5))//间隔5个周期再报
                    HBrake=false;
        }
        // GPSA above 3 marks acceleration; any other value marks hard braking. For example, GPSA 5
        // gives IsJiaSu, while GPSA 0 or -5 gives IsJiSha.
        if(HBrake)
        {
            LastHBrakeIdx =ii;
            if(GPSA>3)
                g.IsJiaSu=true;
            else     if(GPSA<-3)
                g.IsJiSha=true;
            else {
                //有时，加速度并不大，也会有急刹车

                g.IsJiSha = true;
            }
            return ;
        }
        // The empty statement skips the turn check within 5 indices of the last turn, so the
        // sample falls through to the light-brake test.
        if((LastHighRZIdx !=0)&&((ii-LastHighRZIdx)<5))
            ;
        else
        if(xyd0_G>=0.18)//同时有明显转动时按急转弯处理
            if(Math.abs(g.rz)>0.1)
            {
                LastHighRZIdx =ii;
                if(xyd0_G>=0.3)
                    g.IsJiWangH = true;
                else
                    g.IsJiWangL = true;
                return ;
            }
        boolean LBrake=(xyd0_G>=0.18)?true:false;
        if(LBrake)
        {
            if(LastLBrakeIdx!=0)
                if((ii-LastLBrakeIdx)<(5))//间隔5个周期再报
                    LBrake=false;
            // Light braking is also held back within 5 indices of a hard brake; a hard brake at
            // ii=10 followed by 0.2 g at ii=13 sets no IsDianSha.
            if(LastHBrakeIdx!=0)
                if((ii-LastHBrakeIdx)<(5))//间隔5个周期再报
                    LBrake=false;
        }
        if(LBrake)
        {
            LastLBrakeIdx =ii;
            g.IsDianSha=true;
            return ;
        }
        if(CCalcResultMotion.IsDianBo(g.zd,g.g)){
            if((LastDianBoIdx==0)||((ii-LastDianBoIdx)>=(5)))// 两次间隔要>=5个周期
            {
                LastDianBoIdx =ii;
                DianBoNum++;
                g.IsDianBo=true;
            }
        }
    }
    /**
     * Divides by g, so a g of 0 yields an infinite or NaN magnitude.
     */
    public static double CalcXYD0x(CCalcResultMotion g)
    {
        double xd0=g.xd0x/g.g;
        double yd0=g.yd0x/g.g;
        return Math.sqrt(xd0*xd0+yd0*yd0);
    }

    public static double CalcXYD(CCalcResultMotion g)
    {
        double xd0=g.xd/g.g;
        double yd0=g.yd/g.g;
        // Returns the larger of the two estimates; xd=0.3g and yd=0.4g give 0.5, unless the
        // xd0x/yd0x magnitude is higher.
        return Math.max(Math.sqrt(xd0*xd0+yd0*yd0),CalcXYD0x(g));
    }

    public static double CalcXY(CCalcResultMotion g)
    {
        double xd0=g.x/g.g;
        double yd0=g.y/g.g;
        return Math.sqrt(xd0*xd0+yd0*yd0);
    }

    public void CalcXY(int ii, CCalcResultMotion g,int GPSSpeed)
    {
        int GPSA=0;
        // A negative GPSSpeed counts as missing: GPSA stays 0 and the stored speed is kept. For
        // example, speeds 40 then 45 give GPSA 5.
        if(GPSSpeed>=0) {
            GPSA = GPSSpeed - LastGPSSpeed;
            LastGPSSpeed = GPSSpeed;
        }
        double XYD=CalcXYD(g);
        CalcBrake(ii,g,CalcXY(g),GPSSpeed,GPSA);
        CalcXYD(ii,g,XYD,GPSSpeed,GPSA);
    }
        /**
         * High jolt at >=0.30 g and light jolt at >=0.20 g; a light jolt is also blocked within 5
         * indices of a high one. For example, 0.35 at ii=20 sets IsDunCuoH, 0.25 at ii=22 sets
         * nothing, and 0.25 at ii=25 sets IsDunCuoL.
         */
        void CalcXYD(int ii, CCalcResultMotion g,double xyd0_G,int GPSSpeed,int GPSA)
    {
        boolean DunCuoH, DunCuoL ;
        DunCuoH=(xyd0_G>=(0.30))?true:false;
        DunCuoL=(xyd0_G>=(0.20))?true:false;

        if(DunCuoH)
        {
            if(LastXYDIdx !=0)
            {
                if((ii- LastXYDIdx)<(5))//间隔5个周期再报
                    DunCuoH=false;
            }
        }
        if(DunCuoH)
        {
            g.IsDunCuoH=true;
            LastXYDIdx =ii;
            return ;
        }
        if(DunCuoL)
        {
            if(LastXYDLIdx !=0)
            {
                if((ii- LastXYDLIdx)<(5))//间隔5个周期再报
                    DunCuoL=false;
            }
            if(LastXYDIdx !=0)
                if((ii- LastXYDIdx)<(5))//间隔5个周期再报
                    DunCuoL=false;
        }
        if(DunCuoL)
        {
            LastXYDLIdx =ii;
            g.IsDunCuoL=true;
            return ;
        }
    }
}
