/*
 * Accumulates 3D vectors. It keeps the component-wise sum and count for the mean, the vector with
 * the largest squared length, and for each axis the signed component of largest magnitude. The
 * arrays are null until Clear runs, and the constructor calls it. The public getters return
 * copies.
 */
package com.RaldaTo.Common;

/**
* 三坐标的下的平均值计算
*/ 
public class CVectorSumAvg  {

	public CVectorSumAvg(){
		Clear();
	}
	void Clear(){
		Sum = new double[3];
		Num = 0;
		Max = new double[3];
		MaxIndependence = new double[3];
	}

	/**
	 * Squared length orders vectors the same as length without a square root.
	 */
	public static double Distance2(double[] V){
		return V[0] * V[0] + V[1] * V[1] + V[2] * V[2];
	}
	public static double[] Assign(double x, double y, double z){
		double[] V = new double[3];
		V[0] = x;
		V[1] = y;
		V[2] = z;
		return V;
	}
	public static double[] AddV(double[] V1, double[] V2)
	{
		return Assign(V1[0] + V2[0], V1[1] + V2[1], V1[2] + V2[2]);
	}

	public void Calc(double[] value)
	{
		Sum = AddV(Sum, value);
		if( Distance2(value) > Distance2(Max))
			Max = value.clone();
		// The sign is kept: x values -4 then 3 leave -4.
		if( Math.abs(value[0]) > Math.abs(MaxIndependence[0]))
			MaxIndependence[0] = value[0];
		if( Math.abs(value[1]) > Math.abs(MaxIndependence[1]))
			MaxIndependence[1] = value[1];
		if( Math.abs(value[2]) > Math.abs(MaxIndependence[2]))
			MaxIndependence[2] = value[2];
		Num += 1;
	}
	public double[] GetSum()
	{
		return Sum.clone();
	}
	int GetNum()
	{
		return Num;
	}
	public double[] GetAvg()
	{
		return Num == 0 ? Assign(0, 0, 0) : Assign(Sum[0] / Num, Sum[1] / Num, Sum[2] / Num);
	}
	public double[] GetMax()
	{
		return Max.clone();
	}
	double[] GetMaxIndependence()
	{
		return MaxIndependence.clone();
	}

	double[] Sum;
	int Num;
	double[] Max;
	double[] MaxIndependence;

}
