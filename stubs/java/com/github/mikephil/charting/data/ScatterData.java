// Stand-in for MPAndroidChart (com.github.mikephil.charting): the scatter sets of a chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class ScatterData {
    private final List<ScatterDataSet> dataSets = new ArrayList<>();

    public void addDataSet(ScatterDataSet set) {
        dataSets.add(set);
    }

    public List<ScatterDataSet> getDataSets() {
        return dataSets;
    }

    /** Applies to every set held now. */
    public void setDrawValues(boolean enabled) {
        for (ScatterDataSet set : dataSets) {
            set.setDrawValues(enabled);
        }
    }
}
