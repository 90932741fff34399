/*
 * Cell showing a tip text from "Tips" and a logo image loaded from the "Logo" URL. When the row
 * carries a non-empty "Func", clicking the whole cell runs it.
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

public class LogoTipsAdapterImpl extends AdapterIxneRelCommon {
    TextView Tips;
    ImageView Logo;
    /**
     * Stays null until the first Disp, so the first InitId call sets no click listener.
     */
    JSONObject Func=null;
    @Override
    public void Disp(Object ItemData, View Cell) {
        JSONObject Data=(JSONObject) ItemData;

        String TipsData= Util.CheckNull(Data.getString("Tips"));
        Tips.setText(TipsData);

        String LogoURL= Util.CheckNull(Data.getString("Logo"));
        CFuncCommon.DispURLImg( Logo,LogoURL);

        // Stored for the click action on this cell; InitId ran before any row was shown, so it
        // binds the click again now that Func is known.
        Func=Util.getJSONObjectNull(Data,"Func");
        InitId(Cell);
    }

    @Override
    public void InitId(View rootView) {
        Tips= rootView.findViewById(R.id.Tips);
        Logo= rootView.findViewById(R.id.Logo);
        // Only a non-empty Func gets a listener, and that listener reads the field when clicked.
        if(Func!=null) {
            if (Func.size() > 0) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CSystemFunc.NewSystemFunc(Func);
                    }
                });
            }
        }

    }

    @Override
    public int GetLayoutId() {
        return R.layout.cell_logo_tips;
    }
}
