/*
 * Summary cell whose layout adds a Title view. After the parent binds every shared field, it sets
 * Title from the "Title" key and falls back to a fixed heading when that key is empty.
 */
package com.IxneRel.CommonList;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellResultSummeryTitle extends CellResultSummery {
    @Override
    public void Disp(int position, JSONObject Data, View view) {
        super.Disp(position,Data,view);
        String Title = Util.getString(Data, "Title");
        if(Title.isEmpty()) Title = "新车检测报告";
        // Looked up on every Disp, because InitId is inherited and does not store this view.
        TextView TitleTxt = (TextView)view.findViewById(R.id.Title);
        TitleTxt.setText(Title);
    }

    @Override
    public int GetLayoutId(int position) {
        return R.layout.cell_newcar_result_summery_title;
    }

}
