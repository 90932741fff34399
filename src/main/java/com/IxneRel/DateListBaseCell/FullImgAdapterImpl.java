/*
 * Cell showing one image loaded from the row's "URL" with a loading placeholder; if the row has a
 * "Func" object, tapping the image runs it through CSystemFunc.
 */
package com.IxneRel.DateListBaseCell;

import android.view.View;
import android.widget.ImageView;

import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

import net.bravevel.app.GlideApp;

public class FullImgAdapterImpl extends AdapterIxneRelCommon {
    ImageView img;

    public FullImgAdapterImpl() {}

    @Override
    public void Disp(Object Data, View Cell) {
        JSONObject t=(JSONObject) Data;
        GlideApp.with(img).load(Util.CheckNull(t.getString("URL"))).placeholder(R.drawable.loading).into(img);
        JSONObject Func=t.getJSONObject("Func");
        // The else branch clears the listener and clickability, so a row without Func does not
        // keep an action set for an earlier row shown in the same cell.
        if(Func!=null) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CSystemFunc.NewSystemFunc(Func);
                }
            });
        } else {
            img.setOnClickListener(null);
            img.setClickable(false);
        }
    }

    @Override
    public void InitId(View rootView) {
        img=rootView.findViewById(R.id.FullImg);

    }

    @Override
    public int GetLayoutId() {
        return R.layout.cell_today_fullimg;
    }
}
