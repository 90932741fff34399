/*
 * Merges consecutive peaks from another CContinuousPeaks into larger mono peaks, resuming the scan
 * at Index on every call in which the source reports a new peak. A working peak is closed and
 * pushed when the next peak cannot be combined, overlaps it by more than half, or when two source
 * peaks in a row fail to join it. Unlike the LL variant, the limit is counted in source peaks, not
 * samples.
 */
package com.RaldaTo.Common;

public class CContinuousPeaksMonoO2 extends CContinuousPeaks {
    public CContinuousPeaksMonoO2( int nBuffSize){
            super(nBuffSize);            
    } 

    int Index=0;
    int IndexWorkingLast=0;
    /**
     * True once two or more source peaks have been read since the last absorbed one; e.g.
     * IndexWorkingLast 3 and Index 5 close the working peak.
     */
    boolean IsExceedLenLimit(){
       return Index-IndexWorkingLast>=2;
       
    }
    public boolean Calc(CContinuousPeaks SrcSet) {
        _IsNewstPeak =false;
        if(!SrcSet.IsNewstPeak())
            return false;
        
        while(Index <SrcSet.GetTotalNum() ){
                CPeakTailL nowPeak=SrcSet.Get(Index ++);
                if(WorkingPeak.Invalid())
                {
                    WorkingPeak=nowPeak;
                    IndexWorkingLast=Index ;
                    
                }
                else 
                {   
                    //本次元件与上次元件 mono条件是否满足
                    if(WorkingPeak.IsCanNotCombine2MonoPeak(nowPeak))
                    {
                        DoNewPush(SrcSet);
                        return true;     
                    }           
                    
                    //直接判重
                    if(WorkingPeak.OverlapRate(nowPeak)>0.5){                       
                        // The overlap test runs before the mono test, so a peak that overlaps the
                        // working peak by more than 0.5 is never appended.
                        DoNewPush(SrcSet);                        
                        return true;     
                    }   
                    
                     //窄条归入
                    if(WorkingPeak.IsMonoWith(nowPeak))
                    {
                        WorkingPeak.AppendEdge(nowPeak);
                        IndexWorkingLast=Index ;
                        continue;
                    }
                   // An unmatched peak is skipped until the two-peak gap is reached.
                   if(IsExceedLenLimit())
                      break;
                }
        }
        
        
        
        if(IsExceedLenLimit())
        {
            DoNewPush(SrcSet);              
            return true;   
        }
        else
            return false;
    }    
    
    
  /**
   * Sets the new-peak flag before pushing, so it is true exactly when Calc returns true.
   */
  void DoNewPush(CContinuousPeaks SrcSet)       
    {
        _IsNewstPeak =true;
                
        if(GetTotalNum()>5)
        {
            int idx2=GetLastPeak().GetDataSeqR();
            int idx1=WorkingPeak.GetDataSeqL();
        }
        super .Push( WorkingPeak);  
        WorkingPeak.Clear();        
        // Index rewinds to just after the last absorbed peak, so skipped peaks are revisited as
        // the start of the next working peak.
        Index =IndexWorkingLast;
    }    
   
    
}
