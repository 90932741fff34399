/*
 * Shows a pull-to-refresh list of detailed test report entries; tapping an entry sets the current
 * date and returns to the caller. The caller fills datenum, uid2, RaldaToIdx and TestDataSeq,
 * which Query sends through the shared client's handler. HdlData then rebuilds MsgList and the
 * optional ShareFunc. A tap stores the entry's DateNum, closes the activity and posts the Runnable
 * given at construction. The share button and detected screenshots both go through OnShare.
 */
package com.IxneRel.Today;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.ActivityCommon;
import com.IxneRel.Common.ActivityCommonFunc;
import com.IxneRel.Common.CAsyncHttpClient;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.CTestDataListBase;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.Main.CTodayString;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zf.iosdialog.widget.ActionSheetDialog;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import net.bravevel.app.AppContext;
import net.bravevel.app.base.ScreenshotListener;

public class CTestDataDetailQuery extends CTestDataListBase implements ActivityCommonFunc {
	public static String URL = "http://wz.vendor.example:8080/tsvrwz/QueryRPMTestDetail";
	WeakReference<ActivityCommon> MyActivity;
	Runnable RReturn;
	/**
	 * Only stores the Runnable to post after an item tap; neither this constructor nor CreateNew
	 * calls ActivityCommon.CreateNew.
	 */
	public CTestDataDetailQuery(Runnable Return){
		RReturn = Return;
	}
	public static void CreateNew(Runnable RReturn){
		new CTestDataDetailQuery(RReturn);
	}
	@Override
	public int GetLayoutId() {return R.layout.listbase_refresh;}
	@Override
	public boolean haveSpinner() {return false;}
	@Override
	public String getActionBarTitle() {return "详细检测报告";}
	@Override
	public void onDestroy() {
	}

	boolean IsQuerying = false;

	/**
	 * Request keys sent on every Query. Nothing in this class sets them, so the defaults 0, empty,
	 * -1 and -1 go out unless a caller assigns them first.
	 */
	public int datenum = 0;
	public String uid2 = "";
	public int RaldaToIdx = -1;
	public int TestDataSeq = -1;
	JSONObject ShareFunc = null;
	@Override
	public void Query() {
		if (IsQuerying){
			return;
		}
		IsQuerying = true;
		// http request
		AppContext appContext = AppContext.getInstance();
		appContext.getLoginUser();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.setUseJsonStreamer(true);
		params.put("uid", CFuncCommon.Uid);
		params.put("phone", "And");
		params.put("uid2", uid2);
		params.put("datenum",datenum);
		params.put("StorageCount", CStorageManager.Instance().GetStorageCount());
		params.put("RaldaToIdx",RaldaToIdx);
		params.put("TestDataSeq", TestDataSeq);
		params.put("Version", 13);
		params.put("PageNo", MsgList.size());
		CAsyncHttpClient.HttpClient.post(URL,params, HttpResponseHandler);
	}

