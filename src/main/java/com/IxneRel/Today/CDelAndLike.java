/*
 * Binds the like and delete controls of one comment row to a JSON record and sends those actions
 * to a server. InitId must run first to find the row's views. Disp then reads IsLike and likenum
 * from the record, draws them and attaches click listeners that capture that record. Like posts
 * the toggled state, and its response handler redraws from the IsLike and likenum the server
 * returns rather than changing them locally. Del posts the record's keys, and on any parsed
 * response it shows the server message and broadcasts through CTestDataChangedNotify. Failed
 * requests of either kind are ignored.
 */
package com.IxneRel.Today;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import net.bravevel.app.AppContext;

public class CDelAndLike
{
	/**
	 * View references filled by InitId; Disp and DispLike use them without null checks.
	 */
	TextView tvlikenum; 
	ImageView islike;
	View btn_like;
	ImageView btn_del;
	/**
	 * Local copy of the like state, taken from the row record in Disp and replaced by each
	 * successful like response.
	 */
	int likenum = 0;
	boolean IsLike = false;
	public void InitId(View view)
	{
		tvlikenum = (TextView)view.findViewById(R.id.likenum);
		islike = (ImageView)view.findViewById(R.id.islike);
		btn_like = view.findViewById(R.id.btn_like);
		btn_del = (ImageView)view.findViewById(R.id.btn_del);
	}

	public void Disp(Object o, View view)
	{
		final JSONObject Data = (JSONObject)o;
		if (Data == null) {
			return;
		}
		IsLike = Util.CheckNull(Data.getBoolean("IsLike"));
		// fastjson's getIntValue gives 0 for a missing key, so likenum starts at 0 when the record
		// has no count.
		likenum = Util.CheckNull(Data.getIntValue("likenum"));
		DispLike();

		btn_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Like(Data);
			}
		});

		// The listener is attached even when the button is hidden below; INVISIBLE keeps the
		// button's layout space.
		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Del(Data);
			}
		});

		if (Util.CheckNull(Data.getBoolean("CanDel"))) {
			btn_del.setVisibility(View.VISIBLE);
		}else{
			btn_del.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sends uid and the record's TestDataSeq and MSeq as a JSON body, because of
	 * setUseJsonStreamer, with a 60 second timeout; the reply goes to mDelHandler.
	 */
	void Del(JSONObject Data)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		AppContext.getInstance().getLoginUser();
		RequestParams params = new RequestParams();
		params.put("uid",CFuncCommon.Uid);
		params.put("TestDataSeq",Util.CheckNull(Data.getIntValue("TestDataSeq")));
		params.put("MSeq", Util.CheckNull(Data.getIntValue("MSeq")));
		params.setUseJsonStreamer(true);

		client.setTimeout(60000);
		client.post("http://www.carapp.example:8080/tsvr/DelTestComment",params, mDelHandler);
	}

	void Like(JSONObject Data)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		AppContext.getInstance().getLoginUser();
		RequestParams params = new RequestParams();
		params.put("uid",CFuncCommon.Uid);
		params.put("TestDataSeq",Util.CheckNull(Data.getIntValue("TestDataSeq")));
		params.put("MSeq", Util.CheckNull(Data.getIntValue("MSeq")));
		// Asks for the opposite of the current state, so an IsLike of false requests a like. The
		// local IsLike only changes when the reply arrives.
		params.put("IsLike", !IsLike);
		params.setUseJsonStreamer(true);


		client.setTimeout(60000);
		client.post("http://www.carapp.example:8080/tsvr/LikeTestComment",params, mLikeHandler);
	}

	void DispLike()
	{
		tvlikenum.setText(String.valueOf(likenum));
		if (IsLike) {
			islike.setImageResource(R.drawable.postlike);
		}else{
			islike.setImageResource(R.drawable.prelike);
		}
	}

	/**
	 * Does nothing for a null body or one that parses to null. A nonzero errorCode shows
	 * errorMessage as a toast and leaves the display unchanged.
	 */
	void HdlHttpLikeResp(byte[] respBytes)
	{
		if (respBytes == null) {
			return;
		}
        JSONObject poRespData = JSON.parseObject(new String(respBytes));
		if (poRespData == null) {
			return;
		}
		int errorCode = Util.CheckNull(poRespData.getIntValue("errorCode"));
		if (errorCode != 0) {
			AppContext.showToastShort(Util.CheckNull(poRespData.getString("errorMessage")));
			return;
		}

		IsLike = Util.CheckNull(poRespData.getBoolean("IsLike"));
		likenum = Util.CheckNull(poRespData.getIntValue("likenum"));
		DispLike();
	}

	/**
	 * Shows the server's errorMessage and then broadcasts the test-data-changed notice for every
	 * parsed reply, whatever its errorCode.
	 */
	void HdlHttpDelResp(byte[] respBytes)
	{
		if (respBytes == null) {
			return;
		}
        JSONObject poRespData = JSON.parseObject(new String(respBytes));
		if (poRespData == null) {
			return;
		}
		int errorCode = Util.CheckNull(poRespData.getIntValue("errorCode"));
		String errorMessage = Util.CheckNull(poRespData.getString("errorMessage"));
		AppContext.showToastShort(errorMessage);
		CTestDataChangedNotify.Instance().BroadcastMsg();
	}

	/**
	 * Both handlers are built once per instance and shared by all its requests; their empty
	 * onFailure leaves the display as it was.
	 */
	private final AsyncHttpResponseHandler mLikeHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] respByte)
		{
			HdlHttpLikeResp(respByte);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] respByte,
							  Throwable error)
		{
		}
	};

	private final AsyncHttpResponseHandler mDelHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] respByte)
		{
			HdlHttpDelResp(respByte);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] respByte,
							  Throwable error)
		{
		}
	};
}
