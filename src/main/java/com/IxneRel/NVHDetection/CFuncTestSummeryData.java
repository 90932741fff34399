/*
 * Holds one record's summary figures and caches them as JSON in SharedPreferences, keyed by the
 * record's DateNum. GetData first tries GetPrevData, which returns null when there is no entry,
 * when the entry's DateNum does not match, or when its V is below serialVersionUID. Only in that
 * case does GetStorageDetailData run the storage analysis. pref and prefEditor are static and must
 * be set before either lookup runs.
 */
package com.IxneRel.NVHDetection;

import android.content.SharedPreferences;

import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageDetailAnylize;
import com.RaldaTo.CStorageManager;
import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class CFuncTestSummeryData implements Serializable {
	/**
	 * Raising this value makes every cached entry with a lower V count as stale, so it is
	 * recomputed on the next lookup.
	 */
	private static final int serialVersionUID=2;
	public int V=0;
	public static SharedPreferences pref;
	public static SharedPreferences.Editor prefEditor;

	public long DateNum=0;
	public int rpmpsd=0;
	public int runningrpmpsd=0;
	public int sumpsd=0;
	public int MFPSD=0;
	public int HFPSD=0;
	public String GongZhen="";
	public String TorqueLag="";

	public static CFuncTestSummeryData GetData(int index){
		final long datenum=CStorageManager.Instance().GetDateNum(index);
		CFuncTestSummeryData Data= CFuncTestSummeryData.GetPrevData(index);
		if (Data == null)
			Data= CFuncTestSummeryData.GetStorageDetailData(index,datenum);
		return Data;
	}
	public static CFuncTestSummeryData GetPrevData(int index){
		final long datenum=CStorageManager.Instance().GetDateNum(index);
		CFuncTestSummeryData Data=null;
		String PrevDispSummery= pref.getString("TestSummeryData."+ String.valueOf(datenum),"");
		if (!PrevDispSummery.isEmpty() ) {
			Data = JSON.parseObject(PrevDispSummery, CFuncTestSummeryData.class);
			if(Data!=null && Data.DateNum!=datenum)
				Data=null;
			if(Data==null || Data.V<serialVersionUID)
				return null;
		}
		return Data;
	}
	static CFuncTestSummeryData GetStorageDetailData(int index,long datenum){
		final CFuncTestSummeryData Data=new CFuncTestSummeryData();
		final CStorageDetail RerpmDetail= CStorageManager.Instance().GetStorage(index);
		// A missing storage entry returns an empty summary with DateNum 0, and nothing is cached
		// for it.
		if (RerpmDetail == null)
			return Data;
		CStorageDetailAnylize anylize= RerpmDetail.CalcStorageDetailAnylize(false);

		Data.DateNum=datenum;
		Data.rpmpsd= anylize.GetRPMPSD();
		Data.runningrpmpsd= anylize.GetRunningRPMPSD();
		Data.sumpsd= anylize.MergeAnylize.XYAnylizer.SumPSDTotal.GetNum();
		Data.MFPSD= anylize.MFPSD;
		Data.HFPSD= anylize.HFPSD;
		Data.GongZhen= anylize.MergeAnylize.GongZhenAnalyzer.toSimString();
		Data.TorqueLag= anylize.MergeAnylize.TorqueLagAnalyzer.toSimString();
		// The last storage index is never written to the cache, so its summary is recomputed on
		// every lookup; with 4 records, only indices 0 to 2 are stored.
		if(index<CStorageManager.Instance().GetStorageCount()-1) {
			Data.V = serialVersionUID;
			final String DispSummery = JSON.toJSONString(Data);
			prefEditor.putString("TestSummeryData." + String.valueOf(Data.DateNum), DispSummery);
			prefEditor.apply();
		}
		return Data;
	}
}
