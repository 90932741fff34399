/*
 * Row cell showing the Score and Advice strings from the row's JSON. Its background alternates by
 * position: even rows such as 0 and 2 get #f5f5f5 and odd rows get white, which keeps the striping
 * correct when a view is recycled into a row of the other parity. Data and Row hold the most
 * recent binding.
 */
package com.IxneRel.CommonList;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellResultAdvice implements CCommonListBaseCell {
    TextView Score;
    TextView Advice;
    View Advice_Group;

    JSONObject Data;
    int Row;

    @Override
    public void InitId(View view) {
        Score = (TextView) view.findViewById(R.id.Score);
        Advice = (TextView) view.findViewById(R.id.Advice);
    }

    @Override
    public void Disp(int position, JSONObject Data, View view) {
        this.Data = Data;
        Row = position;

        if (position % 2 == 0) {
            view.setBackgroundColor(Color.parseColor("#f5f5f5"));
        } else {
            view.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        String AdviceJsonStr = Util.getString(Data, "Advice");
        Score.setText(Util.getString(Data, "Score"));
        Advice.setText(AdviceJsonStr);
    }

    @Override
    public int GetLayoutId(int position) {
        return R.layout.cell_result_advice;
    }
}
