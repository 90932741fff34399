/*
 * Fetches the detail report for one car from the detection server and shows its entries as list
 * rows. Query(carname) records the wanted car in CarName. QueryImpl then posts one request at a
 * time, guarded by IsQuery. The response handler discards a reply whose car no longer matches
 * CarName and requests the newer name instead. QueryResult refills ResultDetailReport in place,
 * and that array object is never reassigned, so the screenshot and extended-info helpers given it
 * in InitDisp keep seeing the current rows.
 */
package com.IxneRel.VehicleDynamicResult;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.CommonList.CellCommonSmallSingleTips;
import com.IxneRel.CommonList.CommonGetCellClsType;
import com.IxneRel.Main.User;
import com.IxneRel.VDCommon.CVDCommonFunc;
import com.IxneRel.VDCommon.CVDDispExtInfoFunc;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

// 静态 检测报告
public class CDataTabResultDetailReport  {
    private static CDataTabResultDetailReport sInstance;

    /**
     * Created on the first call and returned on every later call, so the summary tab and the
     * report page share one CarName and one result array.
     */
    public static CDataTabResultDetailReport Instance() {
        if (sInstance == null) {
            sInstance = new CDataTabResultDetailReport();
        }
        return sInstance;
    }

    CVDDispExtInfoFunc VDDispExtInfoFunc;

    WeakReference<View> that;

    /**
     * True from the moment QueryImpl posts until either handler callback runs; while it is set,
     * further requests are dropped rather than queued.
     */
    boolean IsQuery = false;
    JSONArray ResultDetailReport;
    String CarName;
    // 正在请求的车名
    String QueryingCarName = "";

    CCommonListBaseEx ListBase;

    public CDataTabResultDetailReport() {
        IsQuery = false;
        ResultDetailReport = new JSONArray();
        CarName = "";
        // 显示扩展信息模块
        VDDispExtInfoFunc = new CVDDispExtInfoFunc();
        // Each row's cell class comes from its "Type" field, falling back to the small tips cell
        // when that type is not recognised. A list refresh re-requests the current car and ends
        // the refresh state at once, without waiting for the reply.
        ListBase = new CCommonListBaseEx(null) {
            @Override
            public void OnItemClickListener(int row, View arg1) {
            }

            @Override
            public Class<?> GetCellClsType(int row) {
                JSONObject data = CommonList.getJSONObject(row);
                Class<?> cls = CommonGetCellClsType.GetCellClsType(Util.getString(data,"Type"));
                if (cls != null)
                    return cls;
                return CellCommonSmallSingleTips.class;
            }
            @Override
            public void Query() {
                CDataTabResultDetailReport.this.Query();
                QueryEnd();
            }
        };
    }

    void InitDisp(View root) {
        that = new WeakReference<>(root);
        ListBase.InitList(root);
        // 初始化截屏
        CVDCommonFunc.InitScreenShot(ListBase, ResultDetailReport, true);
        VDDispExtInfoFunc.InitDispExtInfo(ListBase, ResultDetailReport);
    }

    void QueryResult(JSONObject json) {
        // Cleared and refilled rather than replaced, because InitDisp handed this same array to
        // the screenshot and extended-info helpers.
        ResultDetailReport.clear();
        ResultDetailReport.addAll(Util.getJSONArray(json, "DetailReport"));
        ListBase.notifyDataSetChanged(ResultDetailReport);
    }

    void Query()	{
        QueryImpl(CarName);
    }

    void Query(String carname) {
        CarName = carname;
        QueryImpl(CarName);
    }

    void QueryImpl(String carname) {
        // An empty name means no car has been chosen yet, so nothing is sent.
        if (carname.isEmpty())
            return;
        // A request made while another is running is dropped, but CarName has already been
        // updated, so the handler's name check picks it up afterwards.
        if (IsQuery)
            return;
        IsQuery = true;
        QueryingCarName = carname;

        User user = User.Instance();
        RequestParams params = new RequestParams();

        params.setUseJsonStreamer(true);
        params.put("uid", user.getId());
        params.put("phone","AndNewCar");
        params.put("MANUFACTURER",Build.MANUFACTURER);
        params.put("BRAND",Build.BRAND);
        params.put("Version", 2);
        params.put("CarType", user.getCartype());
        params.put("CarModel", user.carmodel);

        params.put("CarName", carname);
        params.put("CMD","DetailReport");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");

        String URLStr = "https://api.cardetect.example/tsvr/NewCarDetection";
        client.post(URLStr, params, HttpHdl);
    }
    AsyncHttpResponseHandler HttpHdl = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            IsQuery = false;
            // Example: a request for car A is in flight and Query("B") sets CarName to B but is
            // dropped by IsQuery. When A's reply arrives, B differs from A, so that reply is
            // ignored and B is requested.
            if (!CarName.equals(QueryingCarName)) {
                Query();
                return;
            }
            JSONObject json = null;
            try {
                // A body that fails to parse is ignored, and the list keeps its previous rows.
                json = JSON.parseObject(new String(responseBody));
                QueryResult(json);
            } catch (JSONException e) {
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            IsQuery = false;
            // A failed request is repeated only when the car name has changed meanwhile; a failure
            // for the same car is not retried.
            if (!CarName.equals(QueryingCarName))
                Query();
            if (responseBody!=null)
                Log.v("IxneRel","onFailure Recv:"+new String(responseBody));
        }
    };
}
