/*
 * Follows one peak in a stream of samples as three points: a left trough (MinL), the top (Max) and
 * a right trough (MinR), each with the sample index where it occurred, plus an overall Min and the
 * last value. One Calc variant is fed each sample in turn and returns true when the shape it
 * follows has ended, while DataSeq counts samples and supplies their indices. Clear or SetContinue
 * prepare the next shape, Append, Merge and AppendEdge join shapes, and the comparison methods
 * rank or match finished ones. MaxIndex of -1 marks an empty, invalid shape.
 */
package com.RaldaTo.Common;

public class CPeakTailL implements Copyable<CPeakTailL> {


  int DataSeq0=0;
  int DataSeq=0;
  int MinIndexL, MaxIndex, MinIndexR;
  double MinL, Max, MinR, Last;
  double Min;
  int MinIndex;

  public CPeakTailL() {Clear();}
  public CPeakTailL(CPeakTailL p) {Assign(p);}

  public CPeakTailL copy() {
           return new CPeakTailL(this);
          }

  public void Assign(CPeakTailL B) {
  DataSeq0=B.DataSeq0;
  DataSeq =B.DataSeq;
  MinIndexL=B.MinIndexL;MinL=B.MinL;
  MaxIndex=B.MaxIndex;Max =B.Max;
  MinIndex=B.MinIndex;Min =B.Min;
  MinIndexR=B.MinIndexR;MinR=B.MinR;
  Last=B.Last;
          }


  public void Clear() {
  // Не затирает данных, если не надо !
  DataSeq0=DataSeq;
  // Setting MaxIndex to -1 is what makes Invalid true; MinL, Max, MinR and DataSeq keep their
  // values, and BeginSeq restarts at the current sample count.
  MinIndexL=-1;MaxIndex=-1;MinIndexR=-1;
	  Min=0;MinIndex=-1;

	               Last=0;
          }


  public void NegaReverse() {
  MinL=-MinL;Max=-Max;MinR=-MinR;
  Last=-Last;
  Min=-Min;
         }


  public void SetContinue(){
  // Продолжить в обе стороны, на смену !!
 DataSeq0=MinIndexR;
  // The old right trough becomes the left trough, top and minimum of the next shape, so
  // consecutive shapes share that sample; MinIndexR of -1 reopens the right side.
  MinIndexL=MinIndexR;MinL=MinR;
  MaxIndex=MinIndexR; Max=MinR;
  MinIndex=MinIndexR;
  Min=MinR;
  MinIndexR=-1;
         }


  public void SetContinueMono(){
  // Продолжить в обе стороны, на смену !!
    SetContinue();
	MinR=0;
    // After SetContinue, MinIndexL holds the old right trough index, so the next CalcMono sample
    // takes the index right after it.
    DataSeq0=MinIndexL+1;
    DataSeq =MinIndexL+1;
         }


  public void ForceEndR(){
  // Closes the right side at the top itself, so GetHeightR becomes zero.
  MinR=Max;
  MinIndexR=GetDataSeqMax();
	}

    public boolean Invalid() { return(MaxIndex==-1); }
    public boolean IsValid() { return(MaxIndex!=-1); }

    public int GetDataSeqL() { return(MinIndexL); }
    public int GetDataSeqR() { return(MinIndexR); }
    int GetDataSeqMax() { return(MaxIndex); }
    public int GetDataSeqMin() { return(MinIndex); }
    public boolean IsEqureTo(CPeakTailL p) {
                                        if (GetDataSeqL()!=p.GetDataSeqL()) return(false);
                                        if (GetDataSeqR()!=p.GetDataSeqR()) return(false);
                                        return(true);
                                       }

    public double GetHeightA() {
                            if (Invalid()) return(0);
                            return((GetHeightL()+GetHeightR())/2);
    }


    public double GetHeight() {
   							return(Max-Min);
   					   }

    public double GetHeightSign() {
    					double h=Max-Min;
   						// The sign follows the extreme with the larger magnitude, e.g. Min=-5,
   						// Max=1 gives -6.
   						return(Math.abs(Min)>Math.abs(Max) ? -h : h);
   					   }


    public double GetHeightRef(){  return(MinR-MinL); }
    public double GetHeightL() { if (Invalid()) return(0);
     							 if (MaxIndex==-1) return(0);
     							 return(Max-MinL); }
    public double GetHeightR() { if (Invalid()) return(0);
         						 if (MinIndexR==-1) return(0);
    						     return(Max-MinR); }

