// Stand-in for MPAndroidChart (com.github.mikephil.charting): a View drawing ScatterData as
// markers, and the marker shapes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.ScatterData;

public class ScatterChart extends BarLineChartBase<ScatterData> {
    /**
     * Only three shapes here; MPAndroidChart's ScatterShape also has CIRCLE, CROSS and two
     * chevrons.
     */
    public enum ScatterShape { SQUARE, TRIANGLE, X }

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LineData lineData(ScatterData data) {
        return null;
    }

    @Override
    protected ScatterData scatterData(ScatterData data) {
        return data;
    }
}
