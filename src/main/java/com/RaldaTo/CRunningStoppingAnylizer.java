package com.RaldaTo;

import com.MelteNia.MelteNia;
import com.PrisaTro.CCalcResultMotion;

/**
 * Counts, from the shaking of the phone, the samples of a report taken while the car was driving
 * and while it stood still.
 */
public class CRunningStoppingAnylizer {
	public int RunningNum = 0;
	public int StoppingNum = 0;
	public int LastIdx = -1;

	public void StopAndRunningCheck(int idx, MelteNia.TRPMTest Test) {
		if (!Test.hasResultMotion())
			return;
		MelteNia.TResultMotion m = Test.getResultMotion();
		double g = m.getG() <= 1 ? 9.8 : m.getG();
		LastIdx = idx;
		if (CCalcResultMotion.IsRunning(m.getXstd(), m.getYstd(), m.getZstd(), g))
			RunningNum++;
		else if (CCalcResultMotion.IsStopping(m.getXstd(), m.getYstd(), m.getZstd(), g))
			StoppingNum++;
	}
}
