/*
 * Fits y = a*x + b by least squares: train sets num to the shorter array length, calCoefficientes
 * computes slope a and intercept b from sums, and predict evaluates the line.
 */
package com.RaldaTo.Common;

public class Theleastsquaremethod {
	

	public double a;
	public double b;
	private int num;

	// 训练函数
	public void train(double[] y) {
		int len = y.length;
		double[] x = new double[len];
		for (int i = 0; i < len; ++i) {
			x[i] = i;
		}
		train(x, y);
	}

	public void train(double[] x, double[] y) {
		this.num = x.length < y.length ? x.length : y.length;
		calCoefficientes(x, y);
	}

	/*
	 * 计算最小二乘系数
	 */
	public void calCoefficientes(double[] x, double[] y) {
		double XY = 0d, X = 0d, Y = 0d, X2 = 0d;
		for (int i = 0; i < num; i++) {
			XY += x[i] * y[i];
			X += x[i];
			Y += y[i];
			X2 += x[i] * x[i];
		}

		// E.g. y = {1,3,5} with x = 0..2 gives a = 2 and b = 1.
		a = (num * XY - X * Y) / (num * X2 - X * X);
		b = Y / num - a * X / num;
	}

	// 直线预测函数,返回预测的y值
	public double predict(double x) {
		return a * x + b;
	}
}
