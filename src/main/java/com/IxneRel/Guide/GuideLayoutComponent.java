/*
 * A guide-view component that inflates the layout resource in LayoutId and places it with a fixed
 * anchor, a fit position taken from Pos_Y, and zero offsets.
 */
package com.IxneRel.Guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.Component;

public class GuideLayoutComponent implements Component {
    /**
     * Must name a layout whose root is a LinearLayout, because getView casts the inflated root.
     */
    public int LayoutId=0;
    public int Pos_Y=32;

    public GuideLayoutComponent(){

    }

    @Override
    public View getView(LayoutInflater inflater) {
        LinearLayout ll = (LinearLayout) inflater.inflate(LayoutId, null);
        // The empty listener makes the view clickable, so taps on it are consumed here instead of
        // reaching views behind it.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return ll;
    }


    @Override
    public int getAnchor() {
        return 2;
    }

    @Override
    public int getFitPosition(){
        // Defaults to 32 unless Pos_Y is changed before the guide is shown.
        return Pos_Y;
    }


    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }
}
