/*
 * Singleton that loads the report summary list from the server, shows it in a list, and drives the
 * detail report from the chosen row. After each successful load, the first row is selected
 * automatically. Selecting a row, whether automatically or by tapping, calls
 * CDataTabResultDetailReport.Query and refreshes the detection list. InitListBase must run first,
 * because it binds the EnableMng checkbox that Query and QueryResult both read. Query allows only
 * one request at a time by using the IsQuery flag, which both response callbacks clear, and it
 * sends nothing while CStartWorking reports that it is working.
 */
package com.IxneRel.VDBuyCar;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Preferences;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.CommonList.CellCommonSmallSingleTips;
import com.IxneRel.CommonList.CommonGetCellClsType;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.CStartWorking;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class CReportTabResultSummery {
    /**
     * Lazily created shared instance; Instance has no locking, so it relies on being called from
     * one thread.
     */
    private static CReportTabResultSummery instance = null;
    /**
     * Incremented on each refresh request from the list; nothing in this class reads it back.
     */
    int QueryNum=0;
    /**
     * True while a summary request is outstanding, and Query returns early while it is set.
     * CVehicleDynamic.OnStopWork clears it before calling Query to force a reload.
     */
    boolean IsQuery=false;
    private boolean IsManager = false;
    /**
     * Array from the last response's "ResultSummery" key; QueryOnRowChanged indexes into it.
     */
    private JSONArray ResultSummery;
    private CheckBox EnableMng;
    public static CReportTabResultSummery Instance() {
        if (instance == null) {
            instance = new CReportTabResultSummery();
        }
        return instance;
    }

    /**
     * Per-row cell class comes from the row's "Type" via CommonGetCellClsType, with
     * CellCommonSmallSingleTips as the fallback when that lookup returns null.
     */
    CCommonListBaseEx ListBase = new CCommonListBaseEx(null) {
        @Override
        public Class<?> GetCellClsType(int position) {
            JSONObject CellData = CommonList.getJSONObject(position);
            String Type = Util.getString(CellData,"Type");
            Class cls = CommonGetCellClsType.GetCellClsType(Type);
            if(cls!=null){
                return cls;
            }
            return CellCommonSmallSingleTips.class;
        }

        @Override
        public void Query() {
            QueryNum ++;
            QueryEnd();
            CReportTabResultSummery.this.Query();
        }

        @Override
        public void OnItemClickListener(int position,View view) {
            QueryOnRowChanged(position);
            CPageReportsBuyCar.Instance().SnapToScreen(1);
            Preferences.saveInt("ReportBadge.CellResultSummery",2);
            BGABadgeTextView mReadTextBadge = view.findViewById(R.id.CarName);
            if(mReadTextBadge!=null && mReadTextBadge instanceof BGABadgeTextView){
                mReadTextBadge.hiddenBadge();
            }
        }
    };

    /**
     * The checkbox is bound before the first Query, because Query reads EnableMng.isChecked().
     */
    void InitListBase(View main,int id){
        EnableMng = main.findViewById(R.id.EnableMng);
        ListBase.InitList(main.findViewById(id));
        Query();
    }

    void QueryResult(JSONObject resp){

        // The checkbox is hidden first, so a later response without IsManager hides it again after
        // a manager response showed it.
        EnableMng.setVisibility(View.GONE);
        IsManager = Util.getBoolean(resp, "IsManager");
        if(IsManager){
            EnableMng.setVisibility(View.VISIBLE);
        }

        ResultSummery = Util.getJSONArray(resp,"ResultSummery");
        ListBase.notifyDataSetChanged(ResultSummery);
        // On an empty list no row is selected, and the detail report keeps whatever it showed
        // before.
        if(ResultSummery.size() <= 0){
            return;
        }
        QueryOnRowChanged(0);
    }
    void QueryOnRowChanged(int index){
        // An index past the last row is ignored, e.g. index 3 on a 3-row list.
        if(index >= ResultSummery.size()){
            return;
        }
        JSONObject Data = ResultSummery.getJSONObject(index);

        String CarName = Util.getString(Data,"CarName");
        String ExDataId = Util.getString(Data,"uid");

        // The row's "uid" is passed as the detail's data id together with its car name.
        CDataTabResultDetailReport.Instance().Query(CarName,ExDataId);

        long BeginTime = Util.getLong(Data,"BeginTime");
        // Timestamps are in seconds and are multiplied by 1000 into milliseconds before
        // TimeStamp2DateNum.
        int EndTime = CStorageManager.TimeStamp2DateNum(Util.getLong(Data,"CreateTime") * 1000);
        int Runtime = CStorageManager.TimeStamp2DateNum(BeginTime * 1000);
        CPageReportsBuyCar.Instance().FuncDetectionList.NotifDataChanged();
    }
    void Query(){
        // No summary request is sent while a working session is running.
        if(CStartWorking.Instanc().IsWorking()){
            return;
        }
        if(IsQuery){
            return;
        }
        IsQuery = true;

        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", CFuncCommon.AppId);
        params.put("MANUFACTURER", Build.MANUFACTURER);
        params.put("BRAND",Build.BRAND);
        params.put("Version",13);
        params.put("CMD", "ResultSummery");
        params.put("SummeryScope", 2);

        // The request carries the current checked state of the manager checkbox.
        params.put("EnableMng", EnableMng.isChecked());

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        String Url = CFuncCommon.BaseURL;
        client.post(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bs) {
                // The flag is cleared before parsing, so a malformed body does not block later
                // queries.
                IsQuery = false;
                try {
                    JSONObject resp = JSON.parseObject(new String(bs));
                    QueryResult(resp);
                }catch (JSONException e1){
                    Log.v("IxneRel","Resp Error:" + new String(bs), e1);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bs, Throwable e) {
                // On failure the flag is also cleared, so the next Query can retry.
                IsQuery = false;
                if(bs != null)Log.v("IxneRel","onFailure Recv:" + new String(bs));
            }
        });
    }

}
