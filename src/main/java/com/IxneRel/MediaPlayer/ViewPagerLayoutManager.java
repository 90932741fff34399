/*
 * The snap helper and the child-attach listener are hooked up when the RecyclerView attaches, and
 * the listener is removed on detach. The scroll overrides only record the last step in mDrift
 * before delegating. The attach listener and onScrollStateChanged turn layout events into the
 * listener's calls.
 */
package com.IxneRel.MediaPlayer;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that snaps one full page at a time and reports the pages to an
 * OnViewPagerListener: onInitComplete when the first page is attached, onPageSelected when a
 * scroll settles on a page, onPageRelease when a page leaves the window (isNext when it left
 * while scrolling forward).
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    // Sign of the last scroll step: >= 0 forward, < 0 back.
    private int mDrift;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper settles each fling or drag on one child, which onScrollStateChanged
        // later finds as the snap view.
        mPagerSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only a settled scroll reports a page; dragging and settling states are ignored.
        if (state != RecyclerView.SCROLL_STATE_IDLE) return;
        View snapView = mPagerSnapHelper.findSnapView(this);
        if (snapView == null || mOnViewPagerListener == null) return;
        int position = getPosition(snapView);
        // The second argument is true only for the last item: with 5 items, settling on position 4
        // passes true.
        mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A positive dy moves toward later positions; only the sign matters when a child later
        // detaches.
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    private final RecyclerView.OnChildAttachStateChangeListener mChildAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Fires when the newly attached child is the only one, as on the list's first layout.
            if (mOnViewPagerListener != null && getChildCount() == 1) {
                mOnViewPagerListener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (mOnViewPagerListener != null) {
                // A page that leaves while mDrift is 0 or positive counts as released while moving
                // forward.
                mOnViewPagerListener.onPageRelease(mDrift >= 0, getPosition(view));
            }
        }
    };
}
