/*
 * Fits y = ax + b by ordinary least squares. train copies the inputs, sets num and computes a, b
 * and the sums. predict, ClearDC, std and yavg read that state, so train must run first. The
 * one-argument train uses the indexes 0..n-1 as x.
 */
package com.RaldaTo.Common;

import java.util.ArrayList;

public class LSE
{

	/* y = ax + b */
	public double a;
	public double b;
	public double[] _x, _y;
	double xysum = 0;// xy积的总和
	double xsum = 0;// x的总和
	double ysum = 0;// y的总和
	double x2sum = 0;// x平方的总和
	private int num;// 数据个数

	public void train(double[] y) {
		double[] x = new double[y.length];
		for (int i = 0; i < x.length; i++)
		{
			x[i] = i;
		}
		train(x, y);
	}
	public void train(double[] x, double[] y) {
		_x = x.clone();
		_y = y.clone();
		// Pairs past the end of the shorter array are ignored.
		num = x.length < y.length? x.length:y.length;
		calCoefficientes(x, y);
	}

	/**
	 * 计算相关系数a和b
	 */
	public void calCoefficientes(double[] x, double y[]) {
		xysum = 0;
		xsum = 0;
		ysum = 0;
		x2sum = 0;
		for (int i = 0; i < num; i++) {
			xysum += x[i] * y[i];
			xsum += x[i];
			ysum += y[i];
			x2sum += x[i] * x[i];
		}
		// For x = 0,1,2 and y = 1,3,5, the sums are 13, 3, 9 and 5, so a = (39-27)/(15-9) = 2 and
		// b = 3-2 = 1. If all x are equal, the denominator is 0.
		a = (num * xysum - xsum * ysum)
				/ (num * x2sum - xsum * xsum);
		b = (double) ysum / num - (a * xsum) / num;

	}

	/**
	 * 根据提供的数据进行预测
	 */
	public double predict(double x) {
		double predictedValue;
		predictedValue = b + a * x;
		return predictedValue;
	}
	public double[] ClearDC()
	{
		for(int i = 0; i < num; i++)
		{
			// The index i is used as x, and _y is overwritten in place; the same array is
			// returned.
			_y[i] = _y[i] - predict(i);
		}
		return _y;
	}

	/**
	 * 计算标准差
	 */
	public double std() {
		double standarDeviation = 0;
		double[] tempData = new double[num];
		double tempPredicted;

		for (int i = 0; i < tempData.length; i++) {
			tempPredicted = predict(_x[i]);
			tempData[i] = _y[i] - tempPredicted;
			standarDeviation += tempData[i] * tempData[i];
		}
		standarDeviation = Math.sqrt(standarDeviation);
		// The square root of the residual sum of squares, divided by |mean y| and by num-1.
		return standarDeviation/Math.abs(yavg())/ (num-1);
	}
	public double yavg()
	{
		return ysum/num;
	}
	public static double[] toArray(ArrayList<Double> listData)
	{
		// Unboxes each element, so a null element throws.
		int size = listData.size();
		double[] dataArray = new double[size];
		for (int i = 0; i < size; i++)
		{
			dataArray[i] = listData.get(i);
		}
		return dataArray;
	}
}
