/*
 * Backs a CCommonListBase with a JSONArray of row objects. The row count and row lookup both read
 * that array. A null array gives zero rows, and a null array or an out-of-range row index gives
 * null data instead of throwing.
 */
package com.IxneRel.CommonList;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public abstract class CCommonListBaseEx extends CCommonListBase {

    public CCommonListBaseEx(JSONArray _CommonList){
        CommonList=_CommonList;
    }
    @Override
    public int getCount() {
        if (CommonList == null)
            return 0;
        return CommonList.size();
    }
    public JSONArray CommonList;
    @Override
    public JSONObject GetData(int Row) {
        if(CommonList==null)
            return null;
        if(Row<0 || Row>=CommonList.size()){
            return null;
        }
        return CommonList.getJSONObject(Row);
    }

    /**
     * Swaps in the new array before refreshing, so the redraw reads the new rows.
     */
    public void notifyDataSetChanged(JSONArray _CommonList) {
        CommonList=_CommonList;
        notifyDataSetChanged();
    }
}