    public double GetMin() {
    						      return(Min);}

    public double GetMinL() { if (Invalid()) return(0.0);
    						   return(MinL); }


    public double GetMinR() { if (Invalid()) return(0.0);
    						   return(MinR); }

    public double GetMax() { if (Invalid()) return(0.0);
    						       return(Max); }


    public int BeginSeq() { return(DataSeq0); }
    public int EndSeq() { return(GetDataIndex()); }

    public int GetNum() {
        // Counts samples inclusively from left to right trough, e.g. indices 3 to 7 give 5; zero
        // while the right side is unset.
        if (MinIndexR<0) return(0);

        return(MinIndexR-MinIndexL+1);
        }

    public int GetLen() {
    return(EndSeq()-BeginSeq()+1);
    }

    public int GetNumL() {
        return(MaxIndex-MinIndexL+1);
        }

    public int GetNumR() {
        return(MinIndexR-MaxIndex+1);
        }

    public double GetLast() {
    	return(Last);
        }


  public boolean CalcNoTail(double x){
        // Ограничение по методу
      if (GetDataSeqR()!=-1){
        // With a right point present, the positions of Min and Max relative to the left point
        // decide the direction. In a rising run, a value below MinR ends it; in a falling run, a
        // value above it does. Equal values continue the run, and a rejected value is not
        // recorded.
        if (MaxIndex!=GetDataSeqL()&&MinIndex==GetDataSeqL() ||
            MinIndex!=GetDataSeqL()&&MaxIndex!=GetDataSeqL() && MinIndex<MaxIndex){
        	if (x<MinR) return(true);
                                                       } else
        if (MinIndex!=GetDataSeqL()&&MaxIndex==GetDataSeqL() ||
            MaxIndex!=GetDataSeqL()&&MinIndex!=GetDataSeqL() && MaxIndex<MinIndex){
        	if (x>MinR) return(true);
                                                       }
                      }
     Last=x;
    DataSeq++;

    if (MinIndexL==-1){
      MinL=x;MinIndexL=GetDataIndex();
                      }

    if (MinIndex==-1) {
      Min=MinL;MinIndex=GetDataSeqL(); } else
        if (x<Min){
      Min=x;MinIndex=GetDataIndex(); }


    if (MaxIndex==-1) {
      Max=MinL;MaxIndex=GetDataSeqL(); }
    else if (x>Max){
      Max=x;MaxIndex=GetDataIndex();
                                                                             }


    if (MinIndexR==-1){ MinR=x;MinIndexR=GetDataIndex();}

    // MinR always ends up as the latest accepted sample, not a minimum, so the next direction test
    // compares against the previous value.
    MinR=x;MinIndexR=GetDataIndex();
    return(false);
                            }

  public boolean Calc(double x, int nTail){
        // Ограничение по методу
      if (nTail==0) return(CalcNoTail(x));

     Last=x;
    // закрепление

    DataSeq++;

    // Min is tracked over every sample, whatever stage the shape is in.
    if (MinIndex==-1||x<Min) {
      Min=x;MinIndex=GetDataIndex(); }



    if (MinIndexL==-1) {
      MinL=x;MinIndexL=GetDataIndex();
         return(false); }

    // Until a top exists, values at or below MinL slide the left trough down; the first higher
    // value becomes the top.
    if (MaxIndex==-1){
      if (x<=MinL) {MinL=x;MinIndexL=GetDataIndex(); } else
                   {Max=x;MaxIndex=GetDataIndex();};
         return(false);
    };

        // Началась восходящая
    if (MinIndexR==-1){
      // Until a right trough exists, values at or above Max extend the top; the first lower value
      // opens the right side.
      if (x>=Max){Max=x;MaxIndex=GetDataIndex(); } else
                 {MinR=x;MinIndexR=GetDataIndex(); };
         return(false);
                                       }


    // A new high restarts the right side; if the right trough was deeper than the left, it becomes
    // the new left base first.
    if (x>Max){
      if (MinR<MinL){MinL=MinR;MinIndexL=MinIndexR;}
      Max=x;MaxIndex=GetDataIndex();
      MinIndexR=-1;
      return(false);
    } else
    if (x< MinR) {
      MinR=x;MinIndexR=GetDataIndex();
      return(false);
      }


    // Ends once the current index is more than nTail past the right trough with no new high or
    // deeper trough in between. For example, with nTail=2 and MinIndexR=10, samples 11 and 12
    // return false and sample 13 returns true.
    if (GetDataIndex()-MinIndexR<=nTail) return(false);
                         // for Not TAIL !
    return(true);
                            }



