/*
 * Turns one RPM test report into idle engine figures. Init copies each test's wav RPM, sensor RPM,
 * PSD values and GPS speed into parallel segmented curves, then picks segments measured while
 * stopped to set WavRPM, RPMJitter, SensorRPM and the PSD averages. Index i means the same test in
 * every curve, so stopped points are found by reading SpeedList at that index. A separate pass
 * over WavRPMList2 looks for a stable low and high RPM segment, which toACString reports.
 * IsBetterThan and Merge rank analyzers by RPMPSD plus its standard deviation.
 */
package com.RaldaTo;

import com.MelteNia.MelteNia;
import com.RaldaTo.Common.CCurveSegment;
import com.RaldaTo.Common.CSumAvg;
import com.RaldaTo.Common.LSE;
import com.RaldaTo.Common.MathFunc;

public class CRPMAnylizer {
    static final int N=200;

    /**
     * Kept after Init because toString and toIconString read car type and position from it.
     */
    MelteNia.TRPMTestReport RaldaTo;
    int RaldaToIdx;   // 转速测试数据的索引
    public int WavRPM=0;
    public int RPMJitter=0;
    public int SensorRPM=0;
    public int RPMPSD=0;
    public int RPM2PSD=0;
    public int SumPSD=0;
    public String Position="";
    /**
     * Standard deviation of the RPMPSD points in the chosen sensor segment; RPMPSD_Stdev adds it
     * to RPMPSD and Merge copies it.
     */
    private double RPMPSDStdev=0;
    
    /**
     * Loop adds one point per test to each of the eight curves, so their indices stay aligned.
     */
    public CCurveSegment SpeedList=new CCurveSegment(N, 500);
    public CCurveSegment WavRPMList=new CCurveSegment(N,60);
    public CCurveSegment WavRPMList2=new CCurveSegment(N,20);
    public CCurveSegment WavRPMJitterList=new CCurveSegment(N,6000);
    public CCurveSegment SensorRPMList=new CCurveSegment(N,60);
    public CCurveSegment RPMPSDList=new CCurveSegment(N,100000);
    public CCurveSegment RPM2PSDList=new CCurveSegment(N,100000);
    public CCurveSegment SumPSDList=new CCurveSegment(N,100000);
    /**
     * Only positive speeds are averaged, so zero readings neither lower the average nor set the
     * max used by IsRunningTest.
     */
    CSumAvg SpeedAvg=new CSumAvg();
    
    /**
     * Segment numbers, not point indices; -1 until a segment is chosen.
     */
    int WavSegIdx=-1;
    int SensorSegIdx=-1;
    
    private String HotCar="";

    /**
     * Segment numbers in WavRPMList2 with the lowest and highest average RPM; both go back to -1
     * when fewer than four segments qualify.
     */
    int ACSegIdxIdle=-1;
    int ACSegIdxWorking=-1;

    void Init(MelteNia.TRPMTestReport r,int i)
    {
        RaldaTo=r;
        RaldaToIdx=i;
        if (RaldaTo==null)
            return;
        Position=r.getPosition();
        // Every curve must be filled and finished before Anylizer reads segments.
        Loop(r);
        Anylizer();
    }

    public int GetRPMPSD()
    {
        return RPMPSD;
    }

