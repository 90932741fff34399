/*
 * Row that shows a task's title, description and function label from the row JSON, using views
 * found once in InitId.
 */
package com.IxneRel.CommonList;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellNewCarDataInfo implements CCommonListBaseCell {
    private TextView    vd_FuncLabel;
    private TextView    vd_Title;
    private TextView    vd_Info;


    public CellNewCarDataInfo(){

    }

    @Override
    public void InitId(View view) {
        vd_FuncLabel = (TextView)view.findViewById(R.id.vd_FuncLabel);
        vd_Title = (TextView)view.findViewById(R.id.vd_Title);
        vd_Info = (TextView)view.findViewById(R.id.vd_Info);

    }

    @Override
    public void Disp(int Row, JSONObject Data, View view) {
        String TaskName = Util.getString(Data,"TaskName");
        // An empty TaskName keeps the title's existing text. TaskDesc and FuncLabel are always
        // written, so empty values blank those views.
        if(!TaskName.isEmpty())
            vd_Title.setText(TaskName);
        String TaskDesc = Util.getString(Data,"TaskDesc");
        vd_Info.setText(TaskDesc);
        String FuncLabel = Util.getString(Data,"FuncLabel");
        vd_FuncLabel.setText(FuncLabel);

    }

    @Override
    public int GetLayoutId(int Type) {
        return R.layout.cell_newcar_datainfo;
    }
}
