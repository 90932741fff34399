/*
 * Two-column text row with a label and a tip, styled by DispStyle and striped by row parity.
 * InitId caches the two TextViews that Disp later updates, so InitId must run first. Text and
 * alignment come from fixed keys in the row JSON.
 */
package com.IxneRel.CommonList;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellCommonSystemTips implements CCommonListBaseCell {
    private TextView vd_System;
    private TextView vd_Tips;
    public CellCommonSystemTips(){

    }

    @Override
    public void InitId(View view) {
        vd_System = (TextView)view.findViewById(R.id.vd_System);
        vd_Tips = (TextView)view.findViewById(R.id.vd_Tips);
    }
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, Resources.getSystem().getDisplayMetrics());
    }
    @Override
    public void Disp(int Row, JSONObject Data, View view) {
        String DispStyle= Util.getString(Data,"DispStyle");
        // A DispStyle of Title gives bold 16 dp text. Any other value resets the tip to normal
        // weight and both views to 14 dp, so a style left by an earlier Disp on the same views is
        // cleared.
        if(DispStyle.contentEquals("Title")){
            vd_Tips.setTypeface(Typeface.DEFAULT_BOLD);
            vd_Tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            vd_System.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        }else{
            vd_Tips.setTypeface(Typeface.DEFAULT);
            vd_Tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            vd_System.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        }
        // Even rows are white and odd rows light grey. Both get the same minimum height of 60 px.
        if(Row%2==0){
            view.setMinimumHeight(60);
            view.setBackgroundColor(Color.WHITE);
        }else{
            view.setMinimumHeight(60);
            view.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }
        // Name is applied after System, so Name wins when both are present. When both are empty,
        // the label keeps whatever text it already had.
        String System= Util.getString(Data,"System");
        if(!System.isEmpty())
            vd_System.setText(System);
        String Name = Util.getString(Data,"Name");
        if(!Name.isEmpty())
            vd_System.setText(Name);

        // An empty Tips value leaves the previous tip text in place.
        String Tips=Util.getString(Data,"Tips");
        if(!Tips.isEmpty())
            vd_Tips.setText(Tips);

        // Alignment is reset to center before textAlignment is read, so a missing or unrecognised
        // value ends up centered. Left and Right map to view start and view end.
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