    /**
     * Jitter of test i is the raw difference from test i-1, and the first test gets 0. Example:
     * raw 780 then 1600 gives jitter 820, while the curve stores 800 because 1600 is above 1300
     * and is halved.
     */
    void Loop(MelteNia.TRPMTestReport r)
    {
        int LastWavRPM=0;
        for (int i = 0; i < r.getRPMTestCount(); i++)
        {
            MelteNia.TRPMTest test=r.getRPMTest(i);
            int WRPM=test.getResultWav().getRPM();
            int SRPM=test.getResultSensor().getRPM();
            int RPMPSD=test.getResultSensor().getRPMPSD();
            int RPM2PSD=test.getResultSensor().getRPM2PSD();
            int SumPSD=test.getResultSensor().getSumPSD();
            int Speed=test.getGPSSpeed();
            int WavRPMJitter=0;
            if (i>0)
                WavRPMJitter=Math.abs(WRPM-LastWavRPM);

            // 抖动按原始转速计算，曲线使用减半后的转速
            int CurveWRPM=WRPM;
            // Example: 1560 becomes 780; exactly 1300 is kept.
            if (CurveWRPM>1300)
                CurveWRPM=CurveWRPM/2;
            if (SRPM>1300)
                SRPM=SRPM/2;

            // Zero speeds still go into SpeedList below so its indices match the other curves.
            if (Speed>0)
                SpeedAvg.Calc(Speed);
            SpeedList.Calc(Speed);

            WavRPMList.Calc(CurveWRPM);
            WavRPMList2.Calc(CurveWRPM);
            SensorRPMList.Calc(SRPM);
            RPMPSDList.Calc(RPMPSD);
            RPM2PSDList.Calc(RPM2PSD);
            SumPSDList.Calc(SumPSD);
            WavRPMJitterList.Calc(WavRPMJitter);
            LastWavRPM=WRPM;
        }

        // Each curve is finished after its last point and before any segment query.
        SpeedList.FinishSeg();
        WavRPMList.FinishSeg();
        WavRPMList2.FinishSeg();
        WavRPMJitterList.FinishSeg();
        SensorRPMList.FinishSeg();
        RPMPSDList.FinishSeg();
        RPM2PSDList.FinishSeg();
        SumPSDList.FinishSeg();
    }
    void Anylizer()
    {
        // The wav pass runs first, so when its segment has at least 20 points it fixes HotCar and
        // the sensor pass leaves it alone.
        SimCalcWavRPM();
        SimCalcSensorRPM();
        ACAnylizer();

    }
    /**
     * A segment qualifies with at least 8 points, all values in 500..1200 and a spread of at most
     * 60. Example: three qualifying segments averaging 720, 760 and 900 give idle 720 and working
     * 900, but a count of 3 resets both to -1.
     */
    void ACAnylizer()
    {
        // 平均车速过高，不分析
        if (SpeedAvg.GetAvg()>5)
            return;
        int Min=-1;
        int Max=-1;
        int ACSegCount=0;
        for (int SegIdx = 0; SegIdx < WavRPMList2.GetSegNum(); SegIdx++)
        {
            if (WavRPMList2.GetSegLen(SegIdx)<8)
                continue;
            CSumAvg sa=new CSumAvg();
            int i=WavRPMList2.GetSegIdx(SegIdx);
            int iEnd=WavRPMList2.GetSegLen(SegIdx)+i;
            for (;i<iEnd;i++)
                sa.Calc(WavRPMList2.Get(i));
            // 转速在一个合理的范围内，这里过滤掉过大或过小的转速
            if ((sa.GetMin()<500)||(sa.GetMax()>1200))
                continue;
            // 转速波动不超过60 可以说明转速稳定被识别
            if (sa.GetMax()-sa.GetMin()>60)
                continue;
            ACSegCount++;
            if ((Min==-1)||(sa.GetAvg()<Min))
            {
                Min=(int)sa.GetAvg();
                ACSegIdxIdle=SegIdx;
            }
            if ((Max==-1)||(sa.GetAvg()>Max))
            {
                Max=(int)sa.GetAvg();
                ACSegIdxWorking=SegIdx;
            }
        }
        if (ACSegCount<4)
        {
            ACSegIdxWorking=-1;
            ACSegIdxIdle=-1;
        }

    }

