/*
 * Shows a full-screen list of car series for one brand and model, loaded from a remote endpoint,
 * and returns the picked series through a callback. CreateNew stores the brand, model and callback
 * on a new instance and hands it to ActivityFullScreenCommon. Init records the activity, binds the
 * list, runs an unfiltered query and wires the search, back and key handlers. Each query posts to
 * the server, and a parsed reply replaces the list rows through QueryResult. Tapping a row closes
 * the screen and passes brand, model and series title to the callback. Search text is kept in
 * Preferences under "CarModel.QueryString".
 */
package com.IxneRel.CarType;

import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.ICallBackResultSN;
import com.IxneRel.Common.OnKeyDownListener;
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

public class CFuncCarModelDialog implements ActivityFullScreenCommonFunc {
    /**
     * May be null; the item-click handler checks before calling it.
     */
    ICallBackResultSN CallBack;
    public String CarType = "";
    public String CarBrand = "";
    /**
     * Held weakly so this object does not keep the activity alive; the item-click handler calls
     * get() on it, so it must be set by Init first.
     */
    WeakReference<ActivityFullScreenCommon> activityRef;
    public static void CreateNew(String carBrand,String carType,ICallBackResultSN cb) {
        CFuncCarModelDialog Func=new CFuncCarModelDialog();
        Func.CallBack=cb;
        Func.CarBrand=carBrand;
        Func.CarType=carType;

        ActivityFullScreenCommon.CreateNew(Func);
    }
    /**
     * Every row uses CellCarType. Query only calls QueryEnd, so the list never fetches by itself;
     * rows come only from QueryResult.
     */
    CCommonListBaseEx ListBase=new CCommonListBaseEx(null) {
        @Override
        public Class<?> GetCellClsType(int pos) {
            return CellCarType.class;
        }

        @Override
        public void OnItemClickListener(int position, View view) {
            // The row's JSON object is the element at the same position in the array last passed
            // to notifyDataSetChanged.
            JSONObject object = CommonList.getJSONObject(position);
            String serialTitle = Util.getString(object, "serialTitle");
            // The screen is closed before the callback runs, so the caller continues on whatever
            // screen is underneath.
            activityRef.get().finish();
            if(CallBack!=null)
                CallBack.onCallback(new String[]{CarBrand,CarType,serialTitle});
        }
        @Override
        public void Query() {
            QueryEnd();
        }
    };
    /**
     * Binds the list, then loads every series for CarType with an empty search string.
     */
    void InitListBase(View view)
    {
        // View.findViewById also matches the view itself, so this resolves to the same MainView
        // that Init passes in.
        ListBase.InitList(view.findViewById(R.id.MainView));

        Query(CarType,"");
    }
    @Override
    public int GetLayoutId() {
        return R.layout.cartype_cartype_select;
    }

    @Override
    public void Init(ActivityFullScreenCommon ac)
    {
        CFuncCommon.InitTransStatusBar(ac, "#f5f5f5", true);

        activityRef = new WeakReference<ActivityFullScreenCommon>(ac);

        InitListBase(ac.findViewById(R.id.MainView));

        final EditText evQueryString =  ac.findViewById(R.id.querystring);

        // The menu button acts as search: it saves the typed text, then queries again with it.
        ac.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String querystring = evQueryString.getText().toString();
                Preferences.saveString("CarModel.QueryString", querystring);

                Query(CarType, querystring);
            }
        });

        // On gaining focus the field is refilled with the last saved search, replacing what it
        // showed; for example, after searching "A4" it shows "A4" again.
        evQueryString.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    return;

                evQueryString.setText(Preferences.getString("CarModel.QueryString", ""));
            }
        });

        ac.findViewById(R.id.btn_back).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ac.finish();
            }
        });

        // Any key closes the screen; returning false leaves the event marked as not handled.
        ac.setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keycode, KeyEvent event) {
                ac.finish();
                return false;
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
     * Replaces the list contents with the array under "carSerialTitleList".
     */
    void QueryResult(
            JSONObject resp) {
        JSONArray carSerialTitleList = Util.getJSONArray(resp, "carSerialTitleList");
        ListBase.notifyDataSetChanged(carSerialTitleList);
    }

    /**
     * The request carries the user id, a fixed platform tag and version, the device maker, the
     * search text and the model title.
     */
    void Query(String carModelTitle,String querystring){
        RequestParams rp = new RequestParams();
        // Makes RequestParams send the parameters as a JSON body instead of form fields.
        rp.setUseJsonStreamer(true);
        rp.put("uid", CFuncCommon.Uid);
        rp.put("phone", "And");
        rp.put("Version", 13);
        rp.put("MANUFACTURER", Build.MANUFACTURER);
        rp.put("QueryString",querystring);
        rp.put("carModelTitle",carModelTitle);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type","application/x-www-form-urlencoded; charset=UTF-8");
        client.post("https://p.carquery.example/tsvr/QueryCarSerialTitleList", rp,new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // A reply that fails to parse is dropped, leaving the current rows in
                        // place.
                        try {
                            JSONObject obj = JSON.parseObject(new String(responseBody));
                            QueryResult(obj);
                        }catch (Exception e){

                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A failed request only logs the body, when one came back; the list is
                        // unchanged.
                        if(responseBody!=null){
                            Log.v("IxneRel","onFailure Recv:"+new String(responseBody));
                        }
                    }

                }
        );
    }
}
