/*
 * Shows a tips row with a logo, a name and a description. The description becomes clickable only
 * when the item has a Func object, which CSystemFunc then runs.
 */
package com.IxneRel.DateListBaseCell;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class TestReportTipsItemAdapterImpl extends AdapterIxneRelCommon
{
    ImageView Logo;
     TextView Name,Desc;
    JSONObject Func=null;

    @Override
    public int	GetLayoutId(){
          return R.layout.cell_testreport_tipsitem;
    }

    @Override
    public void Disp(Object ItemData, View v)
    {
        JSONObject Data=(JSONObject)ItemData;
        Name.setText(Util.CheckNull(Data.getString("Name")));
        Desc.setText(Util.CheckNull(Data.getString("Desc")));

        // The logo value is passed to CFuncCommon.DispURLImg as read, without the CheckNull
        // wrapping the text fields get.
        String LogoName = Data.getString("Logo");

        CFuncCommon.DispURLImg(Logo,LogoName);

        // As in the subtitle cell, the click handler reads the Func field when clicked, so it uses
        // the Func of the item bound last.
        Func = Util.getJSONObjectNull(Data, "Func");
        if(Func != null) {
            Desc.setOnClickListener(new View.OnClickListener() {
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
        Logo =v.findViewById(R.id.Logo);
        Name=v.findViewById(R.id.Name);
        Desc=v.findViewById(R.id.Desc);
    }
}