    /**
     * Returns the longest segment of at least 10 points with at least 5 points under speed 5, or
     * -1 if none; strict > keeps the earlier segment on ties.
     */
    int SeekMaxLenSenNotRunning(CCurveSegment cc)
    {
        int Seg=-1;
        int Len=0;
        for (int SegIdx = 0; SegIdx < cc.GetSegNum(); SegIdx++)
        {
            int l=cc.GetSegLen(SegIdx);
            if (l<10)continue;

            int i=cc.GetSegIdx(SegIdx);
            int iEnd=cc.GetSegLen(SegIdx)+i;
            int nRunningOK=0;
            for (;i<iEnd;i++)
            {
                double Speed=SpeedList.Get(i); // 速度 转数 归在同一个索引上
                if (Speed<5) {
                    nRunningOK=nRunningOK+1;
                }
            }
            if (nRunningOK>=5)
            {
                if (l>Len)
                {
                    Len=l;
                    Seg=SegIdx;
                }
            }
        }
        return Seg;
    }

    /**
     * Counts the points of one segment whose speed, read at the same index, is under 5.
     */
    int CalcLenNotRunning(CCurveSegment cc,int SegIdx)
    {
        int nRunningOK=0;
        int i=cc.GetSegIdx(SegIdx);
        int iEnd=cc.GetSegLen(SegIdx)+i;
        for (;i<iEnd;i++)
        {
            double Speed=SpeedList.Get(i); // 速度 转数 归在同一个索引上
            if (Speed<5) {
                nRunningOK=nRunningOK+1;
            }
        }
        return nRunningOK;
    }

    void SimCalcWavRPM()
    {
        WavSegIdx=SeekMaxLenSenNotRunning(WavRPMList);
        if (WavSegIdx<0)
            return;
        // iLen is an end index, not a length; the average covers [i, iLen).
        int i			= WavRPMList.GetSegIdx(WavSegIdx);
        int iLen		= WavRPMList.GetSegLen(WavSegIdx)+i;
        WavRPM=(int)(MathFunc.Avg(WavRPMList.Data,i,iLen));

        // 统计抖动
        CSumAvg vj=new CSumAvg();
        // The first and last points of the segment are left out of the jitter scan.
        for (i=i+1;i<iLen-1;i++)
        {
            // 跳过超过300的抖动
            if (WavRPMJitterList.Get(i)>300)
                continue;
            vj.Calc(WavRPMJitterList.Get(i));
        }
        RPMJitter=(int)vj.GetMax();

        CalcHotCar(WavRPMList,WavSegIdx);
    }

    /**
     * A segment qualifies with at least 6 stopped points, at least 6 points, a stopped share of at
     * least 80 by P100, and at most 8 moving points. The first qualifying segment is always taken;
     * a later one replaces it only if longer than 20 and with a strictly lower stdev. Example: 30
     * points with 20 stopped leaves 10 moving and is skipped.
     */
    void SimCalcSensorRPM()
    {
        double stdev0=0;
        for (int i = 0; i < SensorRPMList.GetSegNum(); i++)
        {
            int Len=CalcLenNotRunning(SensorRPMList,i);
            if (Len<6)
                continue;
            if (SensorRPMList.GetSegLen(i)<6)
                continue;
            int l=MathFunc.P100(Len,SensorRPMList.GetSegLen(i));
            if (l<80)
                continue;
            // 行驶中的点不超过8个
            if (SensorRPMList.GetSegLen(i)-Len>8)
                continue;
            double[] d=SensorRPMList.ToArray(i);
            double avg=MathFunc.Avg(d);
            double stdev=MathFunc.stdev(d,avg);
            if (SensorSegIdx==-1) //第一份数据
            {
            }
            else
            {
                // 长度需超过20
                if (SensorRPMList.GetSegLen(i)<=20)
                    continue;
                if (!(stdev<stdev0)) // 标准差要小
                    continue;
            }
            SensorSegIdx=i;
            SensorRPM=(int)avg;
            stdev0=stdev;
        }
        if (SensorSegIdx<0)
            return;

        // The PSD curves are averaged over the same index range as the chosen sensor segment.
        int n=SensorRPMList.GetSegIdx(SensorSegIdx);
        int e=SensorRPMList.GetSegLen(SensorSegIdx)+n;
        double _RPMPSD=MathFunc.Avg(RPMPSDList.Data,n,e);
        RPMPSDStdev=MathFunc.stdev(RPMPSDList.Data,n,e,_RPMPSD);
        RPMPSD=(int)(_RPMPSD);
        _RPMPSD=MathFunc.Avg(RPM2PSDList.Data,n,e);
        RPM2PSD=(int)_RPMPSD;
        _RPMPSD=MathFunc.Avg(SumPSDList.Data,n,e);
        SumPSD=(int)_RPMPSD;

        CalcHotCar(SensorRPMList,SensorSegIdx);
    }

