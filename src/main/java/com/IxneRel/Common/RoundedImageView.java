/*
 * setCornerRadius turns the dp radius into pixels and asks for a redraw; onDraw then rebuilds a
 * rounded-rectangle path the size of the view and clips the canvas to it before the image is
 * drawn.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose drawing is clipped to a rectangle with rounded corners. The radius is in dp.
 */
public class RoundedImageView extends ImageView {
    /**
     * Held in pixels; the default 0 turns clipping off.
     */
    private float mCornerRadius = 0;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(float radiusDp) {
        // Example: 8 dp at density 2.0 gives 16 px.
        mCornerRadius = radiusDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCornerRadius > 0) {
            // Rebuilt on each draw so the clip follows the view's current size after a layout
            // change.
            mRect.set(0, 0, getWidth(), getHeight());
            mClipPath.reset();
            mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        super.onDraw(canvas);
    }
}
