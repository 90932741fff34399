/*
 * Renders one list row as a filled radar chart built from the row's JSON. InitId must run first:
 * it looks up the chart inside the inflated row and stores it in the radarChart field, which Disp
 * reuses on every bind. Disp turns each element of the item's DataList into one spoke, with
 * DataValue as the point and DataName as that spoke's label. It draws the points on a fixed 0 to 1
 * scale and replaces the chart's data on each call.
 */
package com.IxneRel.CommonList;

import android.graphics.Color;
import android.view.View;

import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;

public class CellRadarChart implements CCommonListBaseCell {
    /**
     * Set by InitId and reused by every later Disp on the same row view.
     */
    RadarChart radarChart;

    @Override
    public void InitId(View itemlayout) {
        radarChart = itemlayout.findViewById(R.id.lineChart);

        radarChart.getDescription().setEnabled(false);
        radarChart.setWebLineWidth(1f);
        radarChart.getXAxis().setTextSize(8f);
        radarChart.getYAxis().setTextSize(8f);
        radarChart.getXAxis().setTextColor(Color.RED);
        radarChart.setRotationEnabled(true);
        radarChart.setRotationAngle(180f);
        radarChart.setHighlightPerTapEnabled(true);
        radarChart.setDragDecelerationEnabled(true);
        radarChart.getDescription().setEnabled(false);
        radarChart.getLegend().setEnabled(false);
    }

    @Override
    public void Disp(int position, JSONObject itemdata, View InitedView) {
        JSONArray DataList = Util.getJSONArray(itemdata,"DataList");
        ArrayList<RadarEntry> entries = new ArrayList<>();
        // Entries are added in list order, so entry i sits at spoke index i, which is the index
        // the label formatter below reads back.
        for (int ii=0;ii<DataList.size();ii++) {
            JSONObject jItem = DataList.getJSONObject(ii);
            float DataValue = Util.getFloat(jItem,"DataValue");
            entries.add(new RadarEntry(DataValue));

        }
        radarChart.setWebColor(radarChart.getResources().getColor(R.color.light_gray));
        radarChart.setWebColorInner(radarChart.getResources().getColor(R.color.light_gray));
        radarChart.setBackgroundColor(Color.TRANSPARENT);

        final XAxis xAxis = radarChart.getXAxis();
        xAxis.setTextColor(radarChart.getResources().getColor(R.color.darkgrey));
        xAxis.setTextSize(12f);
        // The formatter captures this call's DataList, so the labels come from the same array the
        // entries were built from.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Adding 0.01 before truncating keeps a spoke value that float math leaves just
                // under a whole number on that index: 2.995 becomes 3.005 and then 3, not 2.
                int pos = (int) (value+0.01f);
                // Indexes outside the list get an empty label instead of reading past the array.
                if(pos < 0 || pos >= DataList.size()){
                    return "";
                }else{
                    JSONObject jItem = DataList.getJSONObject(pos);
                    return Util.getString(jItem,"DataName");
                }
            }
        });

        YAxis yAxis = radarChart.getYAxis();
        yAxis.setDrawLabels(false);
        yAxis.setTextColor(Color.GRAY);
        // With the scale fixed at 0 to 1, a DataValue of 0.5 reaches halfway from the center to
        // the outer web.
        yAxis.setAxisMaximum(1);
        yAxis.setAxisMinimum(0);
        // Forces ten evenly spaced steps across 0 to 1, while the labels for them stay hidden.
        yAxis.setLabelCount(10,true);


        radarChart.getDescription().setEnabled(false);

        Legend legend = radarChart.getLegend();
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setEnabled(false);
        // The ChartName label is set on the data set, but the legend that would show it is
        // disabled.
        RadarDataSet set1 = new RadarDataSet(entries, Util.getString(itemdata,"ChartName"));
        set1.setColor(radarChart.getResources().getColor(R.color.cadetblue));
        set1.setFillColor(radarChart.getResources().getColor(R.color.cadetblue));
        set1.setDrawFilled(true);
        set1.setFillAlpha(50);
        set1.setLineWidth(1f);
        set1.setDrawValues(false);
        set1.setValueTextSize(12f);
        set1.setValueTextColor(Color.CYAN);

        RadarData data = new RadarData(set1);


        radarChart.setData(data);
    }

    @Override
    public int GetLayoutId(int position) {
        return R.layout.cell_radarchart;
    }
}
