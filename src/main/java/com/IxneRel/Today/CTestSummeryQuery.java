/*
 * Shows a pull-to-refresh list of test summaries fetched by HTTP POST, with an entry for today's
 * stored data added locally. Init binds the views and starts the first Query. The response goes
 * through HdlData and HdlDataImpl, which replace MsgList and merge today's entry through MergToday
 * and MergMsgItemToList before the adapter refreshes. IsQuerying lets only one request run at a
 * time. Tapping a row passes that row's DateNum to CTodayString, closes the activity and runs the
 * RReturn callback.
 */
package com.IxneRel.Today;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageDetailAnylize;
import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.ActivityCommon;
import com.IxneRel.Common.ActivityCommonFunc;
import com.IxneRel.Common.CAsyncHttpClient;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.CTestDataListBase;
import com.IxneRel.Main.CTodayString;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import net.bravevel.app.AppContext;

/**
 * Keeps the hosting activity only through a WeakReference, so each callback checks it before
 * touching views.
 */
public class CTestSummeryQuery extends CTestDataListBase implements ActivityCommonFunc
{
    static public String URL = "http://api.example/tsvr/getTestSummery";
    /**
     * Set by Query; cleared on failure and in HdlData, so pulls made while a request is pending
     * are ignored.
     */
    boolean IsQuerying = false;
    /**
     * Callback run shortly after a row is tapped and the activity is finished; may be null.
     */
    Runnable RReturn = null;
    WeakReference<ActivityCommon> MyActivity;
    /**
     * Holds the "ShareFunc" object from the last good response, or null if the response had none.
     */
    JSONObject ShareFunc = null;
    public CTestSummeryQuery(Runnable run)
    {
        RReturn = run;
        ActivityCommon.CreateNew(this);
    }
    /**
     * Builds an instance without keeping a reference; the constructor passes it to
     * ActivityCommon.CreateNew.
     */
    static public void CreateNew(Runnable run)
    {
        new CTestSummeryQuery(run);

    }
    public void Init(ActivityCommon MainActivity)
    {
        MyActivity = new WeakReference<>(MainActivity);
        // The views must be looked up before InitList and Query, because the response handlers use
        // swipeRefreshLayout and Adapter.
        vListBase = (ListView)MyActivity.get().findViewById(R.id.listview_refresh);

        swipeRefreshLayout = (SwipeRefreshLayout) MyActivity.get().findViewById(R.id.layout_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Query();
            }
        });
        InitList();
        vListBase.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3){
                // The click can arrive after the activity has been cleared in onDestroy.
                if( MyActivity.get()==null ) return;
                JSONObject MsgItem = (JSONObject) MsgList.get(arg2);
                JSONObject MsgData = Util.CheckNull(MsgItem.getJSONObject("Data"));
                long DateNum = Util.CheckNull(MsgData.getLong("DateNum"));
                CTodayString.Instance()
                        .SetDateNum(DateNum);//通知到里面
                MyActivity.get().finish();
                HdlSystemFunc(arg2);
                if( RReturn != null ) {
                    Log.v("IxneRel","=======-------------------===1");
                    // Runs RReturn 10 ms later on the click thread's looper, after finish() and
                    // HdlSystemFunc have run.
                    new Handler().postDelayed(RReturn, 10);
                }
            }
        });
        MainActivity.ShareTo3(CFuncCommon.CreateListener(vListBase,this));
        Query();
    }
    public void onDestroy()
    {
        MyActivity.clear();
    }
    public void Query()
    {
        if(IsQuerying) return;
        IsQuerying = true;
        AppContext.getInstance().getLoginUser();
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone",  "And");
        params.put("Version", 13);
        // The page number sent is the count of items already in the list, so it is 0 before the
        // first response.
        params.put("PageNo",MsgList.size());
        params.put("StorageCount",CStorageManager.Instance().GetStorageCount());
        CAsyncHttpClient.HttpClient.post(URL, params, HttpResponseHandler);
    }
    AsyncHttpResponseHandler HttpResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Returns before HdlData when the activity is gone, so the list is not updated.
            if( MyActivity.get()==null ) return;
            HdlData(responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseString,
                              Throwable error) {
            IsQuerying = false;
            if( MyActivity.get()==null ) return;
            // Ends the refresh spinner and shows a short tip that asks the user to pull again.
            swipeRefreshLayout.setRefreshing( false );
            CAutoApp.ShortTips("网络故障，请下拉重试，或向客服反馈，谢谢！");
        }
    };
    void HdlData(byte[] responseString)
    {
        if( MyActivity.get()==null ) return;
        swipeRefreshLayout.setRefreshing( false );
        IsQuerying = false;
        // Any failure in HdlDataImpl empties the list, and the adapter is notified in both cases.
        if( HdlDataImpl(responseString) < 0 ) {
            MsgList = new JSONArray();
        }
        Adapter.notifyDataSetChanged();
    }

    void MergToday()//普通列表加入当天数据
    {
        long DateNum = CStorageManager.Instance().GetToDay();
        // Looks up today's DateNum, then its storage slot, then its detail; with no detail,
        // nothing is added.
        int seq = CStorageManager.Instance().GetStorageSeq(DateNum);
        CStorageDetail sd = CStorageManager.Instance().GetStorage(seq);
        if( sd == null ) return;

        int FirstSummeryIdx = -1;
        // Notes the index of the first "TestSummeryData" item and stops once any such item already
        // has today's DateNum.
        for( int Idx=0; Idx<MsgList.size(); Idx++ ){
            JSONObject Msgitem = MsgList.getJSONObject(Idx);
            String MsgType = Util.CheckNull(Msgitem.getString("MsgType"));
            if( MsgType.equalsIgnoreCase("TestSummeryData") ){
                if( FirstSummeryIdx < 0 ) FirstSummeryIdx = Idx;
                JSONObject MsgData = Msgitem.getJSONObject("Data");
                int dn = Util.CheckNull(MsgData.getInteger("DateNum"));
                if( sd.DateNum == dn  ) return;//有了就不加了
            }
        }

        JSONObject jo = new JSONObject();
        jo.put("Title",String.valueOf(DateNum));
        {
            jo.put("DateNum",DateNum);

            // Fills the new entry with figures computed from today's stored detail, in the same
            // field names the list cells read.
            CStorageDetailAnylize sda = new CStorageDetailAnylize();
            sda.Calc(sd);
            jo.put("RPMPSD",sda.GetRPMPSD());
            jo.put("RunningRPMPSD",sda.GetRunningRPMPSD());
            jo.put("SumPSD",String.format("%d秒",sda.MergeAnylize.XYAnylizer.SumPSDTotal.GetNum()) );
            jo.put("XYDH",sda.MergeAnylize.XYAnylizer.XYDH.GetNum());
            jo.put("XYDL",sda.MergeAnylize.XYAnylizer.XYDL.GetNum());

            jo.put("RaldaToIdx",-1);
            jo.put("datenum",DateNum);
        }

        JSONObject Msgitem = new JSONObject();
        Msgitem.put("MsgType", "TestSummeryData");//自定义类型
        Msgitem.put("Data",jo);
        Msgitem.put("Height",0);
        // The new item's Seq is the first summary index, or -1 if there is none, so
        // MergMsgItemToList puts it before the first item with a Seq of at least that value.
        Msgitem.put("Seq",FirstSummeryIdx);
        MergMsgItemToList( Msgitem );


        //所有消息统一使用同一个Seq
        for( int Idx=0; Idx<MsgList.size(); Idx++ ){
            JSONObject MsgItem = MsgList.getJSONObject(Idx);
            MsgItem.remove("Seq");
            MsgItem.put("Seq",FirstSummeryIdx);
        }

    }

    /**
     * Inserts the item just before the first item whose Seq is greater than or equal to its own,
     * and appends it if there is none. Example: with Seqs [1, 4, 7], an item with Seq 4 lands at
     * index 1, ahead of the existing 4.
     */
    void MergMsgItemToList( JSONObject Msgitem )
    {
        if( Msgitem == null ) return;
        int srcseq = Util.CheckNull(Msgitem.getInteger("Seq"));
        for( int Idx=0; Idx<MsgList.size(); Idx++ ){
            JSONObject destmsg = MsgList.getJSONObject(Idx);
            int DestSeq = Util.CheckNull(destmsg.getInteger("Seq"));
            if( DestSeq >= srcseq )
            {
                MsgList.add(Idx,Msgitem);
                return;
            }
        }
        MsgList.add(Msgitem);

    }
    /**
     * Returns -1 when the body is null, is not valid JSON, parses to null, or has a negative
     * errorCode (after showing errorMessage). Otherwise it returns 0.
     */
    int HdlDataImpl(byte[] responseString)
    {
        if( responseString == null ) return -1;
        String str = new String(responseString);
        JSONObject jobj;
        try {
            jobj = JSONObject.parseObject(str);
        } catch (JSONException e) {
            return -1;
        }
        if( jobj == null ) return -1;
        if( Util.CheckNull(jobj.getIntValue("errorCode")) < 0 ){
            CAutoApp.Alart( Util.CheckNull(jobj.getString("errorMessage")) );
            return -1;
        }

        // Replaces the whole list with the server's array and uses an empty one if the field is
        // missing, so MergToday always has a list to scan.
        MsgList = jobj.getJSONArray("MsgList");
        if( MsgList == null) MsgList = new JSONArray();
        MergToday();//合并当天处理

        ShareFunc = jobj.getJSONObject("ShareFunc");

        return 0;
    }
    @Override
    public int GetLayoutId()
    {
        return R.layout.listbase_refresh;
    }

    @Override
    public String getActionBarTitle() {
        return "车况变化";
    }

    public boolean haveSpinner()
    {
        return false;
    }
}
