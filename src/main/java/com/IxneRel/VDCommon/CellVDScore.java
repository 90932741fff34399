/*
 * List cell that shows a row's Date and Score strings. InitId must bind the two text views before
 * Disp fills them from the row's JSON at each position.
 */
package com.IxneRel.VDCommon;

import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellVDScore implements CCommonListBaseCell
{
	private TextView vd_date,vd_score;
	@Override
	public int GetLayoutId(int Type)
	{
		return R.layout.cell_vd_vdscore;
	}
	@Override
	public void InitId(View convertView)
	{
		vd_date = convertView.findViewById(R.id.vd_date);
		vd_score = convertView.findViewById(R.id.vd_score);
	}
	@Override
	public void Disp(int position, JSONObject CellData, View convertView)
	{
		vd_date.setText(Util.getString(CellData,"Date"));
		vd_score.setText(Util.getString(CellData,"Score"));
	}
}
