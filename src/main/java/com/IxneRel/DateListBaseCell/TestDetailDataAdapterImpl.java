/*
 * Fills a detail cell with numeric test measurements from one JSON item, formatting each one into
 * its text view. InitId must bind the eight views before Disp, which only writes to them. Two of
 * the values accept a preformatted string from the item and otherwise build one from raw numbers.
 */
package com.IxneRel.DateListBaseCell;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.Main.CFuncBase;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class TestDetailDataAdapterImpl extends AdapterIxneRelCommon
{
    TextView WavRPM,SensorRPM,CiZhen,AvgSpeed,rpmpsd, runningrpmpsd, sumpsd, xyd;

    @Override
    public int	GetLayoutId(){
        return R.layout.cell_testdetail;
    }

    @Override
    public void Disp(Object ItemData, View v)
    {
        JSONObject Data=(JSONObject)ItemData;
        int WavRPMInt= Util.CheckNull(Data.getInteger("WavRPM"));
        // Only a positive WavRPM is shown, together with RPMJitter; for example, 850 and 20 give
        // "850±20". Zero or a negative value shows "-".
        if( WavRPMInt > 0)
        {
            int WavRPMJitter= Util.CheckNull(Data.getInteger("RPMJitter"));
            WavRPM.setText(String.format("%d±%d", WavRPMInt, WavRPMJitter));
        }else{
            WavRPM.setText("-");
        }

        int SensorRPMInt= Util.CheckNull(Data.getInteger("SensorRPM"));
        SensorRPM.setText(String.valueOf(SensorRPMInt));

        int AvgSpeedInt= Util.CheckNull(Data.getInteger("AvgSpeed"));
        AvgSpeed.setText(String.valueOf(AvgSpeedInt));

        int CiZhenInt= Util.CheckNull(Data.getInteger("CiZhen"));
        CiZhen.setText(String.valueOf(CiZhenInt));

        int RPMPSDInt= Util.CheckNull(Data.getInteger("RPMPSD"));
        // Both PSD values are rendered by CFuncBase helpers rather than set directly, with true
        // passed as the last argument to each.
        CFuncBase.DispRPMPSD( rpmpsd,RPMPSDInt,true );

        int RunningRPMPSDInt= Util.CheckNull(Data.getInteger("RunningRPMPSD"));
        CFuncBase.DispRunningRPMPSD(runningrpmpsd,RunningRPMPSDInt,true  );

        String SumPSDString= Util.CheckNull(Data.getString("SumPSD"));
        // An empty SumPSD string is replaced by ResonanceSec with a seconds suffix; for example,
        // 12 gives "12秒".
        if( SumPSDString.isEmpty()) {
            SumPSDString = String.format("%d秒", Util.CheckNull(Data.getInteger("ResonanceSec")));
        }
        sumpsd.setText(SumPSDString);

        String XYDString= Util.CheckNull(Data.getString("XYD"));
        // An empty XYD string is built from the two counts; for example, XYDH 3 and XYDL 1 give
        // "3重1轻".
        if( XYDString.isEmpty()) {
            int XYDH= Util.CheckNull(Data.getInteger("XYDH"));
            int XYDL= Util.CheckNull(Data.getInteger("XYDL"));
            XYDString = String.format("%d重%d轻", XYDH,XYDL);
        }
        xyd.setText(XYDString);

    }

    @Override
    public  void InitId(View v)
    {
        WavRPM=v.findViewById(R.id.WavRPM);
        SensorRPM=v.findViewById(R.id.SensorRPM);
        CiZhen=v.findViewById(R.id.CiZhen);
        AvgSpeed=v.findViewById(R.id.AvgSpeed);
        rpmpsd=v.findViewById(R.id.RPMPSD);
        runningrpmpsd=v.findViewById(R.id.RunningRPMPSD);
        sumpsd=v.findViewById(R.id.SumPSD);
        xyd=v.findViewById(R.id.XYD);
    }
}
