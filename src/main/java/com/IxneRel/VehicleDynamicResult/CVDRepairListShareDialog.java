/*
 * Fetches share data for a car from the server and shows it as a full-screen card the user can
 * capture and share. CreateNew posts the request, and if the reply holds a non-empty VDShare
 * object it stores that object, the car name and the report flag on a new instance for
 * ActivityFullScreenCommon. Init then fills the title, advice, description, background image and
 * up to twelve repair slots from that object. It also wires the share button, the back key and a
 * tap on the image. Leaving through the back key or the image can open the detailed report for the
 * same car.
 */
package com.IxneRel.VehicleDynamicResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.OnKeyDownListener;
import com.IxneRel.Common.PermissionReqDialog;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class CVDRepairListShareDialog implements ActivityFullScreenCommonFunc {
    WeakReference<ActivityFullScreenCommon> MyActivity;
    JSONObject VDShare;
    String CarName = "";
    /**
     * Set by CreateNew; when true, closing through DoFinish also opens the detailed report for
     * CarName.
     */
    boolean ShowDetailReport = false;
    public int GetLayoutId() {
        return R.layout.ad_vd_share;
    }
    /**
     * Slot views filled in order: RepairList entry i goes into the slot at index i. The length of
     * twelve caps how many repairs are shown.
     */
    int score_id_list[] = {
            R.id.vd_share_item_01,
            R.id.vd_share_item_02,
            R.id.vd_share_item_03,
            R.id.vd_share_item_04,
            R.id.vd_share_item_05,
            R.id.vd_share_item_06,
            R.id.vd_share_item_07,
            R.id.vd_share_item_08,
            R.id.vd_share_item_09,
            R.id.vd_share_item_10,
            R.id.vd_share_item_11,
            R.id.vd_share_item_12
    };
    /**
     * Used by the back key and by a tap on the image. The close after sharing calls
     * activity.finish directly, so that path never opens the detailed report.
     */
    void DoFinish(Activity activity){
        activity.finish();
        if(ShowDetailReport)
            CResultDetailReportDialog.CreateNew(CarName,"");
    }
    public void Init(final ActivityFullScreenCommon activity) {
        CFuncCommon.InitTransStatusBar(activity, "#000000", false);
        MyActivity = new WeakReference<ActivityFullScreenCommon>(activity);
        activity.setOnKeyDownListener(new OnKeyDownListener() {
            public boolean onKeyDown( int keyCode, KeyEvent event ){
                // Only the back key is consumed; every other key returns false and gets its
                // default handling.
                switch( keyCode ){
                    case KeyEvent.KEYCODE_BACK:
                        DoFinish(activity);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        activity.findViewById(R.id.btnOK3).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(final View v14) {
                // The capture runs only after the storage permission request calls back.
                PermissionReqDialog.DoReqPermissionSTORAGE(activity, "应用将申请【存储/相册】权限，以用于保存分享截图文件", new Runnable() {
                    @Override
                    public void run() {
                        // The pressed button is hidden first, and the 100 ms delay gives the
                        // screen time to redraw before MainView is captured.
                        v14.setVisibility(View.INVISIBLE);
                        new Handler().postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          View MainView = activity.findViewById(R.id.MainView);
                                                          // This result handler is set before the share
                                                          // starts, so the screen closes when the share
                                                          // activity returns, whatever the result.
                                                          activity.onActivityResult = new ActivityFullScreenCommon.IActivityResult() {
                                                              @Override
                                                              public void onCallback(int Req,int err,Intent data) {
                                                                  activity.finish();
                                                              }
                                                          };
                                                          CFuncCommon.ShareView(activity, MainView, false, 9979);
                                                      }
                                                  }
                                , 100);
                    }
                });
            }
        });
        // An empty car type hides the whole v_cartype view instead of showing an empty label.
        String CarType = Util.getString(VDShare,"CarType");
        if(CarType.isEmpty())
            activity.findViewById(R.id.v_cartype).setVisibility(View.INVISIBLE);
        else
            ((TextView) activity.findViewById(R.id.CarType)).setText(CarType);
        String CompDesc = Util.getString(VDShare,"CompDesc");
        TextView compdesc = (TextView)activity.findViewById(R.id.compdesc);
        if(CompDesc.isEmpty())
            compdesc.setVisibility(View.INVISIBLE);
        else
            compdesc.setText(CompDesc);
        ImageView image = (ImageView)activity.findViewById(R.id.image);
        image.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v3) {
                DoFinish(activity);
            }
        });
        TextView Title = (TextView)activity.findViewById(R.id.Title);
        TextView Advice = (TextView)activity.findViewById(R.id.Advice);
        TextView appdesc = (TextView)activity.findViewById(R.id.appdesc);
        View ViewBlack = activity.findViewById(R.id.ViewBlack);
        {
            // For each of these four fields, an empty value leaves the layout's own image or text
            // in place.
            String BGImg = Util.getString(VDShare, "BGImg");
            if(!BGImg.isEmpty())
                CFuncCommon.DispURLImg(image, BGImg);
        }
        {
            String _Title = Util.getString(VDShare, "Title");
            if(!_Title.isEmpty())
                Title.setText(_Title);
        }
        {
            String _Advice = Util.getString(VDShare, "Advice");
            if(!_Advice.isEmpty())
                Advice.setText(_Advice);
        }
        {
            String _AppDesc = Util.getString(VDShare, "appdesc");
            if(!_AppDesc.isEmpty())
                appdesc.setText(_AppDesc);
        }
        // If there are 15 entries, only the first 12 fill slots and the rest are dropped. If there
        // are 5 entries, slots 6 to 12 are never touched and keep their layout state.
        JSONArray RepairList = Util.getJSONArray(VDShare, "RepairList");
        for( int i = 0; i < RepairList.size(); i++ ){
            if(i >= score_id_list.length)
                break;
            View ItemView = activity.findViewById(score_id_list[i]);
            ImageView vd_share_icon = (ImageView) ItemView.findViewById(R.id.vd_share_icon);
            ImageView vd_share_score = (ImageView) ItemView.findViewById(R.id.vd_share_score);
            TextView vd_share_repairname = (TextView) ItemView.findViewById(R.id.vd_share_repairname);
            // A slot missing any of its three child views is skipped before its visibility is
            // changed.
            if( null == vd_share_icon || null == vd_share_score || null == vd_share_repairname ) continue;
            // The slot is hidden first, so an empty entry leaves it hidden. Any non-empty entry
            // makes it visible again.
            vd_share_score.setVisibility(View.INVISIBLE);
            ItemView.setVisibility( View.INVISIBLE );
            JSONObject RepairItem = RepairList.getJSONObject(i);
            if(RepairItem.isEmpty()) continue;
            ItemView.setVisibility( View.VISIBLE );
            String RepairName = Util.getString(RepairItem,"RepairName");
            String RepairIcon = Util.getString(RepairItem,"RepairIcon");
            String Score = Util.getString(RepairItem,"Score");
            CFuncCommon.DispURLImg(vd_share_icon, RepairIcon);
            // Score is shown as an image URL like the icon. Without it the score image stays
            // hidden.
            if(!Score.isEmpty()) {
                vd_share_score.setVisibility(View.VISIBLE);
                CFuncCommon.DispURLImg(vd_share_score, Score);
            }
            vd_share_repairname.setText(RepairName);
        }
    }
    public static void CreateNew( Context context, String CarName, boolean ShowDetailReport  ) {
        // The body is sent as a JSON stream even though the header names form encoding. CMD
        // selects the VDShare reply, and CarName picks the car.
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", CFuncCommon.AppId);
        params.put("MANUFACTURER", Build.MANUFACTURER);
        params.put("BRAND", Build.BRAND);
        params.put("Version", 13);
        params.put("CMD", "VDShare");
        params.put("CarName", CarName);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post(CFuncCommon.BaseURL, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int n, Header[] h, byte[] b) {
                // The bytes are decoded with the platform default charset before being parsed as
                // JSON.
                String resp_json = new String(b);
                JSONObject j = JSON.parseObject(resp_json);
                CVDRepairListShareDialog act = new CVDRepairListShareDialog();
                JSONObject VDShare = Util.getJSONObject(j, "VDShare");
                // An empty VDShare object means nothing is shown, and the caller is not told.
                if( VDShare.isEmpty() ) return;
                act.CarName = CarName;
                act.VDShare = VDShare;
                act.ShowDetailReport = ShowDetailReport;
                ActivityFullScreenCommon.CreateNew(context, act);
            }

            // Failures are ignored, so a failed request shows nothing.
            public void onFailure(int n, Header[] h, byte[] b, Throwable e) {
            }
        });
    }
    public void onPause() {
    }

    public void onResume() {

    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void onDestroy() {

    }
}
