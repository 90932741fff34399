/*
 * Static numeric helpers for sampled signals: tolerance comparisons, peak detection with flank
 * sums, autocorrelation with a ranked lag table, averages and deviations, correlation, percentage
 * ratios, and date and time string conversion. FindPeaks yields ascending peak indices that
 * PeaksArea, PeaksBalanceCoeff and ExtractPeaksSeq take as input. The flank walkers PeakLeftArea
 * and PeakRightArea use GetDoubleSign's ±0.01 dead band. The DBL_Zero tolerance is the only shared
 * static value.
 */
package com.RaldaTo.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class MathFunc {
	
	
	/**
	 * Boxes the ints so Arrays.sort can take a Comparator, then writes the sorted order back into
	 * a in place; with a PeaksComparator, indices end up ordered by descending sample value.
	 */
	static void sort(int[] a, final Comparator<Integer> comp) {
	    Integer[] vals = new Integer[a.length];
	    for(int i=0; i<a.length; i++) {
	        vals[i] = a[i];
	    }
	    Arrays.sort(vals, comp);
	    for(int i=0; i<a.length; i++) {
	        a[i] = vals[i];
	    }
	}
 
	
	
	/**
	 * Tolerance of 1e-8 used by IsDBLZero, DBLComp, Percent, GreaterZero and LessZero.
	 */
	public final  static double DBL_Zero=0.00000001;
	
	public static boolean IsDBLZero(double a)
	{
		return Math.abs(a) < DBL_Zero;
	}	
	
	/**
	 * Values within DBL_Zero compare as equal, e.g. (1.0, 1.000000005) gives 0 while (1.0,
	 * 1.00001) gives -1.
	 */
	public static int DBLComp(double x, double y)
	{
		if ( Math.abs(x-y)< DBL_Zero ) 
		{ 
			return 0;
		}
		return (x>y) ? 1:-1;
	}	
	
	/**
	 * On this series FindPeaks returns {1}: index 1 rises by 0.1 and then falls, while indices 3
	 * and 7 rise into a flat run, so d1*d2 is 0 there; ExtractPeaksSeq then returns {1}.
	 */
	public static void TestSuit1()
	{
		double[] data={0.1, 0.2, 0.1, 0.2, 0.2, 0.2, 0.1, 0.2, 0.2, 0.2};
		int[] peaks=FindPeaks(data);
		
		
		
		for(int i=0;i<peaks.length;i++)
		{
			int[] seq=ExtractPeaksSeq(data,peaks,0,10);
			
		}
		
	}
	
    /**
     * Gathers data[index[i]] for each i; it returns null only when there are more indices than
     * samples, and every index must still lie inside data.
     */
    static double[] ArrayVal(double[] data, int[] index) {
    	
    	if (data.length<index.length)
    	{
    		return null;
    	}
    	int len=index.length;
    	double[] a= new double[ len];
    	for (int i=0;i< len;++i)
    	{
    		a[i]=data[ index[i] ];
    	}
		return a;
	}


	/**
	 * Copies the first len elements into a new array; when len exceeds the length, the same array
	 * object is returned, so a caller may get back its own input.
	 */
	public static int[] CutArray(int[] data, int len) {
		if (len > data.length)
			return data;
		int[] temp = new int[len];
		System.arraycopy(data, 0, temp, 0, len);
		return temp;
	}

	public static double[] CutArray(double[] data, int len) {
		if (len > data.length)
			return data;
		double[] temp = new double[len];
		System.arraycopy(data, 0, temp, 0, len);
		return temp;
	}

	double pi = Math.PI;

	/**
	 * Returns the sample value at each peak index, via ArrayVal, rather than a flank sum.
	 */
	public final static double[] PeaksArea(double[] angle_vel, int[] peaks) {
		return ArrayVal(angle_vel, peaks);
	}

	/**
	 * If a peak has no falling right flank, the right area is 0 and the ratio becomes infinite or
	 * NaN.
	 */
	public final static double[] PeaksBalanceCoeff(double[] data, int[] peaks) {

		// Each entry is the left flank sum over the right flank sum, e.g. data {0,1,3,1,0} with
		// peak 2 gives 1/1 = 1.
		double[] peaks_area = new double[peaks.length];
		for (int i = 0; i < peaks.length; i++) {
			double leftarea = PeakLeftArea(data, peaks[i]);
			double rightarea = PeakRightArea(data, peaks[i]);
			peaks_area[i] = leftarea / rightarea;
		}
		return peaks_area;
	}

	/**
	 * 计算峰值面积,峰值对应的两端的面积之和
	 */
	public final static double PeakArea(double[] angle_vel, int peak_idx) {
		// The peak sample plus both flank sums, e.g. {0,1,3,1,0} at index 2 gives 3+1+1 = 5.
		double peak_v = angle_vel[peak_idx] + PeakLeftArea(angle_vel, peak_idx)
				+ PeakRightArea(angle_vel, peak_idx);
		return peak_v;
	}

	/**
	 * 计算左边的面积
	 */
	public final static double PeakLeftArea(double[] angle_vel, int peak_idx) {
		double peak_v = 0.0;
		// Steps left while the next sample to the left is not more than 0.01 above the current
		// one, so flat runs are included, and adds each sample it lands on, so the peak itself is
		// excluded; e.g. {0.5,0.2,1.0} from index 2 adds 0.2 and then stops.
		while (peak_idx >= 1 && GetDoubleSign(angle_vel[peak_idx]-angle_vel[peak_idx-1])>=0 ) {
			-- peak_idx;
			peak_v += angle_vel[peak_idx];
		}
		return peak_v;
	}

	/**
	 * 计算右边的面积
	 */
	public final static double PeakRightArea(double[] angle_vel, int peak_idx) {
		double peak_v = 0.0;
		// Mirror of the left walk: moves right while the next sample is not more than 0.01 above
		// the current one, stopping at the last index.
		while (peak_idx < angle_vel.length - 1 && GetDoubleSign(angle_vel[peak_idx]-angle_vel[peak_idx+1])>=0 ) {
			++peak_idx;
			peak_v += angle_vel[peak_idx];
		}
		return peak_v;
	}

	/**
	 * Returns null for fewer than 3 samples or when nothing qualifies; the buffer of length-1 has
	 * room for the length-2 interior candidates.
	 */
	public final static int[] FindPeaks(double[] angle_vel) {

		if (angle_vel.length < 3)
			return null;

		int[] peaks = new int[angle_vel.length - 1];

		int validpeaks = 0;

		// Index of the smallest sample seen so far, starting at sample 0; it is updated before the
		// low-value skip so that low samples still set the baseline.
		int minpeak = 0;

		for (int i = 1; i < angle_vel.length - 1; ++i) {

			if (angle_vel[i] < angle_vel[minpeak])
				minpeak = i;

			
			// Samples below 0.01 are never reported as peaks.
			if (angle_vel[i]<0.01) continue;
			
			double d1 = angle_vel[i] - angle_vel[i - 1];
			double d2 = angle_vel[i + 1] - angle_vel[i];
			if (d1 > 0 ) {
				// A peak needs a strict rise in (d1 > 0), a strict fall out (d1*d2 < 0), and a
				// height of at least 0.04 above the running minimum; a flat top such as 0.1, 0.2,
				// 0.2 makes d1*d2 zero and is rejected.
				if ( !( (d1*d2)>=0 || (angle_vel[i] - angle_vel[minpeak]) < 0.04)) {
					peaks[validpeaks++] = i;
				}
			}
		}
		if (validpeaks == 0)
			return null;

		int[] newpeaks = CutArray(peaks, validpeaks);
		return newpeaks;
	}

	/**
	 * 提取有效的信号，避免特征重复包含
	 */
	public final static int[] ExtractPeaksSeq(double[] angle_vel, int[] peaks,
			int base /* index of the reference peak */,
			int min_repeate_len) {

		if (min_repeate_len <= 0)
			min_repeate_len = 0;

		// Slot 0 is taken by peaks[base], so peaks must hold the base index.
		int valid_size = 1;

		int[] validseq = new int[peaks.length];

		int refpeak = peaks[base];

		// the first slot holds the reference peak
		validseq[0] = refpeak;

		int refwindow = refpeak;

		// The window is half the reference index only when that half exceeds min_repeate_len; e.g.
		// reference 40 with minimum 10 gives a window of 20.
		if ((int) (refpeak / 2) > min_repeate_len)
			refwindow = refpeak / 2;

		int unit_len = 2;

		for (int i = 1; i < peaks.length; ++i) {
			int mseq = peaks[i];

			// Remainder of mseq by refwindow for non-negative values.
			int mod = mseq - mseq / refwindow * refwindow;

			// Keeps a peak lying less than 2*i samples past or before a multiple of the window;
			// with window 20, peak 61 at i=1 has remainder 1 and is kept, while peak 70 at i=2 is
			// 10 from both 60 and 80 and is dropped.
			if ((mod < unit_len * i)
					|| (((mseq + refwindow - 1) / refwindow) * refwindow - mseq) < unit_len
							* i) {
				validseq[valid_size++] = mseq;
			}
		}

		return CutArray(validseq, valid_size);
	}

	/**
	 * Linear scan for an exact index match.
	 */
	static boolean IsPeak(int[] peaks, int idx) {
		for (int i = 0; i < peaks.length; ++i) {
			if (peaks[i] == idx) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Angle of (r, j) in [0, 2π): acos gives [0, π], and a negative j mirrors it, e.g. (0, -1)
	 * gives 3π/2; (0, 0) gives NaN from 0/0.
	 */
	static double CalcPhase(double r, double j) {
		double theta = Math.acos(r / Math.sqrt(r * r + j * j));
		if (j < 0) {
			theta = 2 * Math.PI - theta;
		}

		return theta;
	}

	/**
	 * Autocorrelation for lags dist..pl-1, stored at rxx[lag-dist], so the final slot stays 0.
	 * ptable holds rxx indices ranked by descending value. It must already hold valid indices, and
	 * each new lag is inserted before the first entry it equals or beats, pushing the last entry
	 * out.
	 */
	static double[] XCorr(double[] data, int dist, int pl, int[] ptable) {

		double[] rxx = new double[pl - dist + 1];

		for (int delay = dist; delay < pl; ++delay) {

			int pos = delay - dist;
			rxx[pos] = 0;

			// Sums data[i]*data[i+lag] over the overlap only, so a lag at or beyond data.length
			// leaves 0.
			for (int i = 0; i < data.length; i++) {
				if (i + delay >= data.length) {
					break;
				}
				rxx[pos] += data[i + delay] * data[i];
			}

			for (int i = 0; i < ptable.length; i++) {
				if (rxx[pos] >= rxx[ptable[i]]) {
					if (rxx[pos] >= rxx[ptable[i]]) {
						System.arraycopy(ptable, i, ptable, i + 1, ptable.length
								- i - 1);
						ptable[i] = pos;
						break;
					}
					ptable[i] = pos;
					break;
				}
			}
		}

		return rxx;
	}

	/**
	 * Same lag range and ranking as the double version, accumulating into longs.
	 */
	static long[] XCorr(int[] data, int dist, int pl, int[] ptable) {

		long[] rxx = new long[pl - dist + 1];

		for (int delay = dist; delay < pl; ++delay) {

			int pos = delay - dist;
			rxx[pos] = 0;

			for (int i = 0; i < data.length; i++) {
				if (i + delay >= data.length) {
					break;
				}
				rxx[pos] += data[i + delay] * data[i];
			}

			for (int i = 0; i < ptable.length; i++) {
				if (rxx[pos] >= rxx[ptable[i]]) {
					System.arraycopy(ptable, i, ptable, i + 1, ptable.length
							- i - 1);
					ptable[i] = pos;
					break;
				}
			}
		}

		return rxx;
	}

	/**
	 * For an ascending table, returns the index of an exact match, or of the nearer of two
	 * bracketing entries, with ties going to the higher one: {10,20} with x=15 gives 1. Values
	 * outside the table range give -1.
	 */
	static final int FindNearstPeak(int[] peak_table, int x) {
		 
		for (int i = 0; i < peak_table.length; ++i) {
			if (x == peak_table[i])
				return i;

			if (i == peak_table.length - 1)
				break;

			if (x == peak_table[i + 1]) {
				return i + 1;
			}

			int d1 = x - peak_table[i];
			int d2 = peak_table[i + 1] - x;
			if (d1 > 0 && d2 > 0) {
				return d2>d1?i:(i+1);
			} 
		}
		return -1;
	}

	/**
	 * Returns -Σ p·ln p with p = data[s]/len, so len is expected to be the total that normalizes
	 * the entries.
	 */
	static double Entropy(double[] data, double len) {

		for (int i = 0; i < data.length; ++i) {}

		double hi = 0;
		for (int s = 0; s < data.length; ++s) {
			double pi = (double) (data[s] / len);
			double logv = Math.log(pi);
			double vv = pi * logv;
			hi += vv;
		}

		return -hi;
	}

	/**
	 * Picks the underscore pattern when the string contains '_'; a parse failure returns null.
	 */
	public static Date TimeStr2Date(String timestr) {
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
		
		if (timestr.contains("_")) {
			inputFormat = new SimpleDateFormat("yyyyMMddHHmmss_SSS");
				}
		
		Date captime = null;
		try {
			captime = inputFormat.parse(timestr);
		} catch (ParseException e1) {

		}
		return captime;
	}
	
	/**
	 * Formats epoch milliseconds in the default time zone; an empty format selects the default
	 * pattern.
	 */
	public static String LongTime2Str(long lllseq,String format)
	{
		String sformat="yyyyMMddHHmmss.SSS";
		if (!format.isEmpty())
		{
			sformat=format;
		}
		 
        SimpleDateFormat sdf = new SimpleDateFormat(sformat);
        return sdf.format(new Date(lllseq));
	}

	public static double Sum(double[] data) {
		double dd = 0;
		for (int i = 0; i < data.length; i++)
			dd += data[i];
		return dd;
	}

	/**
	 * Index of the first maximum, keeping the earliest index on ties; an empty array returns 0.
	 */
	public static int FindMax(double[] data) {
		return FindMax(data, data.length);
	}

	/**
	 * Only the first pos entries are scanned.
	 */
	public static int FindMax(double[] data, int pos) {
		int idx = 0;
		for (int i = 0; i < pos; i++) {
			if (data[i] > data[idx]) {
				idx = i;
			}
		}
		return idx;
	}

	public static int FindMax(int[] data) {
		int idx = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] > data[idx]) {
				idx = i;
			}
		}
		return idx;
	}

	public static int FindMin(int[] data) {
		int idx = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] < data[idx]) {
				idx = i;
			}
		}
		return idx;
	}

	public static int FindMin(double[] data) {
		int idx = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] < data[idx]) {
				idx = i;
			}
		}
		return idx;
	}

	public static void PrintX(String format, final double[] data) {
		for (int i = 0; i < data.length; i++) {
			System.out.printf(format, data[i]);
		}
		System.out.printf("\n");
	}

	/**
	 * Prints the values as one bracketed plot([...]); line and always returns 0.
	 */
	public static int PrintPlot(final double[] data) {
		System.out.printf("plot([");
		for (int i = 0; i < data.length; i++) {
			System.out.printf("%f ", data[i]);
		}
		System.out.printf("]);\n");
		return 0;
	}

	/**
	 * Only the first three components are used, accumulated in double.
	 */
	public static double Dot3(float[] v1, float[] v2) {
		double r = 0;
		for (int i = 0; i < 3; ++i) {
			r += (double) v1[i] * v2[i];
		}
		return r;
	}

	/**
	 * Population deviation, dividing by n; fewer than two samples give 0.
	 */
	public static double stdev(double[] x, double avg) {
		if (x.length <= 1) {
			return 0.0;
		}

		double s = 0;
		for (int i = 0; i < x.length; i++) {
			double mi = x[i];
			s += (mi - avg) * (mi - avg);
		}
		return Math.sqrt(s / x.length);
	}

	public static double Avg(double[] data) {
		double avg = 0;
		for (int i = 0; i < data.length; i++)
			avg += data[i];
		// An empty array gives 0/0, which is NaN.
		avg /= (double) data.length;
		return avg;
	}

	/**
	 * Covers the range [s, e), but the size check looks at the whole array.
	 */
	public static double stdev(double[] x, int s, int e, double avg) {
		if (x.length <= 1) {
			return 0.0;
		}

		double ss = 0;
		for (int i = s; i < e; i++) {
			double mi = x[i];
			ss += (mi - avg) * (mi - avg);
		}
		return Math.sqrt(ss / (e - s));
	}

	public static double stdev(Integer[] x, double avg) {
		if (x.length <= 1) {
			return 0.0;
		}

		double s = 0;
		for (int i = 0; i < x.length; i++) {
			double mi = x[i];
			s += (mi - avg) * (mi - avg);
		}

		return Math.sqrt(s / x.length);

	}

	public static double Avg(double[] data, int s, int e) {
		double avg = 0;
		for (int i = s; i < e; i++)
			avg += data[i];
		avg /= (double) (e - s);
		return avg;
	}

	/**
	 * Sums as an int and divides as a double; an empty array gives NaN.
	 */
	public static double Avg(int[] data) {
		int avg = 0;
		for (int i = 0; i < data.length; i++)
			avg += data[i];
		return (double) avg / (data.length);

	}

	public static double Avg(Integer[] data) {
		int avg = 0;
		for (int i = 0; i < data.length; i++)
			avg += data[i];
		return (double) avg / (data.length);

	}

	/**
	 * Absolute Pearson coefficient of the first len pairs, built from running sums. It returns 0
	 * when |cov| is at most 1e-4 of the deviation product, which includes constant input (0 <= 0),
	 * and 1 when that product is at most 1e-7 of |cov|.
	 */
	public static double Corrcoef(final double[] x, final double[] y, int len) {
		double sumXY = 0;
		double sumX = 0;
		double sumY = 0;
		double sumX2 = 0;
		double sumY2 = 0;

		for (int i = 0; i < len; i++) {
			sumXY += x[i] * y[i];
			sumX += x[i];
			sumY += y[i];
			sumX2 += x[i] * x[i];
			sumY2 += y[i] * y[i];
		}

		double tempCorr = sumXY - sumX * sumY / len;
		double corr = Math.abs(tempCorr);
		double temp = Math.sqrt((sumX2 - sumX * sumX / len)
				* (sumY2 - sumY * sumY / len));

		// Limit normalize
		if (corr * 10000.0 <= temp) {
			return 0.0;
		}
		if (temp * 10000000.0 <= corr) {
			return 1.0d;
		}

		corr = corr / temp;
		return corr;
	}

	/**
	 * Same as Corrcoef over [start, start+len); y must also cover that window.
	 */
	public static double CorrPearson(final double[] x, final double[] y,
			int start, int len) {
		int end = start + len;
		if (end > x.length || len <= 0)
			return 0.0d;
		double sumXY = 0, sumX = 0, sumY = 0;
		double sumX2 = 0, sumY2 = 0;

		for (int i = start; i < end; i++) {
			sumXY += x[i] * y[i];
			sumX += x[i];
			sumY += y[i];
			sumX2 += x[i] * x[i];
			sumY2 += y[i] * y[i];
		}

		double tempCorr = sumXY - sumX * sumY / len;
		double corr = Math.abs(tempCorr);
		double temp = Math.sqrt((sumX2 - sumX * sumX / len)
				* (sumY2 - sumY * sumY / len));

		// Limit normalize
		if (corr * 10000.0 <= temp) {
			return 0.0;
		}
		if (temp * 10000000.0 <= corr) {
			return 1.0d;
		}

		corr = corr / temp;
		return corr;
	}

	/**
	 * 百分比
	 */
	public static double Percent(double big, double small) {
		if (Math.abs(small) < DBL_Zero)
			return 0;
		return big * 100 / small;

	}

	/**
	 * Square root of the percentage, capped at 10, e.g. (25, 100) gives 5.
	 */
	public static float P100Sqrt(int big, int small) {
		if (small == 0)
			return 0.0f;
		if (big < 0)
			return 0.0f;
		return Math.min(10.0f, (float)Math.sqrt((float)big * 100 / (float)small));
	}
	
	
	public static float P100Sqrt(double big, double small) {
		if ( 0==small )
			return 0.0f;
		if (big < 0)
			return 0.0f;
		return Math.min(10.0f, (float)Math.sqrt( big * 100.0 / small));
	}

	/**
	 * Unlike CutArray, this always allocates a copy.
	 */
	public static double[] ArrayTrim(double[] data, int len) {
		double[] d = new double[len];
		System.arraycopy(data, 0, d, 0, len);
		return d;
	}

	/**
	 * Splits a packed decimal into /10000, hundreds and units, e.g. 123456 becomes "0012-34-56".
	 */
	public static String DateNum2Str(long date) {
		return String.format("%04d-%02d-%02d", date / 10000,
				(date % 10000) / 100, date % 100);
	}

	/**
	 * Same split as a time, e.g. 93005 becomes " 9:30:05".
	 */
	public static String DateTime2Str(long timer) {
		return String.format("%2d:%02d:%02d", timer / 10000,
				(timer % 10000) / 100, timer % 100);
	}

	/**
	 * Text that is not numeric becomes 0, giving " 0:00:00".
	 */
	public static String DateTime2Str(String str) {
		long l = 0;
		try {
			l = Long.parseLong(str);
		} catch (Exception e) {

		}
		return DateTime2Str(l);
	}

	/**
	 * 生成[0,1]之间的数据
	 */
	public static double DBLDiff(double v1, double v2) {
		double uv=1.0;
		double fv1=Math.abs(v1);
		double fv2=Math.abs(v2);
		if (fv1 == 0) {
			if (fv2 != 0) {
				 double pv=fv1/fv2;
				 if (pv > 1.0) {
					 pv = 1.0/pv;
				}
				 return pv;
			 } else {
				 return uv;
			 }
		}
		double dv = fv2 / fv1;
		if (dv > 1.0) {
			dv = 1.0 / dv;
		}
		return dv;
		
	}

	public static String DateNum2Str(String d) {
		long l = 0;
		try {
			l = Long.parseLong(d);
		} catch (Exception e) {
		}

		return DateNum2Str(l);

	}

	/**
	 * Returns 0 on any parse failure.
	 */
	public static long parseLong(String s) {
		long v = 0;
		try {
			v = Long.parseLong(s);
		} catch (Exception e) {
		}
		return v;
	}

	/**
	 * A value below thr deducts nothing. Otherwise the deduction scales linearly from thr toward
	 * dmin, plus one, capped at points: points 10, thr 0.5, dmin 1.0 and vv 0.75 give 5+1 = 6.
	 */
	public static int CalcDeductPoints(int points, double thr, double vv,
			double dmin) {

		if (vv < thr) {
			return 0;
		}

		double d = thr;

		int dp = (int) (points * (vv - d) / (dmin - d)) + 1;

		return dp <= points ? dp : points;
	}

	/**
	 * Three-way sign with a ±0.01 dead band.
	 */
	static final int GetDoubleSign(final double d) {
			return d>0.01?1:(d<-0.01?-1:0);
	}

	public static boolean GreaterZero(double d) {
		return d > DBL_Zero;
	}

	public static boolean LessZero(double d) {
		return d < -DBL_Zero;
	}

	/**
	 * Truncates toward zero, e.g. (1, 3) gives 33.
	 */
	public static int P100(double big, double small) {
		if (0==small)
			return 0;
		return (int) (big * 100 / small);
	}
	
	public static int P100(int big, int small) {
		if (0==small)
			return 0;
		return (int) (big * 100.0 / small);
	}
}
