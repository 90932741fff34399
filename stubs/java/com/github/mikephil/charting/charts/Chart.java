// Stand-in for MPAndroidChart (com.github.mikephil.charting): the View every chart is; holds the
// data, the description and the legend, draws the no-data text, legend and description, and
// leaves the plot to the chart type.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T> extends View {
    private T data;
    private String noDataText = "No chart data available.";
    private Description description = new Description();
    private final Legend legend = new Legend();
    /**
     * The three touch flags are only stored and never read: this stub handles no taps or drags,
     * unlike MPAndroidChart, whose chart uses them to highlight values on tap and to keep
     * scrolling after a fling.
     */
    private boolean touchEnabled = true;
    private boolean dragDecelerationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the data and redraws. */
    public void setData(T data) {
        // The chart redraws at once here, while MPAndroidChart's setData leaves the redraw to a
        // later invalidate() call.
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data: the no-data text shows until new data is set. */
    public void clear() {
        data = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        dragDecelerationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    protected static String plain(float v) {
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
    }

    /** Draws the plot of data inside area. */
    protected abstract void drawChart(Canvas canvas, RectF area, T data);

    /** The legend keys: one label and colour per data set. */
    protected abstract void collectLegend(T data, List<String> labels, List<Integer> colors);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        if (data == null) {
            if (noDataText != null && !noDataText.isEmpty()) {
                paint.setColor(Color.rgb(247, 189, 51));
                paint.setTextSize(dp(12));
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            paint.setColor(description.getTextColor());
            paint.setTextSize(dp(description.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), area.right - dp(5), area.bottom - dp(5), paint);
        }
        if (legend.isEnabled()) {
            drawLegend(canvas, area);
        }
        drawChart(canvas, area, data);
    }

    /** Lays the keys out in rows that fit the width, draws them and takes their height off area. */
    private void drawLegend(Canvas canvas, RectF area) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(data, labels, colors);
        if (labels.isEmpty()) return;
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        float box = dp(legend.getTextSize()) * 0.8f;
        float gap = dp(6);
        float lineHeight = paint.getFontSpacing();
        float maxWidth = area.width();
        List<List<Integer>> rows = new ArrayList<>();
        List<Float> rowWidths = new ArrayList<>();
        List<Integer> row = new ArrayList<>();
        float rowWidth = 0;
        for (int i = 0; i < labels.size(); i++) {
            float w = box + dp(3) + paint.measureText(labels.get(i));
            if (!row.isEmpty() && rowWidth + gap + w > maxWidth) {
                rows.add(row);
                rowWidths.add(rowWidth);
                row = new ArrayList<>();
                rowWidth = 0;
            }
            rowWidth += (row.isEmpty() ? 0 : gap) + w;
            row.add(i);
        }
        rows.add(row);
        rowWidths.add(rowWidth);
        float height = rows.size() * lineHeight + dp(4);
        boolean top = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        float y = top ? area.top + dp(2) : area.bottom - height + dp(2);
        for (int r = 0; r < rows.size(); r++) {
            float x;
            switch (legend.getHorizontalAlignment()) {
                case CENTER: x = area.left + (maxWidth - rowWidths.get(r)) / 2; break;
                case RIGHT: x = area.right - rowWidths.get(r); break;
                default: x = area.left;
            }
            float baseline = y + lineHeight * (r + 1) - paint.descent();
            for (int i : rows.get(r)) {
                paint.setColor(colors.get(i));
                float boxTop = baseline - (lineHeight - box) / 2 - box + paint.descent() / 2;
                canvas.drawRect(x, boxTop, x + box, boxTop + box, paint);
                x += box + dp(3);
                paint.setColor(legend.getTextColor());
                canvas.drawText(labels.get(i), x, baseline, paint);
                x += paint.measureText(labels.get(i)) + gap;
            }
        }
        if (top) {
            area.top += height;
        } else {
            area.bottom -= height;
        }
    }
}
