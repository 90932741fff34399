/*
 * Help page built on CGuidePageMng. InitMainView sets up the base pager on the given view, wires
 * the support button to CSystemFunc, then asks the server for guide content. On success, HdlResult
 * keeps the per-page descriptions, stores the join-group config in CSystemFunc, and installs the
 * page listener and the layout list. Each guide page after the first is then filled with text and
 * an image from its description entry. A failed request, or a response that cannot be handled, is
 * retried every 4 seconds with no limit on attempts.
 */
package com.IxneRel.VDBuyCar;

import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.CGuidePageMng;
import com.IxneRel.Common.Util;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class CPageHelp extends CGuidePageMng {
    /**
     * Lazily created on the first Instance call and shared afterwards.
     */
    private static CPageHelp instance;

    public static CPageHelp Instance()
    {
        if(instance == null)
            instance = new CPageHelp();
        return instance;
    }

    void InitMainView(View v)
    {
        Init(v);

        v.findViewById(R.id.btn_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CSystemFunc.DoJoinWXGFunc();
            }
        });
        QueryGuide();
    }
    /**
     * Posts the shared uid, app id and device fields as a JSON stream with CMD QueryGuideDesc to
     * CFuncCommon.BaseURL.
     */
    void QueryGuide()
    {
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", CFuncCommon.AppId);

        params.put("MANUFACTURER", android.os.Build.MANUFACTURER);
        params.put("BRAND", android.os.Build.BRAND);


        params.put("Version", 13);

        params.put("CMD", "QueryGuideDesc");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post(CFuncCommon.BaseURL,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                try {
                    HdlResult(responseBody);
                }catch (Exception e)
                {
                    // Any exception while handling the response is routed to onFailure, so bad
                    // content is retried just like a failed request.
                    onFailure(i, headers, responseBody, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                if(responseBody != null)
                    Log.v("IxneRel","onFailure Recv:"+new String(responseBody));
                // A Handler built with no looper argument posts to the current thread's looper;
                // QueryGuide runs again after 4000 ms.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable(){
                    public void run() {
                        QueryGuide();
                    }
                }, 4000);
            }
        });
    }
    /**
     * Set only by HdlResult; entry i describes guide page i + 1.
     */
    JSONArray GuideDescList;

    void HdlResult(byte[] responseBody)
    {
        JSONObject o = JSON.parseObject(new String(responseBody));
        GuideDescList = Util.getJSONArray(o,"GuideDescList");
        CSystemFunc.JoinWXGFunc = Util.getJSONObject(o,"JoinWXGFunc");
        // The pager is configured only once data has arrived, so the page listener can read
        // GuideDescList.
        InitGuidePage();
    }
    void InitGuidePage()
    {
        setOnPageInitedListener(new CGuidePageMng.OnPageInitedListener() {
            @Override
            public void OnPageInited(int nPageIndex,int count,View view) {
                // Page 0 is the usage layout, which has no description; page n uses entry n - 1,
                // e.g. page 3 uses entry 2.
                if(nPageIndex >= 1) {
                    DispGuideDesc(nPageIndex - 1,view);
                }
            }
        });

        int[] singleProductIds = { R.layout.buy_newcar_usage,R.layout.guide_newcar_01,R.layout.guide_newcar_02,
                R.layout.guide_newcar_03,R.layout.guide_newcar_04,R.layout.guide_newcar_05
                ,R.layout.guide_newcar_06,R.layout.guide_newcar_07,R.layout.guide_newcar_08
                ,R.layout.guide_newcar_09,R.layout.guide_newcar_11
                ,R.layout.guide_newcar_12,R.layout.guide_newcar_13
                ,R.layout.guide_newcar_10
                ,R.layout.guide_newcar_14,R.layout.guide_newcar_15
        };
        int[] BuyCar2ProductIds = { R.layout.buy_car2_usage,R.layout.guide_newcar_01,R.layout.guide_newcar_02,
                R.layout.guide_newcar_03,R.layout.guide_newcar_04,R.layout.guide_newcar_05
                ,R.layout.guide_newcar_06,R.layout.guide_newcar_07,R.layout.guide_newcar_08
                ,R.layout.guide_newcar_09,R.layout.guide_newcar_11
                ,R.layout.guide_newcar_12,R.layout.guide_newcar_13
                ,R.layout.guide_newcar_10
                ,R.layout.guide_newcar_14,R.layout.guide_newcar_15
        };
        // The two layout arrays differ only in their first, usage layout, which is chosen by
        // CFuncCommon.ProjectName.
        int[] ProductIds = CFuncCommon.ProjectName.contentEquals("二手车神器")?BuyCar2ProductIds:singleProductIds;
        MyAdapter.SetLayoutIdList(ProductIds);
    }
    /**
     * Returns early for a null view, an index past the list, or a null or empty entry. Each widget
     * is filled only if the layout has it, and each text only if its value is not empty.
     */
    void DispGuideDesc(int nPageIndex,View view)
    {
        if(view == null)
            return;
        if(nPageIndex >= GuideDescList.size())
            return;
        JSONObject jsonObject = GuideDescList.getJSONObject(nPageIndex);
        if(jsonObject == null)
            return;
        if(jsonObject.isEmpty())
            return;
        TextView tv = view.findViewById(R.id.testdesc);
        if(tv != null) {
            String desc = Util.getString(jsonObject,"DescMsg");
            if(!desc.isEmpty()){
                // Passes the description, a marker string and opaque red in ARGB to CAutoApp's
                // span builder.
                tv.setText(CAutoApp.SpannableStringBuilderPackColor(desc,"提车",0xFFFF0000));
            }
        }
        tv = view.findViewById(R.id.helpMsg);
        if(tv != null) {
            String desc = Util.getString(jsonObject,"Title");
            if(!desc.isEmpty()){
                tv.setText(desc);
            }
        }
        ImageView iv = view.findViewById(R.id.guide_img);
        if(iv != null){
            // The image name is cut at its first dot before it is passed on, e.g. "guide1.png"
            // becomes "guide1".
            CFuncCommon.DispURLImg(iv,Util.getString(jsonObject,"Img").split("\\.")[0]);
        }
    }
}
