/*
 * Small single-tips cell drawn with the title layout variant.
 */
package com.IxneRel.CommonList;

import com.IxneRel.R;

public class CellCommonTitleSingleTips extends CellCommonSmallSingleTips {

    public CellCommonTitleSingleTips(){

    }

    @Override
    public int GetLayoutId(int Type) {
        return R.layout.cell_common_title_single_tips;
    }
}
