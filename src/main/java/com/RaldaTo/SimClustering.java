/*
 * Collects values and narrows them toward a dominant group by splitting around the mean. DivideTo3
 * sorts values below Mean−Sigma, within one Sigma, and above Mean+Sigma into three new instances,
 * and CalcNext picks one of them by size and spread. Calc must run after pushing so that Mean,
 * Sigma, Min and Max reflect the data, because the split and the range tests read them. Calling
 * CalcNext again on each result refines the group until null comes back.
 */
package com.RaldaTo;

import java.util.LinkedList;

public class SimClustering implements Cloneable {
    static final int ValidNum=8;//有效的聚类数量

    public SimClustering(){

    }
    public void Push(double val) {
        DataList.add(val);
    }

    public void Calc(){
        // Zero or one value leaves the statistics at their initial zeros, so a single-value group
        // has Sigma 0.
        if(DataList.size()<=1)
            return ; 
       CalcMean();
       CalcSigma();
    }
    public int GetNum(){
        return DataList.size();
    }

    /**
     * If both groups hold at least a fifth of AllNum and more than ValidNum values, the smaller
     * Sigma wins; otherwise the larger group wins, and ties favour b. E.g. with 40 values minPts
     * is 8, so groups of 9 and 12 are compared by Sigma.
     */
    boolean IsBetter(SimClustering a,SimClustering b,int AllNum)
    {
        int minPts=AllNum/5;
        if(a.GetNum()>=minPts && b.GetNum()>=minPts)
        {
            if(a.GetNum() > ValidNum && b.GetNum() > ValidNum)
                return a.Sigma < b.Sigma? true: false;
            else
                return a.GetNum() > b.GetNum()?true:false;
        }

        return a.GetNum() > b.GetNum()?true:false;
    }
    public SimClustering CalcNext(){
        if(GetNum()<=ValidNum)
            return null;

         SimClustering[] result=DivideTo3();
         SimClustering ClusterMax=result[1];
         // The middle group is the default, so it is kept on ties.
         if(IsBetter(result[0],ClusterMax,GetNum()))
            ClusterMax=result[0];
         if(IsBetter(result[2],ClusterMax,GetNum()))
            ClusterMax=result[2];
            
      // Refinement stops with null when nothing was split off, when the chosen group is more
      // spread out than this one, or when it holds ValidNum values or fewer.
      if(ClusterMax.GetNum()==GetNum())
         return null;
      else if(ClusterMax.Sigma > Sigma)
            return null;
      else if(ClusterMax.GetNum()<=ValidNum)
         return null;
      return ClusterMax;
        
    }
    SimClustering[] DivideTo3(){
        SimClustering grp_d=new SimClustering();
        SimClustering grp_m=new SimClustering();
        SimClustering grp_u=new SimClustering();
        for (Double var : DataList) {
            if(var<Mean-Sigma)
                grp_d.Push(var);
            else if(var>Mean+Sigma)
                grp_u.Push(var);
            else
                grp_m.Push(var);
        }
        
        grp_d.Calc();
        grp_m.Calc();
        grp_u.Calc();
       return new SimClustering[]{grp_d,grp_m,grp_u};                
    }

    private LinkedList<Double> DataList=new LinkedList<Double>();
    private void CalcMean(){
        Mean=0;
       boolean bFirst=true;
        for (Double var : DataList) {
            Mean += var;
            if(bFirst)
            {
                bFirst=false;
                Min=Max=var;
            }
            else
            {
                Min=Math.min(Min, var);
                Max=Math.max(Max, var);
            }
        }
        Mean/=DataList.size();
        
    }
    private void CalcSigma(){
        double dTemp;
        Sigma=0.;
        for (Double var : DataList) {
            dTemp=var-Mean;
            Sigma += dTemp*dTemp;
        }
        // Population deviation, dividing by the count rather than by count−1.
        Sigma=Math.sqrt(Sigma/DataList.size());
    }

    public double Mean=0.,Sigma=0.;
    public double Min,Max;
    boolean InSigma(double val,double factor){
        return (val >= Mean -Sigma * factor &&
                val <= Mean +Sigma * factor);
    }
    boolean InRange(double val){
        // The range is widened by 1e-20 on each side.
        return (val >= Min -1e-20 &&
                val <= Max + 1e-20);
      }
    
}
