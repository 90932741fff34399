/*
 * Runs the today feed list: a singleton that queries a server and fills the inherited MsgList,
 * which the inherited Adapter displays. InitView must be called with the host activity first. It
 * binds the list and pull-to-refresh views and calls DoInit, which adds an optional default
 * user-center entry, sets up the list and runs the first query. Query is guarded by an in-flight
 * flag and a ten-second interval, and both its success and failure paths end in HdlData. When a
 * reply cannot be used, the list falls back to the default entry alone, or to an empty list when
 * the user center is disabled.
 */
package com.IxneRel.Today;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.DataListBase.CTestDataListBase;
import com.IxneRel.Main.CFuncBase;
import com.IxneRel.Main.CTodayString;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import net.bravevel.app.AppContext;

public class CFuncToday extends CTestDataListBase
{
	Activity MyActivity;
	/**
	 * Time in milliseconds of the last request sent; it starts at 0, so the first query always
	 * passes the interval check.
	 */
	long LastQueryTime;

	public void InitView(Activity that, boolean bDisableUserCenter){
		MyActivity = that;
		DisableUserCenter = bDisableUserCenter;
		View vParent = that.findViewById(R.id.func_today);
		vListBase = (ListView)vParent.findViewById(R.id.listview_refresh);
		swipeRefreshLayout = (SwipeRefreshLayout)vParent.findViewById(R.id.layout_refresh);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Query();
			}
		});
		DoInit();
	}



	/**
	 * Created on the first Instance() call and reused after that.
	 */
	static CFuncToday instance;
	public static CFuncToday Instance()
	{
		if(instance == null)
			instance = new CFuncToday();
		return instance;
	}

	/**
	 * Fallback user-center message written with single quotes, which fastjson's parser accepts; it
	 * is used whenever the server gives nothing usable.
	 */
	static String strTmp = "{'Seq':0,'MsgType':'UserCenter','Height':0,'Data':{'GuanZhu':0,'XianGuan':0,'PrivateNum':0,'Rights':[0,0,0,0,0],'RightsFunc':[{},{},{},{},{}],'XiaoLaBa':{'Tips':'帮助','Msg':'网络错误,不影响正常使用','Len':4,'Func':{'FuncCode':114}}}}";
	/**
	 * A single shared object: the same instance is added to every rebuilt list.
	 */
	static JSONObject DefaultUserCenter = JSONObject.parseObject(strTmp);
	boolean DisableUserCenter;
	private void DoInit()
	{
		if (!DisableUserCenter) {
			MsgList.add(DefaultUserCenter);
		}
		InitList();
		Query();
	}
	
	boolean IsQuerying = false;
	@Override
	public void Query()
	{
		if (IsQuerying) {
			return;
		}
		long TmpTime = System.currentTimeMillis();
		// at most one query every 10 seconds
		if (LastQueryTime > TmpTime - 10000) {
			// Clears the spinner started by a pull gesture even though no request is sent. For
			// example, a pull 4 seconds after the last query only stops the spinner.
			swipeRefreshLayout.setRefreshing(false);
			return;
		}
		// The time is recorded before sending, so the ten seconds count from when the request
		// starts, not from the reply.
		LastQueryTime = TmpTime;
		IsQuerying = true;
		AppContext.getInstance().getLoginUser();
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("uid",CFuncCommon.Uid);
		params.put("phone", "And");
		params.put("StorageCount", CStorageManager.Instance().GetStorageCount());
		params.put("Version", 13);
		params.put("NoWechat", !CFuncBase.Instance().wxapi.isWXAppInstalled());
		// PageNo carries the current list size, so it is 1 when the list holds only the default
		// entry.
		params.put("PageNo", MsgList.size());
		params.put("DateNum", CTodayString.Instance().GetDateNum());
		params.put("DisableUserCenter", DisableUserCenter);
		
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler httpHandle = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] respBytes) {
				 HdlData(respBytes);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] respBytes, Throwable error) {
				// A failed request follows the same path as an unusable body, so the list resets
				// to the fallback.
				HdlData(null);
			}
		};
		
		client.setTimeout(60000);
		client.post("http://p.carapp.example/tsvr/getTodayList2", params, httpHandle);
		
	}
	
	void HdlData(byte[] body)
	{
		// Without InitView there are no views to update, so the reply is dropped.
		if (MyActivity == null) {
			return;
		}
		swipeRefreshLayout.setRefreshing(false);
		// Clearing the flag here lets the next Query through; the ten-second gate still applies.
		IsQuerying = false;

		// A negative result means the body was missing or could not be parsed, so the list is
		// replaced by a new array.
		if (HdlDataImpl(body) < 0) {
			MsgList = new JSONArray();
			if (!DisableUserCenter) {
				MsgList.add(DefaultUserCenter);
			}
		}

		Adapter.notifyDataSetChanged();
	}

	int HdlDataImpl(byte[] body)
	{
		if (body == null) {
			return -1;
		}

        JSONObject Ret;
		try {
			Ret = JSON.parseObject(new String(body));
		} catch (JSONException e) {
			return -1;
		}
		if (Ret == null) {
			return -1;
		}

		// The server's MsgList replaces the whole list rather than being appended to it.
		MsgList = Ret.getJSONArray("MsgList");
		if (MsgList == null) {
			MsgList = new JSONArray();
			if (!DisableUserCenter) {
				MsgList.add(DefaultUserCenter);
			}
		}

		if (DisableUserCenter) {
			// Removes only the first entry whose MsgType is UserCenter and stops there, so the
			// index shift caused by remove never affects the loop.
			for(int i = 0; i < MsgList.size(); ++ i){
				JSONObject td = MsgList.getJSONObject(i);
				if(Util.getString(td, "MsgType").contentEquals("UserCenter")){
					MsgList.remove(i);
					break;
				}
			}
		}

		// Only the parsed map's entries are cleared; the array that MsgList refers to stays in
		// use.
		Ret.clear();

		return 0;
	}

}
