/*
 * Splits a stream of samples into segments wherever two consecutive samples differ by more than
 * MaxDiff. For each finished segment it records the end position, length, mean, maximum and
 * minimum in parallel arrays indexed by segment number. Calc appends samples and accumulates the
 * statistics of the open segment, and FinishSeg must be called after the last sample to close the
 * final segment. Queries then locate the longest segment, correlate it with another curve of equal
 * length, copy it out, or test a range for monotonic rise or fall.
 */
package com.RaldaTo.Common;

 public class CCurveSegment {
	protected int  DataNum=0; //总数据数
        protected int SegNum=0;//当前截取段数
        protected int CurrSegLen=0;//不完全段
        double  Mean=0,Max=-Double.MAX_VALUE,Min=Double.MAX_VALUE;				
         public double[] Data;
        //和以下列表末尾对应的位置，表示一幅曲线被截取成了多段。记录每段的起点、长度、特征等信息
        int    []SegList;// 每个分段的截取位置,也是长度。
        int    []SegLenList;
        public double []MaxList;
        public double []MinList;
        public double  []MeanList;
        double      	MaxDiff;    //粘连分条的度量		
	
    public CCurveSegment(int DataCapacity,double MaxDiffIn)	{
            Data=new double[DataCapacity];
            SegList=new int[DataCapacity] ;
            SegLenList=new int[DataCapacity] ;
            MaxList=new double[DataCapacity] ;		
            MinList=new double[DataCapacity] ;		
            MeanList=new double[DataCapacity] ;		
            MaxDiff=MaxDiffIn;
            
            ResetSeg();
        }		
        public void FinishSeg(){
            if(CurrSegLen ==0)//空段放弃 
            return ;
            // An empty open segment adds nothing, so a second FinishSeg in a row records no extra
            // segment.
            int Idx=SegNum;
            // SegList[k] stores the total sample count when segment k closed, which is its
            // exclusive end and the start of segment k+1.
            SegList[Idx]=DataNum;
            SegLenList[Idx]= CurrSegLen;	
            MeanList[Idx]=Mean/CurrSegLen;
            MaxList[Idx]=Max;
            MinList[Idx]=Min;
            ++SegNum;
            
            ResetSeg();
	}
        void ResetSeg(){
            CurrSegLen=0;
            Mean=0;
            Max=-Double.MAX_VALUE;
            Min=Double.MAX_VALUE;
        }
	public void Calc(double in){
            // Samples beyond the array capacity are ignored.
            if(DataNum >= Data.length){
                return;
            }
            double Diff=0;
            // The first sample of a segment has no predecessor in that segment, so Diff stays 0.
            if(CurrSegLen >0){
                Diff=Math.abs(in-Data[DataNum -1]);
            }

            Data[DataNum]=in;
            // The jump closes the previous segment before the counters advance, so the current
            // sample becomes the first of the new one; e.g. with MaxDiff 5, the inputs 1, 2, 10
            // close {1,2} with SegList[0]=2 and start a new segment at 10.
            if(Diff>MaxDiff)
            FinishSeg();

            DataNum++;
            CurrSegLen++;
            Mean+=in;
            Max=Math.max(Max,in);
            Min=Math.min(Min,in);
        }	
        
	public int GetSegNum(){	return SegNum;	}	
        
	/**
	 * Ties keep the earlier segment, and with no segments the result is 0.
	 */
	public  int GetSegIdxMaxLen(){
		int  Idx=0;
                for(int i=1;i<SegNum;i++){
                    if(SegLenList[i]>SegLenList[Idx])
                        Idx=i;                    
                }              
                
		return Idx;
	}
        
	/**
	 * The start of segment Num is the end of segment Num-1, and segment 0 starts at 0.
	 */
	public int GetSegIdx(int Num)	{
            if(Num<=0)return 0;
            return SegList[Num-1];
	}	
	public int GetSegLen(int Num){	return SegLenList[Num];	}
	public double GetSegMean(int Num)	{ return MeanList[Num];}
	public int MaxLen(){	return GetSegLen(GetSegIdxMaxLen());}
	public int MaxLenIdx2(){ int Idx=GetSegIdxMaxLen();
		// Exclusive end of the longest segment.
		return GetSegIdx(Idx)+GetSegLen(Idx);
	}
	public int MaxLenIdx1(){ return GetSegIdx(GetSegIdxMaxLen());}
	public double PCorr(CCurveSegment uu){
		return PCorr(uu,GetSegIdxMaxLen());
	}	
        public double PCorr(CCurveSegment uu,int Idx){
            // Curves with different sample counts give 0. Otherwise the start and length of
            // segment Idx are passed to MathFunc.CorrPearson over both data arrays.
            if(DataNum !=uu.DataNum)	return 0;

            int n0 =GetSegIdx(Idx);
            int Len=GetSegLen(Idx);
            int n1=n0+Len;

            return MathFunc.CorrPearson(Data,uu.Data,n0,n1-n0);
	}
        public double Get(int Idx){ 
            return Data[Idx];
        }        
        public boolean IsDataUpEvery(int nBegin,int nEnd){
            // nEnd is exclusive. Ranges of fewer than three samples report false, and equal
            // neighbours still count as rising.
            if( nEnd - nBegin <3)
                return false;
            for(int j=nBegin+1;j<nEnd;++j){
                if(Data[j ]-Data[j -1]<0)
                    return false;
            }
            return true;
        }
        public boolean IsDataDownEvery(int nBegin,int nEnd){
            // Same rule as IsDataUpEvery, with equal neighbours accepted as falling.
            if( nEnd - nBegin <3)
            return false;
            for(int j=nBegin+1;j<nEnd;++j){
                if(Data[j ]-Data[j -1]>0)
                return false;
            }
            return true;
        }
        /**
         * Copies segment Idx out of Data into a new array of exactly its length.
         */
        public double[] ToArray(int Idx){
                int nBegin=GetSegIdx ( Idx );
                int Len=GetSegLen(Idx);
                double []pp=new double[Len];
                System. arraycopy(Data, nBegin, pp, 0, Len);
                return pp;
        }
	
        
        
}
