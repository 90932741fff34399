/*
 * Same event cell as its parent, bound to a larger row layout.
 */
package com.IxneRel.VDCell;

import com.IxneRel.R;

public class CellVehicleDynameEventBig extends CellVehicleDynameEvent{
    @Override
    public int GetLayoutId(int row) {
        return R.layout.cell_vd_event_big;
    }
}