    /**
     * Example: RPMPSD 1200 with stdev 150.7 gives 1350, since the cast truncates.
     */
    int RPMPSD_Stdev()
    {
        return RPMPSD+(int)RPMPSDStdev;
    }

    // 当前的PSD加标准差小于另一个，返回true
    boolean IsBetterThan(CRPMAnylizer r)
    {
        boolean Ret=false;
        // An empty slot (no other analyzer yet) takes this one.
        if (r==null) return true;
        if (r.RPMPSD==0)
            return false;
        if (RPMPSD==0)
            return true;
        // Strict comparison, so equal sums return false.
        Ret=(RPMPSD_Stdev()<r.RPMPSD_Stdev());
        return Ret;
    }

    /**
     * Runs only until HotCar is set, and only for segments of at least 20 points. LSE is trained
     * on the segment values; a below -0.5 gives "冷车", otherwise "热车".
     */
    void CalcHotCar(CCurveSegment cc,int SegIdx)
    {
        if (!HotCar.isEmpty())
            return;
        if (cc.GetSegLen(SegIdx)<20)
            return;
        double[] x=cc.ToArray(SegIdx);
        LSE sea=new LSE();
        sea.train(x);
        HotCar=(sea.a<-0.5)?"冷车":"热车";
    }

    public String toIconString()
    {
        // Only the first element of the tip array is returned.
        String[] s= CCarMsg.TipsStoppingRPMPSD(RaldaTo.getCarType(),RaldaTo.getPosition(),RPMPSD);
        return s[0];
    }

    @Override
    public String toString()
    {
        // AC text, when present, replaces the plain PSD message.
        String strAC=toACString();
        if (!strAC.isEmpty())
            return strAC;
        String[] s= CCarMsg.TipsStoppingRPMPSD(RaldaTo.getCarType(),RaldaTo.getPosition(),RPMPSD);
        // An empty second element means no message for this PSD.
        if (s[1].isEmpty())
            return "";
        StringBuilder s2=new StringBuilder();
        if (SpeedAvg.GetAvg()>5)
            s2.append("路测仅参考");
        if (HotCar.contentEquals("冷车"))
            s2.append(HotCar);
        s2.append(s[1]);
        // Example: SensorRPM 600 and WavRPM 750 differ by 150, so the warning is added.
        if ((SensorRPM<620)&&(Math.abs(WavRPM-SensorRPM)>100))
            s2.append(";转速不准，手拿手机测试/工况异常/低速发动机;");

        return s2.toString();
    }

