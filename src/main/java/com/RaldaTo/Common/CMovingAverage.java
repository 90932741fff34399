/*
 * Keeps a fixed-size circular window of integer samples and returns the rounded window mean after
 * each new sample. The first sample fills the whole window, so early averages equal that value
 * instead of ramping up from zero.
 */
package com.RaldaTo.Common;

public class CMovingAverage {
    int []Data=null;
    int LastSumWin=0;
    int   SumWin=0;
    int Value=0;
    int Idx=0,SumSE=0,IdxMSE=0,Num=0;
    public CMovingAverage(int nNum){
        Data=new int[nNum];
    }
    
    public int Calc(int in){
        if(Num==0){
            for ( int i=0;i<Data.length ;++i)
                Data[i]=in;
                SumWin=Data.length*in;
                LastSumWin=Data.length*in;
        }
        ++Num;
        return CalcImpl(in);
	
    }
    /**
     * Overwrites the oldest slot at Idx and adjusts the running sum by the difference, saving the
     * previous sum in LastSumWin.
     */
    int CalcImpl(int in){
        LastSumWin=SumWin;
        SumWin=SumWin-Data[Idx]+in;	
        Data[Idx]=in;
        ++Idx;
        Idx=Idx<Data.length ?Idx:0;
        return AvgInt();
    }

    int SumWind (){ return SumWin;}
    double AvgDouble(){ return (double)SumWin / Data.length ;}
    /**
     * Half the window length is added before integer division to round; e.g. a sum of 7 over 4
     * slots gives (7+2)/4 = 2.
     */
    public int  AvgInt(){ return (SumWin+Data.length /2)/ Data.length ;}
    public int GetNum( ){ return Num;}
    public int GetDataNum( ){ return Data.length;}
    double LastAvgDouble(){ return (double) LastSumWin /Data.length ;}
    public int GetMax( ){
        int nMax=Integer.MIN_VALUE;
        for ( int i=0;i<Data.length ;++i)
            nMax=Math.max(nMax,Data[i]);
            return nMax;
    }
    public int GetMin( ){
        int nMin=Integer.MAX_VALUE;
        for ( int i=0;i<Data.length ;++i)
            nMin= Math.min(nMin,Data[i]);
            return nMin;
    }

    
    
}
