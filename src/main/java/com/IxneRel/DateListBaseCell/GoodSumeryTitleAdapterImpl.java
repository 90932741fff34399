/*
 * Summary header cell that shows a title, a subtitle and four counts. Each count gets a marker
 * icon when its matching "IsToday..." flag is true. InitId sets one click listener on the summary
 * area that runs whatever Func holds at click time. Disp refreshes Func on every bind and shows
 * the "hasmore" view only when Func has entries.
 */
package com.IxneRel.DateListBaseCell;

import android.view.View;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class GoodSumeryTitleAdapterImpl extends AdapterIxneRelCommon {
    TextView Title,
            SubTitle,
            PerfectNum,
            GoodNum,
            NormalNum,
            GoodDrvNum
            ;
    @Override
    public void Disp(Object ItemData, View Cell) {
        JSONObject Data=(JSONObject)ItemData;

        // The listener set in InitId reads this field when clicked, so updating it here makes the
        // click follow the row now shown.
        Func=Util.CheckNull(Data.getJSONObject("Func"));

        String TheTitle= Util.CheckNull(Data.getString("Title"));
        Title.setText(TheTitle);
        String SubTitleData= Util.CheckNull(Data.getString("SubTitle"));
        SubTitle.setText(SubTitleData);


        String PerfectNumData= Util.CheckNull(Data.getString("PerfectNum"));
        boolean IsTodayPerfect= Util.CheckNull(Data.getBoolean("IsTodayPerfect"));
        DispItem( PerfectNum, PerfectNumData,IsTodayPerfect);

        String GoodNumData= Util.CheckNull(Data.getString("GoodNum"));
        boolean IsTodayGood= Util.CheckNull(Data.getBoolean("IsTodayGood"));
        DispItem( GoodNum, GoodNumData,IsTodayGood);


        String NormalNumData= Util.CheckNull(Data.getString("NormalNum"));
        boolean IsTodayNormal= Util.CheckNull(Data.getBoolean("IsTodayNormal"));
        DispItem( NormalNum, NormalNumData,IsTodayNormal);


        String GoodDrvNumData= Util.CheckNull(Data.getString("GoodDrvNum"));
        boolean IsTodayGoodDrv= Util.CheckNull(Data.getBoolean("IsTodayGoodDrv"));
        DispItem( GoodDrvNum, GoodDrvNumData,IsTodayGoodDrv);



        // Uses INVISIBLE rather than GONE, so the indicator keeps its space in the layout. A null
        // Func and an empty Func are treated alike.
        if(Func==null){
            Cell.findViewById(R.id.hasmore).setVisibility(View.INVISIBLE);
        }else
        if(Func.size()==0){
            Cell.findViewById(R.id.hasmore).setVisibility(View.INVISIBLE);
        }else{
            Cell.findViewById(R.id.hasmore).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text and color are the same either way; the flag only decides whether an icon resource is
     * passed or 0 is passed in its place.
     */
    void DispItem( TextView mView, String  TheLongValText,boolean IsToday){

        if(IsToday){
            CAutoApp.AddIconText( mView,TheLongValText, R.string.icon_jiaohao, R.color.orange);
        }else{
            CAutoApp.AddIconText( mView,TheLongValText, 0, R.color.orange);
        }
    }

    /**
     * Written by Disp and read by the click listener created in InitId.
     */
    JSONObject Func=null;
    @Override
    public void InitId(View rootView) {
        Title=rootView.findViewById(R.id.Title);
        SubTitle=rootView.findViewById(R.id.SubTitle);

        PerfectNum=rootView.findViewById(R.id.PerfectNum);
        GoodNum=rootView.findViewById(R.id.GoodNum);
        NormalNum=rootView.findViewById(R.id.NormalNum);
        GoodDrvNum=rootView.findViewById(R.id.GoodDrvNum);
        rootView.findViewById(R.id.SummeryInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CSystemFunc.NewSystemFunc(Func);
            }
        });

    }

    @Override
    public int GetLayoutId() {
        return R.layout.cell_goodsummery_title;
    }
}
