package com.RaldaTo.Common;

public class NormaldistCDF {

	static double[] NormsdistList;

	/**
	 * Builds the table once, for z = 0.0 to 40.0 in steps of 0.1, by summing 1000 rectangles per
	 * entry.
	 */
	public static void calculateStandardNormalCDF()
	{
		if ( NormsdistList!=null )
		{
			return ;
		}
		
		NormsdistList = new double[401];
		double value = 0.5;        // P(Z <= 0) = 0.5
		int steps = (int) (10*100+0.1);         // integration steps per table entry (0.1 in z)
		double norm = 1.0/Math.sqrt(2*Math.PI); // normalization factor for integral
		double x = 0.0;

			for (int outer=0; outer < NormsdistList.length; outer++) {
				NormsdistList[outer] = value;
				for (int step = 0; step < steps; step++) {
					value += Math.exp(-x*x/2.0) * norm * 0.0001; // rectangle rule, width 0.0001
					x += 0.0001;
				}
			}
	}

	/**
	 * NORMSDIST(Z) is the Probability P(Z <= z). At z=0, P(Z <= 0) is 0.5,
	 * exactly.
	 */
	public static double Normsdist(float mean, float sd,  float x) {
		// A zero deviation returns 0.0 below the mean and 1.0 otherwise.
		if ( sd==0 ){
			return x < mean ? 0.0 : 1.0;
		}
		return Normsdist((x-mean)/sd);
	}
	
	public static double Normsdist(float z){
		calculateStandardNormalCDF();
		// Rounds |z| to the nearest tenth, clamps beyond the table, and uses symmetry for negative
		// z.
		int idx=(int)(0.5+Math.abs(z)*10.0f);
		idx=idx>=NormsdistList.length?NormsdistList.length-1:idx;
		double dist = NormsdistList[idx];
		return z < 0 ? (1.0-dist) : dist;

	}

}
