// Stand-in for MPAndroidChart (com.github.mikephil.charting): a View drawing the line and the
// scatter part of CombinedData on one pair of axes, in the set draw order.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.ScatterData;

public class CombinedChart extends BarLineChartBase<CombinedData> {
    public enum DrawOrder { LINE, SCATTER }

    private DrawOrder[] drawOrder = { DrawOrder.LINE, DrawOrder.SCATTER };

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) {
        drawOrder = order;
    }

    @Override
    protected boolean linesFirst() {
        return drawOrder.length == 0 || drawOrder[0] == DrawOrder.LINE;
    }

    @Override
    protected LineData lineData(CombinedData data) {
        return data.getLineData();
    }

    @Override
    protected ScatterData scatterData(CombinedData data) {
        return data.getScatterData();
    }
}
