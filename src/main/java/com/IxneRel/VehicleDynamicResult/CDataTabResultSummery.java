/*
 * Loads the list of detection result summaries and uses the selected entry to drive the detail
 * report. InitListBase binds the list and makes the first Query. Query runs only when the user
 * holds the GrantToUseNewCar grant and no request is pending. A reply refreshes the list and
 * selects row 0. Selecting a row, by that or by a click, sends the row's CarName to the
 * CDataTabResultDetailReport singleton and refreshes CPageReports' detection list; a click also
 * moves the report pages to screen 1.
 */
package com.IxneRel.VehicleDynamicResult;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.ICallBackResult;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.CommonList.CellCommonSmallSingleTips;
import com.IxneRel.CommonList.CommonGetCellClsType;
import com.IxneRel.Main.CPayManager;
import com.IxneRel.Main.User;
import com.IxneRel.StartupPop.GrantToUseNewCarDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

// 当前车
public class CDataTabResultSummery {
    private static CDataTabResultSummery instance;
    public static CDataTabResultSummery Instance() {
        if (instance == null) {
            instance = new CDataTabResultSummery();
        }
        return instance;
    }


    /**
     * Counts refresh requests coming from the list; it is only incremented.
     */
    int QueryNum = 0;
    boolean IsQuery = false;
    private JSONArray ResultSummery;

    /**
     * A click first points the detail report at the clicked row's car, so the report page already
     * has its request going when it is shown.
     */
    CCommonListBaseEx ListBase = new CCommonListBaseEx(null) {
        @Override
        public void OnItemClickListener(int position, View arg1) {
            CDataTabResultSummery.this.QueryOnRowChanged(position);
            // 跳转到报告界面
            CPageReports.Instance().SnapToScreen(1);
        }

        @Override
        public Class<?> GetCellClsType(int row) {
            JSONObject data = CommonList.getJSONObject(row);
            Class<?> cls = CommonGetCellClsType.GetCellClsType(Util.getString(data,"Type"));
            if (cls != null)
                return cls;
            return CellCommonSmallSingleTips.class;
        }

        // A refresh ends the list's refresh state immediately, then goes through the grant dialog.
        // The summary is requested again only if, once the dialog calls back, the user holds any
        // VIP level for GrantToUseNewCar; the callback's result code is not used.
        @Override
        public void Query() {
            CDataTabResultSummery.this.QueryNum++;
            QueryEnd();
            GrantToUseNewCarDialog.CheckCreateNew(new ICallBackResult() {
                @Override
                public void onCallback(int result) {
                    if (CPayManager.Instance().IsAnyVIP("GrantToUseNewCar")) {
                        CDataTabResultSummery.this.Query();
                    }
                }
            });
        }
    };
    /**
     * The list is bound to the child view with the given id, and then the first request is made.
     */
    void InitListBase(View rootView,int resId) {
        ListBase.InitList(rootView.findViewById(resId));
        Query();
    }

    void QueryResult(JSONObject json) {
        // The field is replaced by the reply's array, and row clicks index into it.
        ResultSummery = Util.getJSONArray(json, "ResultSummery");
        ListBase.notifyDataSetChanged(ResultSummery);
        // An empty summary leaves the detail report on whatever car it last showed.
        if (ResultSummery.size() <= 0)
            return;
        QueryOnRowChanged(0);
    }

    void QueryOnRowChanged(int position) {
        // position must be a valid index into ResultSummery.
        JSONObject item = ResultSummery.getJSONObject(position);

        String CarName = Util.getString(item,"CarName");
        // The detail report stores this name and requests it, unless its own request is still in
        // flight.
        CDataTabResultDetailReport.Instance().Query(CarName);

        long BeginTime = Util.getLong(item,"BeginTime");
        long CreateTime = Util.getLong(item,"CreateTime");
        String CarNameTitle = Util.getString(item,"CarName");

        CStorageManager.TimeStamp2DateNum(CreateTime * 1000L);
        CStorageManager.TimeStamp2DateNum(BeginTime * 1000L);
        int BeginSign = (BeginTime < 0) ? -1 : ((BeginTime == 0) ? 0 : 1);

        CPageReports.Instance().FuncDetectionList.NotifDataChanged();
        // The same name is passed again. If the first call's request is still running, this call
        // only sets CarName to the value it already has and is dropped by IsQuery.
        CDataTabResultDetailReport.Instance().Query(CarNameTitle);
    }


    /**
     * Unlike the detail query, this request carries no CarName; the server answers with the whole
     * summary list for this user and device.
     */
    void Query() {
        // 是否授权购买车辆检测
        if (!CPayManager.Instance().IsGrantToUse("GrantToUseNewCar"))
            return;
        if (IsQuery)
            return;
        // Cleared in both handlers, so a failed or unparsable reply does not block later
        // refreshes.
        IsQuery = true;

        User user = User.Instance();
        RequestParams params = new RequestParams();

        params.setUseJsonStreamer(true);
        params.put("uid", user.getId());
        params.put("phone", "AndNewCar");
        params.put("MANUFACTURER", Build.MANUFACTURER);
        params.put("BRAND", Build.BRAND);
        params.put("Version", 2);
        params.put("CarType", user.getCartype());
        params.put("CarModel", user.carmodel);

        params.put("CMD","ResultSummery");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");

        String URLStr = "https://api.cardetect.example/tsvr/NewCarDetection";
        client.post(URLStr, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Reset before parsing, so a body that fails to parse still lets the next refresh
                // through.
                IsQuery = false;
                JSONObject json = null;
                try {
                    json = JSON.parseObject(new String(responseBody));
                    QueryResult(json);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                IsQuery = false;
                if (responseBody != null)
                    Log.v("IxneRel", "onFailure Recv:" + new String(responseBody));
            }
        });
    }
}
