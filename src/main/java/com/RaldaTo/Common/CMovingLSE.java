/*
 * Fits a least-squares line Y = aX + b to the samples in a CMovingAverageD window, using each
 * sample's slot position as X. Push adds samples, and Calc computes a and b and updates the
 * largest residual. The other queries measure residuals against that fitted line, so Calc has to
 * run before them.
 */
package com.RaldaTo.Common;

public class CMovingLSE {
    public  double 	a=0,b=0,MaxBiase=0; 
    public int  MaxBiaseIdx=0;
    CMovingAverageD Avg;
    public CMovingLSE(int nNum){
        Avg=new CMovingAverageD (nNum);
    }  
    
    public void Push(double din){
        Avg.Calc(din);
    }
    public void  Calc(){
       //线性回归：Y＝aX＋b，a是斜率，b是Ｙ轴的截距
			
        int N=Avg.GetNum(); 
        // Normal equations with X = 0..N-1, where Sump is ΣXY, Sumq is ΣX, Sumx is ΣX² and Sumy is
        // ΣY; e.g. samples 1, 3, 5 give a = (3·13−3·9)/(3·5−9) = 2 and b = 3−2·1 = 1.
        double Sump,Sumq,Sumx,Sumy;
        Sump=Sumq=Sumx=0;
        Sumy=Avg.GetSum();
        for ( int i=0;i<N;++i){
            Sump+=Avg.Get(i)*i;
            Sumq+=i;
            Sumx+=(double)i*i;
	}
       
        a=(N*Sump-Sumq*Sumy)/(N*Sumx-Sumq*Sumq);
        b=Sumy/N-a*Sumq/N;   
        CalcMaxBiase();
    }			
    public double Predict(double X){
        return a*X+b;
    }

    public int GetNum(){ return Avg.GetNum(); }
    public double Std(){
        double dStd=0;
        int N=GetNum();
        for ( int i=0;i<N;++i)
        {
            double d=Avg.Get(i)-Predict(i);
            dStd+=d*d;
        }
        // Square root of the summed squared residuals, divided by N.
        return Math.sqrt(dStd)/N;
    }
    public double SEGA(){ return Std()/Avg();}

    public double Avg(){
        return Avg.GetAvg();
    }    
    
    /**
     * Recomputes the largest residual from the current fit instead of reading the stored MaxBiase.
     */
    public double MaxBiase(){
        int i=MaxBiaseIdx();
        return Math.abs(Avg.Get(i)-Predict(i));
    }
    //偏离拟合直线最大的点的下标
    public int MaxBiaseIdx(){
        int SEGAx=0;
        double MX=0.;
        int N=GetNum();
        for(int i=0;i<N;i++){
            double d=Math.abs(Avg.Get(i)-Predict(i));
            if(d >MX){
                MX=d;
                SEGAx=i;
            }
        }
        return SEGAx;
    }
    
    /**
     * MaxBiase and MaxBiaseIdx change only when a residual exceeds the value already stored.
     */
    public double CalcMaxBiase(){
        int N=GetNum();
        for(int i=0;i<N;i++){
            double d=Math.abs(Avg.Get(i)-Predict(i));
            if(d >MaxBiase ){
                MaxBiase=d;
                MaxBiaseIdx=i;
            }
        }
        return MaxBiase;
    }
  
   
}
