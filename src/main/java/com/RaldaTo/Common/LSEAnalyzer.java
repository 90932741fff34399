package com.RaldaTo.Common;

public class LSEAnalyzer
{
	public LSEAnalyzer(int Min, int Max){
		if(Min >= N && Min <= Max)
		{
			N = Min;
			M = Max;
			Lse = new CMovingLSE(M);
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
	 * Field initializers run before the constructor body, so Lse is first built with N equal to
	 * 5 and is rebuilt by the constructor when valid limits are given.
	 */
	CMovingLSE Lse = new CMovingLSE(N);
}
