/*
 * Renders one report row as a stack of optional sections: titles, car details, a subtitle with an
 * image, a data item with optional extra info, advice, and a repair entry with a star rating. Disp
 * first hides every section container, then DispData shows only the sections whose key fields are
 * non-empty for this row. A row flagged IsReqGrant that has a name instead shows just the grant
 * request block, whose button calls CSystemFunc with its grant function.
 */
package com.IxneRel.VDCell;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

public class CellVehicleDyname_ReportAll2 implements CCommonListBaseCell {
    TextView vd_Title,vd_Title2;
    View vd_CarType,vd_SubTitle,vd_DataItem,vd_Advice;
    TextView CarType,CarAge,carModel,phone,vd_SubTitleTxt,vd_DataName,vd_DataResult,vd_AdviceTxt;
    ImageView vd_SubTitleImg;
    ScaleRatingBar scaleRatingBar;

    View vd_DataItemExtInfo;
    TextView vd_ExtDataInfo;

    View vd_Repair;
    TextView vd_RepairTips,vd_RepairName;
    BaseRatingBar vd_RepairStarNum;

    View vd_ReqGrant_h;
    TextView vd_DataName_Grant;
    @Override
    public void InitId(View MainView) {
        vd_Title=MainView.findViewById(R.id.vd_Title);

        vd_Title2=MainView.findViewById(R.id.vd_Title2);
        vd_CarType=MainView.findViewById(R.id.vd_CarType);
        vd_SubTitle=MainView.findViewById(R.id.vd_SubTitle);
        vd_DataItem=MainView.findViewById(R.id.vd_DataItem);
        vd_Advice=MainView.findViewById(R.id.vd_Advice);

        CarType=MainView.findViewById(R.id.CarType);
        CarAge=MainView.findViewById(R.id.CarAge);
        carModel=MainView.findViewById(R.id.carModel);
        phone=MainView.findViewById(R.id.phone);

        vd_SubTitleTxt=MainView.findViewById(R.id.vd_SubTitleTxt);
        vd_SubTitleImg=MainView.findViewById(R.id.vd_SubTitleImg);
        vd_DataName=MainView.findViewById(R.id.vd_DataName);
        vd_DataResult=MainView.findViewById(R.id.vd_DataResult);
        vd_AdviceTxt=MainView.findViewById(R.id.vd_AdviceTxt);

        vd_DataItemExtInfo=MainView.findViewById(R.id.vd_DataItemExtInfo);
        vd_ExtDataInfo=MainView.findViewById(R.id.vd_ExtDataInfo);

        vd_Repair=MainView.findViewById(R.id.vd_Repair);
        vd_RepairName=MainView.findViewById(R.id.vd_RepairName);
        vd_RepairTips =MainView.findViewById(R.id.vd_RepairTips);
        vd_RepairStarNum=MainView.findViewById(R.id.vd_RepairStarNum);

        vd_ReqGrant_h=MainView.findViewById(R.id.vd_ReqGrant_h);
        vd_DataName_Grant=MainView.findViewById(R.id.vd_DataName_Grant);
        // The grant button's listener is set once here rather than per row, because its action
        // does not depend on row data.
        MainView.findViewById(R.id.vd_ReqGrant_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoReqGrant();
            }
        });
    }
    void DoReqGrant(){
        CSystemFunc.NewSystemFunc(CSystemFunc.ReqGrantFunc);
    }
    /**
     * Hides the section containers that DispData may reopen; vd_DataItemExtInfo and the inner
     * repair views are set by their own methods instead.
     */
    void DisableDisp(){
        vd_Title.setVisibility(View.GONE);
        vd_Title2.setVisibility(View.GONE);
        vd_CarType.setVisibility(View.GONE);
        vd_SubTitle.setVisibility(View.GONE);
        vd_DataItem.setVisibility(View.GONE);
        vd_Advice.setVisibility(View.GONE);

        vd_Repair.setVisibility(View.GONE);
        vd_ReqGrant_h.setVisibility(View.GONE);
    }
    @Override
    public void Disp(int row, JSONObject obj, View MainView) {
        DisableDisp();
        DispData(obj,row);
    }
    void DispData(JSONObject obj,int row){
        // When the grant block is shown, the method returns before any other section is made
        // visible, so the row shows only that block.
        if(DispReqGrant(obj)){
            return;
        }

        String Title=Util.getString(obj,"Title");
        if(!Title.isEmpty()){
            vd_Title.setVisibility(View.VISIBLE);
            vd_Title.setText(Title);
        }


        String Title2=Util.getString(obj,"Title2");
        if(!Title2.isEmpty()){
            vd_Title2.setVisibility(View.VISIBLE);
            vd_Title2.setText(Title2);
        }
        String CarTypeTxt=Util.getString(obj,"CarType");
        // The car details block opens only when CarType is non-empty; CarAge, carModel and phone
        // are then written even if they are empty.
        if(!CarTypeTxt.isEmpty()){
            vd_CarType.setVisibility(View.VISIBLE);
            CarType.setText(CarTypeTxt);
            CarAge.setText(Util.getString(obj,"CarAge"));
            carModel.setText(Util.getString(obj,"carModel"));
            phone.setText(Util.getString(obj,"phone"));
        }

        final String SubTitle=Util.getString(obj,"SubTitle");
        if(!SubTitle.isEmpty()){
            vd_SubTitle.setVisibility(View.VISIBLE);
            vd_SubTitleTxt.setText(SubTitle);
            CFuncCommon.DispURLImg(vd_SubTitleImg,Util.getString(obj,"SubTitleImg"));
        }
        String DataName=Util.getString(obj,"DataName");
        if(!DataName.isEmpty()){
            vd_DataItem.setVisibility(View.VISIBLE);
            // This line makes the extra info visible, and DispExtDataInfo may hide it again, so
            // that call must stay after this line.
            vd_DataItemExtInfo.setVisibility(View.VISIBLE);

            vd_DataName.setText(DataName);
            vd_DataResult.setText(Util.getString(obj,"DataResult"));
            DispExtDataInfo(obj);
        }

        String Advice=Util.getString(obj,"Advice");
        if(!Advice.isEmpty()){
            vd_Advice.setVisibility(View.VISIBLE);
            vd_AdviceTxt.setText(Advice);
        }

        DispRepair(obj);
    }
    void DispExtDataInfo(JSONObject obj){
        String ExtDataInfo=Util.getString(obj,"ExtDataInfo");
        vd_ExtDataInfo.setText(ExtDataInfo);

        // Extra info shows only when DispExtDataInfo is true and the text is non-empty; the text
        // is written first either way.
        if(!Util.getBoolean(obj,"DispExtDataInfo") || ExtDataInfo.isEmpty()){
            vd_DataItemExtInfo.setVisibility(View.GONE);
        } else {
            vd_DataItemExtInfo.setVisibility(View.VISIBLE);
        }
    }
    void DispRepair(JSONObject obj){
        String RepairName=Util.getString(obj,"RepairName");
        // DispRepair hides the block itself when the name is empty, so it still works when called
        // without DisableDisp.
        if(RepairName.isEmpty()){
            vd_Repair.setVisibility(View.GONE);
        } else {
            vd_Repair.setVisibility(View.VISIBLE);
            vd_RepairName.setText(RepairName);

            float RepairStarNum=Util.getFloat(obj,"RepairStarNum");
            // A negative star count such as -1 hides the rating bar; zero or more, such as 3.5, is
            // passed to setRating as is.
            if(RepairStarNum<0){
                vd_RepairStarNum.setVisibility(View.GONE);
            } else {
                vd_RepairStarNum.setVisibility(View.VISIBLE);
                vd_RepairStarNum.setRating(RepairStarNum);
            }

            String RepairTips=Util.getString(obj,"RepairTips");
            // The tips are hidden first, so a reused view does not keep the previous row's tips
            // when this row has none.
            vd_RepairTips.setVisibility(View.GONE);
            if(!RepairTips.isEmpty()){
                vd_RepairTips.setVisibility(View.VISIBLE);
                vd_RepairTips.setText(RepairTips);
            }
        }
    }

    boolean DispReqGrant(JSONObject obj){
        if(!Util.getBoolean(obj,"IsReqGrant")){
            return false;
        }

        // The grant label uses DataName and falls back to RepairName. If both are empty, the
        // method returns false and the normal sections are drawn even though IsReqGrant is set.
        String DataName=Util.getString(obj,"DataName");
        if(DataName.isEmpty()){
            DataName=Util.getString(obj,"RepairName");
        }
        if(DataName.isEmpty()){
            return false;
        }

        vd_ReqGrant_h.setVisibility(View.VISIBLE);

        vd_DataName_Grant.setVisibility(View.VISIBLE);
        vd_DataName_Grant.setText(DataName);

        return true;
    }
    @Override
    public int GetLayoutId(int row) {
        return R.layout.cell_vd_report_all2;
    }
}
