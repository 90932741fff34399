/*
 * Handles the server's startup options reply and the checks that decide whether the app may use
 * paid features. DispOptionStartUP posts device, user and network details with a Mode. A
 * successful reply goes through HdlData into HdlStartupPopupData. That method stores flags in the
 * "Config" preferences, saves the grant info, and then either opens the new-car grant dialog or
 * asks for a software update. OnlyQueryGrant refreshes only the grant info. CheckGrantToUseT runs
 * its callback at once if already granted; otherwise it keeps the callback weakly so
 * DoGrantToUseTCallback can run it later.
 */
package com.IxneRel.StartupPop;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.NorteTix.CAutoMgr;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.Main.CFuncBase;
import com.IxneRel.Main.CPayManager;
import com.IxneRel.Main.MainActivity;
import com.IxneRel.Main.User;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zf.iosdialog.widget.iosAlertDialog;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class CStartupPopup {
    /**
     * Created eagerly when the class loads, so Instance() never returns null and every caller
     * shares one IsRunning flag and one stored callback.
     */
    static CStartupPopup sStartupPopup = new CStartupPopup();
    public static CStartupPopup Instance(){
        return sStartupPopup;
    }

    //保存云端下发的 IsNotifyXYDL 设置
    void SaveIsNotifyXYDL(JSONObject jsResult) {
        // The flag is passed through Util.CheckNull first, so a reply that lacks the key still
        // yields a boolean to store.
        boolean IsNotifyXYDL = Util.CheckNull(jsResult.getBoolean("IsNotifyXYDL"));

        SharedPreferences preferences = CAutoApp.MyContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IsNotifyXYDL", IsNotifyXYDL);
        // commit writes synchronously, so the value is on disk before the log line below runs.
        editor.commit();
        Log.v("IxneRelIsNotifyXYDL", String.format("SaveIsNotifyXYDL---IsNotifyXYDL[%b]", IsNotifyXYDL));
    }


    /**
     * Uses apply, so the write to "Config" finishes in the background and does not block the
     * caller.
     */
    public void SetLBSEnable(boolean val){
        SharedPreferences preferences = CAutoApp.MyContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("EnableLBSFlag", val);
        editor.apply();
    }

    public void HdlStartupPopupData(JSONObject jsResult) {
        // A null reply is ignored, so no stored setting changes.
        if(jsResult == null)    return;

        //数据是否保存到本地
        CAutoMgr.StorageOrigData = Util.CheckNull(jsResult.getBoolean("StorageOrigData"));
        //保存LBS是否启用
        SetLBSEnable(Util.CheckNull(jsResult.getBoolean("EnableLBS")));
        //保存云端数据是否解析行驶记录
        SaveIsNotifyXYDL(jsResult);
        // The grant info is saved before the branch below, so it is updated whether or not the
        // new-car dialog opens.
        JSONObject jsGrant = jsResult.getJSONObject("Grant");
        CPayManager.Instance().SaveGrantInfo(jsGrant);

        JSONObject jsGrantToUseNewCar = jsResult.getJSONObject("GrantToUseNewCar");
        // A GrantToUseNewCar object in the reply takes priority, and the version check is skipped
        // for that reply.
        if(jsGrantToUseNewCar != null){
            GrantToUseNewCarDialog.CreateNew(MainActivity.Instance(), jsGrantToUseNewCar);

        }else{
            //要求的版本高于2时提示升级软件
            JSONObject js = jsResult.getJSONObject("ReqVersion");
            // The request always sends Version 2, so only a required Version of 3 or more triggers
            // the update prompt: 3 prompts, 2 does not.
            if (js != null && Util.getInt(js, "Version") > 2) {
                CFuncCommon.ReqUpdateSoft(MainActivity.Instance());
            }
        }
    }

    void HdlData(byte []binResult){
        if(binResult == null)  return;
        // The bytes are decoded with the platform default charset, and a body that does not parse
        // to a JSON object is dropped.
        String szJs = new String(binResult);
        JSONObject jsResult = JSON.parseObject(szJs);
        if(jsResult == null){
            return;
        }

        HdlStartupPopupData(jsResult);
    }

    /**
     * Overloads default ErrMsg and esId to null: with no ErrMsg a failed request shows nothing,
     * and with no esId the ESId field is not sent.
     */
    public void DispOptionStartUP(final String Mode){
        DispOptionStartUP(Mode, null);
    }
    public void DispOptionStartUP(final String Mode, final String ErrMsg){
        DispOptionStartUP(Mode, ErrMsg, null);
    }
    boolean IsRunning = false;
    public void DispOptionStartUP(final String Mode, final String ErrMsg, final String esId){
        // A request already in flight makes later calls return at once, so overlapping calls are
        // dropped, not queued. The flag is cleared only in the response handlers.
        if(IsRunning)    return;
        IsRunning = true;
        // Stays 0 when no storage manager instance exists.
        int StorageCount = 0;
        if(CStorageManager.Instance() != null){
            StorageCount = CStorageManager.Instance().GetStorageCount();
        }

        User u = User.Instance();
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", u.getId());
        params.put("phone", "AndNewCar");
        params.put("StorageCount", StorageCount);
        params.put("MANUFACTURER", android.os.Build.MANUFACTURER);
        params.put("BRAND", android.os.Build.BRAND);
        params.put("Version", 2);
        // NoWechat is true when the WeChat app is not installed on the device.
        params.put("NoWechat", !CFuncBase.Instance().wxapi.isWXAppInstalled());
        //有终端ID时一并发送
        if(esId != null)    params.put("ESId", esId);

        //是否为wifi网络
        params.put("IsWifi", CAutoApp.isWifiConnected());

        //Mode参数区分不同的提示请求
        params.put("Mode", Mode);
        // Mode must not be null, because equalsIgnoreCase is called on it.
        if(Mode.equalsIgnoreCase("UsageList")){
            params.put("ForceUsageList", true);
        }

        SharedPreferences config = CAutoApp.MyContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        // Falls back to "Detection" when no FuncVersion has been stored yet.
        String FuncVersion = config.getString("FuncVersion", "Detection");
        params.put("FuncVersion", FuncVersion);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Timeout of 3000 ms.
        client.setTimeout(3000);
        client.post("http://api.carapp.example/tsvr/DispOptionStartUP", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] binResult) {
                // The flag is cleared before the reply is handled, so a call made while handling
                // it, such as from a dialog it opens, is not blocked.
                IsRunning = false;
                HdlData(binResult);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] binResult, Throwable throwable) {
                IsRunning = false;
                // With no ErrMsg a failure is silent, and the user sees no dialog.
                if(ErrMsg == null)  return;

                iosAlertDialog Diag = new iosAlertDialog(MainActivity.Instance()).builder()
                        .setTitle("网络故障")
                        .setMsg(ErrMsg);
                Diag.setCancelable(true);
                Diag.show();
            }
        });
    }
    /**
     * Sends a reduced request in "GrantToUseT" mode. It only refreshes the saved grant info and
     * does not touch the IsRunning guard.
     */
    public void OnlyQueryGrant(final Runnable callback) {
        User u = User.Instance();
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", u.getId());
        params.put("phone", "AndNewCar");
        params.put("MANUFACTURER", android.os.Build.MANUFACTURER);
        params.put("BRAND", android.os.Build.BRAND);
        params.put("Version", 2);
        params.put("IsWifi", CAutoApp.isWifiConnected());
        params.put("Mode", "GrantToUseT");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.setTimeout(3000);
        client.post("http://api.carapp.example/tsvr/DispOptionStartUP", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] binResult) {
                // The callback runs on every path: empty body, unparsable body, success and
                // failure.
                if(binResult == null){
                    DoRunnable(callback);
                    return;
                }
                String szJs = new String(binResult);
                JSONObject jsResult = JSON.parseObject(szJs);
                if(jsResult == null){
                    DoRunnable(callback);
                    return;
                }
                JSONObject jsGrant = jsResult.getJSONObject("Grant");
                CPayManager.Instance().SaveGrantInfo(jsGrant);
                DoRunnable(callback);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] binResult, Throwable throwable) {
                DoRunnable(callback);
            }
        });
    }

    /**
     * Runs the callback if it is non-null. Shared by the handlers here and by the grant dialog
     * flow.
     */
    static void DoRunnable(Runnable callback){
        if(callback != null){
            callback.run();
        }
    }

    /**
     * Held weakly, so the callback can be collected if its owner drops it, and get() then returns
     * null.
     */
    private WeakReference<Runnable> GrantToUseTCallback;
    public void CheckGrantToUseT(Runnable callback, final Context context){
        // Clears any callback kept from an earlier check, so an already granted check cannot later
        // fire a stale one.
        GrantToUseTCallback = null;
        if(CPayManager.Instance().IsGrantToUse("GrantToUseT")){
            //已经授权，直接执行
            DoRunnable(callback);
            return;
        }
        GrantToUseTCallback = new WeakReference<>(callback);

        // The no-network dialog only informs the user. The request below is still sent and fails
        // with the given error message.
        if(!CAutoApp.isNetworkConnected()) {
            final iosAlertDialog Diag = new iosAlertDialog(context);
            Diag.builder();
            Diag.setTitle("没有网络");
            Diag.setMsg("请设置网络后再试");
            Diag.setNegativeButton("好的", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Diag.dismiss();
                }
            });
            Diag.setCancelable(false);
            Diag.show();
        }
        Instance().DispOptionStartUP("GrantToUseT", "需要网络，检查软件是否已经付费");
    }
    /**
     * Does nothing if no callback was stored or if it has been collected.
     */
    public void DoGrantToUseTCallback() {
        if ( GrantToUseTCallback == null) return;
        CStartupPopup.DoRunnable(GrantToUseTCallback.get());
    }
}
