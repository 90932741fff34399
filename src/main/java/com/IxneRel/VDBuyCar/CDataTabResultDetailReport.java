/*
 * A single, lazily created instance that requests a "DetailReport" for one car name and shows the
 * rows it returns in a common list. InitDisp binds the list to a view. Query(CarName, OtherUid)
 * records the target and posts it to the shared base URL. IsQuery lets only one request run at a
 * time. When a response arrives for a car name that is no longer the target, it is dropped and the
 * current car is requested. Good responses refill ResultDetailReport and publish ReqGrantFunc to
 * CSystemFunc.
 */
package com.IxneRel.VDBuyCar;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.CommonList.CellCommonSmallSingleTips;
import com.IxneRel.CommonList.CommonGetCellClsType;
import com.IxneRel.Main.CSystemFunc;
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

public class CDataTabResultDetailReport {
    static private CDataTabResultDetailReport sInstance = null;
    /**
     * Held weakly so the single instance does not keep the view alive.
     */
    WeakReference<View> that;
    boolean IsQuery = false;
    /**
     * QueryResult clears and refills this same instance instead of assigning a new one, so the
     * array handed to the helpers in InitDisp still holds the data.
     */
    JSONArray ResultDetailReport = new JSONArray();
    String CarName = "";
    // 正在请求的车名, and the OtherUid given with CarName
    String QueryingCarName = "";
    String OtherUid = "";
    CVDDispExtInfoFunc VDDispExtInfoFunc = new CVDDispExtInfoFunc();
    CCommonListBaseEx ListBase = new CCommonListBaseEx(null){
        @Override
        public Class<?> GetCellClsType( int position ) {
            String Type = Util.getString(CommonList.getJSONObject(position), "Type");
            Class<?> res = CommonGetCellClsType.GetCellClsType(Type);
            if( res != null ) return res;

            return CellCommonSmallSingleTips.class;
        }
        @Override
        public void Query()
        {
            // A list refresh asks again for the last car with no OtherUid; QueryEnd is called at
            // once, before any response comes back.
            CDataTabResultDetailReport.this.Query();
            QueryEnd();
        }
        @Override
        public void OnItemClickListener(int ListIdx,View v){}//没理由用
    };

    /**
     * Not synchronized; the first call creates the instance.
     */
    static public CDataTabResultDetailReport Instance(){
        if( sInstance == null ) sInstance = new CDataTabResultDetailReport();
        return sInstance;
    }
    void InitDisp(View v)
    {
        that = new WeakReference<View>(v);
        ListBase.InitList(v);
        CVDCommonFunc.InitScreenShot(CDataTabResultDetailReport.this.ListBase, ResultDetailReport,true);
        VDDispExtInfoFunc.InitDispExtInfo(ListBase,ResultDetailReport);
    }

    void QueryResult(JSONObject jobj)
    {
        ResultDetailReport.clear();
        ResultDetailReport.addAll(Util.getJSONArray(jobj, "ResultDetailReport"));
        ListBase.notifyDataSetChanged(ResultDetailReport);

        JSONObject ReqGrantFunc = Util.getJSONObject(jobj, "ReqGrantFunc");
        CSystemFunc.ReqGrantFunc = ReqGrantFunc;
    }
    void Query()
    {
        QueryImpl(CarName,"");
    }
    void Query(String CarName,String OtherUid)
    {
        this.CarName = CarName;
        this.OtherUid = OtherUid;
        QueryImpl(CarName,OtherUid);
    }
    void QueryImpl(String CarName,String OtherUid)
    {
        // Sends nothing for an empty name, so Query() does nothing until Query(CarName, OtherUid)
        // has set a name.
        if (CarName.isEmpty()) return;
        // Calls made while a request is pending are dropped, but Query(CarName, OtherUid) has
        // already updated the target, which the handler checks.
        if( IsQuery ) return;
        IsQuery = true;
        QueryingCarName = CarName;
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone",CFuncCommon.AppId);
        params.put("MANUFACTURER",Build.MANUFACTURER);
        params.put("BRAND",Build.BRAND);
        params.put("Version",13);
        params.put("CarName", CarName);
        if( !OtherUid.isEmpty() ) params.put("OtherUid",OtherUid);
        params.put("CMD","DetailReport");
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type","application/x-www-form-urlencoded; charset=UTF-8");
        client.post(CFuncCommon.BaseURL, params, HttpHdl);
    }
    AsyncHttpResponseHandler HttpHdl = new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] resp) {
            IsQuery = false;
            // Example: a request for "A" is pending and Query("B", uid) is dropped by IsQuery.
            // When the reply for "A" arrives, "B" differs from "A", so that reply is thrown away
            // and "B" is requested.
            if( !CarName.equals(QueryingCarName) )
            {
                QueryImpl(CarName, OtherUid);
                return;
            }
            try {
                // A body that cannot be parsed is only logged, and the shown rows stay as they
                // were.
                JSONObject Recv = JSON.parseObject( new String(resp) );
                QueryResult(Recv);
            } catch (JSONException e) {
                Log.v("IxneRel", "Resp Error:" + new String(resp));
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] resp, Throwable error)
        {
            IsQuery = false;
            // A failed request also starts a request for the current target if it changed
            // meanwhile; otherwise the failure is only logged.
            if( !CarName.equals(QueryingCarName) )
                QueryImpl(CarName, OtherUid);
            if( resp != null )
                Log.v("IxneRel", "onFailure Recv:"+ new String(resp));
            return;
        }
    };

}
