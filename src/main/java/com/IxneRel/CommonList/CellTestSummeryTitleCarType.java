package com.IxneRel.CommonList;

import android.view.View;

import com.IxneRel.DateListBaseCell.TestSummeryTitleCarTypeAdapterImpl;
import com.alibaba.fastjson.JSONObject;

/**
 * The "TestSummeryTitleCarType" row of the date list (CFuncTestSummery.AddTitle): the day's car
 * from the row's Data, shown as TestSummeryTitleCarTypeAdapterImpl shows it in the other lists.
 */
public class CellTestSummeryTitleCarType implements CCommonListBaseCell {
    TestSummeryTitleCarTypeAdapterImpl Impl = new TestSummeryTitleCarTypeAdapterImpl();

    @Override
    public int GetLayoutId(int Type) {
        return Impl.GetLayoutId();
    }

    @Override
    public void InitId(View view) {
        Impl.InitId(view);
    }

    @Override
    public void Disp(int Row, JSONObject Data, View view) {
        Impl.Disp(Data.getJSONObject("Data"), view);
    }
}
