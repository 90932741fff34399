/*
 * Shows a car-type summary header with an optional title, plus the item's car type, age and model.
 */
package com.IxneRel.DateListBaseCell;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class TestSummeryTitleCarTypeAdapterImpl   extends AdapterIxneRelCommon
{
    TextView Title,CarType,CarAge,CarModel;

    @Override
    public int	GetLayoutId(){
        return R.layout.cell_testsummery_title_cartype;
    }

    @Override
    public void Disp(Object ItemData, View v)
    {
        JSONObject Data=(JSONObject)ItemData;

        String TitleString=Util.CheckNull(Data.getString("Title"));
        // An empty title hides the view with GONE, so it takes no space. A non-empty title makes
        // the view visible again, undoing a hide left from an earlier item.
        if( TitleString.isEmpty() )
            Title.setVisibility(View.GONE);
        else { Title.setVisibility(View.VISIBLE);Title.setText(TitleString); }

        CarType.setText(Util.CheckNull(Data.getString("CarType")));
        CarAge.setText(Util.CheckNull(Data.getString("CarAge")));
        CarModel.setText(Util.CheckNull(Data.getString("CarModel")));
    }

    @Override
    public  void InitId(View v)
    {
        Title=v.findViewById(R.id.Title);
        CarType=v.findViewById(R.id.CarType);
        CarAge=v.findViewById(R.id.CarAge);
        CarModel=v.findViewById(R.id.CarModel);
    }

    /**
     * Lets callers set the title outside Disp, using the same hide-or-show rule and also treating
     * null as empty.
     */
    public void DispTitle(String ShowTitle)
    {
        if (ShowTitle == null || ShowTitle.isEmpty())
            Title.setVisibility(View.GONE);
        else {
            Title.setVisibility(View.VISIBLE);
            Title.setText(ShowTitle);
        }
    }
}
