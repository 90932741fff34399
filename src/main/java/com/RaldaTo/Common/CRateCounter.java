/*
 * Counts boolean outcomes: Sum counts every call, and Num counts only the true ones. Add builds a
 * new counter from two, while Merg adds into this one.
 */
package com.RaldaTo.Common;

public class CRateCounter {

  private int Sum=0;
  private int Num=0;


   public static CRateCounter Add(CRateCounter A, CRateCounter B) {
       CRateCounter T=new CRateCounter();
       
       T.Sum=A.Sum+B.Sum;T.Num=A.Num+B.Num;
       return(T);
     }


  public void Clear(){Sum=0;Num=0;};

  public void Calc(boolean x){Sum++;if (x) Num++;};

  public int GetSum() {return(Sum);};

  public int GetNum()	  		 {	return(Num);   };

  public double GetRate() 		 {
  		if (Sum==0) return(0);
  		return((double)Num/Sum); };

  public int GetPersentage100()   {
                        if (Sum==0) return(0);
	                    // Integer division truncates, e.g. 2 of 3 gives 66.
	                    return((int)(Num*100/Sum));};

  public void Merg(CRateCounter B) {Sum+=B.Sum;Num+=B.Num;}

} // END CRateCounter
