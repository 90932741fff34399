/*
 * Averages the most recent DATANUM doubles in a circular array, and before the window fills it
 * averages however many samples have arrived. Num counts every sample pushed and selects the slot
 * to overwrite, while N is the count of valid samples, capped at DATANUM.
 */
package com.RaldaTo.Common;

public class CMovingAverageD implements Cloneable{
    int  N,Num;
    double Sum;//总量	
    private double[] Data;
    void Init(){
        Data=null;
        Sum=0;
        Num=0;
        N=1;
    }
    public void Clear()	{
        // Because N never exceeds DATANUM, only the slots that held data are zeroed.
        int sz=Math.min(N,DATANUM);
        Sum=0;
        Num=0;
        N=1;
        for (int i=0;i<sz;++i)
        {
            Data[i]=0.;
        }
    }		
    public CMovingAverageD(int nNum){
        Init();
        DATANUM=nNum;
        int nA =nNum;	
        Data=new double[nA] ;
        for ( int i=0;i<DATANUM;++i)
            Data[i]=0.;
    }		
    public  double Calc(double din){
        // Once the window is full, slot Num%DATANUM holds the oldest sample, so subtracting it and
        // adding din keeps Sum equal to the window total; e.g. with DATANUM 3, the inputs 1, 2, 3,
        // 4 give Sum 9 and average 3.
        int nIdx=Num%DATANUM;
        Sum =Sum -Data[nIdx];
        Sum +=(Data[nIdx ] =din);
        Num++;
        N=Math.min(DATANUM, Num);
        return Sum / N;
    }			
    public int GetNum(){ return N; }
    public int size(){ return Data.length;}
    public double GetAvg(){return Sum/N;}
    public double GetSum(){return Sum;}
    public double GetMax(){
        double re=-Double.MAX_VALUE;        
        for (int i=0;i<N;++i){
            re=Math.max(re,Data[i]);
        }
        return re;
    }
    public double GetMin(){
        double re=Double.MAX_VALUE;
        for (int i=0;i<N;++i){
            re=Math.min(re,Data[i]);
        }
	return re;
    }
    public double GetStd(){
        return MathFunc.stdev(Data,GetAvg());//数据填满后的std信息.		
    }
    public double GetLastIdx( ){return Num;}
    public int  DATANUM;
    /**
     * The index wraps modulo DATANUM, so Get(i) reads slot i, which matches arrival order only
     * until the window wraps.
     */
    public double  Get(int Idx){
        return Data[Idx%DATANUM];
    }
    public int  GetTotalNum(){
        return Num;        
    }

}
