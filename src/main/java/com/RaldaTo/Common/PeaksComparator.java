/*
 * Orders Integer indices by descending value in the wrapped data array, highest sample first.
 */
package com.RaldaTo.Common;

import java.util.Comparator;

class PeaksComparator implements  Comparator<Integer>
{
	PeaksComparator(double[] data)
	{
		Data=data;
	}
	
    double[] Data;
	@Override
	public int compare(Integer x, Integer y)
	{
		return Double.compare(Data[y], Data[x]);
	}
}
