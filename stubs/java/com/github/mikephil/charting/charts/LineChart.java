// Stand-in for MPAndroidChart (com.github.mikephil.charting): a View drawing LineData as lines
// through its points.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.ScatterData;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LineData lineData(LineData data) {
        return data;
    }

    @Override
    protected ScatterData scatterData(LineData data) {
        return null;
    }
}
