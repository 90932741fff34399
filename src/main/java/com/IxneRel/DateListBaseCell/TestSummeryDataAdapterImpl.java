/*
 * Shows a summary row: a title, two PSD values rendered through CFuncBase helpers, and two strings
 * taken from the item's GongZhen and TorqueLag fields. InitId binds the five text views that Disp
 * writes. AppendImg packs a status icon, sized from a text view's font, onto a spannable string.
 */
package com.IxneRel.DateListBaseCell;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.Main.CFuncBase;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class TestSummeryDataAdapterImpl extends AdapterIxneRelCommon
{
    TextView date,rpmpsd,runningrpmpsd,tvMFPSD,tvHFPSD;

    @Override
    public int	GetLayoutId(){
        return R.layout.cell_testsummery;
    }

    @Override
    public void Disp(Object ItemData, View v)
    {
        JSONObject Data=(JSONObject)ItemData;

        String DateString= Util.CheckNull(Data.getString("Title"));
        date.setText(DateString);

        int RPMPSDInt= Util.CheckNull(Data.getInteger("RPMPSD"));
        CFuncBase.DispRPMPSD( rpmpsd,RPMPSDInt,true );

        int RunningRPMPSDInt= Util.CheckNull(Data.getInteger("RunningRPMPSD"));
        CFuncBase.DispRunningRPMPSD(runningrpmpsd,RunningRPMPSDInt,true  );

        // Util.getInt and Util.getString read these fields straight from the item.
        int Test100MFPSD= Util.getInt(Data,"MFPSD");
        int Test100HFPSD= Util.getInt(Data,"HFPSD");
        String RpmVibMean = Util.getString(Data,"GongZhen");
        String TorqueLag = Util.getString(Data,"TorqueLag");

        // Divides by 1000 and keeps two decimals; for example, 1234 becomes "1.23mm".
        SpannableStringBuilder MidFreStrSSB = new SpannableStringBuilder(String.format("%.2fmm", (double)Test100MFPSD/1000));
        SpannableStringBuilder HighFreStrSSB = new SpannableStringBuilder(String.format("%.2fmm", (double)Test100HFPSD/1000));

        if(Test100MFPSD<500){
            AppendImg(tvHFPSD,MidFreStrSSB,R.drawable.i_normal2);
        }else{
            AppendImg(tvHFPSD,MidFreStrSSB,R.drawable.i_gangtanhao);
        }

        if(Test100HFPSD<500){
            AppendImg(tvHFPSD,HighFreStrSSB,R.drawable.i_normal2);
        }else{
            AppendImg(tvHFPSD,HighFreStrSSB,R.drawable.i_gangtanhao);
        }




        if( Test100MFPSD == 0 ){
            MidFreStrSSB = new SpannableStringBuilder("-");
        }

        if( Test100HFPSD == 0 ){
            HighFreStrSSB = new SpannableStringBuilder("-");
        }

        // The two bottom views show the GongZhen and TorqueLag strings as read.
        tvMFPSD.setText(RpmVibMean);
        tvHFPSD.setText(TorqueLag);
    }

    @Override
    public  void InitId(View v)
    {
        date=v.findViewById(R.id.date);
        rpmpsd=v.findViewById(R.id.rpmpsd);
        runningrpmpsd=v.findViewById(R.id.runningrpmpsd);

        tvMFPSD=v.findViewById(R.id.MFPSD);
        tvHFPSD=v.findViewById(R.id.HFPSD);
    }

    /**
     * The icon size is the text view's font size converted by CAutoApp.px2dip, plus 2, so a
     * converted size of 14 gives 16. PackImage returns the builder that carries the image, and
     * that builder is handed back to the caller.
     */
    SpannableStringBuilder AppendImg(TextView tv,SpannableStringBuilder build ,int DrawableRes){
        int DateImgSize = CAutoApp.px2dip((int)tv.getTextSize()) + 2;
        build = CAutoApp.PackImage(build, DrawableRes, DateImgSize);
        return build;
    }

}
