/*
 * Fills a report summary row from a JSON record: car name, type and model, a tip image loaded from
 * a URL, an optional advice block, score and two further text fields. InitId looks up the views
 * once and may add a dot badge to the car-name view. Disp then writes the record's values into
 * those cached views and shades rows alternately. The title variant reuses this binding and adds
 * its own fields.
 */
package com.IxneRel.VDCell;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Preferences;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellResultSummery implements CCommonListBaseCell {

    @Override
    public void InitId(View v) {
        CarName  = v.findViewById(R.id.CarName);
        CarType = v.findViewById(R.id.CarType);
        Score  = v.findViewById(R.id.Score);
        Advice = v.findViewById(R.id.Advice);
        imgtips = v.findViewById(R.id.imgtips);
        Advice_Group = v.findViewById(R.id.Advice_Group);
        RPMPSD  = v.findViewById(R.id.RPMPSD);
        RPMPSDtips = v.findViewById(R.id.RPMPSDtips);

        // The badge is shown unless the stored preference equals 2, with 0 as the default when it
        // is unset. It also needs the car-name view to be a badge-capable text view, so a plain
        // TextView in the layout simply gets no badge.
        if (Preferences.getInt("ReportBadge.CellResultSummery",0)!=2 && CarName instanceof BGABadgeTextView){
            ((BGABadgeTextView) CarName).showCirclePointBadge();
        }

    }
    JSONObject Data;
    int Row;
    @Override
    public void Disp(int Row, JSONObject Data, View inTheView) {
        this.Data = Data;
        this.Row = Row;
        // The shading is the reverse of the select cells: even rows are grey and odd rows white.
        if (Row %2 == 0){
            inTheView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }else {
            inTheView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // Date number and car name are joined with no separator, while type and model below get a
        // single space between them.
        String CarName_t = Util.getString(Data,"DateNum")+Util.getString(Data,"CarName");
        CarName.setText(CarName_t);
        CarType.setText(Util.getString(Data,"CarType")+" "+Util.getString(Data,"CarModel"));
        String ImgTips = Util.getString(Data,"ImgTips");
        CFuncCommon.DispURLImg(imgtips,ImgTips);

        String Advice_t = Util.getString(Data,"Advice");
        // The whole advice group is hidden when the text is empty, so an empty record leaves no
        // blank label behind.
        if (Advice_t.isEmpty()){
            Advice_Group.setVisibility(View.GONE);
        }else{
            Advice_Group.setVisibility(View.VISIBLE);
            Advice.setText(Advice_t);
        }

        Score.setText(Util.getString(Data,"Score"));

        Score.setText(Util.getString(Data,"Score"));
        RPMPSD.setText(Util.getString(Data,"RPMPSD"));
        RPMPSDtips.setText(Util.getString(Data,"RPMPSDtips"));
    }

    View Advice_Group;
    TextView CarName;
    TextView CarType;
    TextView RPMPSD;
    TextView RPMPSDtips;

    TextView Score;
    TextView Advice;
    ImageView imgtips;

    public CellResultSummery() {
    }

    @Override
    public int GetLayoutId(int Style) {
        return R.layout.cell_newcar_result_summery;
    }
}
