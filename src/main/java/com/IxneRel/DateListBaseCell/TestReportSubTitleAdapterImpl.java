/*
 * Shows a subtitle row and, when the item carries a Func object, makes the subtitle run it through
 * CSystemFunc on click.
 */
package com.IxneRel.DateListBaseCell;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class TestReportSubTitleAdapterImpl extends AdapterIxneRelCommon
{
    TextView SubTitle;
    JSONObject Func=null;

    @Override
    public int	GetLayoutId(){
        return R.layout.cell_testreport_subtitle;
    }

    @Override
    public void Disp(Object ItemData, View v)
    {
        JSONObject Data=(JSONObject)ItemData;
        SubTitle.setText(Util.CheckNull(Data.getString("SubTitle")));

        // When getJSONObjectNull returns null, no listener is attached. The click handler reads
        // the Func field at click time, so it runs the Func of the item bound last.
        Func = Util.getJSONObjectNull(Data, "Func");
        if(Func != null) {
            SubTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CSystemFunc.NewSystemFunc(Func);
                }
            });
        }
    }

    @Override
    public  void InitId(View v)
    {
        SubTitle=v.findViewById(R.id.SubTitle);
    }
}