  public boolean CalcMono(double x){
        // Ограничение по методу
      if (MinIndex==-1||x<Min) {
      Min=x;MinIndex=DataSeq; }

      if (MaxIndex==-1||x>Max) {
      Max=x;MaxIndex=DataSeq; }

    if (MinIndexL==-1) {
      MinL=x;MinIndexL=DataSeq;
     Last=x;DataSeq++;
         return(false); }

    if (MinIndexR==-1) {
      MinR=x;MinIndexR=DataSeq;
     Last=x;DataSeq++;
         return(false); }

    // The sign of MinR-MinL gives the run direction. A reversal past MinR ends it without
    // recording the sample. While MinR equals MinL, nothing ends the run.
    if (GetHeightRef()>0){
        if (x<MinR) return(true);
        } else
    if (GetHeightRef()<0){
        if (x>MinR) return(true);
        }
    MinR=x;MinIndexR=DataSeq;
    Last=x;DataSeq++;


    return(false);
                            }



  public boolean CalcCZ(double x){
        // Ограничение по методу

     Last=x;
    // закрепление

    DataSeq++;

    if (MinIndex==-1||x<Min) {
      Min=x;MinIndex=GetDataIndex(); }



    if (MinIndexL==-1) {
      MinL=x;MinIndexL=GetDataIndex();
         return(false); }


        // Началась восходящая
    if (MaxIndex==-1||x>Max){Max=x;MaxIndex=GetDataIndex(); }

    	MinR=x;MinIndexR=GetDataIndex();


    // Ends when the latest value and the first value of the run have opposite signs or either is
    // zero, e.g. MinL=2, x=-1 gives -2. The crossing sample is already recorded.
    if (MinR*MinL<=0) return(true);

    return(false);
    // Фронт прервался
                                       }

 public double SteepRate(){
     if (Invalid()) return(0);


  return(0);
  }


  public void Append(CPeakTailL B) {

          if (B.Invalid()) return;
          if (Invalid()) {
          		Assign(B);
          		return;
                        }

          // B is taken to follow this shape, so its sample count is adopted.
          DataSeq=B.DataSeq;

          if (B.GetMin()<GetMin()) {
              Min=B.Min;
              MinIndex=B.MinIndex;
            }


          // If B reaches higher, B's top and right side replace this one's, and the lower of the
          // two left bases is kept.
          if (B.GetMax()>GetMax()) {
              if (MinR<MinL) {
                              MinL=MinR;
                              MinIndexL=MinIndexR;
                             }
              MaxIndex=B.GetDataSeqMax();
              Max=B.GetMax();
              MinIndexR=B.GetDataSeqR();
              MinR=B.GetMinR();
              if (B.MinL<MinL) {
                              MinL=B.MinL;
                              MinIndexL=B.MinIndexL;
                             }
                             return;
            }

          // Otherwise this top remains and the right base drops to the lowest of B's two troughs.
          if (B.MinL<MinR) {
              MinR=B.MinL;
              MinIndexR=B.MinIndexL;
            }

          if (B.MinR<MinR) {
              MinR=B.MinR;
              MinIndexR=B.MinIndexR;
            }
                            }


    public static CPeakTailL Merge(CPeakTailL A, CPeakTailL B) {
    	 // Returns B itself when A is empty; otherwise A is changed in place and returned.
    	 if (A.Invalid()) return (B);
    	 A.Append(B);
    	return(A);
    }



     boolean IsMe(int Index){
        // The range is inclusive on both ends and matches nothing while the right side is unset.
        if (Index<GetDataSeqL()) return(false);
        if (Index>GetDataSeqR()) return(false);
        return(true);
     }

     boolean IsCrossBetween(CPeakTailL B) {

         // Checks only B's points against this range, so a B that fully encloses this shape
         // without a point inside it gives false.
         if (IsMe(B.GetDataSeqL())) return(true);
         if (IsMe(B.GetDataSeqMax())) return(true);
         if (IsMe(B.GetDataSeqR())) return(true);

         return(false);
     }

