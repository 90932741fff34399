/*
 * Receives callbacks from the WeChat SDK and closes itself shortly after each one. onCreate builds
 * the shared static api with the app id, passes it the launch intent, and schedules finish.
 * onNewIntent passes later intents to the same api, and every request, response and message
 * handler only reschedules the close. The api and sClassName fields are static, so SetWaitReq and
 * onCreate both overwrite the same values for all instances.
 */
package com.IxneRel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    static IWXAPI api;
    static Object sClassName;
    public static void SetWaitReq(IWXAPI _api, Object ClassName){
        api = _api;
        sClassName = ClassName;
    }
    Runnable r = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    Handler hdl = new Handler();
    /**
     * Removing the pending Runnable first keeps only one finish queued. Repeated calls push the
     * close to 10 ms after the latest call.
     */
    void BackToMain(){
        hdl.removeCallbacks(r);
        hdl.postDelayed(r,10);
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.wx_entry);

        api = WXAPIFactory.createWXAPI(this, CFuncCommon.WechatAppID, false );
        api.handleIntent(getIntent(), this);
        BackToMain();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Calling setIntent keeps getIntent in step with the newest intent. The static api from
        // onCreate handles it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    public void onReq(BaseReq req) {
        BackToMain();
    }

    public void onResp(BaseResp resp) {
        // Type 19 and a missing transaction both close just like the final branch, so every
        // response ends in BackToMain.
        if(resp.getType() == 19) {
            BackToMain();
            return;
        }

        if(resp.transaction == null){
            BackToMain();
            return;
        }

        BackToMain();
    }

    private void goToGetMsg() {
        BackToMain();
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        // The media object is cast to WXAppExtendObject with no type check. The text built from it
        // is then dropped when the close is scheduled.
        WXMediaMessage wxMsg = showReq.message;
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
        StringBuffer msg = new StringBuffer();
        msg.append("description: ");
        msg.append(wxMsg.description);
        msg.append("\n");
        msg.append("extInfo: ");
        msg.append(obj.extInfo);
        msg.append("\n");
        msg.append("filePath: ");
        msg.append(obj.filePath);
        BackToMain();
    }

    public void onShowMessageFromWXReq(WXMediaMessage wxMsg) {
        BackToMain();
    }

}
