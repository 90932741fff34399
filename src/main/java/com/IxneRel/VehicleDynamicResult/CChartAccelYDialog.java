/*
 * Shows a landscape, full-screen live chart of recent motion samples read from CAutoMgr, redrawn
 * once per second. CreateNew hands a new instance to ActivityFullScreenCommon, which supplies the
 * layout from GetLayoutId and calls Init. Init wires the pause, close and key handlers and starts
 * the Disp loop on LoopHdl. Each DispChart pass rebuilds the sample lists and plots three series:
 * Y and Z acceleration and RX rotation. Closing first clears LoopHdl and only then finishes the
 * activity, so no redraw runs against a finished screen.
 */
package com.IxneRel.VehicleDynamicResult;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.NorteTix.CAutoMgr;
import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.OnKeyDownListener;
import com.IxneRel.Main.CFuncBase;
import com.IxneRel.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CChartAccelYDialog implements ActivityFullScreenCommonFunc {

    public static void CreateNew() {
        ActivityFullScreenCommon.CreateNew(new CChartAccelYDialog());
    }


    /**
     * Applies the shared line-chart setup, then fixes the left axis so that successive redraws
     * keep the same scale instead of rescaling to each window of data.
     */
    static void InitChart(LineChart chart) {
        CFuncBase.InitLineChart(chart, "");

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setStartAtZero(false);
        // The range is symmetric, so zero sits in the middle and negative readings stay visible;
        // values outside ±2.4 fall off the chart.
        leftAxis.setAxisMaximum(2.4f);
        leftAxis.setAxisMinimum(-2.4f);

        // disable touch gestures
        chart.setTouchEnabled(false);

    }


    LineChart lineChart;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }


    /**
     * Held weakly so that the delayed finish in DelayCloseParent does not keep the activity
     * reachable on its own.
     */
    WeakReference<ActivityFullScreenCommon> that;

    /**
     * Must run before Disp, because DispChart writes into lineChart, which is looked up here.
     */
    @Override
    public void Init(ActivityFullScreenCommon that) {
        this.that = new WeakReference<ActivityFullScreenCommon>(that);
        that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        lineChart = that.findViewById(R.id.lineChart);
        InitChart(lineChart);

        that.findViewById(R.id.btn_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlipPause();
            }
        });

        that.findViewById(R.id.btnCloseParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloseParent();
            }
        });

        // Any key, not only back, closes the dialog, and returning true marks the event as
        // consumed.
        that.setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int i, KeyEvent keyEvent) {
                CloseParent();
                return true;
            }
        });

        Disp();
    }


    /**
     * Removing the pending redraw first means no DispChart can run during the 300 ms before
     * finish.
     */
    void CloseParent() {
        LoopHdl.removeCallbacksAndMessages(null);
        DelayCloseParent();
    }

    void DelayCloseParent() {

        Handler mHandler = new Handler();
        // The Handler is created on the calling thread, so finish runs on that thread's Looper
        // after the delay.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                that.get().finish();
            }
        }, 300);

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // Stops the redraw chain if the activity is destroyed by some path other than CloseParent.
        LoopHdl.removeCallbacksAndMessages(null);
    }

    CChartAccelYDialog() {
    }

    /**
     * Labels for the x positions, refilled on every pass with "0", "1", … matching the entry
     * indices.
     */
    private   ArrayList<String> xVals = new ArrayList<>();

    private   ArrayList<Entry> AccelXList = new ArrayList<>();
    private   ArrayList<Entry> AccelYList = new ArrayList<>();
    private   ArrayList<Entry> AccelZList = new ArrayList<>();
    private   ArrayList<Entry> GyrXList = new ArrayList<>();
    private   ArrayList<Entry> GyrYList = new ArrayList<>();
    private   ArrayList<Entry> GyrZList = new ArrayList<>();

    boolean IsPause = false;
    /**
     * When going from running to paused, the frozen chart is first passed to
     * CFuncCommon.ShareView; while paused, the loop keeps ticking but DispChart leaves the chart
     * unchanged.
     */
    void FlipPause() {
        if (!IsPause) {
            CFuncCommon.ShareView(lineChart, true);
        }
        IsPause = !IsPause;
    }

    /**
     * Created when the object is constructed, so its callbacks run on the thread that built the
     * dialog.
     */
    Handler LoopHdl = new Handler();
    /**
     * Draws now, then schedules the next pass 1000 ms later. The chain ends when CloseParent or
     * onDestroy clears LoopHdl.
     */
    void Disp() {

        DispChart();
        LoopHdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                Disp();
            }
        }, 1000);
    }

    /**
     * Pulls a fresh window of samples for each pass instead of appending, so the chart always
     * shows the latest 400 points per series.
     */
    void DispChart() {
        if (IsPause) {
            return;
        }

        xVals.clear();
        AccelXList.clear();
        AccelYList.clear();
        AccelZList.clear();
        GyrXList.clear();
        GyrYList.clear();
        GyrZList.clear();

        CAutoMgr.GetFSAcc();
        int CurrentCNT = CAutoMgr.Instance().GetDataIndex(4);
        int CurrentIndex = 0;

        // Reads every tenth sample across the last 4000 indices. For example, with CurrentCNT
        // 10000 the loop reads 6000, 6010, … 9990, which is 400 points indexed 0–399.
        int QuryCNT = CurrentCNT - 400 * 10;
        while (QuryCNT < CurrentCNT) {
            AccelXList.add(new Entry(CurrentIndex, (float) CAutoMgr.Instance().GetData(3, QuryCNT)));
            AccelYList.add(new Entry(CurrentIndex, (float) CAutoMgr.Instance().GetData(4, QuryCNT)));
            AccelZList.add(new Entry(CurrentIndex, (float) CAutoMgr.Instance().GetData(5, QuryCNT)));

            // Because the list was just cleared and CurrentIndex counts up from 0, inserting at
            // CurrentIndex is the same as appending.
            xVals.add(CurrentIndex, String.valueOf(CurrentIndex));

            QuryCNT = QuryCNT + 10;
            CurrentIndex = CurrentIndex + 1;
        }

        //陀螺仪数据
        CurrentCNT = CAutoMgr.Instance().GetDataIndex(0);
        CurrentIndex = 0;
        QuryCNT = CurrentCNT - 400 * 10;
        while (QuryCNT < CurrentCNT) {
            // Each value is multiplied by 180/π (radians to degrees) and then divided by 2.5; for
            // example, 0.5 becomes about 28.65 and then about 11.46.
            GyrXList.add(new Entry(CurrentIndex, (float) (CAutoMgr.Instance().GetData(0, QuryCNT) * 180 / Math.PI / 2.5)));
            GyrYList.add(new Entry(CurrentIndex, (float) (CAutoMgr.Instance().GetData(1, QuryCNT) * 180 / Math.PI / 2.5)));
            GyrZList.add(new Entry(CurrentIndex, (float) (CAutoMgr.Instance().GetData(2, QuryCNT) * 180 / Math.PI / 2.5)));

            QuryCNT = QuryCNT + 10;
            CurrentIndex = CurrentIndex + 1;
        }

        if (AccelYList.size() < 120) return; // 数据点少于120个，则不显示

        String[] arrayTxtColors = {"#33B5E5", "#A167E6", "#1EA44B", "#F6B00B", "#FF0000", "#32CD32", "0F68B4"};

        LineData data = new LineData();

       {
            // Only three series reach the chart: AccelY in red, AccelZ in lime green and GyrX in
            // blue.
            int color = Color.parseColor(arrayTxtColors[4]);
            LineDataAddSet(data, AccelYList, "Y ", color);
        }

        {
            int color = Color.parseColor(arrayTxtColors[5]);
            LineDataAddSet(data, AccelZList, "Z ", color);
        }

        {
            int color =Color.parseColor(arrayTxtColors[0]);
            LineDataAddSet(data, GyrXList, "RX ", color);
        }

        lineChart.setData(data);

        lineChart.invalidate();
    }


    /**
     * Wraps one list in a dataset and uses the same colour for its line, points, fill and
     * highlight, with thin lines and small points.
     */
    public static void LineDataAddSet(LineData data, ArrayList<Entry> yVals, String Name, int color) {
        LineDataSet set = new LineDataSet(yVals, Name);
        set.setColor(color);
        set.setCircleColor(color);
        set.setLineWidth(1.0f);
        set.setCircleRadius(1.0f);
        set.setFillAlpha(65);
        set.setFillColor(color);
        set.setHighLightColor(color);
        data.addDataSet(set);
        // Applies to every dataset already in data, so value labels stay off for all of them.
        data.setDrawValues(false);
    }

    static String[] Titles = {"Rx", "Ry", "Rz", "X", "Y", "Z"};

    @Override
    public int GetLayoutId() {
        return R.layout.chart_accel_y;
    }
}
