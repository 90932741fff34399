/*
 * Shows a row's Remark string in a text view; InitId must run before Disp, since Disp writes to
 * the view that InitId stored in the remark field.
 */
package com.IxneRel.CommonList;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellRemark implements CCommonListBaseCell {
    TextView remark;
    @Override
    public void InitId(View itemlayout) {
        remark = itemlayout.findViewById(R.id.Remark);
    }

    @Override
    public void Disp(int position, JSONObject itemdata, View InitedView) {
        remark.setText(Util.getString(itemdata,"Remark"));
    }

    @Override
    public int GetLayoutId(int position) {
        return R.layout.cell_remark;
    }
}
