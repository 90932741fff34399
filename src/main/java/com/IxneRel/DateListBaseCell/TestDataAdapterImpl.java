/*
 * Binds one test-record JSON object to a list cell that shows owner details, a portrait, the test
 * date, car messages and a chart of data looked up by URL. InitId must run first: it finds the
 * views, sets up the chart and touch gestures, and records the chart container's inflated height.
 * Disp then copies fields from the item into instance state, and the gesture callbacks and display
 * helpers read that state later, so they act on the item bound most recently. A double-tap resizes
 * the chart container in place, and a confirmed single tap opens a detail screen for the bound
 * record.
 */
package com.IxneRel.DateListBaseCell;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.ActivityCommon;
import com.IxneRel.Common.CDispChartRunning;
import com.IxneRel.Common.CStorageDetailJsonNet;
import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.Main.CFuncBase;
import com.IxneRel.Main.CSeekBase;
import com.IxneRel.R;
import com.IxneRel.Today.CQueryTestDataList;
import com.IxneRel.Today.CTestDataDetailQuery;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.mikephil.charting.charts.CombinedChart;

import net.bravevel.app.GlideApp;

public class TestDataAdapterImpl extends AdapterIxneRelCommon {
    TextView NickName, OwnerLabel, CarMsg, RCarMsg, TestDesc, CarType, Phone;
    ImageView Portrait;
    CombinedChart Chart;

    String TestDataURL = "";
    /**
     * TestDataURL and RaldaToIdx hold the values read from the current item; the Disp copies hold
     * what DispTestData last applied, and start at -1 and empty before any item is shown.
     */
    int TestDataSeq, RaldaToIdx = 0, RaldaToIdxDisp = -1;
    String TestDataURLDisp = "";
    boolean DispChart = true;
    JSONObject Data;
    TextView TestDate;
    JSONObject PubMsgFunc = null, WeiguanFunc=null;
    FrameLayout CoverChart;

    /**
     * False here; the subclass sets it to true in its own InitId.
     */
    public boolean   IsDisableNewCFuncTestDataDetail =false;

    @Override
    public int GetLayoutId() {
        return R.layout.cell_today_testdata;
    }

