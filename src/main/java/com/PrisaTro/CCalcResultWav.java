package com.PrisaTro;

/**
 * Result of the audio (microphone) analysis for one calculation pass. Filled by the native
 * kernel through CPrisaTroJni.CalcResultWav.
 */
public class CCalcResultWav implements Cloneable{
	public int RPM = 0;
	public int RPM2 = 0;
	public int MainOrder1;
	public int CylinderNum;
	public double SNR2;
	public double SNR3;
	// Microphone quality, 0..1
	public double MicTest = 0;

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

}
