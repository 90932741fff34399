// Stand-in for MPAndroidChart (com.github.mikephil.charting): a View drawing RadarData as polygons
// on a web of spokes, one spoke per entry, with the spoke labels from the x axis.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;

import java.util.List;

public class RadarChart extends Chart<RadarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private float webLineWidth = 2.5f;
    private final float webLineWidthInner = 1.5f;
    private int webColor = Color.rgb(122, 122, 122);
    private int webColorInner = Color.rgb(122, 122, 122);
    /** Degrees, clockwise from 3 o'clock, of the first spoke. */
    private float rotationAngle = 270f;
    /**
     * Only stored: this stub never turns the web by touch, unlike MPAndroidChart, whose radar
     * chart rotates as the user drags round it.
     */
    private boolean rotationEnabled = true;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    /** In dp. */
    public void setWebLineWidth(float width) {
        webLineWidth = width;
    }

    public void setWebColor(int color) {
        webColor = color;
    }

    public void setWebColorInner(int color) {
        webColorInner = color;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    @Override
    protected void collectLegend(RadarData data, List<String> labels, List<Integer> colors) {
        for (RadarDataSet set : data.getDataSets()) {
            if (set.getLabel() == null) continue;
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area, RadarData data) {
        int n = 0;
        float dataMin = 0, dataMax = 0;
        for (RadarDataSet set : data.getDataSets()) {
            n = Math.max(n, set.getEntries().size());
            for (RadarEntry e : set.getEntries()) {
                dataMin = Math.min(dataMin, e.getValue());
                dataMax = Math.max(dataMax, e.getValue());
            }
        }
        if (n == 0) return;
        float min = yAxis.minimumOr(dataMin);
        float max = yAxis.maximumOr(dataMax);
        if (max <= min) max = min + 1;

        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        paint.setTextSize(dp(xAxis.getTextSize()));
        float labelRoom = xLabels ? paint.getFontSpacing() + dp(4) : dp(4);
        float cx = area.centerX();
        float cy = area.centerY();
        float radius = Math.min(area.width(), area.height()) / 2 - labelRoom;
        if (radius <= 0) return;

        // The web: spokes, then rings at the y axis steps.
        paint.setStyle(Paint.Style.STROKE);
        // The web is drawn fully opaque here, while MPAndroidChart's radar chart draws it with a
        // web alpha, 150 by default.
        paint.setColor(webColor);
        paint.setStrokeWidth(dp(webLineWidth));
        for (int i = 0; i < n; i++) {
            canvas.drawLine(cx, cy, x(cx, radius, i, n), y(cy, radius, i, n), paint);
        }
        int rings = Math.max(1, yAxis.isForceLabelsEnabled() ? yAxis.getLabelCount() - 1 : yAxis.getLabelCount());
        paint.setColor(webColorInner);
        paint.setStrokeWidth(dp(webLineWidthInner));
        for (int r = 1; r <= rings; r++) {
            canvas.drawPath(polygon(cx, cy, radius * r / rings, null, min, max, n), paint);
        }

        for (RadarDataSet set : data.getDataSets()) {
            if (set.getEntries().isEmpty()) continue;
            Path path = polygon(cx, cy, radius, set.getEntries(), min, max, n);
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
            if (set.isDrawValuesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(dp(set.getValueTextSize()));
                paint.setColor(set.getValueTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < set.getEntries().size(); i++) {
                    float r = radius * (set.getEntries().get(i).getValue() - min) / (max - min);
                    canvas.drawText(plain(set.getEntries().get(i).getValue()),
                            x(cx, r, i, n), y(cy, r, i, n) - dp(3), paint);
                }
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        if (xLabels) {
            paint.setTextSize(dp(xAxis.getTextSize()));
            paint.setColor(xAxis.getTextColor());
            float mid = (paint.ascent() + paint.descent()) / 2;
            float r = radius + labelRoom / 2;
            for (int i = 0; i < n; i++) {
                canvas.drawText(xAxis.getFormattedLabel(i), x(cx, r, i, n), y(cy, r, i, n) - mid, paint);
            }
        }
        if (yAxis.isEnabled() && yAxis.isDrawLabelsEnabled()) {
            paint.setTextSize(dp(yAxis.getTextSize()));
            paint.setColor(yAxis.getTextColor());
            for (int r = 0; r <= rings; r++) {
                float rr = radius * r / rings;
                canvas.drawText(yAxis.getFormattedLabel(min + (max - min) * r / rings),
                        x(cx, rr, 0, n), y(cy, rr, 0, n), paint);
            }
        }
    }

    private double angle(int i, int n) {
        return Math.toRadians(rotationAngle + 360.0 * i / n);
    }

    private float x(float cx, float r, int i, int n) {
        return (float) (cx + r * Math.cos(angle(i, n)));
    }

    private float y(float cy, float r, int i, int n) {
        return (float) (cy + r * Math.sin(angle(i, n)));
    }

    /** The polygon of entries scaled from min..max to 0..radius, or with entries null a ring at radius. */
    private Path polygon(float cx, float cy, float radius, List<RadarEntry> entries, float min, float max, int n) {
        Path path = new Path();
        int count = entries == null ? n : entries.size();
        for (int i = 0; i < count; i++) {
            float r = entries == null ? radius : radius * (entries.get(i).getValue() - min) / (max - min);
            if (i == 0) path.moveTo(x(cx, r, i, n), y(cy, r, i, n));
            else path.lineTo(x(cx, r, i, n), y(cy, r, i, n));
        }
        path.close();
        return path;
    }
}
