/*
 * Small single-tips cell with an extra title view, inflated from its own usage layout.
 */
package com.IxneRel.CommonList;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellNewCarUseage  extends CellCommonSmallSingleTips {
    private TextView vd_Title;

    public CellNewCarUseage(){

    }

    @Override
    public void InitId(View view) {
        // The parent binds its views first, then this class adds the title view.
        super.InitId(view);
        vd_Title = (TextView)view.findViewById(R.id.vd_Title);
    }

    @Override
    public void Disp(int Row, JSONObject Data, View view) {
        // The parent fills its own fields before the title is set. An empty Title clears the title
        // view.
        super.Disp(Row,Data,view);
        String Title = Util.getString(Data,"Title");
        vd_Title.setText(Title);
    }

    @Override
    public int GetLayoutId(int Type) {
        return R.layout.cell_newcar_usage;
    }
}
