/*
 * Keeps one row of a report list marked with DispExtDataInfo while the user drags. Each move is
 * debounced by 100 ms. The marker then goes to the visible row with ExtDataInfo that lies nearest
 * the old marked row, shifted one step in the drag direction, and the list is redrawn.
 */
package com.IxneRel.VDCommon;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CVDDispExtInfoFunc
{
	Handler doneScrollChangeHandler=new Handler();

	public void InitDispExtInfo(final CCommonListBaseEx ListBase, final JSONArray ResultDetailReport)
	{
		ListBase.vListBase.setOnTouchListener(new View.OnTouchListener()
		{
			float LastRowY=0;
			int Next=0;
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					LastRowY=event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// A finger moving down the screen (rawY growing) gives -1, toward earlier
					// rows; moving up gives 1.
					Next=event.getRawY()>LastRowY ? -1 : 1;
					doneScrollChange(ListBase,ResultDetailReport,Next);
					LastRowY=event.getRawY();
					break;
				}
				return false;
			}
		});
	}
	void doneScrollChange(final CCommonListBaseEx ListBase, final JSONArray ResultDetailReport,final int Next)
	{
		doneScrollChangeHandler.removeCallbacksAndMessages(null);
		doneScrollChangeHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				DispExtInfo(ListBase,ResultDetailReport,Next);
			}
		},100);
	}
	static public int ClearDispExtDataInfo(JSONArray ResultDetailReport)
	{
		for(int i=0;i<ResultDetailReport.size();i++)
		{
			JSONObject ReportItem = ResultDetailReport.getJSONObject(i);
			if(Util.getBoolean(ReportItem,"DispExtDataInfo")==true)
			{
				ReportItem.remove("DispExtDataInfo");
				// Only the first flagged row is cleared; a return of 0 means either that row 0 was
				// flagged or that no row was.
				return i;
			}
		}
		return 0;
	}
	void DispExtInfo(CCommonListBaseEx ListBase,JSONArray ResultDetailReport,int Next)
	{
		if(ResultDetailReport==null) return;

		int StartIndex=ClearDispExtDataInfo(ResultDetailReport);
		StartIndex+=Next;
		if(StartIndex<0) StartIndex=0;
		if(StartIndex>=ResultDetailReport.size()) StartIndex=ResultDetailReport.size()-1;
		int ResultIndex=-1;
		// Two rows in from each visible edge are skipped, and ties keep the lower index because
		// the test is strict. For example, with marked row 5 and Next 1, the start is 6; with rows
		// 0..10 visible the scan covers 2..7, and with text at rows 4 and 7, row 7 wins.
		for(int i=ListBase.vListBase.getFirstVisiblePosition()+2;i<ListBase.vListBase.getLastVisiblePosition()-2;i++)
		{
			JSONObject ReportItem = ResultDetailReport.getJSONObject(i);
			String info = Util.getString(ReportItem, "ExtDataInfo");
			if(info.isEmpty())
			{
				ReportItem.remove("DispExtDataInfo");
				continue;
			}
			if(ResultIndex<0||Math.abs(ResultIndex-StartIndex)>Math.abs(i-StartIndex))
			{
				ResultIndex=i;
			}
		}
		// With no candidate, row 0 gets the marker; only an empty array reaches the return below.
		if(ResultIndex<0) ResultIndex=0;
		if(ResultIndex>=ResultDetailReport.size()) ResultIndex=ResultDetailReport.size()-1;
		if(ResultIndex<0) return;

		ResultDetailReport.getJSONObject(ResultIndex).put("DispExtDataInfo",true);
		ListBase.notifyDataSetChanged(ResultDetailReport);
	}
}
