/*
 * Shows a full-screen list of car models for one brand, the first of two pickers. CreateNew stores
 * the brand and callback on a new instance and hands it to ActivityFullScreenCommon. Init binds
 * the list, loads every model for the brand and wires the search and back buttons. Tapping a model
 * closes this screen and opens CFuncCarModelDialog with the brand, the chosen model and the same
 * callback, so the callback fires only when a series is picked there. Search text is kept in
 * Preferences under "CarType.QueryString", separate from the series screen's key.
 */
package com.IxneRel.CarType;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.ICallBackResultSN;
import com.IxneRel.Common.Preferences;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class CFuncCarTypeDialog implements ActivityFullScreenCommonFunc {
    ICallBackResultSN CallBack;
    String CarBrand="";
    /**
     * Set in Init; the item-click handler calls get() on it to close the screen.
     */
    WeakReference<ActivityFullScreenCommon> activityRef;
    public static void CreateNew( String carBrand,ICallBackResultSN cb) {
        CFuncCarTypeDialog Func=new CFuncCarTypeDialog();
        Func.CallBack=cb;
        Func.CarBrand=carBrand;

        ActivityFullScreenCommon.CreateNew(Func);
    }
    /**
     * Every row uses CellCarType. Query only calls QueryEnd, so rows come only from QueryResult.
     */
    CCommonListBaseEx ListBase=new CCommonListBaseEx(null) {
        @Override
        public Class<?> GetCellClsType(int pos) {
            return CellCarType.class;
        }

        @Override
        public void OnItemClickListener(int position, View view) {
            JSONObject object = CommonList.getJSONObject(position);
            // The model title becomes the CarType of the series picker opened below.
            final String modelTitle = Util.getString(object, "modelTitle");

            // This screen is closed before the series picker opens, so going back from the series
            // picker does not return here.
            activityRef.get().finish();

            final String carBrand = CarBrand;
            CFuncCarModelDialog.CreateNew(carBrand,modelTitle,CallBack);
        }
        @Override
        public void Query() {
            QueryEnd();
        }
    };
    /**
     * Binds the list and loads all models for CarBrand with an empty search string.
     */
    void InitListBase(View view)
    {
        ListBase.InitList(view.findViewById(R.id.MainView));

        Query(CarBrand,"");
    }
    @Override
    public int GetLayoutId() {
        return R.layout.cartype_cartype_select;
    }

    @Override
    public void Init(ActivityFullScreenCommon ac)
    {
        CFuncCommon.InitTransStatusBar(ac, "#f5f5f5",true);

        activityRef = new WeakReference<ActivityFullScreenCommon>(ac);

        InitListBase(ac.findViewById(R.id.MainView));

        final EditText evQueryString =  ac.findViewById(R.id.querystring);

        // The menu button acts as search: it saves the typed text, then queries again with it.
        ac.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String querystring = evQueryString.getText().toString();
                Preferences.saveString("CarType.QueryString", querystring);

                Query(CarBrand,querystring);
            }
        });

        // Gaining focus refills the field with the last saved search, replacing its current text.
        evQueryString.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    return;

                evQueryString.setText(Preferences.getString("CarType.QueryString", ""));
            }
        });

        ac.findViewById(R.id.btn_back).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.finish();
            }
        });
    }
    @Override
    public void onResume() {

    }
    @Override
    public void onPause() {

    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
    @Override
    public void onDestroy() {

    }


    /**
     * Replaces the list contents with the array under "carModelTitleList".
     */
    void QueryResult(
            JSONObject resp) {
        JSONArray carModelTitleList = Util.getJSONArray(resp, "carModelTitleList");
        ListBase.notifyDataSetChanged(carModelTitleList);
    }

    /**
     * Same request shape as the series picker, but keyed by brand title and sent to the model-list
     * endpoint.
     */
    void Query(String carBrandTitle,String querystring){
        RequestParams rp = new RequestParams();
        // Parameters go out as a JSON body.
        rp.setUseJsonStreamer(true);
        rp.put("uid", CFuncCommon.Uid);
        rp.put("phone", "And");
        rp.put("Version", 13);
        rp.put("MANUFACTURER", Build.MANUFACTURER);
        rp.put("QueryString",querystring);
        rp.put("carBrandTitle",carBrandTitle);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type","application/x-www-form-urlencoded; charset=UTF-8");
        client.post("https://p.carquery.example/tsvr/QueryCarModelTitleList", rp,new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // A reply that fails to parse is dropped, leaving the current rows
                        // unchanged.
                        try {
                            JSONObject obj = JSON.parseObject(new String(responseBody));
                            QueryResult(obj);
                        }catch (Exception e){

                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Failures are only logged; the list keeps its rows.
                        if(responseBody!=null){
                            Log.v("IxneRel","onFailure Recv:"+new String(responseBody));
                        }
                    }

                }
        );
    }

}
