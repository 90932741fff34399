/*
 * Contract for a list cell: choose a layout, look up its child views, then fill them for each row.
 */
package com.IxneRel.CommonList;

import android.view.View;

import com.alibaba.fastjson.JSONObject;

public interface CCommonListBaseCell {
    public int GetLayoutId(int Type);
    public void InitId(View view);
    public void Disp(int Row, JSONObject Data, View view);
}
