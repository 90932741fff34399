/*
 * Loads a per-user summary of results from the server and shows it as a list whose row types come
 * from each item's "Type". InitListBase must run first, because Query reads the EnableMng checkbox
 * and QueryResult shows or hides it. A list refresh goes through the same Query, which sends one
 * POST at a time and passes the parsed reply to QueryResult. Tapping a row opens
 * CResultDetailReportDialog for that result and hides the row's badge.
 */
package com.IxneRel.VehicleDynamicResult;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Preferences;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.CommonList.CellCommonSmallSingleTips;
import com.IxneRel.CommonList.CommonGetCellClsType;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class CReportTabResultSummery {

    private static CReportTabResultSummery instance;

    public static CReportTabResultSummery Instance() {
        if (instance == null) instance = new CReportTabResultSummery();

        return instance;
    }

    private JSONArray ResultSummery;
    private CheckBox EnableMng;
    int QueryNum = 0;
    /**
     * Set while a request is in flight, so overlapping Query calls are dropped instead of sending
     * duplicate requests.
     */
    boolean IsQuery = false;
    private boolean IsManager = false;
    CCommonListBaseEx ListBase = new CCommonListBaseEx(null) {

        // Opens the detail view first, then records value 2 under the badge preference and hides
        // the badge on the tapped row's CarName view.
        @Override
        public void OnItemClickListener( int position, View view ) {
            QueryOnRowChanged( position );
            Preferences.saveInt("ReportBadge.CellResultSummery", 2);
            BGABadgeTextView badgeView = (BGABadgeTextView) view.findViewById(R.id.CarName);
            if (badgeView != null && badgeView instanceof BGABadgeTextView) {
                badgeView.hiddenBadge();
            }

        }


        // Unknown or missing "Type" values fall back to the single-tip cell.
        @Override
        public Class<?> GetCellClsType( int position ) {
            Class<?> type = CommonGetCellClsType.GetCellClsType(Util.getString(
                    CommonList.getJSONObject( position ), "Type" ));
            if( type != null ){
                return type;
            }
            return CellCommonSmallSingleTips.class;
        }

        // Ends the pull-refresh state at once, before the request completes. The list updates
        // later, when QueryResult runs.
        @Override
        public void Query( ) {
            QueryNum ++;

            QueryEnd();

            CReportTabResultSummery.this.Query( );
        }
    };

    /**
     * Looks up EnableMng before the first Query, which needs it.
     */
    void InitListBase( View v, int ResId ) {
        EnableMng = v.findViewById(R.id.EnableMng);
        ListBase.InitList( v.findViewById( ResId ) );
        ListBase.InitScreenShot( null );
        Query( );
    }

    /**
     * The checkbox is hidden by default and shown only when the reply flags the user as a manager.
     * Its checked state is sent back on every later query.
     */
    void QueryResult( JSONObject resp ) {
        EnableMng.setVisibility( View.GONE );
        IsManager = Util.getBoolean( resp, "IsManager" );
        if( IsManager ) {
            EnableMng.setVisibility( View.VISIBLE );
        }

        ResultSummery = Util.getJSONArray( resp, "ResultSummery" );
        ListBase.notifyDataSetChanged( ResultSummery );
    }


    /**
     * Ignores taps on rows beyond the current summary, such as footer rows.
     */
    void QueryOnRowChanged( int row )
    {
        if( row >= ResultSummery.size() )
        {
            return;
        }

        JSONObject UileData = ResultSummery.getJSONObject( row );

        String CarName = Util.getString( UileData, "CarName" );

        // Uses CarName as the dialog title, or DateNum when CarName is empty, and passes the row's
        // uid.
        CResultDetailReportDialog.CreateNew( CarName.isEmpty() ? Util.getString( UileData, "DateNum" ) :CarName,Util.getString( UileData, "uid" ));

    }

    /**
     * Sends the request as a JSON body with the device and user identifiers, command
     * "ResultSummery", scope 2 and the EnableMng state.
     */
    void Query( ) {

        if( IsQuery ) return;
        IsQuery = true;

        RequestParams params = new RequestParams();
        params.setUseJsonStreamer( true );
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", CFuncCommon.AppId);
        params.put("MANUFACTURER", Build.MANUFACTURER);
        params.put("BRAND", Build.BRAND);
        params.put("Version", 13);


        params.put("CMD", "ResultSummery");

        params.put("SummeryScope", 2);
        params.put("EnableMng", Boolean.valueOf(EnableMng.isChecked()));

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type","application/x-www-form-urlencoded; charset=UTF-8");
        client.post(CFuncCommon.BaseURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Clearing the flag before parsing means a malformed reply still allows the next
                // query.
                IsQuery = false;
                try {
                    JSONObject resp = JSON.parseObject( new String( bytes ) ) ;
                    QueryResult( resp );
                } catch (JSONException e) {
                    Log.v("IxneRel", "Resp Error:" + new String(bytes));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request also clears the flag, so a later refresh can try again.
                IsQuery = false;
                if( responseBody != null )
                {
                    Log.v("IxneRel", new StringBuilder().append("onFailure Recv:").append(new String(responseBody)).toString());
                }
            }
        } );

    }
}
