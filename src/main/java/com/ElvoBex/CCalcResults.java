package com.ElvoBex;

import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;

/**
 * One calculation pass as handed to the UI by CPrisaTroThread.
 */
public class CCalcResults {
	public CCalcResultSensor ResultSensor;
	public CCalcResultWav ResultWav;
	public CCalcResultMotion ResultMotion;
	public int GPSSpeed;
	public double latitude;
	public double longitude;

	public CCalcResults() {
	}
}
