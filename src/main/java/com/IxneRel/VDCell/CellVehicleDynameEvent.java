/*
 * Binds a vehicle dynamics event row. InitId caches four text views once, and Disp copies the
 * EventName, EventVal, EventVal2 and EventTime strings from each row's JSON into them.
 */
package com.IxneRel.VDCell;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellVehicleDynameEvent implements CCommonListBaseCell {
    TextView EventName,EventVal,EventVal2,EventTime;

    @Override
    public void InitId(View MainView) {
        EventName=MainView.findViewById(R.id.EventName);
        EventVal=MainView.findViewById(R.id.EventVal);
        EventVal2=MainView.findViewById(R.id.EventVal2);
        EventTime=MainView.findViewById(R.id.EventTime);
    }

    @Override
    public void Disp(int row, JSONObject obj, View MainView) {
        EventName.setText(Util.getString(obj, "EventName"));
        EventVal.setText(Util.getString(obj, "EventVal"));
        EventVal2.setText(Util.getString(obj, "EventVal2"));
        EventTime.setText(Util.getString(obj, "EventTime"));
    }

    @Override
    public int GetLayoutId(int row) {
        return R.layout.cell_vd_event;
    }
}
