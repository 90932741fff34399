/*
 * Shows a web page inside a list cell. InitId wraps the layout's two WebViews in a new CWebBase
 * bound to the hosting activity, and each Disp loads the item's URL into it. InitId has to run
 * before Disp, since Disp uses webBase.
 */
package com.IxneRel.DateListBaseCell;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.CWebBase;
import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

import java.util.TreeMap;

public class WebViewAdapterImpl extends AdapterIxneRelCommon {
    static TreeMap< String,View > ContentViewList =  new TreeMap<String, View>();
    Activity MyActivity;

    CWebBase webBase=null;

    public void InitId( View vi) {
        MyActivity = CAutoApp.getActivityFromView(vi);
        WebView web = (WebView)vi.findViewById(R.id.WebViewMain);
        WebView web2 = (WebView)vi.findViewById(R.id.WebViewMain2);

        webBase = new CWebBase( MyActivity, null );
        webBase.Init( web, null ,  web2 );
    }


    @Override
    protected void Disp( Object ItemData, View itemView) {
        JSONObject uidata = (JSONObject)ItemData;
        uidata.getString("URL");
        // The current page is reloaded before LoadURL is asked for the item's URL.
        webBase.GetWebView().reload();
        webBase.LoadURL(uidata.getString("URL"));

    }


    @Override
    public int GetLayoutId() {
        return R.layout.webbase;
    }
}
