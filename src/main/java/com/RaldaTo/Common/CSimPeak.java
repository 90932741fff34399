/*
 * Follows one peak as left trough, top and right trough from samples fed to Calc. It reports true
 * once the right side stops falling, and it is valid only after a right trough exists.
 */
package com.RaldaTo.Common;

public class CSimPeak  {

  int MinIndexL, MaxIndex, MinIndexR;
  double MinL, Max, MinR ;
  int DataSeq = 0;


  public CSimPeak() {Clear();}

  int GetDataIndex() { return(DataSeq-1); }


  public void Clear() {
  MinIndexL=-1;MaxIndex=-1;MinIndexR=-1;
  // Unlike CPeakTailL.Clear, this restarts the sample indices at zero.
  DataSeq = 0;
  }


  public boolean IsValid() { return MinIndexR!=-1;}
  public boolean Invalid() { return !IsValid();}
  
  public int GetDataSeqL() { return MinIndexL; };
  public int GetDataSeqR() { return MinIndexR; };
  public int GetDataSeqMax() { return MaxIndex; };
  /**
   * Index of the lower trough; ties go to the right.
   */
  public int GetDataSeqMin() { return MinL<MinR?MinIndexL: MinIndexR ; };
  
  public double GetHeightA() {
                          if (Invalid()) return 0;
                          return((GetHeightL()+GetHeightR())/2);
  };

  public double GetHeight() {
	  if (Invalid()) return(0);
	  double a=GetHeightL();
	  double b=GetHeightR();
	  // The taller side gives the height.
	  return(b>a?b:a);
  }

  public double GetHeightL() {
		if (Invalid()) return(0);
        if (MaxIndex==-1) return(0);
		return(Max-MinL);
  }
  
  public double GetHeightR() {
			if (Invalid()) return(0);
	       if (MinIndexR==-1) return(0);
			return(Max-MinR);
   }
  
  public double GetMin() { if (Invalid()) return(0.0);
  							return(Math.min(MinL,MinR));
  }
  
  public double GetMinL() {
							if (Invalid()) return(0.0);
							return(MinL);
   }

  public double GetMinR() {
  						  if (Invalid()) return 0;
  						  return(MinR);
   }

  public double GetMax() { if (Invalid()) return 0;
 						    return(Max);
  }

  public int GetNum() {
        if (MinIndexR<0) return 0;
        return 1+MinIndexR-MinIndexL;
        }

  public int GetNumL() {
        return 1+MaxIndex-MinIndexL;
        }

  public int GetNumR() {
        return 1+MinIndexR-MaxIndex;
        }


  /**
   * Follows the same left trough, top and right trough stages as CPeakTailL.Calc, without updating
   * an overall minimum.
   */
  public boolean Calc(double x) {     // Нормальная
        // Ограничение по методу

       DataSeq++;

    if (MinIndexL==-1){
      MinL=x;MinIndexL=GetDataIndex();
      return false;
                      }


    if (MaxIndex==-1){
      if (x<=MinL) {MinL=x;MinIndexL=GetDataIndex(); }	else
                   {Max=x;MaxIndex=GetDataIndex(); }
      return false;
                     }

    	// Началась восходящая
    if (MinIndexR==-1){
      if (x>=Max){Max=x;MaxIndex=GetDataIndex(); } else
                 {MinR=x;MinIndexR=GetDataIndex(); }
      return false;
                      }


    if (x>Max){
      // A new high reopens the right side; a right trough deeper than the left becomes the new
      // left base.
      if (MinR<MinL){MinL=MinR;MinIndexL=MinIndexR;}
      Max=x;MaxIndex=GetDataIndex();
      MinIndexR=-1;
      return false;
                 } else
    if (x <MinR) {
         MinR=x;MinIndexR=GetDataIndex();
         return(false);
         }


    // With no tail allowed, the first sample after the right trough that neither tops Max nor goes
    // below MinR ends the peak.
    if (GetDataIndex()-MinIndexR<=0) return false;
                         // for Not TAIL !
    return true;
      }


} // CSimPeak
