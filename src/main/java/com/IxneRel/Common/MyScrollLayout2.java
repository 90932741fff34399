/*
 * ViewPager subclass that stacks its children over the full pager area and picks the shown child
 * through snapToScreen instead of paging. onMeasure measures each child with the pager's own
 * specs, and onLayout places each child that is not GONE at the origin. snapToScreen stores the
 * index, tells the registered OnViewChangeListener, then shows only that child.
 * SetOnViewChangeListener must be called first if a listener is wanted.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MyScrollLayout2 extends androidx.viewpager.widget.ViewPager {

    private int mCurScreen;
    private int mDefaultScreen = 0;
    private OnViewChangeListener mOnViewChangeListener;



    public MyScrollLayout2(Context context) {
        super(context);
        init(context);
    }

    public int GetCurrScreen(){
        return mCurScreen;
    }

    public MyScrollLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mCurScreen = mDefaultScreen;
    }


    /**
     * This replaces ViewPager's side-by-side page layout, and children are repositioned only when
     * changed is true.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            final int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View childView = getChildAt(i);
                if (childView.getVisibility() != View.GONE) {
                    // The coordinates are relative to this view, so r-l by b-t is its full size;
                    // bounds of 0,0,1080,600 give each child 1080x600.
                    childView.layout(0,0,r-l,b-t);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each child gets the pager's specs unchanged, so with an exact 1080-pixel width every
            // child is measured at 1080.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    public void snapToScreen(int whichScreen) {
        mCurScreen = whichScreen;
        // The listener hears the new index before the visibility changes are applied.
        if (mOnViewChangeListener!=null)
            mOnViewChangeListener.OnViewChange(mCurScreen);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (i==mCurScreen) child.setVisibility(View.VISIBLE);
            else child.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passing null stops notifications, because snapToScreen checks for null.
     */
    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener=listener;
    }

}
