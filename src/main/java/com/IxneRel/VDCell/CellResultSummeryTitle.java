/*
 * Extends the report summary row with a header that depends on the record. After the inherited
 * binding, a record marked "IsGarage" shows a customer-info block with name, phone and raw title.
 * Any other record hides that block and uses a default title when "Title" is empty. The title
 * layout has to hold every view id the parent's InitId and Disp use.
 */
package com.IxneRel.VDCell;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellResultSummeryTitle extends CellResultSummery {
    @Override
    public void Disp(int Row, JSONObject Data, View inTheView) {
        super.Disp(Row, Data, inTheView);
        View CustomInfo = inTheView.findViewById(R.id.CustomInfo);
        // In the garage case the title is shown as given, even when it is empty; only the
        // non-garage branch falls back to the default text.
        if(com.IxneRel.Common.Util.getBoolean(Data, "IsGarage")){
            CustomInfo.setVisibility(View.VISIBLE);
            TextView CustomName=inTheView.findViewById(R.id.CustomName);
            TextView VendorTel=inTheView.findViewById(R.id.VendorTel);
            CustomName.setText(com.IxneRel.Common.Util.getString(Data,"CustomName"));
            VendorTel.setText(com.IxneRel.Common.Util.getString(Data,"VendorTel"));
            TextView Title  = inTheView.findViewById(R.id.Title);
            Title.setText(com.IxneRel.Common.Util.getString(Data,"Title"));
        }else{
            CustomInfo.setVisibility(View.GONE);
            String TitleTxt = com.IxneRel.Common.Util.getString(Data,"Title");
            if (TitleTxt.isEmpty()){
                TitleTxt = "新车检测报告";
            }
            TextView Title  = inTheView.findViewById(R.id.Title);
            Title.setText(TitleTxt);
        }


        TextView DateNum = inTheView.findViewById(R.id.DateNum);
        // The date-number view is optional in this layout, so a missing view is skipped instead of
        // being written to.
        if (DateNum!=null){
            DateNum.setText(com.IxneRel.Common.Util.getString(Data,"DateNum"));
        }
    }

    @Override
    public int GetLayoutId(int Style) {
        return R.layout.cell_newcar_result_summery_title;
    }
}
