/*
 * Plain holder for one sensor analysis result: frame metadata, RPM and PSD figures, with FS and G
 * defaulting to 100 and 9.8.
 */
package com.PrisaTro;

public class CCalcResultSensor implements Cloneable{
	public int FFTLen = 0;
	public int DataType = 0;
	public int DataSeq = 0;
	public long TimeStamp = 0;
	
	
	public int RPM = 0;
	public int RPMPSD = 0;
	public int HFPSD = 0;
	public int LFPSD = 0;
	public int MFPSD = 0;
	public int SumPSD = 0;
	
	public int PSD0 = 0;
	public int PSD1 = 0;
	public int PSD2 = 0;
	
	public int RPM2 = 0;
	public int RPM2PSD = 0;
	public int MinPSD  = 0;
	public int PSD4 = 0;

	public int MainOrder1;
	public int CylinderNum;
	public double SNR2;
	public double SNR3;
	
	public int FS = 100;
	public double G = 9.8;
	
	/**
	 * All fields are primitives, so Object.clone gives an independent copy; the catch cannot run
	 * because the class is Cloneable.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
}
