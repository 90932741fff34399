/*
 * Spacer cell: every bind sets its text to a single space and paints the cell light gray, whatever
 * the row contains.
 */
package com.IxneRel.DateListBaseCell;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class SpaceAdapterImpl extends AdapterIxneRelCommon {
    TextView  SubTitle;

    @Override
    public void Disp(Object ItemData, View Cell) {
        JSONObject Data=(JSONObject)ItemData;

        SubTitle.setText(" ");
        Cell.setBackgroundResource(R.color.lightgray);

    }

    JSONObject Func=null;
    @Override
    public void InitId(View rootView) {

        SubTitle=rootView.findViewById(R.id.SubTitle);

    }

    @Override
    public int GetLayoutId() {
        return R.layout.cell_space;
    }
}
