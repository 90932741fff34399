/*
 * Feeds samples one at a time into a working peak and, whenever that peak reports completion,
 * pushes it into the inherited buffer and restarts it with SetContinue or SetContinueMono, so the
 * buffer fills with a chain of consecutive peaks. Each of the three feeding methods advances
 * DataSeq, stores the sample in Last, and sets _IsNewstPeak to whether this sample closed a peak,
 * which derived collectors check before scanning.
 */
package com.RaldaTo.Common;

public class CContinuousPeaks extends TPeakRingBuff  {
    public CContinuousPeaks(int nBuffSize){
        super(nBuffSize);
       
    }
    
    /**
     * Returns true only when this sample completed a peak. With tag 0 the same sample is also fed
     * into the restarted peak, so it both closes one peak and opens the next; with any other tag
     * the next peak starts from the following sample.
     */
    public boolean Calc(double dataIn,int tag) {
        ++DataSeq;
       Last=dataIn;

       if(!WorkingPeak. Calc(dataIn,tag))
       {
          _IsNewstPeak =false;
          return false;
       }
       _IsNewstPeak =true;
       Push(WorkingPeak);
      WorkingPeak.SetContinue();
       if(tag==0)
          WorkingPeak.Calc(dataIn,tag);
       return true;
   }
   public boolean CalcMono(double dataIn) {
            ++DataSeq;
            Last=dataIn;

           if(!WorkingPeak.CalcMono(dataIn))
           {
              _IsNewstPeak =false;
              return false;
           }
           _IsNewstPeak =true;
          if(GetTotalNum()>5)
          {
              int idx2=GetLastPeak().GetDataSeqR();
              int idx1=WorkingPeak.GetDataSeqL() ;
           }
           Push(WorkingPeak);
           WorkingPeak.SetContinueMono();
           // Re-feeding the closing sample is unconditional here, so neighbouring mono peaks share
           // their boundary sample.
           WorkingPeak.CalcMono( dataIn);
           return true;	  
   }
   public boolean CalcCZ( double dataIn) {
        ++DataSeq;
        Last=dataIn;
       if(!WorkingPeak.CalcCZ(dataIn))
       {
           _IsNewstPeak =false;
          return false;
       }
        _IsNewstPeak =true;
       // Unlike Calc, the closing sample is not fed again after SetContinue.
       Push(WorkingPeak);
       WorkingPeak.SetContinue();
       return true;
   }

}
