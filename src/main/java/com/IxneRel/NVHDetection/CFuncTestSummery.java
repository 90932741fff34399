/*
 * Builds a list summarising the stored test records, with one row per record and an optional
 * car-info title row at the top. Init binds the list and sets the shared preferences that
 * CFuncTestSummeryData uses for its cached summaries. It then calls Query, first asking the user
 * to wait when more than two records lack a usable cached summary. Query turns each summary into a
 * JSON message, and HdlData hands these to the adapter and selects row 1 after 100 ms. A tap goes
 * through DoSelectItem2 to DoSelectDateNum, which switches the current day and updates the report
 * pages. Share fills in the title text before the screenshot is taken.
 */
package com.IxneRel.NVHDetection;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MelteNia.MelteNia;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.CTestDataListBase;
import com.IxneRel.Main.CTodayString;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.CPageReports;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zf.iosdialog.widget.iosAlertDialog;

//测试汇总
public class CFuncTestSummery extends CTestDataListBase 
{
	/**
	 * Single shared instance, created lazily by Instance(); the constructor is private, so code
	 * outside the class can only reach it through Instance().
	 */
	private static CFuncTestSummery instance;
	/**
	 * Sequence number stamped on each message; it is never reset, so the numbers keep rising
	 * across repeated Query calls.
	 */
	int Seq=0;
	public static CFuncTestSummery Instance()
	{
		if (instance==null)
			instance=new CFuncTestSummery();
		return instance;
	}
	private CFuncTestSummery()
	{
	}
	public void Init(View view)
	{
		vListBase = (ListView) view.findViewById(R.id.listview_refresh);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);

