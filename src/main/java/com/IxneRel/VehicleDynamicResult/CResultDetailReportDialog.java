/*
 * Loads a vehicle dynamic analysis report from the server and shows it as a full-screen list.
 * CreateNew stores the car name and other uid, then hands the controller to
 * ActivityFullScreenCommon, which uses GetLayoutId and Init. Init wires the close actions,
 * prepares the list and starts one POST. A successful response refills the shared
 * ResultDetailReport array and refreshes the list. IsQuery keeps a second request from starting
 * while one is pending.
 */
package com.IxneRel.VehicleDynamicResult;

import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.OnKeyDownListener;
import com.IxneRel.Common.Preferences;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.CommonList.CellCommonSmallSingleTips;
import com.IxneRel.CommonList.CommonGetCellClsType;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.R;
import com.IxneRel.VDCommon.CVDCommonFunc;
import com.IxneRel.VDCommon.CVDDispExtInfoFunc;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

//车辆动态分析报告
public class CResultDetailReportDialog implements ActivityFullScreenCommonFunc {
    int QueryNum = 0;
    /**
     * Set just before the POST and cleared in both the success and failure callbacks; while true,
     * Query returns without sending.
     */
    boolean IsQuery = false;
    /**
     * This one instance is given to the list, the screenshot helper and the ext-info helper, so it
     * is refilled in place and never reassigned.
     */
    private JSONArray ResultDetailReport =new JSONArray(); //list数据
    CVDDispExtInfoFunc VDDispExtInfoFunc = new CVDDispExtInfoFunc();
    String CarName = "";
    String OtherUid = "";

    public static void CreateNew(String CarName, String OtherUid) {
        CResultDetailReportDialog ctrl = new CResultDetailReportDialog();
        ctrl.CarName = CarName;
        ctrl.OtherUid = OtherUid;
        ActivityFullScreenCommon.CreateNew(ctrl);
    }

    @Override
    public int GetLayoutId() {
        return R.layout.vd_result_detailreport;
    }

    @Override
    public void Init(final ActivityFullScreenCommon activity) {
        CFuncCommon.InitTransStatusBar(activity, "#ECECEC", true);
        activity.findViewById(R.id.main_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // Any key, not just back, closes the screen.
        activity.setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                activity.finish();
                return false; //穿透模式
            }
        });
        // The list must be initialized before the response arrives, because QueryResult calls
        // notifyDataSetChanged on it.
        InitListBase(activity.getWindow().getDecorView());
        Query(CarName);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onResume() {
    }

    CCommonListBaseEx ListBase = new CCommonListBaseEx(null) {
        @Override
        public void OnItemClickListener(int position, View view) {
        }

        // Picks the cell class from the item's "Type" string; a type that CommonGetCellClsType
        // maps to null falls back to CellCommonSmallSingleTips.
        @Override
        public Class<?> GetCellClsType(int Position) {
            JSONObject ItemData = CommonList.getJSONObject(Position);
            String type = Util.getString(ItemData, "Type");
            Class<?> ClsType = CommonGetCellClsType.GetCellClsType(type);
            if (ClsType != null) {
                return ClsType;
            }
            return CellCommonSmallSingleTips.class;
        }

        @Override
        public void Query() {
            // Counts the list's load requests, then ends loading at once, so the list shows only
            // what QueryResult supplied.
            CResultDetailReportDialog.this.QueryNum++;
            QueryEnd(); //从不加载更多
        }
    };
    void InitListBase(View view) {
        ListBase.InitList(view);
        CVDCommonFunc.InitScreenShot(ListBase, ResultDetailReport, false);
        VDDispExtInfoFunc.InitDispExtInfo(ListBase, ResultDetailReport);
    }

    void QueryResult(JSONObject response) {
        // Clearing and refilling keeps the array object the helpers already hold; an empty or
        // absent "ResultDetailReport" leaves the list empty.
        ResultDetailReport.clear();
        ResultDetailReport.addAll(Util.getJSONArray(response, "ResultDetailReport"));
        ListBase.notifyDataSetChanged(ResultDetailReport);
        // Overwrites the global ReqGrantFunc with the value from each response.
        CSystemFunc.ReqGrantFunc = Util.getJSONObject(response, "ReqGrantFunc");
    }

    void Query(String CarName) {
        if (IsQuery) {
            return;
        }
        IsQuery = true;

        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", "And");
        params.put("MANUFACTURER", Build.MANUFACTURER);
        params.put("BRAND", Build.BRAND);
        params.put("Version", 13);

        params.put("CarName", CarName);
        params.put("OtherUid", OtherUid);
        params.put("DateNum", CarName);
        params.put("CMD","ResultDetailReport");

        // In garage mode the vendor name and phone from preferences are added, defaulting to empty
        // strings.
        if(CFuncCommon.IsGarage()) {
            String VendorName = Preferences.getString("GarageConfig.VendorName", "");
            String VendorTel = Preferences.getString("GarageConfig.VendorTel", "");
            params.put("VendorName", VendorName);
            params.put("VendorTel", VendorTel);
            params.put("IsGarage", true);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post("https://p.vehicle-service.example/tsvr/VehicleDynamicResult", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Cleared before parsing so a parse failure does not block later queries.
                IsQuery = false;
                try {
                    // The body is decoded with the platform default charset; parse errors and
                    // errors in QueryResult are caught and logged, leaving the list as it was.
                    JSONObject response = JSON.parseObject(new String(bytes));
                    QueryResult(response);
                } catch (Exception ex) {
                    Log.e("IxneRel", "onSuccess parse ResultDetailReport failed", ex);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                IsQuery = false;
                // The body can be null when no response arrived, so it is logged only when
                // present; the user is shown nothing.
                if (bytes != null) {
                    Log.v("IxneRel","onFailure Recv:" + new String(bytes));
                }
            }
        });
    }
}
