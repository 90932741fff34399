/*
 * Builds a list of per-storage test summaries, newest first, after an optional title row for
 * today's car, and tells a listener which date number is selected. Init binds the list to the view
 * and puts the SharedPreferences into CFuncTestSummeryData's static fields before anything reads
 * them. It then counts storages without a usable cached summary, and either warns before
 * recomputing them all or goes straight to Query. Query turns each summary into a JSON row, hands
 * the array to ListBase, and auto-selects the first data row. Row taps and that auto-selection
 * both go through DoSelectItem to the listener.
 */
package com.IxneRel.FuncDetectionDisp;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.MelteNia.MelteNia;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.CommonList.CellTestSummeryData;
import com.IxneRel.CommonList.CellTestSummeryTitleCarType;
import com.IxneRel.Main.CTodayString;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zf.iosdialog.widget.iosAlertDialog;

public class CFuncTestSummery {
    /**
     * Receives a positive date number; OnClick is true for a row tap and false for the automatic
     * selection made after Query.
     */
    public interface OnDateNumChanged {
        void OnDateNumChanged(long DateNum,boolean OnClick);
    }

    OnDateNumChanged onDateNumChanged;

    public void SetOnDateNumChanged(OnDateNumChanged onDateNumChanged) {
        this.onDateNumChanged = onDateNumChanged;
    }

    /**
     * ListBase is set up first, and pref must be assigned before the loop below, because
     * GetPrevData reads it statically.
     */
    public void Init(View view) {
        ListBase.InitList(view);
        CFuncTestSummeryData.pref = view.getContext().getSharedPreferences("CFuncTestSummery", Context.MODE_PRIVATE);
        CFuncTestSummeryData.prefEditor = CFuncTestSummeryData.pref.edit();
        final int StorageCount=CStorageManager.Instance().GetStorageCount();
        int noExistCount=0;
        for (int i=0;i<StorageCount;i++){
            if( CFuncTestSummeryData.GetPrevData(i)==null){
                noExistCount++;
            }
        }
        // For example, with 5 storages and 3 lacking a cached summary the dialog is shown first,
        // while with only 2 missing the list is queried at once.
        if(noExistCount>2){

            final iosAlertDialog dlg = new iosAlertDialog(view.getContext());
            dlg.builder();
            dlg.setTitle("需要重新统计以前数据,计算量稍大,手机可能卡滞或黑屏一会,请稍候");
            dlg.getTextView().setGravity(Gravity.LEFT);
            // Not cancelable, so the button, which starts the recomputation, is the only way to
            // dismiss it.
            dlg.setCancelable(false);
            dlg.setNegativeButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GetData computes and caches every missing summary except the last
                    // position's, so the Query that follows mostly reads from preferences.
                    for (int i=0;i<StorageCount;i++){
                        CFuncTestSummeryData.GetData(i);
                    }
                    Query();
                }
            });
            dlg.show();
        }else{
            Query();
        }

    }

    /**
     * The value passed to GetCellClsType is used as an index into GetData. Only rows whose MsgType
     * is "TestSummeryTitleCarType" get the title cell; data rows store "Type" instead, so they
     * fall through to CellTestSummeryData.
     */
    CCommonListBaseEx ListBase = new CCommonListBaseEx(null) {
        @Override
        public Class<?> GetCellClsType(int MsgType) {
            if ("TestSummeryTitleCarType".equals(GetData(MsgType).getString("MsgType"))) {
                return CellTestSummeryTitleCarType.class;
            }
            return CellTestSummeryData.class;
        }

        @Override
        public void OnItemClickListener(int position, View view) {
           DoSelectItem(position,true);
        }

        // A list refresh rebuilds the rows through the outer Query and then calls QueryEnd.
        @Override
        public void Query() {
            CFuncTestSummery.this.Query();
            QueryEnd();
        }
    };

    /**
     * Incremented for every added row and not reset between queries; only title rows store its
     * value.
     */
    int Seq = 0;

    /**
     * Does nothing for a null report; car type, model and age are only included when the report
     * has a car age.
     */
    void AddTitle(JSONArray jsonArray, MelteNia.TRPMTestReport trpmTestReport) {
        if (trpmTestReport == null) {
            return;
        }
        JSONObject ja = new JSONObject();
        ja.put("Title", "");
        if (trpmTestReport.hasCarAge()) {

            ja.put("CarType", trpmTestReport.getCarType());
            ja.put("CarModel", trpmTestReport.getCarModel());
            ja.put("CarAge", trpmTestReport.getCarAge());
        }

        JSONObject dataElement = new JSONObject();
        dataElement.put("MsgType", "TestSummeryTitleCarType");
        dataElement.put("Data", ja);
        dataElement.put("Height", 0); //适应高度
        dataElement.put("Seq", Seq);
        Seq++;
        jsonArray.add(dataElement);
    }

    /**
     * Rows are built in this order: the title row if today's storage exists, then one row per
     * storage with a nonzero date number.
     */
    public void Query() {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("errorCode", 0);
        jsonObject.put("Rerefresh", true);
        JSONArray ArrayRPMData = new JSONArray();

        final CStorageDetail todayStorage= CTodayString.Instance().GetStorageDetail();
        if (todayStorage != null) {
            AddTitle(ArrayRPMData, todayStorage.getRaldaTo(0)); //添加当天车辆信息
        }
        // This is 1 when a title row was added and 0 otherwise.
        final int FirstDataPos = ArrayRPMData.size();
        // Reads positions in reverse, so with a count of 3 the order is position 2, then 1, then
        // 0, and the highest position is listed first.
        for (int i=0;i<GetCount();i++){
            CFuncTestSummeryData StorageData=CFuncTestSummeryData.GetData(GetCount()-i-1);
            // A summary for an absent storage comes back with DateNum 0, so it is left out of the
            // list.
            if(StorageData==null||StorageData.DateNum==0){
                continue;
            }
            JSONObject dataElement = new JSONObject();
            dataElement.put("Title", StorageData.DateNum);
            dataElement.put("DateNum", StorageData.DateNum);
            dataElement.put("RPMPSD", StorageData.rpmpsd);
            dataElement.put("RunningRPMPSD", StorageData.runningrpmpsd);
            dataElement.put("SumPSD", StorageData.sumpsd);
            dataElement.put("GongZhen", StorageData.GongZhen);
            dataElement.put("TorqueLag",StorageData.TorqueLag);

            dataElement.put("Type", "TestSummeryData");
            Seq++;
            ArrayRPMData.add(dataElement);
        }

        // The data rows are pushed to ListBase before any selection, because DoSelectItem reads
        // rows back from ListBase.CommonList.
        ListBase.notifyDataSetChanged(ArrayRPMData);
        // Auto-selects only when at least one data row exists, reporting OnClick as false.
        if(ArrayRPMData.size()>FirstDataPos){
            DoSelectItem(FirstDataPos,false);
        }

    }

    /**
     * Does nothing without a listener or for an empty row; only date numbers above zero reach the
     * listener.
     */
    void DoSelectItem(int position,boolean OnClick){
        if(onDateNumChanged==null){
            return;
        }
        JSONObject js = (JSONObject) ListBase.CommonList.get(position);
        if (js.isEmpty()) {
            return;
        }
        final long dateNum=Util.CheckNull(js.getInteger("DateNum"));
        if(dateNum<=0){
            return;
        }
        onDateNumChanged.OnDateNumChanged(dateNum,OnClick);
    }

    /**
     * Read again on every loop pass in Query, so it always reflects the storage manager's current
     * count.
     */
    public int GetCount(){
        return CStorageManager.Instance().GetStorageCount();
    }
}
