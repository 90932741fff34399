/*
 * Shows a summary title row: InitId binds its one text view, and Disp sets it from the item's
 * Title field.
 */
package com.IxneRel.DateListBaseCell;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class TestSummeryTitleAdapterImpl  extends AdapterIxneRelCommon
{
    TextView title;
    JSONObject Func=null;

    @Override
    public int	GetLayoutId(){
        return R.layout.cell_testsummery_title;
    }

    @Override
    public void Disp(Object ItemData, View v)
    {
        JSONObject Data=(JSONObject)ItemData;

        String TitleString=Util.CheckNull(Data.getString("Title"));
        title.setText(TitleString);
    }

    @Override
    public  void InitId(View v)
    {
        title=v.findViewById(R.id.Title);
    }
}
