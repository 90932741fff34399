/*
 * Singleton behind the ranking screen: InitView binds two tabs and the rank_list rows, then
 * shortly afterwards selects tab 0. Selecting a tab stores it in CurrRankType, restyles the tabs
 * and posts a QueryVDRank request for that rank type. The reply fills seven VDRankData slots: 0 to
 * 2 hold positive ranks 1 to 3, slot 3 holds the current user's entry, and 4 to 6 hold negative
 * ranks, mapped as 7 minus rank, so rank 1 goes to slot 6 and rank 3 to slot 4.
 */
package com.IxneRel.VDBuyCar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.DateListBaseCell.VDRankData;
import com.IxneRel.Main.LoginActivity;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class CVDRankActivityMenu {
    /**
     * Icons are indexed by tab position; SelectedIcons' length also sizes the tab view arrays.
     */
    static int[] NormalIcons = {
            R.drawable.vehicledynamiclogo_n,
            R.drawable.fadongji_n,
    };
    static int[] SelectedIcons = {
            R.drawable.vehicledynamiclogo_s,
            R.drawable.fadongji_s,
    };
    private final ImageView[] mImageViews = new ImageView[SelectedIcons.length];
    private final TextView[] mTextViews = new TextView[SelectedIcons.length];
    Activity MyActivity;
    int CurrRankType = 0;
    /**
     * Seven slots: three top ranks, the user's own entry, three bottom ranks.
     */
    VDRankData[] VDRankDataList = new VDRankData[1 + 6];
    static CVDRankActivityMenu instance = null;
    public static CVDRankActivityMenu Instance() {
        if (instance == null) {
            instance = new CVDRankActivityMenu();
        }
        return instance;
    }

    void FlipMenuDisp(int idx){
        // The selected tab gets its selected icon and orange text; every other tab gets its normal
        // icon and grey text.
        for(int i=0;i<mImageViews.length;i++){
            if(i==idx){
                mImageViews[i].setImageResource(SelectedIcons[i]);
                mTextViews[i].setTextColor(Color.parseColor("#FE6A20"));
            }else{
                mImageViews[i].setImageResource(NormalIcons[i]);
                mTextViews[i].setTextColor(Color.parseColor("#818080"));
            }
        }
    }
    View.OnClickListener TabsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the tab index stored by InitView.
            int  idx = (int) view.getTag();
            int CurrScreen = GetCurrentScreen();
            SnapToScreen(idx);
        }
    };

    public void SnapToScreen(int idx){
        // Sends the request for the tab, then restyles the tabs; the reply arrives later on its
        // callback.
        DispVDRank(idx);
        FlipMenuDisp(idx);
    }

    public void InitView(final Activity act){
        MyActivity = act;

        LinearLayout lllayout = (LinearLayout)act.findViewById(R.id.lllayout);
        // Each of the first two children of lllayout must be a LinearLayout holding the icon at
        // child 0 and the label at child 1.
        for(int i=0;i<mImageViews.length;i++){
            LinearLayout item = (LinearLayout) lllayout.getChildAt(i);
            item.setOnClickListener(TabsOnClickListener);
            item.setTag(i);

            mImageViews[i] = (ImageView) item.getChildAt(0);
            mTextViews[i] = (TextView) item.getChildAt(1);
        }

        Handler handler = new Handler();
        Runnable action =new Runnable(){
            public void run() {
                SnapToScreen(0);
            }
        };
        // Tab 0 is selected 10 ms later through the main-thread handler, not inside InitView.
        handler.postDelayed(action,10);


        LinearLayout RankList = (LinearLayout)MyActivity.findViewById(R.id.rank_list);
        for(int i=0;i<VDRankDataList.length;i++){
            // Only rows that exist in rank_list get a VDRankData; slots beyond the child count
            // stay null.
            if(i < RankList.getChildCount()){
                LinearLayout User = (LinearLayout) RankList.getChildAt(i);
                VDRankDataList[i] = new VDRankData();
                VDRankDataList[i].InitId(User);
                // Slot 3 is the user's own entry, and tapping it opens the login screen.
                if(i==3){
                    User.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LoginActivity.CreateNew();
                        }
                    });
                }
            }

        }
    }

    private int GetCurrentScreen() {
        return CurrRankType;
    }
    void DispVDRank(int idx){
        CurrRankType = idx;
        // Captured per request so the reply can be matched against the tab shown when it arrives.
        final int ReqRankType = idx;
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", "And");
        params.put("MANUFACTURER", Build.MANUFACTURER);
        params.put("BRAND",Build.BRAND);
        params.put("Version",13);
        params.put("CMD", "QueryVDRank");
        params.put("RankType",CurrRankType);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        String Url = "http://api.vendor.example/tsvr/VehicleDynamicResult";
        client.post(Url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bs) {
                // A reply for a tab the user has left is dropped; e.g. tap tab 0 then tab 1, and
                // the tab 0 reply arrives with CurrRankType 1 and is ignored.
                if (ReqRankType != CurrRankType) return;
                try {
                    JSONObject resp = JSON.parseObject(new String(bs));
                    QueryResult(resp);
                }catch (Exception e1){
                    Log.e("IxneRel", "QueryVDRank result failed", e1);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bs, Throwable e) {
                if(bs != null)Log.v("IxneRel","onFailure Recv:" + new String(bs));
            }
        });
    }

    private void QueryResult(JSONObject resp){
        TextView title = (TextView) MyActivity.findViewById(R.id.main_title);
        // The title is the app name plus the label for the current rank type; the two labels match
        // the two tabs.
        String[] type = {"操控","抖动"};
        title.setText(String.format("%s%s排行榜", CAutoApp.AppName,type[CurrRankType]));
        JSONArray VDRank = Util.getJSONArray(resp,"VDRank");
        for(int i=0;i<VDRank.size();i++){
            JSONObject Rank = VDRank.getJSONObject(i);
            // An entry marked IsMe always goes to slot 3, whatever its RankNo.
            if(Util.getBoolean(Rank,"IsMe")){
                VDRankDataList[3].Disp(Rank);
                continue;
            }
            int idx = Util.getInt(Rank,"RankNo");
            if(!Util.getBoolean(Rank,"IsNega")){
                // RankNo outside 1 to 3 is ignored for both the positive and negative lists.
                if(idx >= 1 && idx <= 3){
                    VDRankDataList[idx - 1].Disp(Rank);
                }
            }else{
                if(idx >= 1 && idx <= 3){
                    VDRankDataList[7 - idx].Disp(Rank);
                }
            }
        }
    }
}
