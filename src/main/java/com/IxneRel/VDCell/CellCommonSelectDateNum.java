/*
 * Renders one checkable list row showing a record's "DateNum" value, sharing its layout with the
 * car-name variant but leaving the item title as the layout has it. After InitId, Disp stores the
 * record and row, shows the header only for row 0 and alternates row colours. The checkbox mirrors
 * "IsChecked". Each toggle writes the new value into the stored record and forwards it, with the
 * row, to a listener set through SetOnCheckedChangedListen.
 */
package com.IxneRel.VDCell;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellCommonSelectDateNum implements CCommonListBaseCell {

    @Override
    public void InitId(View v) {
        DateNum = v.findViewById(R.id.vd_datenum);
        isselect = v.findViewById(R.id.isselect);
        RowTitle = v.findViewById(R.id.RowTitle);
    }
    /**
     * Read by the checkbox listener at toggle time, so a rebound cell reports its current record
     * and row.
     */
    JSONObject Data;
    int Row;
    @Override
    public void Disp(int Row, JSONObject Data, View inTheView) {
        this.Data = Data;
        this.Row = Row;
        if (Row==0){
            RowTitle.setVisibility(View.VISIBLE);
        }else{
            RowTitle.setVisibility(View.GONE);
        }
        if (Row %2==0){
            inTheView.setBackgroundColor(Color.WHITE);
        }else {
            inTheView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }
        // A listener from the previous bind is still attached here, so a differing state triggers
        // it against the already-replaced record and row.
        isselect.setChecked(Util.getBoolean(Data,"IsChecked"));
        DateNum.setText(Util.getString(Data,"DateNum"));
        isselect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CellCommonSelectDateNum.this.Data.put("IsChecked",isChecked);//Data是指当前数据
                if (onCheckedChangedListen != null){
                    onCheckedChangedListen.onCheckedChanged(CellCommonSelectDateNum.this.Row,isChecked);
                }
            }
        });
    }

    public void SetOnCheckedChangedListen(OnCheckedChangedListen listen){
        this.onCheckedChangedListen = listen;
    }
    public interface OnCheckedChangedListen{
        void onCheckedChanged(int Row,boolean isChecked);
    }
    OnCheckedChangedListen onCheckedChangedListen;

    TextView DateNum;
    CheckBox isselect;
    View RowTitle;

    public CellCommonSelectDateNum() {
    }

    /**
     * Fires the bound listener only when the state actually changes.
     */
    public void setChecked(boolean checked){
        isselect.setChecked(checked);
    }

    @Override
    public int GetLayoutId(int Style) {
        return R.layout.cell_common_select_datenum;
    }
}
