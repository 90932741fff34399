/*
 * Shows a tip text and an image loaded from the row's Image address, and long-pressing the image
 * opens the row's URL in a browser through CFuncCommon. InitId must run before Disp, because Disp
 * writes to the views InitId finds. The URL field is overwritten on every Disp, so the long-press
 * listener always uses the link of the row this instance showed most recently.
 */
package com.IxneRel.CommonList;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellCommonImageTips implements CCommonListBaseCell {
    TextView tvTips;
    ImageView ivImage;
    String URL="";
    public CellCommonImageTips(){

    }

    @Override
    public void InitId(View view) {
        tvTips = (TextView)view.findViewById(R.id.Tips);
        ivImage = (ImageView)view.findViewById(R.id.Image);
        ivImage.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v){
                // With no link, the long press returns false and is not consumed.
                if(URL.isEmpty())
                    return false;
                CFuncCommon.OpenBrower(v.getContext(),URL);
                return true;
            }
        });
    }
    @Override
    public void Disp(int Row, JSONObject Data, View view) {
        String Tips=Util.getString(Data,"Tips");
        tvTips.setText(Tips);

        String Image = Util.CheckNull((String)Data.getString("Image"));
        URL = Util.CheckNull((String)Data.getString("URL"));
        CFuncCommon.DispURLImg(ivImage,Image);
        // Height is taken in dp and scaled by the display density. For example, a Height of 100 at
        // density 2.0 gives an image 200 px tall that spans the parent's width.
        int Height=Util.getInt(Data,"Height");
        if(Height>0){
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)ivImage.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;

            ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int)(Height*density);
            ivImage.setLayoutParams(layoutParams);
        }
    }
    @Override
    public int GetLayoutId(int Type) {
        return R.layout.cell_image_tips;
    }
}
