/*
 * Binds one JSON object to a single TextView row, applying its text and an optional alignment.
 * When a non-empty "Func" object is present, the text turns blue and a tap passes Func to
 * CSystemFunc.NewSystemFunc. A FuncCmd of "OpenWXMP" also adds a leading icon. Because views are
 * recycled, Disp resets the alignment, icon, color and click state captured in InitId before
 * applying each row's values.
 */
package com.IxneRel.CommonList;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellCommonSmallSingleTips implements CCommonListBaseCell {

    private TextView vd_Tips;
    /**
     * Captured from the inflated layout in InitId; restored on rows without a Func.
     */
    private ColorStateList DefaultColor;
    private int OrigTextAlignment;

    @Override
    public void InitId(View view) {
        vd_Tips = (TextView) view.findViewById(R.id.vd_Tips);
        OrigTextAlignment = vd_Tips.getTextAlignment();
        DefaultColor = vd_Tips.getTextColors();
    }

    @Override
    public void Disp(int position, final JSONObject Data, View view) {
        String Tips = Util.getString(Data, "Tips");
        // When Tips is empty, the view keeps the text it already has.
        if (!Tips.isEmpty()) vd_Tips.setText(Tips);

        // The alignment is reset first so that a previous row's override does not carry over when
        // this row has none.
        vd_Tips.setTextAlignment(OrigTextAlignment);

        String textAlignment = Util.getString(Data, "textAlignment");
        // Left and Right map to start and end, so they follow the layout direction; any other
        // value keeps the original alignment.
        if (!textAlignment.isEmpty()) {
            if (textAlignment.contentEquals("Left")) {
                vd_Tips.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            } else if (textAlignment.contentEquals("Right")) {
                vd_Tips.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            } else if (textAlignment.contentEquals("Center")) {
                vd_Tips.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        }

        // Clears the icon a previous binding may have set.
        vd_Tips.setCompoundDrawables(null,null,null,null);

        final JSONObject Func = Util.getJSONObject(Data,"Func");
        if(!Func.isEmpty()) {
            vd_Tips.setTextColor(Color.parseColor("#0f68b4"));
            vd_Tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CSystemFunc.NewSystemFunc(Func);
                }
            });
            if(Util.getString(Func,"FuncCmd").contentEquals("OpenWXMP")){
                Drawable drawable = view.getResources().getDrawable(R.drawable.wechat2);
                // setCompoundDrawables uses the drawable's bounds, so they are set here to its
                // minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                vd_Tips.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            vd_Tips.setTextColor(DefaultColor);
            // setOnClickListener marks a view clickable even when given null, so clickable is
            // turned off explicitly.
            vd_Tips.setOnClickListener(null);
            vd_Tips.setClickable(false);
        }
    }

    @Override
    public int GetLayoutId(int position) {
        return R.layout.cell_common_small_single_tips;
    }
}
