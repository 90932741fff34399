/*
 * Binds a test-summary row. It shows the Title text as the date and passes two integer values to
 * the CFuncBase display helpers. Each of its two text fields is built from numbers when its string
 * key is empty. All values pass through Util.CheckNull before use.
 */
package com.IxneRel.CommonList;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.Main.CFuncBase;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellTestSummeryData implements CCommonListBaseCell {
    TextView date, rpmpsd, runningrpmpsd, sumpsd, xyd;

    @Override
    public void Disp(int position, JSONObject Data, View view) {
        String date = Util.CheckNull(Data.getString("Title"));
        this.date.setText(date);

        int RPMPSD = Util.CheckNull(Data.getInteger("RPMPSD"));
        CFuncBase.DispRPMPSD(this.rpmpsd, RPMPSD, true);

        int RunningRPMPSD = Util.CheckNull(Data.getInteger("RunningRPMPSD"));
        CFuncBase.DispRunningRPMPSD(this.runningrpmpsd, RunningRPMPSD, true);

        String SumPSD = Util.CheckNull(Data.getString("SumPSD"));
        // When SumPSD is empty, the seconds count is shown instead; for example, ResonanceSec 12
        // gives "12秒".
        if (SumPSD.isEmpty()) {
            int Sec = Util.CheckNull(Data.getInteger("ResonanceSec"));
            SumPSD = String.format("%d秒", Sec);
        }
        this.sumpsd.setText(SumPSD);

        String XYD = Util.CheckNull(Data.getString("XYD"));
        // When XYD is empty, it is built from two counts; for example, XYDH 3 and XYDL 5 give
        // "3重5轻".
        if (XYD.isEmpty()) {
            int XYDH = Util.CheckNull(Data.getInteger("XYDH"));
            int XYDL = Util.CheckNull(Data.getInteger("XYDL"));
            XYD = String.format("%d重%d轻", XYDH, XYDL);
        }
        this.xyd.setText(XYD);
    }

    /**
     * Must run before Disp, which writes into these fields; CCommonListBase calls InitId right
     * after inflation.
     */
    @Override
    public void InitId(View view) {
        date = (TextView) view.findViewById(R.id.date);
        rpmpsd = (TextView) view.findViewById(R.id.rpmpsd);
        runningrpmpsd = (TextView) view.findViewById(R.id.runningrpmpsd);
        sumpsd = (TextView) view.findViewById(R.id.sumpsd);
        xyd = (TextView) view.findViewById(R.id.xyd);
    }

    @Override
    public int GetLayoutId(int position) {
        return R.layout.cell_testsummery;
    }
}
