/*
 * Fetches and shows a server-side analysis summary of the user's stored detections, and looks up
 * an explanation for a single value when it is tapped. Disp checks the last valid storage detail
 * against the cached result and either posts a new query or redraws the cache. The HTTP handler
 * parses the reply into the static ResultData, and DispData copies each known key into its
 * TextView, tagging the view with the key. Tapping a filled view sends the key and shown value to
 * a second endpoint and shows any returned text in a dialog. IsQuerying stops a second summary
 * query from starting while one is pending.
 */
package com.IxneRel.NVHDetection;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zf.iosdialog.widget.iosAlertDialog;

import cz.msebera.android.httpclient.Header;

import java.util.Map;
import java.util.TreeMap;

import net.bravevel.app.AppContext;
import net.bravevel.app.ui.dialog.WaitDialog;

public class CFuncReportSummery {
    View rootmain;
    boolean IsQuerying = false;
    public void Disp(String CarModel) {
        CStorageDetail sd = CStorageManager.Instance().SeekLastValidStorageDetail();
        if (sd == null)
            return;
        if (CarModel == null)
            CarModel = "";
        // The cached result is reused only while its TimeStamp matches the latest storage
        // detail's; a differing stamp or no cached result triggers a new query.
        if (sd.GetTimeStamp() != TimeStamp || ResultData == null) {
            Query(CarModel);
        }
        else {
            DispData();
        }
    }

