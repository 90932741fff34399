/*
 * Renders one row of a vehicle report from a single layout holding several sections, choosing the
 * section by the record's "Type" string. Each Disp first hides every child of the root view found
 * in InitId, then shows and fills exactly one section: summary, summary with title, advice, a
 * data-and-repair item, a repair suggestion, or a grey spacer. An unknown Type leaves the row
 * fully hidden. The data item section binds its inner views again on every call through
 * InitIdOrigAll and can be replaced by a locked "request grant" notice. Pay-info and lock buttons
 * lead to the same grant request.
 */
package com.IxneRel.VDCell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.CVDRepairListShareDialog;
import com.alibaba.fastjson.JSONObject;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

public class CellVD2All implements CCommonListBaseCell {

    @Override
    public void InitId(View v) {
        RootView = v.findViewById(R.id.rootview);
    }
    /**
     * Looks up the data-item views inside the given group and stores them in fields that
     * Disp_AllData and its helpers then use. It runs on every data-item bind, so the fields always
     * point into the current view, and it attaches the grant click handler again each time.
     */
    public void InitIdOrigAll(View v){
        VD_SubTitle = v.findViewById(R.id.VD_SubTitle);
        VD_SubTitle2 = v.findViewById(R.id.VD_SubTitle2);
        VD_SubTitleTxt = v.findViewById(R.id.VD_SubTitleTxt);
        VD_SubTitleImg = v.findViewById(R.id.VD_SubTitleImg);

        VD_SubTitleTxt2 = v.findViewById(R.id.VD_SubTitleTxt2);
        VD_SubTitleImg2 = v.findViewById(R.id.VD_SubTitleImg2);

        VD_DataItem = v.findViewById(R.id.VD_DataItem);
        CarType = v.findViewById(R.id.CarType);
        CarAge = v.findViewById(R.id.CarAge);
        carModel =v.findViewById(R.id.carModel);
        phone = v.findViewById(R.id.phone);
        VD_DataName = v.findViewById(R.id.VD_DataName);
        VD_DataResult = v.findViewById(R.id.VD_DataResult);
        VD_DataItemExtInfo = v.findViewById(R.id.VD_DataItemExtInfo);
        VD_ExtDataInfo = v.findViewById(R.id.VD_ExtDataInfo);
        VD_Repair = v.findViewById(R.id.VD_Repair);
        VD_RepairName = v.findViewById(R.id.VD_RepairName);
        VD_RepairTips = v.findViewById(R.id.VD_RepairTips);
        VD_Repair_Locked = v.findViewById(R.id.VD_Repair_Locked);
        VD_DataName_Grant = v.findViewById(R.id.VD_DataName_Grant);

        v.findViewById(R.id.VD_ReqGrant_btn).setOnClickListener(new View.OnClickListener() {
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
     * Hides all root children so that a recycled row never shows a section left over from its
     * previous Type.
     */
    void DisableDisp(){
        for (int i=0;i<RootView.getChildCount() ;i++){
            RootView.getChildAt(i).setVisibility(View.GONE);
        }
    }
    /**
     * The Type values are compared exactly and case-sensitively, and each match returns at once,
     * so only one section is ever shown.
     */
    @Override
    public void Disp(int Row, JSONObject Data, View inTheView) {
        DisableDisp();
        String Type = com.IxneRel.Common.Util.getString(Data,"Type");

        if (Type.contentEquals("ResultSummery")){
            ViewGroup VD_ResultSummery = inTheView.findViewById(R.id.VD_ResultSummery);
            VD_ResultSummery.setVisibility(View.VISIBLE);
            Disp_ResultSummery(Data,VD_ResultSummery);
            return;
        }
        if (Type.contentEquals("ResultSummeryTitle")){
            ViewGroup VD_ResultSummeryTitle = inTheView.findViewById(R.id.VD_ResultSummeryTitle);
            VD_ResultSummeryTitle.setVisibility(View.VISIBLE);
            Disp_ResultSummeryTilte(Data,VD_ResultSummeryTitle);
            return;
        }

        if (Type.contentEquals("ResultAdvice")){
            ViewGroup VD_ResultAdvice = inTheView.findViewById(R.id.VD_ResultAdvice);
            VD_ResultAdvice.setVisibility(View.VISIBLE);
            Disp_ResultAdvice(Data,VD_ResultAdvice);
            return;
        }

        if (Type.contentEquals("ReportAll2")){
            ViewGroup VD_OrigAll = inTheView.findViewById(R.id.VD_OrigAll);
            VD_OrigAll.setVisibility(View.VISIBLE);
            Disp_AllData(Data,Row,VD_OrigAll);
            return;
        }

        if (Type.contentEquals("RepairDetailSuggestion")){
            ViewGroup VD_RepairDetailSuggestion = inTheView.findViewById(R.id.VD_RepairDetailSuggestion);
            VD_RepairDetailSuggestion.setVisibility(View.VISIBLE);
            Disp_RepairDetailSuggestion(Data,VD_RepairDetailSuggestion);
            return;
        }

        if (Type.contentEquals("GraySpace")){
            View GraySpace = inTheView.findViewById(R.id.VD_GraySpace);
            GraySpace.setVisibility(View.VISIBLE);
            Disp_GraySpace(Data,GraySpace);
            return;
        }
    }
    /**
     * Zero or negative H leaves the minimum height unchanged. A recycled spacer therefore keeps
     * whatever minimum height an earlier record set.
     */
    void Disp_GraySpace(JSONObject Data,View v){
        int H = com.IxneRel.Common.Util.getInt(Data,"H");
        if (H >0){
            v.setMinimumHeight(H);
        }
    }

    /**
     * The icon pair depends on the flag: star images when true, the other pair when false or
     * absent. The rating bar is shown in both branches and negative ratings are clamped, so -1
     * shows 0 and 3.5 shows 3.5.
     */
    void Disp_RepairStar(JSONObject Data,View v){
        BaseRatingBar RepairStarNum=v.findViewById(R.id.RepairStarNum);
        if (com.IxneRel.Common.Util.getBoolean(Data,"RepairStarNumUsingStar")){
            RepairStarNum.setEmptyDrawableRes(R.drawable.stare);
            RepairStarNum.setFilledDrawableRes(R.drawable.starh);
        }else{
            RepairStarNum.setEmptyDrawableRes(R.drawable.banshou);
            RepairStarNum.setFilledDrawableRes(R.drawable.banshouh);
        }

        float RepairStarNum_N = com.IxneRel.Common.Util.getFloat(Data,"RepairStarNum");
        if (RepairStarNum_N < 0){
            RepairStarNum.setVisibility(View.VISIBLE);
            RepairStarNum.setRating(0);
        }else{
            RepairStarNum.setVisibility(View.VISIBLE);
            RepairStarNum.setRating(RepairStarNum_N);
        }
    }

    /**
     * A non-empty "PayInfo" replaces the advice text with a clickable pay-info block that starts
     * the grant request. An empty one shows the advice and hides that block.
     */
    void Disp_RepairDetailSuggestion(JSONObject Data,View v){
        TextView v_RepairName=v.findViewById(R.id.RepairName);
        v_RepairName.setText(com.IxneRel.Common.Util.getString(Data,"RepairName"));
        Disp_RepairStar(Data,v);
        ImageView ImgV=v.findViewById(R.id.Img);
        String Img = com.IxneRel.Common.Util.getString(Data,"Img");
        CFuncCommon.DispURLImg(ImgV,Img);

        TextView Advice=v.findViewById(R.id.Advice);
        String PayInfo = com.IxneRel.Common.Util.getString(Data,"PayInfo");
        if (PayInfo.isEmpty()){
            Advice.setVisibility(View.VISIBLE);
            Advice.setText(com.IxneRel.Common.Util.getString(Data,"Advice"));
            v.findViewById(R.id.VD_PayInfo).setVisibility(View.GONE);
        }else{
            Advice.setVisibility(View.GONE);
            v.findViewById(R.id.VD_PayInfo).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.PayInfo)).setText(PayInfo);
            v.findViewById(R.id.VD_PayInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoReqGrant();
                }
            });
        }
    }

    /**
     * Starts with the plain summary binding, then adds report name, subtitles and the share button
     * on top of it.
     */
    void Disp_ResultSummeryTilte(JSONObject Data,View v){
        Disp_ResultSummery(Data,v);
        TextView ReportName=v.findViewById(R.id.ReportName);
        String title=com.IxneRel.Common.Util.getString(Data,"ReportName");
        // An empty "ReportName" leaves the view's existing text in place rather than clearing it.
        if (title.isEmpty()==false){
            ReportName.setText(title);
        }

        String Title = com.IxneRel.Common.Util.getString(Data,"SubTitle");
        String Title2 = com.IxneRel.Common.Util.getString(Data,"SubTitle2");
        // The subtitle block is shown when either subtitle is non-empty, and both texts are
        // written, so one of them may be blank.
        if (Title.isEmpty() && Title2.isEmpty()){
            v.findViewById(R.id.VD_SubTitle).setVisibility(View.GONE);
        }else {
            v.findViewById(R.id.VD_SubTitle).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.SubTitle)).setText(Title);
            ((TextView) v.findViewById(R.id.SubTitle2)).setText(Title2);
        }

        v.findViewById(R.id.VD_Share_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String CarName = com.IxneRel.Common.Util.getString(Data, "CarName");
                CVDRepairListShareDialog.CreateNew(v.getContext(), CarName, false);
            }
        });

        ImageView ShareTipsImg  = v.findViewById(R.id.sharetips);
        CFuncCommon.BounceAnimate(ShareTipsImg);
    }
    /**
     * Fills the summary section: title, type plus model joined with no separator, optional advice,
     * tip image, up to three score blocks, and a share button that opens the share dialog for the
     * record's "CarName".
     */
    void Disp_ResultSummery(JSONObject Data,View v){
        TextView Title  = v.findViewById(R.id.Title);

        // The title width is forced to wrap its content each time, overriding whatever width the
        // layout gave it.
        ViewGroup.LayoutParams lp = Title.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        Title.setLayoutParams(lp);
        Title.setText(com.IxneRel.Common.Util.getString(Data,"Title"));

        ((TextView) v.findViewById(R.id.CarType)).setText(com.IxneRel.Common.Util.getString(Data,"CarType")+ com.IxneRel.Common.Util.getString(Data,"CarModel"));
        String Advice = com.IxneRel.Common.Util.getString(Data,"Advice");
        if (Advice.isEmpty()){
           v.findViewById(R.id.VD_Advice).setVisibility(View.GONE);
        }else {
            v.findViewById(R.id.VD_Advice).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.Advice)).setText(com.IxneRel.Common.Util.getString(Data,"Advice"));
        }
        String ImgUrl = com.IxneRel.Common.Util.getString(Data,"ImgTips");
        CFuncCommon.DispURLImg((ImageView)v.findViewById(R.id.imgtips),ImgUrl);
        DispScore(v,Data,1,R.id.VD_Score_1);
        DispScore(v,Data,2,R.id.VD_Score_2);
        DispScore(v,Data,3,R.id.VD_Score_3);

        v.findViewById(R.id.VD_Share_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String CarName = com.IxneRel.Common.Util.getString(Data, "CarName");
                CVDRepairListShareDialog.CreateNew(v.getContext(), CarName, false);
            }
        });

        ImageView ShareTipsImg  = v.findViewById(R.id.sharetips);
        CFuncCommon.BounceAnimate(ShareTipsImg);
    }


    /**
     * Fills score block n from the keys with suffix n. For n = 2 those are "ScoreTitle2", "Score2"
     * and "ScoreTips2". The block is hidden when its title is empty, even if a score is present.
     */
    void DispScore(View v,JSONObject Data,int n,int res){
        View VD_Score_1 = v.findViewById(res);
        if (com.IxneRel.Common.Util.getString(Data,"ScoreTitle"+n).isEmpty()){
            VD_Score_1.setVisibility(View.GONE);
            return;
        }
        VD_Score_1.setVisibility(View.VISIBLE);
        ((TextView) VD_Score_1.findViewById(R.id.VD_ScoreTitle)).setText(com.IxneRel.Common.Util.getString(Data,"ScoreTitle"+n));
        ((TextView) VD_Score_1.findViewById(R.id.VD_Score)).setText(com.IxneRel.Common.Util.getString(Data,"Score"+n));
        ((TextView) VD_Score_1.findViewById(R.id.VD_ScoreTips)).setText(com.IxneRel.Common.Util.getString(Data,"ScoreTips"+n));
    }

    /**
     * An empty "Advice" hides the whole section. The title is still handled after that, and only
     * when the layout holds an AdviceTitle view.
     */
    void Disp_ResultAdvice(JSONObject Data,View v){
        if (com.IxneRel.Common.Util.getString(Data,"Advice").isEmpty()){
            v.setVisibility(View.GONE);
        }else {
            v.setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.Advice)).setText(com.IxneRel.Common.Util.getString(Data,"Advice"));
        }
        TextView title=v.findViewById(R.id.AdviceTitle);
        if (title != null){
            String t = com.IxneRel.Common.Util.getString(Data,"AdviceTitle");
            if (t.isEmpty() == false) {
                title.setText(t);
                v.findViewById(R.id.VD_Advice_Title).setVisibility(View.VISIBLE);
            }else {
                v.findViewById(R.id.VD_Advice_Title).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides every child of the data-item group and then rebinds its views, so only the parts whose
     * data is present become visible again.
     */
    void Disp_AllData(JSONObject Data,int Row,ViewGroup v){
        for(int nc=0;nc < v.getChildCount();nc++){
            v.getChildAt(nc).setVisibility(View.GONE);
        }

        InitIdOrigAll(v);
        // A locked item shows only the grant notice and skips subtitles, car details, data and
        // repair.
        if (DispReqGrant(Data)){
            return;
        }

        String SubTitle_t = com.IxneRel.Common.Util.getString(Data,"SubTitle");
        if (SubTitle_t.isEmpty()==false){
            VD_SubTitle.setVisibility(View.VISIBLE);
            VD_SubTitleTxt.setText(SubTitle_t);
            CFuncCommon.DispURLImg(VD_SubTitleImg,com.IxneRel.Common.Util.getString(Data,"SubTitleImg"));
        }

        String SubTitle2_t = com.IxneRel.Common.Util.getString(Data,"SubTitle2");
        if (SubTitle2_t.isEmpty()==false){
            VD_SubTitle2.setVisibility(View.VISIBLE);
            VD_SubTitleTxt2.setText(SubTitle2_t);
            CFuncCommon.DispURLImg(VD_SubTitleImg2,com.IxneRel.Common.Util.getString(Data,"SubTitleImg2"));
        }


        String CarType_t = com.IxneRel.Common.Util.getString(Data,"CarType");
        // Car details are filled only when "CarType" is non-empty; their visibility is not changed
        // here.
        if (CarType_t.isEmpty() == false){
            CarType.setText(CarType_t);
            CarAge.setText(com.IxneRel.Common.Util.getString(Data,"CarAge"));
            carModel.setText(com.IxneRel.Common.Util.getString(Data,"carModel"));
            phone.setText(com.IxneRel.Common.Util.getString(Data,"phone"));
        }

        String DataName_t = com.IxneRel.Common.Util.getString(Data,"DataName");
        if (DataName_t.isEmpty() == false){
            VD_DataItem.setVisibility(View.VISIBLE);
            // The extra-info row is made visible here, but DispExtDataInfo decides its final
            // state.
            VD_DataItemExtInfo.setVisibility(View.VISIBLE);
            VD_DataName.setText(DataName_t);
            VD_DataResult.setText(com.IxneRel.Common.Util.getString(Data,"DataResult"));
            DispExtDataInfo(Data);
        }
        DispRepair(Data,v);
    }
    void DispExtDataInfo(JSONObject Data){
        String extDataInfo = com.IxneRel.Common.Util.getString(Data,"ExtDataInfo");
        VD_ExtDataInfo.setText(extDataInfo);
        // Both conditions are needed: the "DispExtDataInfo" flag must be true and the text
        // non-empty, otherwise the row stays hidden.
        if (com.IxneRel.Common.Util.getBoolean(Data,"DispExtDataInfo")==true && extDataInfo.isEmpty()==false){
            VD_DataItemExtInfo.setVisibility(View.VISIBLE);
        }else {
            VD_DataItemExtInfo.setVisibility(View.GONE);
        }
    }
    /**
     * The repair block appears only when "RepairName" is non-empty. Its tips are hidden first and
     * shown again only when "RepairTips" has text, so a recycled view drops old tips. The rating
     * bar is searched in the data-item group passed in.
     */
    void DispRepair(JSONObject Data,View v){
        String RepairName_t = com.IxneRel.Common.Util.getString(Data,"RepairName");
        if (RepairName_t.isEmpty() == false){
            VD_Repair.setVisibility(View.VISIBLE);
            VD_RepairName.setText(RepairName_t);
            Disp_RepairStar(Data,v);
            String RepairTips_t = com.IxneRel.Common.Util.getString(Data,"RepairTips");
            VD_RepairTips.setVisibility(View.GONE);
            if (RepairTips_t.isEmpty() == false){
                VD_RepairTips.setVisibility(View.VISIBLE);
                VD_RepairTips.setText(RepairTips_t);

            }
        }else {
            VD_Repair.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when "IsReqGrant" is set and a name is found, trying "DataName" first and
     * then "RepairName". If the flag is set but both names are empty, it returns false and normal
     * rendering continues.
     */
    boolean DispReqGrant(JSONObject Data){
        boolean IsReqGrant = com.IxneRel.Common.Util.getBoolean(Data,"IsReqGrant");
        if (IsReqGrant==false){
            return false;
        }
        String DataName_t = com.IxneRel.Common.Util.getString(Data,"DataName");
        if (DataName_t.isEmpty()){
            DataName_t = com.IxneRel.Common.Util.getString(Data,"RepairName");
        }
        if (DataName_t.isEmpty()){
            return false;
        }
        VD_Repair_Locked.setVisibility(View.VISIBLE);
        VD_DataName_Grant.setVisibility(View.VISIBLE);
        VD_DataName_Grant.setText(DataName_t);
        return true;
    }

    ViewGroup RootView;
    View VD_SubTitle;
    View VD_SubTitle2;
    TextView VD_SubTitleTxt;
    ImageView VD_SubTitleImg;
    TextView VD_SubTitleTxt2;
    ImageView VD_SubTitleImg2;

    View VD_DataItem;
    TextView CarType;
    TextView CarAge;
    TextView carModel;
    TextView phone;
    TextView  VD_DataName;
    TextView VD_DataResult;
    View VD_DataItemExtInfo;
    TextView VD_ExtDataInfo;
    View VD_Repair;
    TextView VD_RepairName;
    TextView VD_RepairTips;
    View VD_Repair_Locked;
    TextView VD_DataName_Grant;

    ScaleRatingBar ratingBar;

    public CellVD2All() {
    }

    @Override
    public int GetLayoutId(int Style) {
        return R.layout.cell_vd2_all;
    }
}
