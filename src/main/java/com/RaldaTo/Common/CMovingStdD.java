/*
 * Tracks a windowed spread of a stream. Each value goes into one CMovingAverageD. The value minus
 * what that call returns is squared and fed into a second one. The square root of the second
 * average is reported as the deviation.
 */
package com.RaldaTo.Common;

  public class CMovingStdD {

    CMovingAverageD Avg=null;
    CMovingAverageD Std=null;

    public CMovingStdD(int messize){Avg=new CMovingAverageD(messize);
    					   Std=new CMovingAverageD(messize);}

    public double Calc(double val) {
         CalcVoid(val);
         return GetStd();
         }


    public void CalcVoid(double val) {
                	 double v=val-Avg.Calc(val);
        	         Std.Calc(v*v);
    	             }


    public boolean Check(double val, int nStd){
    			 double a=Calc(val);
                 // Calc adds val before the test, so the value being judged already counts in the
                 // average and deviation it is compared against.
                 return (val>GetAvg()+nStd*a);
                    };


    public double GetAvg()
    				   {return Avg.GetAvg();};

    public double GetStd()
    				   {return Math.sqrt(Std.GetAvg());};

    public double GetMax()
    				   {return Avg.GetMax();};

    public double GetSegma()
    				   {return GetStd()/GetAvg();};


    public int GetNum()
 					 {return Avg.GetNum();};

    public int size()
                 {return Avg.size();};


}
