/*
 * Loads one summary list from the server and shows it as a scrolling list; the entries are taken
 * from the reply's ResultList. The class is a lazily created singleton, and InitListBase must run
 * first because it binds the list view and issues the first request. Refreshes from the list's own
 * Query hook go through the same request. The IsQuery flag lets only one request run at a time and
 * is cleared in both the success and failure callbacks. Each entry's Type field picks its cell
 * class.
 */
package com.IxneRel.VehicleDynamicResult;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.CommonList.CellCommonSmallSingleTips;
import com.IxneRel.CommonList.CommonGetCellClsType;
import com.IxneRel.Main.User;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class CPageHelp {
    static private CPageHelp instance = null;

    public static CPageHelp Instance() {
        if (null == instance) instance = new CPageHelp();
        return instance;
    }

    boolean IsQuery = false;

    /**
     * List adapter whose cell class is chosen per entry. Entries whose Type maps to no known cell
     * fall back to the small single-tips cell rather than failing.
     */
    CCommonListBaseEx ListBase = new CCommonListBaseEx(null) {
        @Override
        public Class<?> GetCellClsType(int position) {
            JSONObject json = CommonList.getJSONObject(position);
            Class<?> res = CommonGetCellClsType.GetCellClsType(Util.getString(json, "Type"));
            if (null != res) return res;
            return CellCommonSmallSingleTips.class;
        }

        @Override
        public void Query() {
            // QueryEnd is called as soon as the request is sent, not when the reply comes; the new
            // rows appear later, when QueryResult hands the array to the list.
            CPageHelp.this.Query();
            QueryEnd();
        }
        @Override
        public void OnItemClickListener(int position, View view) {}
    };

    void InitListBase(View view) {
        ListBase.InitList(view);
        // A one-pixel dark divider between rows.
        ListBase.vListBase.setDivider(new ColorDrawable(Color.parseColor("#202020")));
        ListBase.vListBase.setDividerHeight(1);
        Query();
    }


    void QueryResult(JSONObject json) {
        // The whole list is replaced by the reply's ResultList array, so rows from the previous
        // reply do not remain.
        JSONArray J = Util.getJSONArray(json, "ResultList");
        ListBase.notifyDataSetChanged(J);
    }

    void Query() {
        // A call made while a request is still running returns at once, so repeated refreshes
        // cannot pile up overlapping posts.
        if (IsQuery) return;
        IsQuery = true;
        User user = User.Instance();
        RequestParams params = new RequestParams();
        // The parameters are streamed as a JSON body. The user id, car type and model identify
        // which summary to return, and CMD selects the server operation.
        params.setUseJsonStreamer(true);
        params.put("uid", user.getId());
        params.put("phone", "AndNewCar");
        params.put("MANUFACTURER", Build.MANUFACTURER);
        params.put("BRAND", Build.BRAND);
        params.put("Version", 2);
        params.put("CarType", user.getCartype());
        params.put("CarModel", user.carmodel);
        params.put("CMD", "QuerySummery");
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post("http://p.service.example/tsvr/NewCarDetection", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The flag is cleared before parsing, so a body that fails to parse still lets the
                // next Query go out.
                IsQuery = false;
                try {
                    JSONObject json = JSON.parseObject(new String(responseBody));
                    CPageHelp.this.QueryResult(json);
                } catch (JSONException e) {
                    // malformed response is ignored
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                IsQuery = false;
                // A failure only logs the body, if one came back; the list keeps its current rows.
                if (null != responseBody) Log.v("IxneRel", "onFailure Recv:" + new String(responseBody));
            }
        });
    }
}
