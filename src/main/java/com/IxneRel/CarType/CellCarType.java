/*
 * Fills one row in both picker lists, showing the series title when the row has one and otherwise
 * the model title.
 */
package com.IxneRel.CarType;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellCarType implements CCommonListBaseCell {
    int Row;
    JSONObject Data;
    TextView tv_carname;
    public CellCarType(){}
    @Override
    public void InitId(View U)
    {
        tv_carname=U.findViewById(R.id.tv_carname);
    }
    @Override
    public void Disp(int pos,JSONObject d,View U) {

        // serialTitle is checked first, so a row with both keys shows the series. With neither key
        // the text is left untouched.
        if(d.containsKey("serialTitle"))
            tv_carname.setText(Util.getString(d,"serialTitle"));
        else if(d.containsKey("modelTitle"))
            tv_carname.setText(Util.getString(d,"modelTitle"));
    }
    @Override
    public int GetLayoutId(int pos)
    {
        return R.layout.list_cell_cartype;
    }
}
