package com.IxneRel.DateListBaseCell;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class VDRankEnterAdapterImpl extends AdapterIxneRelCommon{
    VDRankData VDRankDataImpl = new VDRankData();
    TextView RankTitle ;

    JSONObject Func=null;

    public void Disp(Object ItemData, View itemView) {
        JSONObject Data = (JSONObject)ItemData;
        VDRankDataImpl.Disp(Data);
        Func = Util.getJSONObject(Data, "Func");
        // InitId ran before the first row was shown, so it binds the click again with this Func.
        InitId(itemView);
        String rankTitleDisp = Util.getString(Data,"RankTitle");
        // An empty title keeps the text already in the view.
        if(!rankTitleDisp.isEmpty()){
            RankTitle.setText(rankTitleDisp);
        }

    }

    public void InitId(View v) {
        VDRankDataImpl.InitId(v);
        RankTitle     = (TextView)v.findViewById(R.id.RankTitle);
        // The listener is attached only if Func already holds a command, which Disp sees to. On
        // click it runs whatever Func holds at that time.
        if (null != Func && Func.size() > 0){
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CSystemFunc.NewSystemFunc(Func);
                }
            });
        }

    }

    public int GetLayoutId() {
        return R.layout.cell_vd_rank_enter;
    }
}