		// 实现下拉刷新的监听器
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			{
				// Pull-to-refresh only stops the spinner; the rows are rebuilt by Query, not by
				// this gesture.
				swipeRefreshLayout.setRefreshing(false);
			}

		}
		});
		InitScreenShot(view.findViewById(R.id.screenshot),null,null);
		InitList();
		BindOnItemClickListener("TestSummeryData",new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				DoSelectItem(arg2);
			}
		});
		// These static fields must be set before the GetPrevData and GetData calls below, because
		// those calls read and write the summary cache through them.
		CFuncTestSummeryData.pref = view.getContext().getSharedPreferences("CFuncTestSummery",Context.MODE_PRIVATE);
		CFuncTestSummeryData.prefEditor = CFuncTestSummeryData.pref.edit();

		final int StorageCount=CStorageManager.Instance().GetStorageCount();
		// Counts records whose cached summary is missing or stale; only these records need a full
		// storage analysis.
		int listcount=0;
		for(int i=0;i<StorageCount;i++){
			CFuncTestSummeryData Data=CFuncTestSummeryData.GetPrevData(i);
			if (Data==null)
				listcount++;
		}
		// With more than two records to recompute, the work waits until the user confirms the
		// notice, which cannot be cancelled; with two or fewer, the recomputation happens inside
		// Query.
		if(listcount>2){
			final iosAlertDialog AlertDialog=new iosAlertDialog(view.getContext());
			AlertDialog.builder();
			AlertDialog.setTitle("需要重新统计以前数据,计算量稍大,手机可能卡滞或黑屏一会,请稍候");
			AlertDialog.getTextView().setGravity(Gravity.LEFT);
			AlertDialog.setCancelable(false);
			AlertDialog.setNegativeButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Computes and caches every summary first, so that the following Query mostly
					// reads cached entries.
					for(int i=0;i<StorageCount;i++){
						CFuncTestSummeryData.GetData(i);
					}
					Query();
				}
			});
			AlertDialog.show();
		}else
			Query();
	}
	/**
	 * Adds the title row; its Title starts empty and is filled only by DispTitle(true), and the
	 * car fields are added only when the report has a car age.
	 */
	void AddTitle(JSONArray msgarray,MelteNia.TRPMTestReport raldato)
	{
		if (raldato==null)
			return;
		JSONObject Data=new JSONObject();
		Data.put("Title", "");
		if(raldato.hasCarAge() ){
			Data.put("CarType", raldato.getCarType());
			Data.put("CarModel", raldato.getCarModel());
			Data.put("CarAge", raldato.getCarAge());
		}

		JSONObject msg=new JSONObject();
		msg.put("MsgType", "TestSummeryTitleCarType");
		msg.put("Data", Data);
		msg.put("Height", 0);
		msg.put("Seq", Seq);
		Seq++;
		msgarray.add(msg);
	}
	void DispTitle(boolean disp){
		// The title row, when present, sits at index 0 because Query adds it before any data row.
		if(MsgList.isEmpty())
			return;
		JSONObject Msg=(JSONObject) MsgList.get(0);
		if(Msg==null || !"TestSummeryTitleCarType".equals(Msg.getString("MsgType")))
			return;
		JSONObject Data=(JSONObject) Msg.get("Data");
		if(Data==null)
			return;
		if(disp)
			Data.put("Title", CFuncCommon.ProjectName+"App车况检测汇总");
		else
			Data.put("Title", "");
		notifyDataSetChanged();
	}
	@Override
	public void Query() {
		MsgList.clear();
		JSONObject JsonRet=new JSONObject();
		JsonRet.put("errorCode", 0);
		JsonRet.put("Rerefresh", true);

		JSONArray msgarray=new JSONArray();
		final CStorageDetail rpmtestdetail= CTodayString.Instance().GetStorageDetail();
		if(rpmtestdetail!=null)
			AddTitle(msgarray,rpmtestdetail.getRaldaTo(0));
		GetCount();
		// Walks the storage indices in reverse: with 3 records, i = 0, 1, 2 reads indices 2, 1, 0.
		for(int i=0;i<GetCount();i++)
		{
			CFuncTestSummeryData Data= CFuncTestSummeryData.GetData(GetCount()-i-1);
			if(Data==null)
				continue;
			// A DateNum of 0 comes from a summary built for a missing storage entry, so that
			// summary gets no row.
			if(Data.DateNum==0)
				continue;
			JSONObject msginfo=new JSONObject();
			msginfo.put("Title", Data.DateNum);
			msginfo.put("DateNum", Data.DateNum);
			msginfo.put("RPMPSD", Data.rpmpsd);
			msginfo.put("RunningRPMPSD", Data.runningrpmpsd);
			msginfo.put("MFPSD", Data.MFPSD);
			msginfo.put("HFPSD", Data.HFPSD);
			msginfo.put("GongZhen", Data.GongZhen);
			msginfo.put("TorqueLag", Data.TorqueLag);

			JSONObject msg=new JSONObject();
			msg.put("MsgType", "TestSummeryData");
			msg.put("Data", msginfo);
			msg.put("Height", 0);
			msg.put("Seq", Seq);
			Seq++;
			msgarray.add(msg);
		}
		JsonRet.put("MsgList", msgarray);
		HdlData(JsonRet);
	}
	void HdlData(JSONObject JsonRet)
	{
		MsgList= JsonRet.getJSONArray("MsgList");
		if(MsgList==null)
			MsgList=new JSONArray();
		swipeRefreshLayout.setRefreshing(false);
		Adapter.notifyDataSetChanged();

		// The 100 ms delay lets the adapter show the new rows first; index 1 is the first data row
		// when a title row exists.
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DoSelectItem2(1);
			}
		}, 100);
	}
	void DoSelectItem(int arg2)
	{
		// Tap handler: selects the tapped day, then moves the report pager to page 2.
		DoSelectItem2(arg2);
		CFuncRPMTestList.Instance().Query();
		CPageReports.Instance().SnapToScreen(2);
	}
	void DoSelectItem2(int arg2)
	{
		if(arg2>=MsgList.size())
			return;
		JSONObject object=(JSONObject) MsgList.get(arg2);
		String MsgType= Util.getString(object,"MsgType");
		// The title row carries no date, so tapping it selects nothing.
		if(MsgType.contentEquals("TestSummeryTitleCarType"))
			return;
		JSONObject Data=object.getJSONObject("Data");
		if(Data.isEmpty())
			return;
		long datenum=Util.CheckNull(Data.getInteger("DateNum"));
		// Only a positive DateNum leads on to a selection.
		if(datenum<=0)
			return;
		DoSelectDateNum(datenum);
	}
	void DoSelectDateNum(long DateNum){
		final int ret=CTodayString.Instance().SetDateNum(DateNum);
		// A negative result means the day could not be set; the last valid day is used instead,
		// and its DateNum is what the report page shows.
		if(ret<0){
			CTodayString.Instance().SetLastValidDay();
			DateNum=CTodayString.Instance().GetDateNum();
		}
		CFuncRPMTestList.Instance().Query();

		CPageReports.Instance().UpdateCurrDateNum(String.valueOf(DateNum));
		CPageReports.Instance().FuncDetectionListsetLastItem();
	}
	public int GetCount() {
		return CStorageManager.Instance().GetStorageCount() ;
	}
	public void Share(boolean SaveOnly) {
		// Fills in the title text before the capture; the 100 ms delay gives the list time to
		// redraw, so the screenshot includes the title.
		DispTitle(true);
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CFuncCommon.PreScreenShot (getListView(),CFuncTestSummery.this,SaveOnly);
			}
		}, 100);
	}
}
