// Stand-in for MPAndroidChart (com.github.mikephil.charting): a vertical axis of a chart (the
// radius scale of a radar chart).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** true fixes the minimum at 0; false gives the minimum back to the data. */
    public void setStartAtZero(boolean startAtZero) {
        if (startAtZero) {
            setAxisMinimum(0f);
        } else {
            resetAxisMinimum();
        }
    }
}
