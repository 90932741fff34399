// Stand-in for MPAndroidChart (com.github.mikephil.charting): an x/y chart View; scales the line
// and scatter sets into the plot, draws axes, grid and labels, then the lines and markers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public abstract class BarLineChartBase<T> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground = true;
    private boolean pinchZoom = false;
    private boolean scrollEnabled = true;
    private final RectF plot = new RectF();
    private float xMin, xMax, yMin, yMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        // Stored but never read: this stub has no touch zoom, unlike MPAndroidChart, where true
        // lets a two-finger pinch scale both axes together.
        pinchZoom = enabled;
    }

    public void disableScroll() {
        scrollEnabled = false;
    }

    /** The line part of data, or null. */
    protected abstract LineData lineData(T data);

    /** The scatter part of data, or null. */
    protected abstract ScatterData scatterData(T data);

    /** Whether lines are drawn under the scatter markers. */
    protected boolean linesFirst() {
        return true;
    }

    @Override
    protected void collectLegend(T data, List<String> labels, List<Integer> colors) {
        LineData lines = lineData(data);
        if (lines != null) {
            for (ILineDataSet set : lines.getDataSets()) {
                if (set.getLabel() == null) continue;
                labels.add(set.getLabel());
                colors.add(set.getColor());
            }
        }
        ScatterData scatter = scatterData(data);
        if (scatter != null) {
            for (ScatterDataSet set : scatter.getDataSets()) {
                if (set.getLabel() == null) continue;
                labels.add(set.getLabel());
                colors.add(set.getColor());
            }
        }
    }

    private boolean hasPoints;

    private void include(List<Entry> entries) {
        for (Entry e : entries) {
            if (!hasPoints) {
                xMin = xMax = e.getX();
                yMin = yMax = e.getY();
                hasPoints = true;
            }
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    private float px(float x) {
        return plot.left + (x - xMin) / (xMax - xMin) * plot.width();
    }

    private float py(float y) {
        return plot.bottom - (y - yMin) / (yMax - yMin) * plot.height();
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area, T data) {
        LineData lines = lineData(data);
        ScatterData scatter = scatterData(data);
        hasPoints = false;
        xMin = 0; xMax = 1; yMin = 0; yMax = 1;
        if (lines != null) for (ILineDataSet set : lines.getDataSets()) include(set.getEntries());
        if (scatter != null) for (ScatterDataSet set : scatter.getDataSets()) include(set.getEntries());
        xMin = xAxis.minimumOr(xMin);
        xMax = xAxis.maximumOr(xMax);
        // The y range is the exact extent of the points unless the left axis sets a bound, with no
        // extra room, whereas MPAndroidChart's YAxis by default adds 10 percent of space above and
        // below the data.
        yMin = axisLeft.minimumOr(yMin);
        yMax = axisLeft.maximumOr(yMax);
        if (xMax <= xMin) xMax = xMin + 1;
        if (yMax <= yMin) yMax = yMin + 1;

        // Offsets for the labels around the plot.
        float[] yValues = steps(axisLeft, yMin, yMax);
        float[] xValues = steps(xAxis, xMin, xMax);
        paint.setTextSize(dp(axisLeft.getTextSize()));
        float yTextHalf = paint.getFontSpacing() / 2;
        float left = labelWidth(axisLeft, yValues);
        // The right axis is labelled with the left axis's values and every set is scaled against
        // the left range, whereas MPAndroidChart gives each axis its own range and places each set
        // by its axis dependency.
        float right = labelWidth(axisRight, yValues);
        paint.setTextSize(dp(xAxis.getTextSize()));
        float xText = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? paint.getFontSpacing() + dp(4) : 0;
        float xTextHalf = xText > 0 ? paint.measureText(xAxis.getFormattedLabel(xMax)) / 2 : 0;
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        plot.set(area.left + Math.max(left, xTextHalf) + dp(4),
                area.top + Math.max(yTextHalf, xBottom ? 0 : xText) + dp(4),
                area.right - Math.max(right, xTextHalf) - dp(4),
                area.bottom - Math.max(yTextHalf, xBottom ? xText : 0) - dp(4));
        if (plot.width() <= 0 || plot.height() <= 0) return;

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(220, 220, 220));
        for (float v : yValues) canvas.drawLine(plot.left, py(v), plot.right, py(v), paint);
        for (float v : xValues) canvas.drawLine(px(v), plot.top, px(v), plot.bottom, paint);
        paint.setColor(Color.GRAY);
        if (axisLeft.isEnabled()) canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        if (axisRight.isEnabled()) canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, paint);
        if (xAxis.isEnabled()) {
            float y = xBottom ? plot.bottom : plot.top;
            canvas.drawLine(plot.left, y, plot.right, y, paint);
        }
        drawYLabels(canvas, axisLeft, yValues, plot.left - dp(4), Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, yValues, plot.right + dp(4), Paint.Align.LEFT);
        if (xText > 0) {
            paint.setTextSize(dp(xAxis.getTextSize()));
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            float y = xBottom ? plot.bottom + dp(4) - paint.ascent() : plot.top - dp(4) - paint.descent();
            for (float v : xValues) canvas.drawText(xAxis.getFormattedLabel(v), px(v), y, paint);
        }

        canvas.save();
        canvas.clipRect(area);
        if (linesFirst()) {
            drawLines(canvas, lines);
            drawScatter(canvas, scatter);
        } else {
            drawScatter(canvas, scatter);
            drawLines(canvas, lines);
        }
        canvas.restore();
    }

    /** labelCount values from min to max, evenly spaced. */
    private static float[] steps(AxisBase axis, float min, float max) {
        // The labels are spaced exactly evenly from min to max. For example, 4 labels over 0 to 10
        // give 0, 3.33, 6.67 and 10, where MPAndroidChart rounds the interval to a significant
        // step.
        int n = Math.max(2, axis.getLabelCount());
        float[] v = new float[n];
        for (int i = 0; i < n; i++) v[i] = min + (max - min) * i / (n - 1);
        return v;
    }

    private float labelWidth(YAxis axis, float[] values) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return 0;
        paint.setTextSize(dp(axis.getTextSize()));
        float w = 0;
        for (float v : values) w = Math.max(w, paint.measureText(axis.getFormattedLabel(v)));
        return w + dp(4);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float[] values, float x, Paint.Align align) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setColor(axis.getTextColor());
        paint.setTextAlign(align);
        float mid = (paint.ascent() + paint.descent()) / 2;
        for (float v : values) canvas.drawText(axis.getFormattedLabel(v), x, py(v) - mid, paint);
    }

    private void drawValue(Canvas canvas, float value, float x, float y, float textSizeDp, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(textSizeDp));
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(plain(value), x, y, paint);
    }

    private void drawLines(Canvas canvas, LineData lines) {
        if (lines == null) return;
        for (ILineDataSet set : lines.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) continue;
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (i == 0) path.moveTo(px(e.getX()), py(e.getY()));
                else path.lineTo(px(e.getX()), py(e.getY()));
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(px(entries.get(entries.size() - 1).getX()), plot.bottom);
                fill.lineTo(px(entries.get(0).getX()), plot.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            float r = dp(set.getCircleRadius());
            for (Entry e : entries) canvas.drawCircle(px(e.getX()), py(e.getY()), r, paint);
            if (set.isDrawValuesEnabled()) {
                for (Entry e : entries) {
                    drawValue(canvas, e.getY(), px(e.getX()), py(e.getY()) - r - dp(2),
                            set.getValueTextSize(), set.getValueTextColor());
                }
            }
        }
    }

    private void drawScatter(Canvas canvas, ScatterData scatter) {
        if (scatter == null) return;
        for (ScatterDataSet set : scatter.getDataSets()) {
            float half = dp(set.getScatterShapeSize()) / 2;
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(1));
            for (Entry e : set.getEntries()) {
                float x = px(e.getX());
                float y = py(e.getY());
                switch (set.getScatterShape()) {
                    case TRIANGLE:
                        Path tri = new Path();
                        tri.moveTo(x, y - half);
                        tri.lineTo(x + half, y + half);
                        tri.lineTo(x - half, y + half);
                        tri.close();
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(tri, paint);
                        break;
                    case X:
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawLine(x - half, y - half, x + half, y + half, paint);
                        canvas.drawLine(x - half, y + half, x + half, y - half, paint);
                        break;
                    // Every other shape, circle included, is drawn as a filled square here, unlike
                    // MPAndroidChart, which draws each shape as named.
                    default:
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(x - half, y - half, x + half, y + half, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                for (Entry e : set.getEntries()) {
                    drawValue(canvas, e.getY(), px(e.getX()), py(e.getY()) - half - dp(2),
                            set.getValueTextSize(), set.getValueTextColor());
                }
            }
        }
    }
}
