/*
 * Fits a least-squares line to values stored at x = 0,1,2,… in an array of fixed capacity. Train
 * appends a value. Calc recomputes a, b and the sums over the first num values. Predict, ClearDC,
 * Std and Avg read that result, so Calc must follow the latest Train.
 */
package com.RaldaTo.Common;

public class LSEY
{

	/* y = ax + b */
	public double a;
	public double b;
	public int num;// 数据个数
	double sumy = 0;
	double sumx = 0;
	double sumxy = 0;// xy积的总和
	double sumx2 = 0;// x平方的总和
	public double[] y;
	

	public LSEY(int Capecity)
	{
		num = 0;
		y = new double[Capecity];
	}
	public void Train(double yi)
	{		
		// Past capacity this throws ArrayIndexOutOfBoundsException.
		y[num++] = yi;		
	}

	/**
	 * 计算相关系数a和b
	 */
	public void Calc() {
		sumy = 0;
		sumx = 0;
		sumxy = 0;
		sumx2 = 0;

		for (int i = 0; i < num; i++) {
			sumxy += i * y[i];
			sumx += i;
			sumy += y[i];
			sumx2 += (i * i);
		}
		// With num = 1 the denominator is 1*0 - 0*0 = 0, so a is NaN.
		a = (num * sumxy - sumx * sumy)
				/ (num * sumx2 - sumx * sumx);
		b = sumy / num - (a * sumx) / num;

	}

	/**
	 * 根据提供的数据进行预测
	 */
	public double Predict(double x) {
		double predictedValue;
		predictedValue = b + a * x;
		return predictedValue;
	}
	public double[] ClearDC()
	{
		// Unlike the stored y, this result is a fresh array, so y is left unchanged.
		double[] yn = new double[num];
		for(int i = 0; i < num; i++)
		{
			yn[i] = y[i] - Predict(i);
		}
		return yn;
	}

	/**
	 * 计算标准差
	 */
	public double Std() {
		double StDev = 0;
		double[] ShakeEx = new double[num];
		double tempPredicted;

		for (int i = 0; i < ShakeEx.length; i++) 
		{
			tempPredicted = Predict(i);
			ShakeEx[i] = y[i] - tempPredicted;
			StDev += ShakeEx[i] * ShakeEx[i];
		}
		StDev = Math.sqrt(StDev);
		// The residual root is scaled by |Avg()| and by num.
		return StDev / Math.abs(Avg()) / num;
	}
	public double Avg()
	{
		return sumy / num;
	}
	

}
