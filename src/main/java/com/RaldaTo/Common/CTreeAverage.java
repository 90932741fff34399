/*
 * Keeps every value in sorted order and returns a trimmed mean that drops a fraction of the
 * smallest and largest values. Max and min are read from the ends of the set.
 */
package com.RaldaTo.Common;

import java.util.TreeSet;

/**
 * 计算平均值
 
 *
 */
public class CTreeAverage {

	public CTreeAverage() {
	}

	public void Calc(double value)
	{
		DataLit.add(value);
		
	}
	public int size()
	{
		return DataLit.size();
	}
	public double GetAvg()
	{
			
		// Both discard fractions start at 0, which gives the plain mean of all values.
		return GetAvg(DiscardMinPersent, DiscardMaxPersent);
	}
	public double GetAvg(float DiscardMinPersent, float DiscardMaxPersent)
	{
		// With 10 values and fractions 0.1 low and 0.2 high, the loop skips 1 element, stops after
		// index 7 and averages 7 values.
		int iMax = (int)(size() * DiscardMinPersent);
		int iMin = (int)(size() * DiscardMaxPersent);
		double sum = 0;
		int num = 0;
		int i = 0;
		for(Object v:DataLit)		
		{	
				if (i++ < iMax) continue;
				if (i > size() - iMin) break;
				sum += (Double) v;
				num += 1;
		}
		double ret = num > 0? sum / num : 0;
		return ret;
	}

	public double GetMax()
	{
		// On an empty set, TreeSet.last and first throw NoSuchElementException.
		return (Double)DataLit.last();
	}
	
	public double GetMin()
	{
		return (Double)DataLit.first();
	}
	float  DiscardMaxPersent;
	float  DiscardMinPersent;
	/**
	 * TreeSet keeps values sorted; its comparator never finds two values equal, so repeated values
	 * are all kept.
	 */
	private TreeSet<Double> DataLit = new TreeSet<>((a, b) -> a < b ? -1 : 1);
	
	

}
