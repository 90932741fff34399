/*
 * Score-detail row that shows a data item's name, function label, result, deducted points and
 * total score on alternating backgrounds. InitId finds the five TextViews, and Disp fills them.
 * Disp also stores the last row index and data in fields on the instance.
 */
package com.IxneRel.CommonList;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellDetailReport implements CCommonListBaseCell {
    TextView DataName;
    TextView DataResult;
    TextView FuncLabel;
    TextView DeductPoints;
    TextView TotalScore;
    public CellDetailReport(){

    }

    @Override
    public void InitId(View view) {
        DataName = (TextView)view.findViewById(R.id.DataName);
        DataResult = (TextView)view.findViewById(R.id.DataResult);
        FuncLabel = (TextView)view.findViewById(R.id.FuncLabel);
        DeductPoints = (TextView)view.findViewById(R.id.DeductPoints);
        TotalScore = (TextView)view.findViewById(R.id.TotalScore);
    }

    JSONObject Data;
    int Row;
    @Override
    public void Disp(int Row, JSONObject Data, View view) {
        this.Data=Data;
        this.Row=Row;
        // Even rows are light grey and odd rows white, the reverse of the striping in
        // CellCommonSystemTips.
        if(Row%2==0){
            view.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }else{
            view.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        DataName.setText(Util.getString(Data,"DataName"));
        FuncLabel.setText(Util.getString(Data,"FuncLabel"));
        DataResult.setText(Util.getString(Data,"DataResult"));
        // Deducted points get the 分 suffix, so a value of 5 shows as 5分.
        DeductPoints.setText(Util.getString(Data,"DeductPoints")+"分");
        int nTotalScore=Util.getInt(Data,"TotalScore");
        // The total is forced visible on every bind. It is formatted as 总分 followed by the
        // integer, so 85 becomes 总分85.
        TotalScore.setVisibility(View.VISIBLE);
        TotalScore.setText(String.format("总分%d",nTotalScore));
    }

    @Override
    public int GetLayoutId(int Type) {
        return R.layout.cell_newcar_result_data;
    }
}
