/*
 * Runs a full-screen car brand picker by implementing the ActivityFullScreenCommonFunc hooks, with
 * Init receiving the hosting activity. Init binds the list and the search box and immediately
 * posts an empty query; the server's brand list reaches the list through QueryResult. The search
 * button stores the query text in Preferences and posts it, and that stored text is put back into
 * the box when the box gains focus. Picking a row records the brand in the static CarBrand, opens
 * CFuncCarTypeDialog with the same callback, and closes this screen.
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
import com.IxneRel.Main.User;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class CFuncCarBrandDialog implements ActivityFullScreenCommonFunc {
    /**
     * Holds the brand title of the last row picked. Because it is static, it outlives this screen
     * and is shared by every instance.
     */
    public static String CarBrand = "";
    public static String CarType = "";
    /**
     * Set by CreateNew and passed on unchanged to CFuncCarTypeDialog when a brand is picked.
     */
    ICallBackResultSN CallBack;
    /**
     * Set in Init and used to finish the host after a pick. It is held weakly, so this object does
     * not keep the activity alive.
     */
    WeakReference<ActivityFullScreenCommon> that;

    /**
     * The callback is stored before the host is asked to create the screen, so it is in place for
     * Init and for row clicks.
     */
    public static void CreateNew(ICallBackResultSN CallBack) {
        CFuncCarBrandDialog callObj = new CFuncCarBrandDialog();
        callObj.CallBack = CallBack;
        ActivityFullScreenCommon.CreateNew(callObj);
    }

    @Override
    public int GetLayoutId() {
        return R.layout.cartype_brand_select;
    }

    /**
     * Rows render as CellCarBrand, and their data comes only from QueryResult; the list's own
     * Query just ends immediately.
     */
    CCommonListBaseEx ListBase = new CCommonListBaseEx(null) {
        @Override
        public Class<?> GetCellClsType(int position) {
            return CellCarBrand.class;
        }

        @Override
        public void OnItemClickListener(int position, View v) {
            // The title is read from the row's brandTitle field. Opening the type dialog before
            // finishing this screen keeps the picker chain going, and the result reaches the
            // caller through the type dialog's use of the same callback.
            CarBrand = Util.getString(CommonList.getJSONObject(position), "brandTitle");

            CFuncCarTypeDialog.CreateNew(CarBrand, CallBack);

            that.get().finish();
        }

        @Override
        public void Query() {
            QueryEnd();
        }
    };

    @Override
    public void Init(ActivityFullScreenCommon a) {
        CFuncCommon.InitTransStatusBar(a, "#f5f5f5", true);
        that = new WeakReference<>(a);
        // Passes the MainView itself; InitListBase looks MainView up again from it, and
        // View.findViewById answers that lookup with the view itself when its id matches.
        InitListBase(a.findViewById(R.id.MainView));

        final EditText evQueryString = (EditText) a.findViewById(R.id.querystring);
        a.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String queryString = evQueryString.getText().toString();
                // The query is saved before it is sent, so the field can restore it on a later
                // focus.
                Preferences.saveString("CarBrand.QueryString", queryString);

                Query(queryString);
            }
        });

        evQueryString.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only on gaining focus; the saved text then replaces whatever the field
                // holds.
                if (!hasFocus)
                    return;

                evQueryString.setText(Preferences.getString("CarBrand.QueryString", ""));
            }
        });

        a.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.finish();
            }
        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Loads the whole brand list at start by sending an empty query.
     */
    void InitListBase(View view) {
        ListBase.InitList(view.findViewById(R.id.MainView));
        Query("");
    }

    /**
     * The brand rows are expected under carBrandTitleList in the reply.
     */
    void QueryResult(JSONObject jsonObject) {
        JSONArray dataArray = Util.getJSONArray(jsonObject, "carBrandTitleList");
        ListBase.notifyDataSetChanged(dataArray);
    }

    /**
     * Posts a JSON-streamed body holding the user id, a fixed client marker, protocol version 2,
     * the device manufacturer and the query text.
     */
    void Query(String queryString) {
        User user = User.Instance();

        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", user.getId());
        params.put("phone", "AndNewCar");
        params.put("Version", 2);
        params.put("MANUFACTURER", Build.MANUFACTURER);
        params.put("QueryString", queryString);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        httpClient.post("https://p.carservice.example/tsvr/QueryCarBrandTitleList", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any error while decoding or parsing the reply is swallowed, and the list keeps
                // its previous rows.
                try {
                    String recvText = new String(responseBody);
                    JSONObject profileObject = JSON.parseObject(recvText);
                    QueryResult(profileObject);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure only logs the body when there is one; the list is not changed.
                if (responseBody != null) {
                    Log.v("IxneRel", "onFailure Recv:" + new String(responseBody));
                }
            }
        });
    }
}
