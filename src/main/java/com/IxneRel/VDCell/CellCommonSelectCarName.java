/*
 * Renders one checkable list row showing a record's "CarName" value, with a fixed item title and a
 * header that appears only on row 0. InitId must run before Disp. Disp caches the record and row,
 * shades rows alternately and links the checkbox to the record's "IsChecked" flag. Checkbox
 * changes are written back into that record and passed to an optional outer listener with the row
 * index.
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

public class CellCommonSelectCarName implements CCommonListBaseCell {

    @Override
    public void InitId(View v) {
        DateNum = v.findViewById(R.id.vd_datenum);
        isselect = v.findViewById(R.id.isselect);
        RowTitle = v.findViewById(R.id.RowTitle);
        ((TextView)v.findViewById(R.id.ItemTitle)).setText("比较车名");
    }
    /**
     * Kept as fields so the checkbox listener always reads the record and row from the latest
     * Disp, not the ones it saw when it was created.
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
        // Even rows are white and odd rows light grey, so row 3 gets #f5f5f5.
        if (Row %2==0){
            inTheView.setBackgroundColor(Color.WHITE);
        }else {
            inTheView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }
        // The state is set before the new listener is attached, so a listener left from an earlier
        // Disp fires if the state differs; it writes the same value back into the new record and
        // reports the new row.
        isselect.setChecked(Util.getBoolean(Data,"IsChecked"));
        DateNum.setText(Util.getString(Data,"CarName"));
        isselect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CellCommonSelectCarName.this.Data.put("IsChecked",isChecked);//Data是指当前数据
                if (onCheckedChangedListen != null){
                    onCheckedChangedListen.onCheckedChanged(CellCommonSelectCarName.this.Row,isChecked);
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

    public CellCommonSelectCarName() {
    }

    /**
     * CompoundButton notifies only on a real change, and then the Disp listener updates the record
     * and the outer listener, which needs Disp to have run first.
     */
    public void setChecked(boolean checked){
        isselect.setChecked(checked);
    }

    @Override
    public int GetLayoutId(int Style) {
        return R.layout.cell_common_select_datenum;
    }
}
