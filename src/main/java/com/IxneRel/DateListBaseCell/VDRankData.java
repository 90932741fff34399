/*
 * Fills one ranking row from a JSON record: car type and model, car logo, rank type, score and
 * nickname. InitId must run first to cache the views that Disp writes to. Rows flagged IsMe show
 * the bare nickname and a blue score. Other rows get a prefixed nickname and, when the layout has
 * a rank badge, a rank number and a badge whose style depends on IsNega.
 */
package com.IxneRel.DateListBaseCell;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.CarType.CFuncCarLogo;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class VDRankData {
    TextView CarType;
    ImageView CarLogo;
    ImageView ImageNo;
    TextView DataNo;
    TextView DataName;
    TextView DataScore;
    TextView NickName;


    public void InitId(View vi) {
        CarType     = (TextView)vi.findViewById(R.id.CarType);
        CarLogo     = (ImageView)vi.findViewById(R.id.CarLogo);
        ImageNo     = (ImageView)vi.findViewById(R.id.imageNo);
        DataNo     = (TextView)vi.findViewById(R.id.DataNo);
        DataName     = (TextView)vi.findViewById(R.id.DataName);
        DataScore     = (TextView)vi.findViewById(R.id.DataScore);
        NickName    = (TextView)vi.findViewById(R.id.NickName);

    }



    /**
     * CarType and CarModel are joined with no separator.
     */
    public void Disp(JSONObject data) {
        boolean isMe = Util.getBoolean(data,"IsMe");
        CarType.setText(Util.getString(data,"CarType") + Util.getString(data,"CarModel"));
        DataName.setText(Util.getString(data,"RankType"));
        DataScore.setText(Util.getString(data,"RankScore"));
        if(isMe){
            NickName.setText(Util.getString(data,"NickName"));
            DataScore.setTextColor(Color.parseColor("#1195DB"));
        }else{
            NickName.setText("车友:" + Util.getString(data,"NickName"));
        }

        // The old bitmap is cleared first, so a reused row does not keep a previous car's logo if
        // DispCarLogo shows nothing.
        CarLogo.setImageBitmap(null);
        CFuncCarLogo.DispCarLogo( Util.getString(data,"CarType"), CarLogo);
        // When ImageNo is missing from the layout, a non-IsMe row leaves the rank number and score
        // colour unchanged.
        if(ImageNo != null && !isMe){
            DataNo.setText(Util.getString(data,"RankNo"));
            if (Util.getBoolean(data,"IsNega")) {
                ImageNo.setImageResource(R.drawable.mingcir);
                DataScore.setTextColor(Color.parseColor("#818080"));
            } else {
                ImageNo.setImageResource(R.drawable.mingci);
                DataScore.setTextColor(Color.RED);
            }
        }

    }
}
