// Stand-in for SimpleRatingBar (com.willy.ratingbar): a View showing a rating as a row of stars,
// the empty drawable for each, the filled one over it up to the rating (a part star is cut).
// Without drawables it paints plain grey and orange stars.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a rating as a fixed row of five stars. Unlike SimpleRatingBar, it takes no touch input, so
 * the rating changes only through setRating, and the star count cannot be set.
 */
public class BaseRatingBar extends View {
    private final int numStars = 5;
    private float rating = 0;
    private Drawable emptyDrawable;
    private Drawable filledDrawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseRatingBar(Context context) {
        super(context);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyDrawableRes(int res) {
        emptyDrawable = getContext().getResources().getDrawable(res, getContext().getTheme());
        requestLayout();
        invalidate();
    }

    public void setFilledDrawableRes(int res) {
        filledDrawable = getContext().getResources().getDrawable(res, getContext().getTheme());
        requestLayout();
        invalidate();
    }

    /** Kept within 0 to the number of stars. */
    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(numStars, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = (int) (24 * getResources().getDisplayMetrics().density);
        Drawable d = emptyDrawable != null ? emptyDrawable : filledDrawable;
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            star = Math.max(d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        int w = star * numStars + getPaddingLeft() + getPaddingRight();
        int h = star + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int innerW = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerH = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.min(innerW / numStars, innerH);
        if (size <= 0) return;
        int top = getPaddingTop() + (innerH - size) / 2;
        for (int i = 0; i < numStars; i++) {
            int left = getPaddingLeft() + i * (innerW / numStars) + (innerW / numStars - size) / 2;
            float part = Math.max(0, Math.min(1, rating - i));
            drawStar(canvas, emptyDrawable, Color.LTGRAY, left, top, size, 1f);
            if (part > 0) drawStar(canvas, filledDrawable, Color.rgb(255, 165, 0), left, top, size, part);
        }
    }

    /** Draws the left part (0..1) of one star at left, top. */
    private void drawStar(Canvas canvas, Drawable d, int color, int left, int top, int size, float part) {
        canvas.save();
        canvas.clipRect(left, top, left + size * part, top + size);
        if (d != null) {
            d.setBounds(left, top, left + size, top + size);
            d.draw(canvas);
        } else {
            // Without drawables, a plain star path is painted, while the library falls back to its
            // own star drawables.
            Path star = new Path();
            float cx = left + size / 2f;
            float cy = top + size / 2f;
            for (int k = 0; k < 10; k++) {
                double a = Math.PI / 2 + k * Math.PI / 5;
                float r = (k % 2 == 0 ? size / 2f : size / 5f);
                float x = (float) (cx + r * Math.cos(a));
                float y = (float) (cy - r * Math.sin(a));
                if (k == 0) star.moveTo(x, y);
                else star.lineTo(x, y);
            }
            star.close();
            paint.setColor(color);
            canvas.drawPath(star, paint);
        }
        canvas.restore();
    }
}
