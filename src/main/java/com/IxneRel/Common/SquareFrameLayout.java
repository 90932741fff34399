/*
 * FrameLayout that always measures itself as a square. It uses the smaller of the offered width
 * and height, or the non-zero one when only one is given.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout{
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Both sizes are zero here, for example with UNSPECIFIED specs. The view is measured
        // normally and then shrunk to its smaller measured side, so 300x200 becomes 200x200.
        if (width == 0 && height == 0) {
            // 基类处理
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // 设置最小值
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
        } else {
            // 两边都有值取小值，否则取非零值
            int size = (width != 0 && height != 0) ? Math.min(width, height) : Math.max(width, height);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
