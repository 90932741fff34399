/*
 * Builds and shows a list of rows for the current day's storage detail, as JSON messages fed to
 * the list adapter inherited from the base class. Query reads the detail held by CTodayString and
 * adds rows in a fixed order: a car-type title row, one summary row computed over the whole
 * detail, then one row per report from the highest index down. It hands the array to HdlData,
 * which swaps it into MsgList and refreshes the adapter. Tapping a report row maps its position
 * back to a report index and moves the report pager there. Share stamps the title with the day
 * number before taking a screenshot.
 */
package com.IxneRel.NVHDetection;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MelteNia.MelteNia;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CRPMTestReportAnylizer;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageDetailAnylize;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.DataListBase.CTestDataListBase;
import com.IxneRel.Main.CTodayString;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.CPageReports;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CFuncRPMTestList extends CTestDataListBase {
    private CFuncRPMTestList() {

    }

    private static CFuncRPMTestList instance = null;

    /**
     * The constructor is private, so this is the only way to get the object; it is created on the
     * first call and the same one is returned afterwards.
     */
    public static CFuncRPMTestList Instance() {
        if (instance == null) {
            instance = new CFuncRPMTestList();
        }
        return instance;
    }

    /**
     * Pull-to-refresh reruns Query. The final Query call comes after the list view, refresh layout
     * and list setup that it relies on are in place.
     */
    public void Init(View rootView) {
        vListBase = (ListView) rootView.findViewById(R.id.listview_refresh);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
                Query();
            }
        });
        InitScreenShot(rootView.findViewById(R.id.screenshot), null,null);
        InitList();

        // Clicks are bound per message type, so both report rows and the title row go to
        // DoSelectItem, which ignores the first two positions itself.
        BindOnItemClickListener("TestSummeryData", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoSelectItem(position);
            }
        });

        BindOnItemClickListener("TestSummeryTitleCarType", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoSelectItem(position);
            }
        });

        Query();
    }

    void DoSelectItem(int position) {
        CStorageDetail sd = CTodayString.Instance().GetStorageDetail();
        if (sd == null)
            return;

        // Positions 0 and 1 hold the title and summary rows that Query adds first, so only report
        // rows get past this check.
        if (position < 2)
            return;
        // Report rows are listed from the highest index down, so position p maps back to index
        // count - (p - 2) - 1. With 5 reports, position 2 gives 4 and position 6 gives 0.
        int iiReport = sd.getRaldaToCount() - (position - 2) - 1;
        CPageReports.Instance().FuncDetectionList.setCurrentItem(iiReport);
        CPageReports.Instance().SnapToScreen(3);
    }

    /**
     * This is a running row number written into each message. Query resets it to 0, so the title
     * gets 0, the summary gets 1 and the reports follow.
     */
    int Seq = 0;
    /**
     * The title's Title text starts empty and is filled in later by DispTitle. Car fields are
     * copied only when the report carries a car age.
     */
    void AddTitle(JSONArray root, MelteNia.TRPMTestReport ReportTitle) {
        if (ReportTitle == null)
            return;
        {
            JSONObject obj = new JSONObject();
            obj.put("Title", "");
            if (ReportTitle != null ) {
                if (ReportTitle.hasCarAge()) {
                    obj.put("CarType", ReportTitle.getCarType());
                    obj.put("CarModel", ReportTitle.getCarModel());
                    obj.put("CarAge", ReportTitle.getCarAge());
                }
            }

            JSONObject msg = new JSONObject();
            msg.put("MsgType", "TestSummeryTitleCarType");
            msg.put("Data", obj);
            msg.put("Height", 0);
            msg.put("Seq", Seq);
            Seq++;
            root.add(msg);
        }
    }

    /**
     * Runs CStorageDetailAnylize over the whole detail and emits one row with the same keys as a
     * report row. RaldaToIdx -1 marks that the row belongs to no single report.
     */
    void AddSummery(JSONArray root, CStorageDetail sd) {
        if (sd == null)
            return;

        CStorageDetailAnylize analyze = new CStorageDetailAnylize();
        analyze.Calc(sd);
        {
            JSONObject obj = new JSONObject();
            obj.put("Title", "汇总");
            obj.put("RPMPSD", analyze.GetRPMPSD());
            obj.put("RunningRPMPSD", analyze.GetRunningRPMPSD());
            obj.put("MFPSD", (int)analyze.MFPSD);
            obj.put("HFPSD", analyze.HFPSD);
            obj.put("GongZhen", analyze.MergeAnylize.GongZhenAnalyzer.toSimString());
            obj.put("TorqueLag", analyze.MergeAnylize.TorqueLagAnalyzer.toSimString());
            obj.put("RaldaToIdx", -1);

            // the summary row is its own message and refers to itself as Data
            obj.put("MsgType", "TestSummeryData");
            obj.put("Data", obj);
            obj.put("Height", 0);
            obj.put("Seq", Seq);
            obj.put("", "");
            Seq++;
            root.add(obj);
        }
    }

    /**
     * Writes the title into the first row's Data object in place, and only when that row really is
     * the car-type title. An empty or null day string blanks the title.
     */
    void DispTitle(String daystring) {
        JSONObject msg = (JSONObject) MsgList.get(0);
        if (msg == null || !"TestSummeryTitleCarType".equals(msg.getString("MsgType")))
            return;

        JSONObject obj = (JSONObject) msg.get("Data");
        if (obj == null)
            return;

        if (daystring == null || daystring.isEmpty())
            obj.put("Title", "");
        else
            obj.put("Title", CAutoApp.AppName + "App车况检测日报-" + daystring);

        notifyDataSetChanged();
    }

    @Override
    public void Query() {
        CStorageDetail sd = CTodayString.Instance().GetStorageDetail();
        // With no detail for the day, every row except the first one is dropped, and the refresh
        // spinner is stopped.
        if (sd == null) {
            JSONObject Title = null;
            if (!MsgList.isEmpty()) {
                Title = MsgList.getJSONObject(0);
            }
            MsgList.clear();
            if (Title != null)
                MsgList.add(Title);
            swipeRefreshLayout.setRefreshing(false);
            Adapter.notifyDataSetChanged();
            return;
        }

        MsgList.clear();
        Seq = 0;
        JSONObject RetParam = new JSONObject();
        RetParam.put("errorCode", 0);
        RetParam.put("Rerefresh", true);
        // A local array shadows the MsgList field, so rows are built separately and only become
        // visible when HdlData assigns them.
        JSONArray MsgList = new JSONArray();
        AddTitle(MsgList, sd.getRaldaTo(0));
        AddSummery(MsgList, sd);
        for (int iReport = 0; iReport < sd.getRaldaToCount(); iReport++) {
            // Walks reports from the last index to the first. iReport counts display order, while
            // iiReport is the storage index kept in RaldaToIdx.
            int iiReport = sd.getRaldaToCount() - iReport - 1;
            MelteNia.TRPMTestReport report = sd.getRaldaTo(iiReport);
            if (report == null)
                continue;

            CRPMTestReportAnylizer anylizer = new CRPMTestReportAnylizer(report, null, iReport);
            {
                JSONObject obj = new JSONObject();
                obj.put("Title", MathFunc.LongTime2Str(report.getTimeStamp(), "HH:mm:ss"));
                obj.put("RPMPSD", anylizer.GetRPMPSD());
                obj.put("RunningRPMPSD", anylizer.RPMPSDAnylizer.GetRunningRPMPSD());
                obj.put("MFPSD", (int)anylizer.RPMPSDAnylizer.MFPSDAvg.GetAvg());
                obj.put("HFPSD", anylizer.RPMPSDAnylizer.HFPSDAvg.GetAvg());
                obj.put("GongZhen", anylizer.GongZhenAnalyzer.toSimString());
                obj.put("TorqueLag", anylizer.TorqueLagAnalyzer.toSimString());
                obj.put("RaldaToIdx", iiReport);

                JSONObject msg = new JSONObject();
                msg.put("MsgType", "TestSummeryData");
                msg.put("Data", obj);
                msg.put("Height", 0);
                msg.put("Seq", Seq);
                Seq++;
                MsgList.add(msg);
            }
        }

        RetParam.put("MsgList", MsgList);

        HdlData(RetParam);
    }

    /**
     * Replaces the list with the array under "MsgList", falling back to an empty array so the
     * adapter never sees null. It then stops the spinner and redraws, and it always returns 0.
     */
    int HdlData(JSONObject rXMLData) {
        MsgList = rXMLData.getJSONArray("MsgList");
        if (MsgList == null)
            MsgList = new JSONArray();

        swipeRefreshLayout.setRefreshing(false);
        Adapter.notifyDataSetChanged();
        return 0;
    }

    public void Disp() {
        Query();
    }

    /**
     * The title row gets the day text only here, just before the screenshot, so the captured image
     * carries the dated heading.
     */
    public void Share(boolean IsGlobal) {
        CStorageDetail sd = CTodayString.Instance().GetStorageDetail();
        if (sd == null)
            return;

        DispTitle(String.valueOf(sd.DateNum));
        CFuncCommon.PreScreenShot(getListView(), this, IsGlobal);
    }
}
