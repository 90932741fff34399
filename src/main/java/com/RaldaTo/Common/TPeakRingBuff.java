/*
 * Ring buffer of CPeakTailL entries that also holds a working peak, a last value and a data
 * sequence counter. Reset clears every slot, the counters and the working peak, then clears the
 * base buffer. GetLastPeak reads Get(GetTotalNum()-1-offset), and a negative offset returns the
 * working peak.
 */
package com.RaldaTo.Common;

public class TPeakRingBuff extends CRingBuff<CPeakTailL> {

	
	
	boolean _IsNewstPeak;

	double Last;
	int DataSeq;;

	CPeakTailL WorkingPeak;
	
	int N;

	public TPeakRingBuff(int n) {
		super(n);
		N=n;
		_IsNewstPeak = true;
		Last = 0;
		DataSeq = 0;
		WorkingPeak = new CPeakTailL();
	}

	void Reset() {
		for (int i = 0; i < N; ++i) {
			this.Get(i).Clear();
		}
		DataSeq = 0;
		Last = 0;

		WorkingPeak.Clear();
		_IsNewstPeak = true;
 
		// Calls the base Clear, because Clear in this class calls Reset.
		super.Clear();
	}
	
	@Override
	public void Clear() {
		Reset();
	}
	
	public  boolean IsNewstPeak() {
		return _IsNewstPeak;
	}
	
	public CPeakTailL GetLastPeak()
	{
		return GetLastPeak(0);
	}

	public CPeakTailL GetLastPeak(int offset) {
		if (offset < 0) {
			return GetWorkingPeak();
		}
		return this.Get( this.GetTotalNum() - 1 - offset );
	}	
	
	CPeakTailL GetWorkingPeak() {
		return WorkingPeak;
	}
	
	int GetDataSeq() {
		return DataSeq;
	}
	
}
