/*
 * Static helpers for driving-report screens. One packs the driving totals from the CAutoMgr
 * singleton into request parameters. Another wires a list screenshot so the captured image is
 * either just kept or handed to a share dialog. InitScreenShot reaches Share through its callback,
 * and Share sends the image only when the dialog runs the action it was given.
 */
package com.IxneRel.VDCommon;

import android.content.Context;

import com.NorteTix.CAutoMgr;
import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.CShareBase;
import com.IxneRel.CommonList.CCommonListBase;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;

import java.io.File;

public class CVDCommonFunc
{
	public static void Share(final String fname,final Context context)
	{
		CVDShareDialog.CreateNew(new Runnable()
		{
			@Override
			public void run()
			{
				CShareBase.ShareImage(context,new File(fname));
			}
		});
	}
	public static void PutDrivingTime2Params(RequestParams params)
	{
		// The cast binds before the division, so each time value is first truncated to int and
		// then integer-divided by 1000; for example, 12345 becomes 12.
		int DrivingTime=(int)CAutoMgr.Instance().DrivingTime/1000;
		int DrivingTime50=(int)CAutoMgr.Instance().DrivingTime50/1000;
		int DrivingTime50P=(int)CAutoMgr.Instance().DrivingTime50P/1000;
		int DrivingTime80=(int)CAutoMgr.Instance().DrivingTime80/1000;
		int DrivingMetre=(int)(CAutoMgr.Instance().DrivingMetre);

		params.put("DrivingTime",DrivingTime);
		params.put("DrivingMetre",DrivingMetre);
		params.put("DrivingTime50",DrivingTime50);
		params.put("DrivingTime50P",DrivingTime50P);
		params.put("DrivingTime80",DrivingTime80);
	}
	public static void InitScreenShot(final CCommonListBaseEx ListBase, final JSONArray ResultDetailReport, final boolean OnlySave)
	{
		ListBase.InitScreenShot(new Runnable()
		{
			@Override
			public void run()
			{
				CVDDispExtInfoFunc.ClearDispExtDataInfo(ResultDetailReport);
				ListBase.notifyDataSetChanged(ResultDetailReport);
			}
		},new CCommonListBase.ScreenShotCallback()
		{
			@Override
			public void onScreenShotCallback(String fname)
			{
				// With OnlySave the user is only told the report was saved to the album, and no
				// share dialog opens.
				if(OnlySave==true)
				{
					CAutoApp.Tips("报告已经保存到手机相册");
					return;
				}

				CVDCommonFunc.Share(fname,ListBase.vListBase.getContext());
			}
		});
	}
}
