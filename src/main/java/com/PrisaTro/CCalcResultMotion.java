package com.PrisaTro;

/**
 * Result of the motion (accelerometer and gyroscope) analysis for one calculation pass, in
 * m/s^2 (g is the measured gravity). Filled by the native kernel through
 * CPrisaTroJni.CalcResultMotion; the Is* flags are set by CSanjiAnylizer.
 */
public class CCalcResultMotion implements Cloneable{
	public double x, y, z, g, tilt;
	public double xd, yd, zd;
	public double xstd, ystd, zstd;
	public double rx, ry, rz;
	public double xd01, yd01, zd01;
	public double xd0x, yd0x, zd0x;

	public boolean InHand;
	public boolean IsJiaSu;
	public boolean IsJiSha;
	public boolean IsJiWangH;
	public boolean IsJiWangL;
	public boolean IsDianSha;
	public boolean IsDianBo;
	public boolean IsDunCuoH;
	public boolean IsDunCuoL;

	/**
	 * A vertical change of a quarter g or more is a bump.
	 */
	public static boolean IsDianBo(double zd, double g) {
		if (g <= 0) return false;
		return Math.abs(zd) / g >= 0.25;
	}

	/**
	 * The phone hardly shakes on any axis: the engine may run, the car does not move.
	 */
	public static boolean IsStopping(double xstd, double ystd, double zstd, double g) {
		if (g <= 0) return false;
		return Math.max(xstd, Math.max(ystd, zstd)) / g < 0.01;
	}

	/**
	 * Shaking clearly above standstill on some axis: the car is driving.
	 */
	public static boolean IsRunning(double xstd, double ystd, double zstd, double g) {
		if (g <= 0) return false;
		return Math.max(xstd, Math.max(ystd, zstd)) / g >= 0.03;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
