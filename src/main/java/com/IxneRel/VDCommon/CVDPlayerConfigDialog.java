/*
 * Full-screen page for choosing which voice prompts may play. CreateNew opens an
 * ActivityFullScreenCommon driven by a new instance. Init lists the CVDPlayerConfig entries one
 * row per item, and the OK button saves them and closes the page.
 */
package com.IxneRel.VDCommon;

import android.view.View;
import android.widget.Button;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.R;
import com.IxneRel.VDCell.CellVDPlayConfig;

import java.lang.ref.WeakReference;

public class CVDPlayerConfigDialog implements ActivityFullScreenCommonFunc
{
	public static void CreateNew()
	{
		ActivityFullScreenCommon.CreateNew(new CVDPlayerConfigDialog());
	}

	WeakReference<ActivityFullScreenCommon> that;
	@Override
	public int GetLayoutId()
	{
		return R.layout.vd_playconfig;
	}

	@Override
	public void onPause()
	{

	}

	@Override
	public void onResume()
	{

	}

	@Override
	public void Init(final ActivityFullScreenCommon activity)
	{
		that=new WeakReference<ActivityFullScreenCommon>(activity);

		Button _BtnOK=(Button)activity.findViewById(R.id.BtnOK);
		_BtnOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				CVDPlayerConfig.Instance().SavePlayConfig();
				activity.finish();
			}
		});

		ListBase.InitList(activity.findViewById(R.id.MainView));
		// The list receives the singleton's own PlayConfigList, so SavePlayConfig on OK writes
		// whatever IsPlay values those same objects hold.
		ListBase.notifyDataSetChanged(CVDPlayerConfig.Instance().PlayConfigList);
	}

	@Override
	public void onDestroy()
	{

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{

	}

	CCommonListBaseEx ListBase=new CCommonListBaseEx(null)
	{
		@Override
		public Class<?> GetCellClsType(int index)
		{
			return CellVDPlayConfig.class;
		}

		@Override
		public CCommonListBaseCell GetCellObj(int index)
		{
			try
			{
				// Every row uses CellVDPlayConfig; if reflection fails, the error is printed and
				// null is returned.
				return (CCommonListBaseCell) CellVDPlayConfig.class.newInstance();
			}
			catch (IllegalAccessException | InstantiationException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void Query()
		{
			// The data is supplied directly by notifyDataSetChanged in Init, so the query finishes
			// at once.
			QueryEnd();
		}

		@Override
		public void OnItemClickListener(int Index, View v)
		{

		}
	};
}
