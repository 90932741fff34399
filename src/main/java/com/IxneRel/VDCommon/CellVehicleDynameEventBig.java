/*
 * Behaves the same as CellVehicleDynameEvent, with only the layout swapped for cell_vd_event.
 */
package com.IxneRel.VDCommon;

import com.IxneRel.R;
import com.IxneRel.VDCell.CellVehicleDynameEvent;

public class CellVehicleDynameEventBig extends CellVehicleDynameEvent
{
	@Override
	public int GetLayoutId(int Type)
	{
		return R.layout.cell_vd_event;
	}
}
