/*
 * Label-and-tip row that reuses the system-tips layout. It fills text the same way as
 * CellCommonSystemTips, but without that class's title styling or row striping.
 */
package com.IxneRel.CommonList;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellNewCarTask implements CCommonListBaseCell {
    private TextView vd_System;
    private TextView vd_Tips;
    public CellNewCarTask(){

    }

    @Override
    public void InitId(View view) {
        vd_System = (TextView)view.findViewById(R.id.vd_System);
        vd_Tips = (TextView)view.findViewById(R.id.vd_Tips);
    }

    @Override
    public void Disp(int Row, JSONObject Data, View view) {
        String System= Util.getString(Data,"System");
        // Name is applied after System, so Name overrides System when both are set. If both are
        // empty, the label keeps its prior text.
        if(!System.isEmpty())
            vd_System.setText(System);
        String Name = Util.getString(Data,"Name");
        if(!Name.isEmpty())
            vd_System.setText(Name);

        String Tips=Util.getString(Data,"Tips");
        // An empty Tips value leaves the old tip text in place.
        if(!Tips.isEmpty())
            vd_Tips.setText(Tips);

        // Alignment is centered by default, so a missing or unrecognised textAlignment still
        // resets it. Left and Right map to view start and view end.
        vd_Tips.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        String textAlignment = Util.getString(Data,"textAlignment");
        if(!textAlignment.isEmpty()){
            if (textAlignment.contentEquals("Left")){
                vd_Tips.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }else if (textAlignment.contentEquals("Right")){
                vd_Tips.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            }else if (textAlignment.contentEquals("Center")){
                vd_Tips.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        }
    }

    @Override
    public int GetLayoutId(int Type) {
        return R.layout.cell_common_systemtips;
    }
}
