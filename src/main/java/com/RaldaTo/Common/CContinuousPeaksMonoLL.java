/*
 * Builds merged peaks from the peaks another CContinuousPeaks has already collected. Each time the
 * source flags a new peak, Calc scans source peaks from Index onward and absorbs mono-compatible
 * ones into WorkingPeak with AppendEdge. The merged peak is pushed into this buffer when a peak
 * cannot be combined, or when the span exceeds a sample-length limit. Index and IndexWorkingLast
 * persist between calls, so each scan resumes where the previous one stopped.
 */
package com.RaldaTo.Common;

public class CContinuousPeaksMonoLL extends CContinuousPeaks {
    public CContinuousPeaksMonoLL( int nBuffSize){
            super(nBuffSize);            
    } 

    /**
     * Index is the next source position to read. IndexWorkingLast is the position just after the
     * last source peak absorbed, and DoNewPush rewinds Index to it.
     */
    int Index=0;
    int IndexWorkingLast=0;
    /**
     * Inclusive span in samples from the working peak's left edge to the right edge of the
     * source's newest peak; e.g. left 100 and right 149 give 50, which exceeds a limit of 40.
     */
    public boolean IsExceedLenLimit(CContinuousPeaks SrcSet,int nLenLimit){
       int idx2=SrcSet.GetLastPeak().GetDataSeqR();
       int idx1=WorkingPeak.GetDataSeqL();
       return (idx2 - idx1 + 1)>nLenLimit;
       
    }
    public boolean Calc(CContinuousPeaks SrcSet,int nLenLimit) {
        _IsNewstPeak =false;
        if(!SrcSet.IsNewstPeak())
            return false;
        
        while(Index <SrcSet.GetTotalNum() ){
                CPeakTailL nowPeak=SrcSet.Get(Index ++);
                // After Clear, or on the first call, the working peak is invalid and the current
                // source peak becomes the new start.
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
                        //不能归入,下个处理开始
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
                   // A peak that is neither rejected nor absorbed ends the scan once the span is
                   // over the limit; otherwise scanning moves past it.
                   if(IsExceedLenLimit(SrcSet,nLenLimit))
                      break;
                }
        }
        
        
        
        if(IsExceedLenLimit(SrcSet,nLenLimit))
        {
            DoNewPush(SrcSet);   
            return true;            
        }
        else
            return false;
    }    
     void DoNewPush(CContinuousPeaks SrcSet)       
    {
        _IsNewstPeak =true;
        Push(WorkingPeak);  
        WorkingPeak.Clear();
        // Rewinding makes the source peaks read after the last absorbed one candidates again for
        // the next merged peak.
        Index =IndexWorkingLast;
    } 
    
}
