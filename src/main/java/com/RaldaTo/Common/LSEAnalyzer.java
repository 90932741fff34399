package com.RaldaTo.Common;

public class LSEAnalyzer
{
	public LSEAnalyzer(int Min, int Max){
		if(Min >= N && Min <= Max)
		{
			N = Min;
			M = Max;
		}
	};
	public void Calc(double value)
	{
		Lse.Push(value);
		if(Lse.GetNum() < N)
			return;
		Lse.Calc();
		Lse.MaxBiase();
	}
	
	
	
	int N = 5;
	int M = 200;
	/**
	 * Field initializers run before the constructor body, so Lse is always built with N equal to
	 * 5.
	 */
	CMovingLSE Lse = new CMovingLSE(N);
}
