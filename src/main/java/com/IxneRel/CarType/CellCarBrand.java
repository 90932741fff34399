/*
 * Fills one row of a brand list with the brand title and its logo. InitId caches the two views,
 * and Disp, which uses them, must come after it.
 */
package com.IxneRel.CarType;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellCarBrand implements CCommonListBaseCell {
    int Row;
    JSONObject Data;
    TextView tv_carname;
    ImageView tv_carbrandlogo;
    public CellCarBrand() {
    }
    @Override
    public void InitId(View U)
    {
        tv_carbrandlogo=U.findViewById(R.id.tv_carbrandlogo);
        tv_carname=U.findViewById(R.id.tv_carname);
    }
    @Override
    public void Disp(int pos, JSONObject d, View U)
    {
        tv_carname.setText(Util.getString(d,"brandTitle"));
        String logo = Util.getString(d,"logo");
        // An empty logo string shows the bundled logo120 image instead of loading from a URL.
        if(logo.isEmpty())
            tv_carbrandlogo.setImageResource(R.drawable.logo120);
        else
            CFuncCommon.DispURLImg(tv_carbrandlogo,logo);
    }
    /**
     * Every row uses the same layout whatever its position.
     */
    @Override
    public int GetLayoutId(int pos)
    {
        return R.layout.list_cell_carbrand;
    }
}
