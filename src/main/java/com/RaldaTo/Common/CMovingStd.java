/*
 * Tracks a moving integer mean and a moving deviation with two CMovingAverage windows of the same
 * length. Each sample first updates the mean, then the squared distance from that new mean feeds
 * the second window, whose average is square-rooted.
 */
package com.RaldaTo.Common;

public class CMovingStd {
    CMovingAverage Avg=null;
    CMovingAverage Std=null;
    public CMovingStd(int nNum){			
        Avg=new CMovingAverage(nNum);
        Std=new CMovingAverage(nNum);
        // Priming both windows with zeros gives later samples a starting mean and deviation of
        // zero.
        for ( int i=0;i<nNum;++i){
            Avg.Calc(0);
            Std.Calc(0);
        }
    }
    
    public int Calc(int in){			
        int RealAvg=Avg.Calc(in);
        int LastStd=in-RealAvg;	
        return (int) Math.sqrt(Std.Calc(LastStd*LastStd));
    }
    public void CalcVoid(int in){			
        int RealAvg=Avg.Calc(in);
        int LastStd=in-RealAvg;	
        Std.Calc(LastStd*LastStd);
    }
    
    public boolean Check(int in,int Scale){
        int LastStd=Calc(in);
        // The sample is already in both windows when it is compared with the mean plus Scale
        // deviations.
        return in>GetAvg()+LastStd*Scale;			
    }
    public int GetAvg(){ return Avg.AvgInt(); }
    public int GetStd(){ return (int) Math.sqrt(Std.AvgDouble());}
    public int GetMax(){ return Avg.GetMax();}
}
