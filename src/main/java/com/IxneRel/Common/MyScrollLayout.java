/*
 * FrameLayout that shows one child at a time. snapToScreen makes the child at the given index
 * VISIBLE and sets every other child INVISIBLE, so hidden children still take up layout space. The
 * constructors post a snap to index 0, so once the view is attached only the first child shows.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MyScrollLayout extends FrameLayout {

    private int mCurScreen;
    private int mDefaultScreen = 0;
    boolean EnableTouchHdl = false;



    public MyScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public int GetCurrScreen(){
        return mCurScreen;
    }

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mCurScreen = mDefaultScreen;
        post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than called directly, so it runs after inflation has added the
                // children.
                snapToScreen(0);
            }
        });
    }


    /**
     * An index outside 0..count-1, such as -1, hides every child but is still stored and returned
     * by GetCurrScreen.
     */
    public void snapToScreen(int whichScreen) {
        mCurScreen = whichScreen;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (i==whichScreen) child.setVisibility(View.VISIBLE);
            else child.setVisibility(View.INVISIBLE);
        }
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {

    }




}
