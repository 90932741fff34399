/*
 * Shows a full-screen offer when the server says the new-car feature is not granted. It also
 * reports back once the grant appears. CheckCreateNew calls back at once for VIP users; otherwise
 * it stores the static CallBack and requests the "GrantToUseNewCar" mode. The server reply opens
 * this dialog through CreateNew. Losing window focus sets IsPaused, and regaining it re-queries
 * the grant. CheckGrant then closes the dialog and fires the callback once.
 */
package com.IxneRel.StartupPop;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.Common.ICallBackResult;
import com.IxneRel.Common.Util;
import com.IxneRel.Main.CPayManager;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;

public class GrantToUseNewCarDialog implements ActivityFullScreenCommonFunc{
    /**
     * Static, so only the most recent caller's callback is kept. It is cleared after it fires
     * once.
     */
    public static ICallBackResult CallBack = null;
    public static void CheckCreateNew(ICallBackResult CallBack){
        // VIP users skip the server round trip and get result 0 at once.
        if(CPayManager.Instance().IsAnyVIP("GrantToUseNewCar")){
            if(CallBack != null){
                CallBack.onCallback(0);
            }
            return;
        }
        GrantToUseNewCarDialog.CallBack = CallBack;
        CStartupPopup.Instance().DispOptionStartUP("GrantToUseNewCar");
    }
    JSONObject Data;

    public static void CreateNew(Activity mainActivity, JSONObject Data) {
        GrantToUseNewCarDialog Ins = new GrantToUseNewCarDialog();
        Ins.Data = Data;

        ActivityFullScreenCommon.CreateNew(Ins);
    }

    /**
     * Weak, so the listeners do not keep a finished activity alive.
     */
    WeakReference<ActivityFullScreenCommon> that;

    @Override
    public void Init(ActivityFullScreenCommon Act) {
        that = new WeakReference<ActivityFullScreenCommon>(Act);

        Act.findViewById(R.id.BtnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons hand a function description from the reply to CSystemFunc, for
                // example a payment or rebind flow.
                CSystemFunc.NewSystemFunc(Util.CheckNull(Data.getJSONObject("Func")));
            }
        });
        Act.findViewById(R.id.VIPRebind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSystemFunc.NewSystemFunc(Util.CheckNull(Data.getJSONObject("VIPRebindFunc")));
            }
        });

        Act.findViewById(R.id.closeParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(that.get() != null) {
                    that.get().finish();
                }
            }
        });

        // PriceInfo is shown only when the string is non-empty and the view exists in the layout.
        String PriceInfo = Util.CheckNull(Data.getString("PriceInfo"));
        if (!PriceInfo.isEmpty()){
            TextView priceInfo = (TextView) Act.findViewById(R.id.PriceInfo);
            if (priceInfo != null){
                priceInfo.setText(PriceInfo);
            }
        }
        String Content = Util.getString(Data,"Content");
        if(!Content.isEmpty()){
            TextView tvContent = (TextView)Act.findViewById(R.id.Content);
            tvContent.setText(Content);
        }
    }

    /**
     * Set when focus is lost, for example while a payment screen opened by a button is in front.
     * It makes the next regained focus trigger one grant query.
     */
    boolean IsPaused = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The first focus gain after creation does nothing, because IsPaused is still false.
        if (hasFocus) {
            //如果没有暂停过，不再执行,确保返回时再检查
            DelayCheck();
        } else {
            IsPaused = true;
        }
    }

    @Override
    public int GetLayoutId() {
        return R.layout.ad_granttouse_newcar;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }


    void CheckGrant(){
        // Acts only when the grant is now present and the activity still exists. Otherwise the
        // dialog stays open and the callback is kept.
        if(CPayManager.Instance().IsGrantToUse("GrantToUseNewCar") && that.get() != null){
            that.get().finish();
            if(CallBack != null){
                CallBack.onCallback(0);
                CallBack = null;
            }
        }
    }
    void DelayCheck() {
        // Clearing the flag first means repeated focus gains cause only one query per pause.
        if(!IsPaused) return;
        IsPaused = false;

        Log.v("IxneRel", "GrantToUseDialog.DelayCheck");
        CPayManager.Instance().QueryOnlyGrantInfo(new ICallBackResult() {
            @Override
            public void onCallback(int Result) {
                //查询完成后检查授权
                CheckGrant();
            }
        });
    }
}