    /**
     * Hook with no body here; TestDataAllAdapterImpl overrides it to fill its extra text views and
     * calls it at the end of its Disp.
     */
    void OnDispModeChanged(){
    }
    @Override
    public void InitId(View v) {
        NickName = v.findViewById(R.id.nickname);
        OwnerLabel = v.findViewById(R.id.OwnerLabel);
        CarMsg = v.findViewById(R.id.CarMsg);
        RCarMsg = v.findViewById(R.id.RCarMsg);
        TestDesc = v.findViewById(R.id.TestDesc);
        Phone = v.findViewById(R.id.Phone);
        CarType = v.findViewById(R.id.content);
        CoverChart = v.findViewById(R.id.CoverChart);
        // CoverChart must already be found, because the gesture detector takes that view's context
        // and the touch listener is attached to it.
        SetTestListener();

        Portrait = v.findViewById(R.id.portrait);
        TestDate = v.findViewById(R.id.TestDate);

        Chart = v.findViewById(R.id.Chart);
        CFuncBase.InitCombinedChart(Chart, "");

        v.findViewById(R.id.PubTestCommnet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Captures the container's height once, as inflated. ScaleChart always multiplies this
        // base, so scales never compound: 4x is four times this value, not four times the previous
        // height.
        DefaultHeight = CoverChart.getLayoutParams().height;
    }

    float DefaultHeight = 0;
    /**
     * Current height multiplier for CoverChart: 1, 2 or 4. Double-tap sets it, and Disp resets it
     * to 1.
     */
    float ChartScale = 1;

    @Override
    protected void Disp(Object ItemData, View v) {
        // Resets the chart to 1x before binding, so a height enlarged by double-tap while an
        // earlier item was bound to this cell does not carry over.
        ChartScale = 1;
        ScaleChart();
        Data = (JSONObject) ItemData;
        final String theNickName = Util.CheckNull(Data.getString("NickName"));
        NickName.setText(theNickName);
        OwnerLabel.setText(Util.CheckNull(Data.getString("OwnerLabel")));
        String theTestDesc = Util.CheckNull(Data.getString("TestDesc"));
        TestDesc.setText(theTestDesc);
        Phone.setText(Util.CheckNull(Data.getString("PhoneModel")));
        final String theCarType = Util.CheckNull(Data.getString("CarType"));
        CarType.setText(theCarType);
        // An empty car type removes the click listener, so a listener set for an earlier item
        // cannot fire with that item's value.
        if (theCarType.isEmpty())
            CarType.setOnClickListener(null);
        else
            CarType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes 1, with the car type as both remaining arguments.
                    CQueryTestDataList.CreateNew(1, theCarType, theCarType);
                }
            });

        // Corners are rounded with radius 6, and the person drawable shows until the portrait
        // loads.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(6));
        GlideApp.with(Portrait).load(Util.CheckNull(Data.getString("Portrait"))).apply(options).placeholder(R.drawable.person).into(Portrait);

        final String OwerUid2 = Util.CheckNull(Data.getString("OwerUid2"));
        // Same pattern as the car type: with no owner id the portrait is not clickable, otherwise
        // a click passes 0, the id and the nickname wrapped as " <nickname> 提供".
        if (OwerUid2.isEmpty())
            Portrait.setOnClickListener(null);
        else
            Portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CQueryTestDataList.CreateNew(0, OwerUid2, " " + theNickName + " 提供");
                }
            });
        TestDataURL = Util.CheckNull(Data.getString("URL2"));
        RaldaToIdx = Data.getIntValue("RaldaToIdx");
        DispChart = Data.getBooleanValue("DispChart");
        PubMsgFunc = Data.getJSONObject("PubMsgFunc");
        WeiguanFunc = Data.getJSONObject("WeiguanFunc");
        TestDataSeq= Util.CheckNull(Data.getIntValue("TestDataSeq"));
        // This must come after the fields above are set, because DispTestData copies TestDataURL
        // and RaldaToIdx into the display copies.
        DispTestData();
        DispChart();
    }

    void DispChart() {
        // A null result clears the chart and shows the no-data text in place of a plot; otherwise
        // CDispChartRunning draws the JSON onto the chart.
        JSONObject RaldaTo = CStorageDetailJsonNet.Instance().GetNew(TestDataURL);
        if (RaldaTo == null) {
            Chart.clear();
            Chart.setNoDataText("大数据平台负担繁重,反应稍慢");
            return;
        }
        CDispChartRunning RaldaToExt=new CDispChartRunning(Chart);
        RaldaToExt.DispRaldaToJson(RaldaTo);
    }

    void ScaleChart(){
        ViewGroup.LayoutParams lp = CoverChart.getLayoutParams();
        // The height is truncated to int; for example, DefaultHeight 180 with ChartScale 2 gives
        // 360.
        lp.height = (int)(DefaultHeight * ChartScale);
        CoverChart.setLayoutParams(lp);
    }

    void DispTestData() {
        TestDataURLDisp = TestDataURL;
        RaldaToIdxDisp = RaldaToIdx;
        DispViaDispMode();
    }

    void DispViaDispMode() {
        // The timestamp is formatted through CSeekBase before it is shown.
        String theTimeStamp = CSeekBase.FormatTimeStamp(Util.CheckNull(Data.getLong("timestamp")));
        TestDate.setText(theTimeStamp);
        CarMsg.setText(Util.CheckNull(Data.getString("CarMsg")));
        RCarMsg.setText(Util.CheckNull(Data.getString("RCarMsg")));
    }

    void SetTestListener() {
        final GestureDetector gd = new GestureDetector(CoverChart.getContext(), new GestureDetector.SimpleOnGestureListener() {

           // Fires only when the tap is not the start of a double-tap. Builds the detail query
           // from the bound item's sequence number, datenum, uid2 and RaldaToIdx, with 0 as
           // String2Int's fallback, and opens it through ActivityCommon.
           public boolean onSingleTapConfirmed(MotionEvent event) {
               CTestDataDetailQuery TestDataDetailQuery = new CTestDataDetailQuery(null);
               TestDataDetailQuery.TestDataSeq=TestDataSeq;
               TestDataDetailQuery.datenum = Util.String2Int( Util.CheckNull(Data.getString("datenum")),0);
               TestDataDetailQuery.uid2 = Util.CheckNull(Data.getString("uid2"));
               TestDataDetailQuery.RaldaToIdx = Util.String2Int( Util.CheckNull(Data.getString("RaldaToIdx")),0);
               ActivityCommon.CreateNew(TestDataDetailQuery);
               return true;
            }

            // cycles the chart height: 1x -> 2x -> 4x -> 1x
            public boolean onDoubleTap(MotionEvent event) {
                // The thresholds 1.5 and 3 sit between the three values, so no exact float
                // comparison is needed. With DefaultHeight 200, successive double-taps give 400,
                // then 800, then 200 again.
                if(ChartScale < 1.5f){
                    ChartScale =2;
                }else if(ChartScale <3){
                    ChartScale = 4;
                }else{
                    ChartScale =1;
                }
                ScaleChart();
                return true;
            }
        });
        CoverChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, ACTION_DOWN included, so the detector
                // receives the whole gesture sequence. Without it, later events of a tap or
                // double-tap would not reach this listener.
                gd.onTouchEvent(event);
                return true;
            }
        });
    }
}
