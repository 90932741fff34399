/*
 * Shows a pull-to-refresh list of analysis results fetched by a query mode and parameter, which
 * the user can switch to a chosen car type. The constructor stores the mode, the parameter and the
 * title suffix. Init binds the views, swaps the share menu for a button that opens the car-type
 * picker, and either queries at once or, in mode 2, opens the picker first. Each Query builds its
 * own client, and both callbacks clear IsQuerying before HdlData rebuilds MsgList from the reply.
 */
package com.IxneRel.Today;

import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RaldaTo.CStorageManager;
import com.IxneRel.CarType.CFuncCarBrandDialog;
import com.IxneRel.Common.ActivityCommon;
import com.IxneRel.Common.ActivityCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.ICallBackResultSN;
import com.IxneRel.DataListBase.CTestDataListBase;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import net.bravevel.app.AppContext;

public class CQueryTestDataList extends CTestDataListBase implements ActivityCommonFunc {
	WeakReference<ActivityCommon> MyActivity;
	String _QueryParam;
	int _QueryMode;
	String _desc;
	SwipeRefreshLayout swipeRefreshLayout;
	protected CQueryTestDataList(int QueryMode,String QueryParam,String desc){
		_QueryParam = QueryParam;
		_QueryMode = QueryMode;
		_desc = desc;
		ActivityCommon.CreateNew(this);
	}
	public static void CreateNew(int QueryMode,String QueryParam,String desc){
		new CQueryTestDataList(QueryMode,QueryParam,desc);
	}
	@Override
	public int GetLayoutId() {return R.layout.listbase_refresh;}
	@Override
	public boolean haveSpinner() {return false;}
	@Override
	public String getActionBarTitle() {return "智能分析";}
	@Override
	public void onDestroy() {
	}

	@Override
	public void Init(final ActivityCommon controlBar) {
		MyActivity = new WeakReference<ActivityCommon>(controlBar);
		vListBase = (ListView) controlBar.findViewById(R.id.listview_refresh);

		swipeRefreshLayout = (SwipeRefreshLayout) controlBar.findViewById(R.id.layout_refresh);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Query();
			}
		});
		InitList();

		// On this screen the menu button replaces sharing, and it always opens the car-type
		// picker.
		controlBar.getShareMenu().setVisibility(View.GONE);
		controlBar.getBtnMenu().setVisibility(View.VISIBLE);
		controlBar.getBtnMenu().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QueryByCarType();
			}
		});
		controlBar.getBtnMenu().setImageResource(R.drawable.chedata);
		controlBar.setActionBarTitle("智能分析" + "-" + _desc);

		// mode 2: let the user pick a car type first, then query by it (mode 1)
		if (2==_QueryMode){
			// Nothing is requested until the picker's callback calls Query.
			_QueryMode = 1;
			QueryByCarType();
		}else{
			Query();
		}
	}

	void QueryByCarType(){
		if (MyActivity.get()==null){
			return;
		}
		CFuncCarBrandDialog.CreateNew(new ICallBackResultSN() {
			@Override
			public void onCallback(String[] CallbackResult) {
				// Takes the second element of the picker result as the car type, so the callback
				// needs at least two entries; that value becomes both the query parameter and the
				// title suffix.
				String CarType = CallbackResult[1];
				_QueryMode = 1;
				_QueryParam = CarType;
				_desc = CarType;
				MyActivity.get().setActionBarTitle("智能分析"+"-"+_desc);
				// If a request is still running, IsQuerying makes this call return, and the new
				// car type is sent on the next refresh.
				Query();
			}
		});
	}
	boolean IsQuerying = false;
	@Override
	public void Query() {
		if (IsQuerying){
			return;
		}
		IsQuerying = true;
		// http request
		AppContext appContext = AppContext.getInstance();
		appContext.getLoginUser();
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("uid", CFuncCommon.Uid);
		params.put("QueryParam", _QueryParam);
		params.put("QueryMode", _QueryMode);
		params.put("StorageCount", CStorageManager.Instance().GetStorageCount());
		params.put("phone", "And");
		params.put("Version", 13);
		params.put("PageNo", MsgList.size());
		// Both callbacks clear IsQuerying before HdlData, so the flag is reset even when the
		// activity is gone; a failure passes null, which empties the list without any tip.
		AsyncHttpResponseHandler res = new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				IsQuerying = false;
				HdlData(responseBody);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				IsQuerying = false;
				HdlData(null);
			}
		};
		// A fresh client is built per request with a 60000 ms timeout; onDestroy cancels nothing,
		// so late replies rely on the activity check in HdlData.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(true);
		client.setTimeout(60000);
		client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");

		client.post("http://p.vendor.example/tsvr/queryTestDataList",params,res);
	}
	void HdlData(byte[] Data){
		if (MyActivity.get() == null) {
			return;
		}
		swipeRefreshLayout.setRefreshing(false);
		if (HdlDataImpl(Data)<0){
			MsgList = new JSONArray();
		}
		Adapter.notifyDataSetChanged();
	}
	/**
	 * Returns -1 for a null body, unparsable text or a null parse result, and HdlData turns that
	 * into an empty list; a reply without MsgList gives an empty list and returns 0.
	 */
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
		MsgList = jsonObject.getJSONArray("MsgList");
		if (MsgList == null) {
			MsgList = new JSONArray();
		}
		return 0;
	}

}
