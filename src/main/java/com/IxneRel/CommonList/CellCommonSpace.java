/*
 * Blank spacer row whose height comes from the row's Height value, with a default of 32 when that
 * value is zero.
 */
package com.IxneRel.CommonList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellCommonSpace implements CCommonListBaseCell {
    public CellCommonSpace(){

    }

    @Override
    public void InitId(View view) {

    }
    @Override
    public void Disp(int Row, JSONObject Data, View view) {
        int Height = Util.getInt(Data,"Height");
        // Height is applied directly as pixels, not converted from dp.
        if(Height==0)Height=32;
        TextView label_space = (TextView)view.findViewById(R.id.label_space);
        ViewGroup.LayoutParams layoutParams= label_space.getLayoutParams();
        layoutParams.height=Height;
        // The label's layout params, now carrying the new height, are set on the whole row view,
        // so the row itself takes that height.
        view.setLayoutParams(layoutParams);
    }

    @Override
    public int GetLayoutId(int Type) {
        return R.layout.cell_common_space;
    }
}