	@Override
	public void Init(ActivityCommon controlBar) {
		MyActivity = new WeakReference<ActivityCommon>(controlBar);
		vListBase = (ListView) MyActivity.get().findViewById(R.id.listview_refresh);

		swipeRefreshLayout = (SwipeRefreshLayout) MyActivity.get().findViewById(R.id.layout_refresh);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Query();
			}
		});
		InitList();

		vListBase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (MyActivity.get() == null){
					return;
				}
				// Uses position as a direct index into MsgList; the tapped row's Data.DateNum
				// becomes the current date in CTodayString before the activity closes.
				JSONObject Info = MsgList.getJSONObject(position);
				JSONObject Data = Util.CheckNull(Info.getJSONObject("Data"));
				long DateNum = Util.CheckNull(Data.getLong("DateNum"));
				CTodayString.Instance().SetDateNum(DateNum);
				// finish only requests closing, and HdlSystemFunc still runs for the same position
				// afterwards.
				MyActivity.get().finish();
				HdlSystemFunc(position);
				if (RReturn!=null){
					// Posted to a new Handler on the current thread's looper, so the return action
					// runs after this click handler has returned.
					new Handler().post(RReturn);
				}
			}
		});

		controlBar.ShareTo2("分享",ShareClick);
		InitScreenshotListener(controlBar);
		Query();
	}
	View.OnClickListener ShareClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OnShare();
		}
	};
	/**
	 * A three-way choice: with no ShareFunc it screenshots the list, OpenWXMP dispatches ShareFunc
	 * directly, and any other value offers two sheet items that call Share with IsTimeline false
	 * or true.
	 */
	void OnShare(){
		if (ShareFunc==null){
			CFuncCommon.PreScreenShot(vListBase,this,false);
			return;
		}
		final String FuncCmd = Util.CheckNull(ShareFunc.getString("FuncCmd"));
		if (FuncCmd.equalsIgnoreCase("OpenWXMP")){
			CSystemFunc.NewSystemFunc(ShareFunc);
			return;
		}
		ActionSheetDialog dialog = new ActionSheetDialog(MyActivity.get());
		dialog.builder();
		dialog.setTitle("").setCancelable(true).setCanceledOnTouchOutside(false);
		dialog.addSheetItem("微信好友", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				Share(FuncCmd,false);
			}
		});
		dialog.addSheetItem("朋友圈", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				Share(FuncCmd,true);
			}
		});
		dialog.show();
	}
	void Share(String FuncCmd,boolean IsTimeline){
		if (ShareFunc!=null) {
			// The flag is stored in ShareFunc and stays there until the next Share.
			ShareFunc.put("IsTimeline",IsTimeline);
			CSystemFunc.NewSystemFunc(ShareFunc);
		}
	}
	String ScreenshotPath="";
	void InitScreenshotListener(ActivityCommon controlBar){
		controlBar.SetScreenshotListener(new ScreenshotListener() {
			@Override
			public void onScreenshotDetected(String path) {
				if (path==null||path.isEmpty()){
					return;
				}
				if(ScreenshotPath.equalsIgnoreCase(path)){
					return;
				}
				// The path is remembered before the marker check, so a repeated notification for
				// the same file never prompts again.
				ScreenshotPath = path;
				// screenshots taken by the app's own share feature are ignored
				if (path.contains("IxneRelShare")){
					return;
				}
				OnShare();
			}
		});
	}
	AsyncHttpResponseHandler HttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Returns before HdlData when the activity is gone, which leaves IsQuerying set;
			// onFailure clears the flag first.
			if (MyActivity.get()==null){
				return;
			}
			HdlData(responseBody);

		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			IsQuerying=false;
			if (MyActivity.get()==null){
				return;
			}
			swipeRefreshLayout.setRefreshing(false);
			CAutoApp.ShortTips("网络故障，请下拉重试，或向客服反馈，谢谢！");
		}
	};
	void HdlData(byte[] Data){
		if (MyActivity.get() == null) {
			return;
		}
		swipeRefreshLayout.setRefreshing(false);
		IsQuerying=false;
		// When parsing fails the list is emptied, so the adapter then shows no rows.
		if (HdlDataImpl(Data)<0){
			MsgList = new JSONArray();
		}
		Adapter.notifyDataSetChanged();
	}
	int HdlDataImpl(byte[] Data){
		if  (Data == null ){
			return -1;
		}
		String str = new String(Data);
		JSONObject jsonObject;
		try {
			jsonObject = JSONObject.parseObject(str);
		} catch (JSONException e) {
			return -1;
		}
		if (jsonObject == null) {
			return -1;
		}
		// The reply's MsgList replaces the list; ShareFunc comes from the same reply and becomes
		// null when that key is absent.
		MsgList = jsonObject.getJSONArray("MsgList");
		if (MsgList == null) {
			MsgList = new JSONArray();
		}
		ShareFunc=jsonObject.getJSONObject("ShareFunc");
		return 0;
	}
}
