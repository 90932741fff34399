/*
 * Holds one storage's analysis figures and caches them in SharedPreferences as JSON under
 * "TestSummeryData." plus the date number. GetData first tries the cache through GetPrevData, then
 * falls back to GetStorageDetailData, which runs the storage analysis and writes the result back.
 * The last storage position is computed but never cached. A cached entry whose V is below
 * serialVersionUID counts as missing, so it is recomputed. pref and prefEditor are static and must
 * be set before any of these methods run.
 */
package com.IxneRel.FuncDetectionDisp;

import android.content.SharedPreferences;

import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageDetailAnylize;
import com.RaldaTo.CStorageManager;
import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class CFuncTestSummeryData implements Serializable{
    /**
     * Version stamp, written only when a summary is cached; a summary that was computed but not
     * cached keeps 0.
     */
    public int V = 0;
    public long DateNum = 0;
    public int rpmpsd = 0;
    public int runningrpmpsd=0;
    public int sumpsd = 0;
    public int MFPSD = 0;
    public int HFPSD = 0;
    public String GongZhen = "";
    public String TorqueLag="";
    /**
     * Returns the cached summary for Pos, or a freshly computed one when there is no usable cache
     * entry.
     */
    public static CFuncTestSummeryData GetData(int Pos) {
        final long DateNum=CStorageManager.Instance().GetDateNum(Pos);
        CFuncTestSummeryData Data = GetPrevData(Pos);
        if (Data == null) {
           Data=  GetStorageDetailData(Pos, DateNum);
        }
        return Data;
    }

    public static SharedPreferences pref;
    public static SharedPreferences.Editor prefEditor;
    /**
     * Returns null when no entry exists, because the empty default means absent. It also returns
     * null when the stored V is below serialVersionUID, for example an entry saved with V 1.
     */
    public static CFuncTestSummeryData GetPrevData(int Pos) {
        final long DateNum=CStorageManager.Instance().GetDateNum(Pos);
        String psdDataStr = pref.getString("TestSummeryData." + DateNum, "");
        if (!psdDataStr.isEmpty()) {
            CFuncTestSummeryData psddata = JSON.parseObject(psdDataStr, CFuncTestSummeryData.class);
            if (psddata.DateNum != DateNum) {
                psddata = null;
            }
            if (psddata.V < CFuncTestSummeryData.serialVersionUID) {
                return null;
            }
            return psddata;
        }
        return null;
    }

    /**
     * For a missing storage, returns a blank summary with DateNum 0, which Query skips.
     */
    static CFuncTestSummeryData GetStorageDetailData(int Pos,long DateNum){
        CFuncTestSummeryData Summarydata = new CFuncTestSummeryData();
        CStorageDetail detal = null;
        detal = CStorageManager.Instance().GetStorage(Pos);
        if (detal == null) {
            return Summarydata;
        }
        CStorageDetailAnylize Anylize = detal.CalcStorageDetailAnylize(false);
        Summarydata.DateNum = DateNum;
        Summarydata.rpmpsd = Anylize.GetRPMPSD();
        Summarydata.runningrpmpsd=Anylize.GetRunningRPMPSD();
        Summarydata.sumpsd = Anylize.MergeAnylize.XYAnylizer.SumPSDTotal.GetNum();
        Summarydata.MFPSD = Anylize.MFPSD;
        Summarydata.HFPSD = Anylize.HFPSD;
        Summarydata.GongZhen = Anylize.MergeAnylize.GongZhenAnalyzer.toSimString();
        Summarydata.TorqueLag=Anylize.MergeAnylize.TorqueLagAnalyzer.toSimString();
        // For example, with 4 storages, results for positions 0 to 2 are cached, while position 3
        // is recomputed on every call.
        if (Pos < CStorageManager.Instance().GetStorageCount() - 1) {//最后一个考虑到数据尚未存下,不保存结果
            // V is set before serializing, so the stored JSON passes the version check in
            // GetPrevData on later reads.
            Summarydata.V = serialVersionUID;
            String SummaryDataStr = JSON.toJSONString(Summarydata);
            prefEditor.putString("TestSummeryData." + DateNum,SummaryDataStr);
            prefEditor.apply();
        }
        return Summarydata;
    }
    /**
     * Version for cached summaries: raising it forces every stored entry with a lower V to be
     * recomputed.
     */
    private static  final int serialVersionUID = 2;
}
