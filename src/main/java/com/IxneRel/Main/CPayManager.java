/*
 * Keeps the server's grants of features and VIP tiers in the "Config" shared preferences.
 * QueryOnlyGrantInfo posts user and device details, and on a successful reply the body is parsed,
 * its "Grant" object is taken out and SaveGrantInfo writes the flags and expiry strings to
 * preferences. The query methods read only those stored keys, so they answer from the last saved
 * reply and give false before any reply has been saved. Initialize must run before Instance, which
 * returns null until then.
 */
package com.IxneRel.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.ICallBackResult;
import com.IxneRel.Common.Util;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class CPayManager
{
	/**
	 * Set only by Initialize; calling Initialize again replaces the object.
	 */
	private static CPayManager instance = null;
	public SharedPreferences pref;
	public SharedPreferences.Editor prefEditor ;
	
	/**
	 * These mirror the last saved reply, while the GrantToUseT flag is kept only in preferences.
	 */
	boolean GrantToUseNewCar;
	boolean GrantToUseCar2;
	public String ExpirationDateT;
	public String ExpirationDateNewCar;
	public String ExpirationDateCar2;
	
	public static void Initialize(Context ctx) 
	{
		instance = new CPayManager(ctx);
	}
	private CPayManager(Context ctx)
	{
		pref = ctx.getSharedPreferences("Config", 0);
		// One editor is kept for the object's lifetime and reused by every SaveGrantInfo call.
		prefEditor = pref.edit();
	}
	public static CPayManager Instance() 
	{
		return instance;
	}
	
	public boolean IsGrantToUse(String productname)
	{
		String GrantKeyName;
		// Only three product names map to a key; any other name, such as "GrantToUseX", returns
		// false without reading preferences.
		if(productname.contentEquals("GrantToUseT"))
		{
			GrantKeyName = "Grant.GrantToUseT";
		}
		else if(productname.contentEquals("GrantToUseNewCar"))
		{
			GrantKeyName = "Grant.GrantToUseNewCar";
		}
		else if(productname.contentEquals("GrantToUseCar2"))
		{
			GrantKeyName = "Grant.GrantToUseCar2";
		}
		else
		{
			return false;
		}
		
		return pref.getBoolean(GrantKeyName, false);		
	}
	

	//--获取车使用授权的信息
	public void QueryOnlyGrantInfo(final ICallBackResult CallBack) 
	{
		User user = User.Instance();
		
		RequestParams params = new RequestParams() ;
		// The parameters go out as a JSON body.
		params.setUseJsonStreamer(true);
		params.put("uid", user.getId()) ;
		params.put("phone", "AndNewCar");
		params.put("StorageCount", CStorageManager.Instance().GetStorageCount());
		params.put("MANUFACTURER", Build.MANUFACTURER);
		params.put("BRAND", Build.BRAND);
		params.put("Version", 2);
		params.put("NoWechat", !CFuncBase.Instance().wxapi.isWXAppInstalled());
		params.put("IsWifi", CAutoApp.isWifiConnected());
		params.put("Mode", "QueryOnlyGrantInfo");
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8"); 
		// Requests that take longer than three seconds fail.
		client.setTimeout(3*1000); 
		client.post("https://p.carapp.example/tsvr/DispOptionStartUP", params, new AsyncHttpResponseHandler() 
		{
			public void onSuccess(int st, Header[] headers,byte[] responseBody) 
			{
				// The reply is saved before the callback runs, so the callback sees the new
				// values; on failure nothing is saved and the callback is not called.
				HdlData(responseBody) ;
				if(CallBack!=null)
				{
					CallBack.onCallback(0);
				}
			}
			public void onFailure(int st, Header[] headers, byte[] responseBody, Throwable p1) 
			{
			}
		}) ;
	}
	
	/**
	 * 处理服务器返回的数据
	 *
	 * @param data
	 */
	void HdlData(byte[] data) 
	{
		if (data == null) 
		{
			return;
		}
		// The bytes are decoded with the platform default charset.
		String json = new String(data);

		JSONObject jobj = JSON.parseObject(json);
		if(jobj == null)
		{
			return;
		}
		
		HdlStartupPopupData(jobj);
	}
	
	public void HdlStartupPopupData(JSONObject jobj)
	{
		if(jobj==null)
		{
			return;
		}
		JSONObject JGrant = jobj.getJSONObject("Grant");
		// This goes through the singleton rather than this object, so Initialize must already have
		// run.
		CPayManager.Instance().SaveGrantInfo(JGrant);
	}
	
	public void SaveGrantInfo(JSONObject JGrant)
	{
		if (JGrant != null)
		{
			// An empty Grant object leaves all previously saved values in place.
			if(JGrant.size()>0)
			{
				boolean IsPayed = Util.CheckNull(JGrant.getBoolean("IsPayed"));
				boolean bGrantToUseT = Util.CheckNull(JGrant.getBoolean("GrantToUseT"));
				GrantToUseNewCar = Util.CheckNull(JGrant.getBoolean("GrantToUseNewCar"));
				GrantToUseCar2 = Util.CheckNull(JGrant.getBoolean("GrantToUseCar2"));
				ExpirationDateT = Util.getString(JGrant, "ExpirationDateT");
				ExpirationDateNewCar = Util.getString(JGrant, "ExpirationDateNewCar");
				ExpirationDateCar2 = Util.getString(JGrant, "ExpirationDateCar2");

				boolean VIP = Util.CheckNull(JGrant.getBoolean("VIP"));
				boolean YearVIP = Util.CheckNull(JGrant.getBoolean("YearVIP"));

				prefEditor.putBoolean("Grant.IsPayed", IsPayed);
				prefEditor.putBoolean("Grant.VIP", VIP);
				prefEditor.putBoolean("Grant.YearVIP", YearVIP);
				prefEditor.putBoolean("Grant.GrantToUseT", bGrantToUseT);
				prefEditor.putBoolean("Grant.GrantToUseNewCar", GrantToUseNewCar);
				prefEditor.putBoolean("Grant.GrantToUseCar2", GrantToUseCar2);
				prefEditor.putString("Grant.ExpirationDateT", ExpirationDateT);
				prefEditor.putString("Grant.ExpirationDateNewCar", ExpirationDateNewCar);
				prefEditor.putString("Grant.ExpirationDateCar2", ExpirationDateCar2);
				// apply updates the in-memory preferences at once, so IsVIP and similar methods
				// see the new values right away while the disk write finishes later.
				prefEditor.apply();					
			}
		}
	}

	//全功能的VIP
	public boolean IsVIP()
	{
		return pref.getBoolean("Grant.VIP", false);
	}
	public boolean IsVIPOrYearVIP()
	{
		// The year tier is checked first, and the plain VIP key is read only when it is false.
		boolean res = IsYearVIP();
		if(res)
			return res;

		return IsVIP();
	}
	public boolean IsYearVIP()
	{
		return pref.getBoolean("Grant.YearVIP", false);
	}

	public boolean IsAnyVIP(String AnyGrantFunc)
	{
		// The key is built by prefix, so IsAnyVIP("VIP") reads "Grant.VIP" just as IsVIP does, and
		// a name never saved gives false.
		String strKey = "Grant."+AnyGrantFunc;
		return pref.getBoolean(strKey, false);
	}


}