    /**
     * Needs two distinct AC segments. The locals ACSegIdxWorking and ACSegIdxIdle shadow the
     * fields and hold start point indices, while this. reaches the segment numbers.
     */
    public String toACString()
    {
        if ((ACSegIdxWorking==-1)||(ACSegIdxIdle==-1))
            return "";
        if (ACSegIdxWorking==ACSegIdxIdle)
            return "";
        int ACSegLenWorking=WavRPMList2.GetSegLen(ACSegIdxWorking);
        int ACSegIdxWorking=WavRPMList2.GetSegIdx(this.ACSegIdxWorking);
        int ACWavRPMMax=(int)MathFunc.Avg(WavRPMList2.Data,ACSegIdxWorking,ACSegIdxWorking+ACSegLenWorking);
        int ACRPMPSDMax=(int)MathFunc.Avg(RPMPSDList.Data,ACSegIdxWorking,ACSegIdxWorking+ACSegLenWorking);

        int ACSegLenIdle=WavRPMList2.GetSegLen(ACSegIdxIdle);
        int ACSegIdxIdle=WavRPMList2.GetSegIdx(this.ACSegIdxIdle);
        int ACWavRPMMin=(int)MathFunc.Avg(WavRPMList2.Data,ACSegIdxIdle,ACSegIdxIdle+ACSegLenIdle);
        int ACRPMPSDMin=(int)MathFunc.Avg(RPMPSDList.Data,ACSegIdxIdle,ACSegIdxIdle+ACSegLenIdle);
        int ACRPMPSD2Min=(int)MathFunc.Avg(RPM2PSDList.Data,ACSegIdxIdle,ACSegIdxIdle+ACSegLenIdle);

        // Text is built only when the RPM gap is at least 30, DBLDiff is at most 0.80 and the PSD
        // gap is at least 300.
        if ((ACWavRPMMax-ACWavRPMMin)<30)
            return "";
        if (MathFunc.DBLDiff(ACRPMPSDMin,ACRPMPSDMax)>0.80)
            return "";
        // PSD相差不小于300，认为有变化值得报告
        if (Math.abs(ACRPMPSDMin-ACRPMPSDMax)<300)
            return "";
        StringBuilder s2=new StringBuilder();
        s2.append(String.format("空调规律间歇启停或变排量，1次工作%d秒%d转抖动%d，停%d秒%d转抖动%d",
                ACSegLenWorking,ACWavRPMMax,ACRPMPSDMax,ACSegLenIdle,ACWavRPMMin,ACRPMPSDMin));
        if (ACRPMPSDMax<ACRPMPSDMin)
            s2.append(";工作抖动因高转变低");
        if (Math.abs(ACRPMPSDMax-ACRPMPSDMin)>1000)
            s2.append(";抖动区别明显，动力不足是抖动主因");
        // The tip uses the idle segment's PSD.
        String[] s3= CCarMsg.TipsStoppingRPMPSD(RaldaTo.getCarType(),RaldaTo.getPosition(),ACRPMPSDMin);
        if (s3[1].isEmpty())
            return s2.toString();
        s2.append("\n");
        if (SpeedAvg.GetAvg()>5)
            s2.append("路测仅参考");
        if (HotCar.contentEquals("冷车"))
            s2.append(HotCar);
        s2.append("关空调");
        s2.append(s3[1]);
        return s2.toString();
    }

    /**
     * Takes r's results when r has a PSD and this has none or r's RPMPSD_Stdev is not larger; ties
     * copy. Curves, HotCar, SpeedAvg and AC segments stay as they are.
     */
    public void Merge(CRPMAnylizer r)
    {
        if (r==null) return;
        if (r.RPMPSD==0)
            return;
        if (RPMPSD!=0)
            if (r.RPMPSD_Stdev()>RPMPSD_Stdev())
                return;
        this.WavRPM=r.WavRPM;
        this.RPMJitter=r.RPMJitter;
        this.SensorRPM=r.SensorRPM;
        this.RPMPSD=r.RPMPSD;
        this.RPM2PSD=r.RPM2PSD;
        this.SumPSD=r.SumPSD;
        this.Position=r.Position;
        this.RPMPSDStdev=r.RPMPSDStdev;
    }

    public boolean IsRunningTest()
    {
        // Reads the max positive speed; a report whose speeds never exceed 2 counts as not
        // running.
        return SpeedAvg.GetMax()>2;
    }
}