    String _CarModel = "";
    View.OnClickListener CarModelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Setting TimeStamp to -1 forces the next Disp to query again, for the car model passed in
     * msg.obj, which must be a String.
     */
    Handler SelectCarModel = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TimeStamp = -1L;
            _CarModel = (String) msg.obj;
            Disp(_CarModel);
        }
    };

    public void Init(View rootmain) {
        this.rootmain = rootmain;
    }

    /**
     * Maps each result key to the TextView that shows it. DispData walks this map to fill the
     * layout, so a new field needs an entry here and a view with that id.
     */
    TreeMap<String, Integer> InitResultList() {
        TreeMap<String, Integer> List = new TreeMap<>();
        List.put("Title", R.id.detection_title);
        List.put("PhoneModel", R.id.phone);
        List.put("CarType", R.id.CarType);
        List.put("CarModel", R.id.carModel);
        List.put("CarAge", R.id.CarAge);
        List.put("综合NVH品质",R.id.r1002);
        List.put("综合抖动值",R.id.r1005);
        List.put("最近NVH品质",R.id.r1006);
        List.put("最近抖动值",R.id.r1007);
        List.put("变好变坏",R.id.r1003);
        List.put("NVH建议",R.id.r1004);
        List.put("车况隐患",R.id.r2001);
        List.put("出现速度",R.id.r2002);
        List.put("驾驶行为",R.id.r2005);
        List.put("行驶建议",R.id.r2004);
        List.put("发动机总成",R.id.r3000);
        List.put("缺缸",R.id.r3031);
        List.put("发动机悬置/机脚",R.id.r3001);
        List.put("火花塞/点火线圈",R.id.r3002);
        List.put("积炭",R.id.r3003);
        List.put("燃油系统",R.id.r3004);
        List.put("缸压",R.id.r3014);
        List.put("行驶系统",R.id.r3030);
        List.put("行驶共振",R.id.r3033);
        List.put("轮胎",R.id.r3006);
        List.put("轮毂轴承",R.id.r3007);
        List.put("变速箱/半轴/球笼",R.id.r3037);
        List.put("离合",R.id.r3005);
        List.put("变速箱油",R.id.r3013);

        List.put("方向盘柱管/方向机",R.id.r3008);
        List.put("机舱/副车架变形",R.id.r3009);
        List.put("引擎盖支柱",R.id.r3010);
        List.put("发动机金属护板",R.id.r3011);
        List.put("发动机与机舱干涉",R.id.r3012);

        List.put("电池/电路",R.id.r3015);
        List.put("空调",R.id.r3016);
        List.put("保养建议",R.id.r3017);

        List.put("新车车况",R.id.r4001);
        List.put("新车NVH品质",R.id.r4002);
        List.put("新车NVH指标值",R.id.r4005);
        List.put("新车购车建议",R.id.r4003);
        List.put("新车购车建议解释",R.id.r4004);
        List.put("二手车车况",R.id.r5001);
        List.put("二手车NVH品质",R.id.r5002);
        List.put("二手车NVH指标值",R.id.r5003);
        List.put("二手车行驶隐患",R.id.r5004);
        List.put("二手车购车建议",R.id.r5005);
        List.put("二手车购车建议解释",R.id.r5006);

        return List;
    }

    /**
     * These are static, so the cached result and its stamp outlive this object and are shared by
     * all instances.
     */
    static long TimeStamp = -1;
    static JSONObject ResultData;
    WaitDialog _waitDialog;
    public void Query(String CarModel) {
        // The call is dropped while a summary request is pending; both response callbacks clear
        // the flag.
        if (IsQuerying)
            return;
        IsQuerying = true;

        RequestParams params = new RequestParams();
        // Parameters are sent as a JSON body, with a 20 second timeout.
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("CarModel", CarModel);
        params.put("phone", "And");
        params.put("Version", 13);
        params.put("StorageCount", CStorageManager.Instance().GetStorageCount());

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20 * 1000);
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post("https://p.vendor.example/tsvr/QueryAnalyzerSummery", params, HttpResponseHandler);

        _waitDialog = new WaitDialog(rootmain.getContext());
        _waitDialog.setMessage("努力分析检测大数据，请稍候");
        _waitDialog.show();
    }

    AsyncHttpResponseHandler HttpResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The dialog is dismissed and the flag reset before parsing, so both are released even
            // when HdlData returns early.
            _waitDialog.dismiss();
            IsQuerying = false;
            CFuncReportSummery.this.HdlData(responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // On failure the cached result and its stamp stay as they were; the user only gets a
            // short tip.
            _waitDialog.dismiss();
            IsQuerying = false;
            CAutoApp.ShortTips("网络故障，请下拉重试，或向客服反馈，谢谢！");
        }
    };

    void DispData() {
        if (ResultData == null)
            return;

        TreeMap<String, Integer> ResultList = InitResultList();
        for (Map.Entry<String, Integer> a : ResultList.entrySet()) {
            // Views missing from the layout are skipped, as are values that come back as the text
            // "null".
            TextView v = (TextView) rootmain.findViewById(a.getValue());
            if (v == null)
                continue;
            String str = Util.CheckNull(ResultData.getString(a.getKey()));
            Log.v("CFuncReportSummery", String.format("%s->%s[%d]", a.getKey(), str, v.getId()));
            if (str == null || str.contentEquals("null"))
                continue;
            v.setText(str);
            // The key stored as the tag is what OnClickListenerDesc sends as the name of the
            // value.
            v.setTag(a.getKey());
            v.setOnClickListener(OnClickListenerDesc);
        }
        rootmain.findViewById(R.id.carModel).setOnClickListener(CarModelListener);
        rootmain.findViewById(R.id.detection_title).setOnClickListener(CarModelListener);

        // Disp compares this stamp against the latest storage detail to decide whether to query
        // again.
        TimeStamp = Util.CheckNull(ResultData.getLong("TimeStamp"));

        TextView tvAd = (TextView) rootmain.findViewById(R.id.Ad);
        // The ad view is hidden and unhooked first so that an ad from an earlier result does not
        // linger. It reappears only when the new Ad has a non-empty Title.
        tvAd.setVisibility(View.GONE);
        tvAd.setOnClickListener(null);

        JSONObject Ad = ResultData.getJSONObject("Ad");
        if (Ad != null) {
            String Title = Util.CheckNull(Ad.getString("Title"));
            if (!Title.isEmpty()) {
                tvAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CSystemFunc.NewSystemFunc(Ad.getJSONObject("Func"));
                    }
                });
                tvAd.setText(Title);
                tvAd.setVisibility(View.VISIBLE);
            }
        }
    }

    void HdlData(byte[] responseBody) {
        if (responseBody == null)
            return;

        // The body is decoded with the platform default charset before it is parsed.
        JSONObject rXMLData = JSONObject.parseObject(new String(responseBody));
        if (rXMLData == null)
            return;

        int errorCode = Util.CheckNull(rXMLData.getIntValue("errorCode"));
        // A nonzero errorCode shows the server message and keeps the previous ResultData. Success
        // replaces it, and a reply without ResultData leaves it null, so DispData draws nothing.
        if (errorCode != 0) {
            String errorMessage = Util.CheckNull(rXMLData.getString("errorMessage"));
            AppContext.showToastShort(errorMessage);
        } else {
            ResultData = rXMLData.getJSONObject("ResultData");
            DispData();
        }
    }

    View.OnClickListener OnClickListenerDesc = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof TextView))
                return;

            TextView tv = (TextView)v;
            // The tag holds the result key set by DispData, and the text is the value currently
            // shown.
            String name = (String)tv.getTag();
            String value = (String)tv.getText();
            QueryDesc(name, value);
        }
    };

    /**
     * Unlike Query, this sets no timeout and shows no wait dialog; each tap sends its own request.
     */
    public void QueryDesc(String name, String value) {
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("Name", name);
        params.put("Value", value);
        params.put("phone", "And");
        params.put("Version", 13);
        params.put("StorageCount", CStorageManager.Instance().GetStorageCount());

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post("https://p.vendor.example/tsvr/QueryAnalyzerSummeryDesc", params, HttpResponseHandlerDesc);
    }

    AsyncHttpResponseHandler HttpResponseHandlerDesc = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Empty bodies, nonzero error codes and empty descriptions are dropped without telling
            // the user; only a non-empty Desc opens a cancelable dialog.
            if (responseBody == null)
                return;

            JSONObject rXMLData = JSONObject.parseObject(new String(responseBody));
            if (rXMLData == null)
                return;

            int errorCode = Util.CheckNull(rXMLData.getIntValue("errorCode"));
            if (errorCode != 0) {
                return;
            } else {
                String Desc = Util.CheckNull(rXMLData.getString("Desc"));
                if (Desc.isEmpty())
                    return;

                new iosAlertDialog(rootmain.getContext()).builder().setMsg(Desc)
                        .setCancelable(true)
                        .show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    };
}
