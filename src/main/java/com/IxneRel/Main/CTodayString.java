/*
 * Tracks which stored day, by index into CStorageManager, is selected and gives summary figures
 * for it. Navigation calls all end in SetDateIdx, which ignores a repeat of the current index,
 * loads that day's detail and moves RPMTestIdx to its last test. The figure getters recompute the
 * analysis from the selected detail on every call and use an empty analysis when no day is loaded.
 * Listeners run only when NotifyChanged is called; changing the selection does not call it.
 */
package com.IxneRel.Main;

import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageDetailAnylize;
import com.RaldaTo.CStorageManager;

import java.util.ArrayList;

public class CTodayString {
	
	private CTodayString(){}
	private static CTodayString sInstance = null;
	
	public static void Reset() {
		sInstance = null;
	}
	public static CTodayString Instance() {
		if(sInstance == null) {
			sInstance = new CTodayString();
		}
		return sInstance;
	}
	
	public CStorageDetail StorageDetail = null;
	/**
	 * -1 means no day is selected.
	 */
	private int DataIdx = -1;
	public int OrigDataIdx = -1;
	public int RPMTestIdx = -1 ;//当前选中的测试报告

	/**
	 * A missing day yields an empty analysis instead of null.
	 */
	CStorageDetailAnylize GetStorageDetailAnylizeByIdx(int idx) {
		CStorageDetail storagedetail = CStorageManager.Instance().GetStorage(idx);
		if(storagedetail == null) {
			return new CStorageDetailAnylize();
		}
		CStorageDetailAnylize data = storagedetail.CalcStorageDetailAnylize(false);
		return data;
	}

	public CStorageDetailAnylize Data() {
		if(StorageDetail == null) {
			return new CStorageDetailAnylize();
		}
		return StorageDetail.CalcStorageDetailAnylize(false);
	}
	/**
	 * Clearing the index first gets past the same-index guard in SetDateIdx, so the day's detail
	 * is reloaded.
	 */
	public void Refresh() {
		int IdxOld = DataIdx;
		DataIdx = -1;
		SetDateIdx(IdxOld);
	}

	ArrayList<Runnable> RunnableList = new ArrayList<Runnable>();
	public void AddChangedListen(Runnable callback) {
		RunnableList.add(callback);
	}
	public void RemoveChangedListen(Runnable callback) {
		for(int i=0;i < RunnableList.size();i++) {
			RunnableList.remove(callback);
		}
	}

	/**
	 * For a day with 3 tests this gives 2; with no day or no tests it gives -1.
	 */
	public int GetLastRPMTestIdx() {
		CStorageDetail StorageDetail = GetStorageDetail();
		if(StorageDetail == null) {
			return -1;
		}
		if(StorageDetail.getRaldaToCount() <= 0) {
			return -1;
		}
		return StorageDetail.getRaldaToCount() - 1;
	}

	public void SeekLastRPMTestIdx() {
		RPMTestIdx = GetLastRPMTestIdx();
	}
	public int NextDay(int AddDay) {
		int TargetIdx = DataIdx + AddDay;
		// For example, DataIdx 4 with AddDay -1 selects 3; an out-of-range target returns -1 and
		// keeps the selection.
		if (TargetIdx < 0 || TargetIdx >= CStorageManager.Instance().GetStorageCount()) {
			return -1;
		}
		SetDateIdx(TargetIdx);
		return 0;
	}
	public void NotifyChanged() {
		for(int i=0;i < RunnableList.size();i++) {
			Runnable callback = RunnableList.get(i);
			callback.run();
		}
	}
	public void SetDateIdx(int Idx) {
		if (DataIdx == Idx) return;
		DataIdx = Idx;
		StorageDetail = CStorageManager.Instance().GetStorage(Idx);
		// When no detail is found, DataIdx still changes but RPMTestIdx keeps its old value.
		if (StorageDetail == null) return;
		SeekLastRPMTestIdx();
	}
	public boolean IsBegin() {
		return DataIdx == 0;
	}
	public boolean IsLast() {
		// With no stored days the bound is -1, so every index counts as last.
		return DataIdx >= CStorageManager.Instance().GetStorageCount() - 1;
	}
	public void SetToday() {
		DataIdx = -1;
		SetDateIdx(CStorageManager.Instance().GetStorageCount() - 1);
	}
	public void SetLastValidDay() {
		// Walks back from the newest day to the first one with at least one test, and falls back
		// to the newest day.
		for (int StorageDetailIdx = CStorageManager.Instance().GetStorageCount() - 1; StorageDetailIdx >= 0; --StorageDetailIdx) {
			CStorageDetail ThisStorageDetail = CStorageManager.Instance().GetStorage(StorageDetailIdx);
			if (ThisStorageDetail == null) continue;
			if (ThisStorageDetail.getRaldaToCount() <= 0) continue;
			SetDateIdx(StorageDetailIdx);
			return;
		}
		SetDateIdx(CStorageManager.Instance().GetStorageCount() - 1);
	}
	public int SetDateNum(long DateNum) {
		int idx = CStorageManager.Instance().GetStorageSeq(DateNum);
		// An unknown date returns -1 and leaves the selection alone.
		if (idx < 0) return -1;
		SetDateIdx(idx);
		return 0;
	}
	public long GetDateNum() {
		if(StorageDetail == null) {
			return 0;
		}else {
			return StorageDetail.DateNum;
		}
	}
	public CStorageDetail GetStorageDetail() {
		return StorageDetail;
	}
	
	public int GetSensorRPM() {
		int SensorRPM = Data().sensorrpmavg();
		return SensorRPM;
	}
	
	public int GetRPM() {
		return Data().rpmavg();
	}
	
	int GetRPMJitter() {
		return Data().rpmjitter();
	}

	public int GetSumPSD() {
		return Data().GetSumPSD();
	}
	public int GetRPMPSD() {
		return Data().GetRPMPSD();
	}
	public double GetScore() {
		// Score is (1 - PSD/2000) * 100, floored at 0: a PSD of 500 gives 75, and 2500 gives -25,
		// which becomes 0.
		final int x = 2000;
		double ret;
		double d = (double)Data().GetRPMPSD();
		ret = (1.0 - d/x) * 100.0;

		if(ret < 0) {
			ret = 0;
		}
		return ret;
	}


	public double GetRunningTestScore() {
		// Uses the same formula with 12000 as the scale, so a PSD of 3000 gives 75.
		final int x = 12000;

		double ret;
		double d = (double)Data().RunningTest_RPMPSD;
		ret = (1.0 - d/x) * 100.0;

		if(ret < 0) {
			ret = 0;
		}
		return ret;
	}
}
