/*
 * Accumulates a running sum, count, maximum and minimum of doubles: Calc feeds single or weighted
 * values, and Add and Merge combine two accumulators. The getters report 0 while the count is
 * zero, so callers never see the starting extremes.
 */
package com.RaldaTo.Common;

/**
 * 计算总和与平均值
 * 
 */


public class CSumAvg
{
	public CSumAvg()
	{
		Sum = 0;
		Num = 0;
		// These extremes are beaten by any finite value, so after Calc(3.0) both Max and Min hold
		// 3.0.
		Max = -Double.MAX_VALUE;
		Min = Double.MAX_VALUE;
	}

	public static CSumAvg Add(CSumAvg A, CSumAvg B)
	{
		CSumAvg AB = new CSumAvg();
		AB.Sum = A.Sum + B.Sum;
		AB.Num = A.Num + B.Num;
		AB.Max = Math.max(A.Max, B.Max);
		AB.Min = Math.min(A.Min, B.Min);
		return AB;
	}

	public void Clear()
	{
		Sum = 0;
		Num = 0;
		Max = -Double.MAX_VALUE;
		Min = Double.MAX_VALUE;
	}

	public void Calc(double value)
	{
		Min = value < Min ? value : Min;
		Max = value > Max ? value : Max;
		Sum += value;
		Num += 1;
	}
	public void Calc(double value, int iNum)
	{
		Min = value < Min ? value : Min;
		Max = value > Max ? value : Max;
		// A weighted value counts as iNum copies: Calc(2.5, 4) adds 10 to Sum and 4 to Num, while
		// Min and Max see 2.5 once.
		Sum += value * iNum;
		Num += iNum;
	}
	public double GetSum()
	{
		return Sum;
	}

	public int GetNum()
	{
		return Num;
	}

	public double GetAvg()
	{
		return Num == 0 ? 0: Sum / Num;
	}

	public double GetMax()
	{
		return Num == 0 ? 0 : Max;
	}

	public double GetMin()
	{
		return Num == 0 ? 0 : Min;
	}
	

	public void Merge(CSumAvg Other)
	{
		Sum += Other.Sum;
		Num += Other.Num;
		Max = Math.max(Max, Other.Max);
		Min = Math.min(Min, Other.Min);
	}
	
	private double Sum;
	private int Num;
	private double Max = 0;
	private double Min = Double.MAX_VALUE;
}