    int GetDataIndex() { return(DataSeq-1); }

    boolean IsBetterThan(CPeakTailL B) {
       if (Invalid()) return(false);
       if (B.Invalid()) return(true);
       // Если базовые отличаются очень сильно
       if (GetHeight()<B.GetHeight()) return(false);
       if (MathFunc.DBLDiff(GetHeightL(), GetHeightR())<
           MathFunc.DBLDiff(B.GetHeightL(),B.GetHeightR())) return(false);
       return(true);
   }

    boolean IsBetterThanAbsolut(CPeakTailL B) {
        if (Invalid()) return(false);
        if (B.Invalid()) return(true);
        // Если базовые отличаются очень сильно
        if (GetHeight()<=B.GetHeight()) return(false);
        if (MathFunc.DBLDiff(GetHeightL(),GetHeightR())<=
            MathFunc.DBLDiff(B.GetHeightL(),B.GetHeightR())) return(false);
    return(true);
    }

    void AppendEdge(CPeakTailL T) {
    	if (Invalid()){
    		Assign(T);
    		return;
    	}

    	 // The right side is always taken from T; the top and minimum are taken only when T's are
    	 // more extreme, and the left side stays.
    	 MinR=T.MinR;
    	 MinIndexR=T.MinIndexR;

    	 if (T.Max>Max){
    		 Max=T.Max;
    		 MaxIndex=T.MaxIndex;
    	 }

    	 if (T.GetMin()<GetMin()){
    		 Min=T.Min;
    		 MinIndex=T.MinIndex;
    	 }
    }



 void ForceAdjustL(int Index, double Lvl){
     MinIndexL=Index;
     MinL     =Lvl;
     }

 void ForceAdjustR(int Index, double Lvl){
     MinIndexR=Index;
     MinR     =Lvl;
     }


double SlopeH(int Index) {
   if (GetNum()==0) return(0);
   // Spreads the height evenly over the samples, e.g. height 10 over 5 samples at Index 2 gives 4.
   return(GetHeight()/GetNum()*Index);
    }

   double SlopeLR(int Index) {
       if (GetNum()==0) return(0);
       return((GetMinR()-GetMinL())/GetNum()*Index);
        }



   boolean IsMonoWith(CPeakTailL B) {
   //
   // Проверить можно ли объединить в мойнотронное условие
   // Нельзя объединять, если !!!
   //
   // ++    +    -    -
   //  +    -    -    +
   //
 double rL=GetHeightRef();
 double rR=B.GetHeightRef();
   // Opposite directions never combine. When rising, B's right end must not fall below this one's;
   // otherwise, including a flat rL, it must not rise above it.
   if (rL*rR<0) return(false);
   if (rL>0)
     {if (B.GetMinR()<GetMinR()) return(false);} else
   //<0
     {if (B.GetMinR()>GetMinR()) return(false);}
   return(true);
   }


   boolean IsCanNotCombine2MonoPeak(CPeakTailL B) {
       //
       // Проверить можно ли объединить в мойнотронное условие
       // Нельзя объединять, если ppp
       //
       // ++    +    -    -
       //  +    -    -    +
       //
      double rL=GetHeightRef();

      // In a rising shape, B dipping below this minimum blocks combining; otherwise, including a
      // flat one, B topping this maximum does.
      if (rL>0) {
         if (B.GetMin()<GetMin()) return(true); }
       else
         { //<0
         if (B.GetMax()>GetMax()) return(true); }

       return(false);
       }



   double OverlapRate(CPeakTailL B) {

       double a1=GetMin();
       double a2=GetMax();
       double b1=B.GetMin();
       double b2=B.GetMax();
       // Divides the overlap of the two [Min,Max] ranges by the wider range. For example, [0,10]
       // and [5,20] give 5/15. Disjoint ranges give a negative result, e.g. [0,1] and [3,4] give
       // -2.
       a1=Math.max(a1, b1);
       a2=Math.min(a2, b2);

       b1=Math.max(a2-a1,(GetMax()-GetMin()));
       b2=Math.max(a2-a1,(B.GetMax()-B.GetMin()));
       return((a2-a1)/Math.max(b1, b2));
   }

   /**
    * True when either side spans at most one sample, e.g. the top lying on the left trough.
    */
   boolean IsMono() {if (GetNumL()<=1||GetNumR()<=1) return(true); return(false); };


  }; // END CPeakTailL
