/*
 * Shows one selectable play option in a list. The name and description come from the row's JSON.
 * The check box both reflects and writes back the row's IsPlay flag (1 checked, 0 unchecked), so a
 * toggle edits the shared JSON object in place.
 */
package com.IxneRel.VDCell;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellVDPlayConfig implements CCommonListBaseCell {
    TextView Name,Desc;
    CheckBox isselect;

    @Override
    public void InitId(View MainView) {
        Name=MainView.findViewById(R.id.Name);
        Desc=MainView.findViewById(R.id.Desc);
        isselect=MainView.findViewById(R.id.isselect);
    }

    int Row;
    JSONObject Data;
    @Override
    public void Disp(int row, JSONObject obj, View MainView) {
        // The listener below reads this field rather than obj, so a toggle writes into whichever
        // row was last bound to this cell.
        Data=obj;

        isselect.setChecked(Util.getInt(obj,"IsPlay")==1?true:false);
        Name.setText(Util.getString(obj,"Name"));
        Desc.setText(Util.getString(obj,"Desc"));
        isselect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Data.put("IsPlay",isChecked?1:0);
            }
        });
    }

    @Override
    public int GetLayoutId(int row) {
        return R.layout.cell_vd_config;
    }
}
