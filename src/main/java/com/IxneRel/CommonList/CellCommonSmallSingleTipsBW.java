/*
 * Same small single-tips cell as its parent, but inflated from the bw layout variant.
 */
package com.IxneRel.CommonList;

import com.IxneRel.R;

public class CellCommonSmallSingleTipsBW extends CellCommonSmallSingleTips {

    public CellCommonSmallSingleTipsBW(){
    }

    @Override
    public int GetLayoutId(int Type) {
        return R.layout.cell_common_small_single_tips_bw;
    }
}
