/*
 * A guide-view component that builds its view in code: a vertical LinearLayout with white text
 * from TipMsg above an arrow image. Anchor, fit position and offsets are fixed constants, and only
 * the Y offset is nonzero.
 */
package com.IxneRel.Guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.IxneRel.R;
import com.binioter.guideview.Component;

public class MutiComponent implements Component {
    /**
     * Read when getView runs, so it must be set before the guide is shown.
     */
    public String TipMsg="";
    @Override
    public View getView(LayoutInflater inflater) {
        LinearLayout llTemp = new LinearLayout(inflater.getContext());
        LinearLayout.LayoutParams lp;
        lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        llTemp.setOrientation(LinearLayout.VERTICAL);
        // Full width, with height wrapping the text and the arrow.
        llTemp.setLayoutParams(lp);

        TextView tv = new TextView(inflater.getContext());
        tv.setText(TipMsg);
        tv.setTextColor(inflater.getContext().getResources().getColor(R.color.white));
        // The single-argument setTextSize takes the value in sp.
        tv.setTextSize(20);
        ImageView iv = new ImageView(inflater.getContext());
        iv.setImageResource(R.drawable.arrow2);
        llTemp.removeAllViews();
        llTemp.addView(tv);
        llTemp.addView(iv);
        // The empty listener makes the layout clickable, so taps on the tip are consumed here.
        llTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return llTemp;
    }


    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 32;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        // This is the only nonzero offset in this component.
        return 20;
    }
}
