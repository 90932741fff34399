/*
 * Extends the test-data cell with a larger layout that adds decision messages and a test-usage
 * line to everything the parent shows. It redeclares Data, CarMsg and RCarMsg, so the parent and
 * this class each keep their own copies: InitId binds both sets to the same view ids, and Disp
 * fills both. After the parent has bound the item, the OnDispModeChanged hook writes this class's
 * text views.
 */
package com.IxneRel.DateListBaseCell;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class TestDataAllAdapterImpl extends  TestDataAdapterImpl{
    TextView CarMsg;
    JSONObject Data;
    TextView RDecideMsg, SDecideMsg,RCarMsg,TestMethod;

   @Override
    public int GetLayoutId() {
        return  R.layout.cell_today_testdata_all;
    }

    @Override
    public  void Disp(Object ItemData, View v) {
        // Assigned here because the parent's Disp fills only the parent's Data, while
        // OnDispModeChanged reads this class's field.
        Data = (JSONObject) ItemData;
        super.Disp(ItemData,v);

        TestMethod.setText(Util.CheckNull(Data.getString("TestUsage")));
        OnDispModeChanged();
    }

    /**
     * Picks one of six level image views. Levels 1 to 5 map to l1 to l5, and any other value, such
     * as 0, -1 or 7, falls back to l0.
     */
    ImageView GetScoreLevelImg(View v,int SScoreLevel) {
        ImageView l0=v.findViewById(R.id.l0);
        ImageView l1=v.findViewById(R.id.l1);
        ImageView l2=v.findViewById(R.id.l2);
        ImageView l3=v.findViewById(R.id.l3);
        ImageView l4=v.findViewById(R.id.l4);
        ImageView l5=v.findViewById(R.id.l5);

        ImageView SDecideImg;
        switch(SScoreLevel){
            case 5:
                SDecideImg =l5;
                break;
            case 4:
                SDecideImg =l4;
                break;
            case 3:
                SDecideImg =l3;
                break;
            case 2:
                SDecideImg =l2;
                break;
            case 1:
                SDecideImg =l1;
                break;
            default:
                SDecideImg =l0;
                break;
        }
        return SDecideImg;

    }
    /**
     * Resets all six level images to the unchecked drawable.
     */
    void  ClearScoreLevelImg(View v){
        ImageView l0=v.findViewById(R.id.l0);
        ImageView l1=v.findViewById(R.id.l1);
        ImageView l2=v.findViewById(R.id.l2);
        ImageView l3=v.findViewById(R.id.l3);
        ImageView l4=v.findViewById(R.id.l4);
        ImageView l5=v.findViewById(R.id.l5);
        l0.setImageResource(R.drawable.i_uncheck);
        l1.setImageResource(R.drawable.i_uncheck);
        l2.setImageResource(R.drawable.i_uncheck);
        l3.setImageResource(R.drawable.i_uncheck);
        l4.setImageResource(R.drawable.i_uncheck);
        l5.setImageResource(R.drawable.i_uncheck);
   }

    @Override
    public  void InitId(View v){
        // Must come first, because it runs the parent's view lookups and gesture setup on this
        // layout. That needs this layout to contain the parent's ids as well, such as CoverChart,
        // whose height is read there.
        super.InitId(v);
        CarMsg = v.findViewById(R.id.CarMsg);
        RCarMsg = v.findViewById(R.id.RCarMsg);
        RDecideMsg = v.findViewById(R.id.RDecideMsg);
        SDecideMsg = v.findViewById(R.id.SDecideMsg);
        TestMethod = v.findViewById(R.id.TestMethod);
       IsDisableNewCFuncTestDataDetail=true;
    }

    @Override
    void  OnDispModeChanged(){
        String RDecideMsgStr = Util.CheckNull(Data.getString("RDecideMsg"));
        RDecideMsg.setText(RDecideMsgStr);

        String SDecideMsgStr = Util.CheckNull(Data.getString("SDecideMsg"));
        SDecideMsg.setText(SDecideMsgStr);

        String CarMsgStr = Util.CheckNull(Data.getString("CarMsg"));
        CarMsg.setText(CarMsgStr);

        String RCarMsgStr = Util.CheckNull(Data.getString("RCarMsg"));
        RCarMsg.setText(RCarMsgStr);


        int SScoreLevel = Util.CheckNull(Data.getIntValue("SScoreLevel"));

        int RScoreLevel = Util.CheckNull(Data.getIntValue("RScoreLevel"));
    }

}
