// Stand-in for MPAndroidChart (com.github.mikephil.charting): the values of one radar polygon,
// one per spoke.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet extends DataSet<RadarEntry> {
    public RadarDataSet(List<RadarEntry> entries, String label) {
        super(entries, label);
    }
}
