/*
 * Summary row cell. InitId looks up its label, score and image views, and Disp fills them from
 * JSON keys mostly named like the views, loads the ImgTips URL through CFuncCommon.DispURLImg and
 * stripes the background by position parity. CellResultSummeryTitle reuses both methods with its
 * own layout.
 */
package com.IxneRel.CommonList;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellResultSummery implements CCommonListBaseCell {
    TextView CarName;
    TextView CarType;
    TextView DateNum;

    TextView Score, ScoreTips;
    TextView Advice;
    ImageView imgtips;
    View Advice_Group;

    TextView RPMPSD;
    TextView RPMPSDTips;
    TextView CarSicknessScore;
    TextView CarSicknessScoreTips;

    JSONObject Data;
    int Row;

    /**
     * Every id here must exist in the layout from GetLayoutId, including a subclass's layout,
     * because Disp calls setText on each view without a null check.
     */
    @Override
    public void InitId(View view) {
        CarName = (TextView) view.findViewById(R.id.CarName);
        CarType = (TextView) view.findViewById(R.id.CarType);
        DateNum = (TextView) view.findViewById(R.id.DateNum);
        Score = (TextView) view.findViewById(R.id.Score);
        Advice = (TextView) view.findViewById(R.id.Advice);
        imgtips = (ImageView) view.findViewById(R.id.imgtips);

        Advice_Group = view.findViewById(R.id.Advice_Group);
        RPMPSD = (TextView) view.findViewById(R.id.RPMPSD);
        RPMPSDTips = (TextView) view.findViewById(R.id.RPMPSDTips);
        ScoreTips = (TextView) view.findViewById(R.id.ScoreTips);
        CarSicknessScoreTips = (TextView) view.findViewById(R.id.CarSicknessScoreTips);
        CarSicknessScore = (TextView) view.findViewById(R.id.CarSicknessScore);
    }

    @Override
    public void Disp(int position, JSONObject Data, View view) {
        this.Data = Data;
        Row = position;

        // Example: position 4 gets #f5f5f5 and position 5 gets #ffffff.
        if (position % 2 == 0) {
            view.setBackgroundColor(Color.parseColor("#f5f5f5"));
        } else {
            view.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        CarName.setText(Util.getString(Data, "CarName"));
        // CarType and CarModel are joined by one space, so "A" and "B" show as "A B".
        CarType.setText(Util.getString(Data, "CarType") + " " + Util.getString(Data, "CarModel"));
        DateNum.setText(Util.getString(Data, "DateNum"));
        String ImgURL = Util.getString(Data, "ImgTips");
        CFuncCommon.DispURLImg(imgtips, ImgURL);

        String AdviceTips = Util.getString(Data, "Advice");
        Advice.setText(AdviceTips);

        RPMPSD.setText(Util.getString(Data, "RPMPSD"));
        // This key is spelled RPMPSDtips with a lowercase t, unlike the other tips keys; the data
        // must use the same spelling.
        RPMPSDTips.setText(Util.getString(Data, "RPMPSDtips"));
        CarSicknessScore.setText(Util.getString(Data, "CarSicknessScore"));
        CarSicknessScoreTips.setText(Util.getString(Data, "CarSicknessScoreTips"));

        Score.setText(Util.getString(Data, "Score"));
        ScoreTips.setText(Util.getString(Data, "ScoreTips"));
    }

    @Override
    public int GetLayoutId(int position) {
        return R.layout.cell_newcar_result_summery;
    }
}
