/*
 * Shows the professional diagnosis task picker: a grid of task tiles fetched from the server, a
 * description of the chosen task, and an editable position field with a list of suggested
 * positions. Init binds the views, and 10 ms later DoRefresh posts a QueryTask request. HdlResult
 * parses the reply into ProfTaskList and PostionList; HdlData builds the tiles and selects task 0,
 * and UpdatePosList fills the suggestions. Tapping a tile stores its index in OrigCurrIndex and
 * CurrIndex, which GetTaskName, GetTaskName2 and GetTestTime then read. The activity is held
 * through a static weak reference, so this singleton does not keep it alive.
 */
package com.IxneRel.Prof;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.bravevel.app.GlideApp;

//专业诊断
public class CFuncProfTask {
	/**
	 * Set in Init; HdlData and hintKeyBoard return without doing anything once the referenced
	 * activity has been collected.
	 */
	static WeakReference<Activity>that;
	View vStartWorking;
	/**
	 * Lazily created shared instance; the constructor is public, so other instances can exist, but
	 * they share only the static field that.
	 */
	private static CFuncProfTask instance;
	public static CFuncProfTask Instance()
	{
		if(instance==null)
			instance=new CFuncProfTask();
		return instance;
	}
	public CFuncProfTask()
	{

	}
	ViewGroup LayoutTaskList=null;
	EditText Position=null;
	ListView lvPostionList=null;
	TextView TaskDesc=null;
	/**
	 * OrigCurrIndex is the tile the user last tapped; SelectTaskName can move CurrIndex away from
	 * it, and RefreshSelectProfTask moves it back.
	 */
	int OrigCurrIndex =0;
	int CurrIndex=0;
	SharedPreferences pref=null;
	SharedPreferences.Editor prefEditor=null;

	private JSONArray ProfTaskList=null;
	private JSONArray PostionList=null;

	public String GetTaskName(){
		if (ProfTaskList==null)
			return "";
		if (CurrIndex >=ProfTaskList.size())
			return "";
		final JSONObject ProfTask = ProfTaskList.getJSONObject(CurrIndex );

		// Removes CR LF pairs from the name; a lone LF character is kept.
		return Util.getString(ProfTask, "Name").replace("\r\n","");
	}
	public String GetTaskName2(){
		if (ProfTaskList==null)
			return "";
		if (CurrIndex >=ProfTaskList.size())
			return "";
		final JSONObject ProfTask = ProfTaskList.getJSONObject(CurrIndex );

		return Util.getString(ProfTask, "Name2").replace("\r\n","");
	}
	public String GetTaskName(int index){
		if (ProfTaskList==null)
			return "";
		if (index >=ProfTaskList.size())
			return "";
		final JSONObject ProfTask = ProfTaskList.getJSONObject(index );

		return Util.getString(ProfTask, "Name").replace("\r\n","");
	}
	public String GetTaskPos(){
		// Reads the field directly, so this must not be called before InitId has bound Position.
		return Position.getText().toString();
	}
	public int GetTestTime(){
		if (ProfTaskList==null)
			return 0;
		if (CurrIndex >=ProfTaskList.size())
			return 0;
		final JSONObject ProfTask = ProfTaskList.getJSONObject(CurrIndex );

		return Util.getInt(ProfTask, "TestTime");
	}
	View.OnClickListener oncstask=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the tile's list index, set in HdlData.
			final int btnclickok= (Integer) v.getTag();
			OrigCurrIndex =btnclickok;
			SelectProfTask(btnclickok);
		}
	};
	public void RefreshSelectProfTask(){
		SelectProfTask(OrigCurrIndex);
	}
	void SelectProfTask(int index){
		// Returns with nothing changed when the index has no named task; otherwise CurrIndex is
		// updated even if there are too few tiles, in which case the highlight and description
		// steps are skipped.
		if (GetTaskName(index).isEmpty())
			return;
		CurrIndex=index;
		hintKeyBoard();
		final int tasklistcount= LayoutTaskList.getChildCount();
		if(index>=tasklistcount)
			return;
		// Only the chosen tile keeps the highlighted background; every other tile has its
		// background cleared.
		for(int i=0;i<tasklistcount;i++){
			final View vtaskitem = LayoutTaskList.getChildAt(i);
			if(vtaskitem==null)
				continue;
			if(i==index)
				vtaskitem.setBackgroundResource(R.drawable.inputbutton_background);
			else
				vtaskitem.setBackground(null);
		}

		if (ProfTaskList==null)
			return;
		if (index >=ProfTaskList.size())
			return;
		final JSONObject ProfTask = ProfTaskList.getJSONObject(index );
		if (ProfTask==null)
			return;
		final String Usage=Util.getString(ProfTask, "Usage");
		final String Content=Util.getString(ProfTask, "Content");
		final String FuncLabel=Util.getString(ProfTask, "FuncLabel");

		final String Pos=Util.getString(ProfTask,"Pos");
		// Content always has the scenario label text removed; the label is written again only in
		// front of a non-empty FuncLabel shown in red, followed by Usage in blue and then the rest
		// of Content.
		final String ContentNoUsage=Content.replace("应用场景：","");
		SpannableStringBuilder builder=new SpannableStringBuilder("");

		if (!FuncLabel.isEmpty()){
			builder.append("应用场景：");
			builder.append(CAutoApp.PackColorText(null,FuncLabel,Color.RED));
			builder.append("\n");
		}
		builder.append(CAutoApp.PackColorText(null,Usage, Color.parseColor("#0F68B4")));
		builder.append(ContentNoUsage);
		TaskDesc.setText(builder);
		// A task without Pos keeps whatever position the field already holds.
		if (!Pos.isEmpty())
			Position.setText(Pos);
		// Fades the start view in from 0.2 to full alpha over 1000 ms after each successful
		// selection.
		CFuncCommon.DoFadeAlphaAnimation(vStartWorking,1000,0.2f,1,null);
	}
	void DoRefresh() {
		// The grid is cleared before the request, so on failure it stays empty and the response
		// body is only logged.
		ClearDisp();
		RequestParams RequestParams = new RequestParams();
		RequestParams.setUseJsonStreamer(true);

		RequestParams.put("phone", CFuncCommon.AppId);
		RequestParams.put("Version", 13);
		RequestParams.put("MANUFACTURER", Build.MANUFACTURER);
		RequestParams.put("BRAND", Build.BRAND);

		RequestParams.put("CMD", "QueryTask");
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
		client.post( CFuncCommon.BaseURL, RequestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try{
					// Any exception thrown while handling the reply is caught and ignored.
					HdlResult(responseBody );
				}catch(Exception e){

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					Log.v("IxneRel", "onFailure Recv:" + new String(responseBody));
				}
			}
		});
		hintKeyBoard();
	}
	void HdlResult(byte[] bytes){
		final String jsonstr = new String(bytes );

		final JSONObject JsonData= com.alibaba.fastjson.JSON.parseObject(jsonstr);
		// Both lists are replaced from the reply before the views are rebuilt from them.
		ProfTaskList=Util.getJSONArray(JsonData,"ProfTaskList");
		PostionList=Util.getJSONArray(JsonData,"PosList");

		HdlData();
		UpdatePosList();
		// Also stores the reply's JoinWXGFunc object in the static CSystemFunc.JoinWXGFunc.
		CSystemFunc.JoinWXGFunc=Util.getJSONObject(JsonData,"JoinWXGFunc");

	}
	void InitId(View view)
	{
		LayoutTaskList= (ViewGroup) view.findViewById(R.id.LayoutTaskList);
		Position= (EditText) view.findViewById(R.id.Position);
		// Default position text, kept until the user, a suggestion tap or a task's Pos changes it.
		Position.setText("档把边");
		lvPostionList=view.findViewById(R.id.PostionList);
		TaskDesc= (TextView) view.findViewById(R.id.TaskDesc);

		pref=view.getContext().getSharedPreferences("Config",Context.MODE_PRIVATE);
		prefEditor= pref.edit();
	}
	void ClearDisp(){
		LayoutTaskList.removeAllViews();
		TaskDesc.setText("");
	}
	void UpdatePosList(){
		if (PostionList==null)
			return;
		// The suggestion list is filled only once; later refreshes keep the first adapter and its
		// items.
		if(lvPostionList.getAdapter()!=null)
			return;
		List<String> items=new ArrayList<String>();
		for(int i=0;i<PostionList.size();i++){
			items.add(PostionList.getString(i));
		}
		final ArrayAdapter<String> PostionAdapter=new ArrayAdapter<String>(lvPostionList.getContext(), R.layout.cell_prof_position);
		lvPostionList.setAdapter(PostionAdapter);
		PostionAdapter.addAll(items);
		PostionAdapter.notifyDataSetChanged();
		lvPostionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String value = PostionAdapter.getItem(position);
				Position.setText(value);
			}
		});
	}
	@SuppressLint("WrongViewCast")
	void HdlData(){
		Activity activity = that.get();
		if (activity==null)
			return;
		if(activity.isDestroyed())
			return;
		LayoutTaskList.removeAllViews();
		// Tiles sit in three columns sized from the container's current measured width: at 900 px,
		// each column is 300 px, so tile u = 4 goes to column 1 and row 1, with a left margin of
		// 300 px plus 3 dp and a top margin of one 88 dp row step.
		final int widthperitem = LayoutTaskList.getMeasuredWidth() / 3;
		final int LeftWidthPad = CAutoApp.dip2px(8);
		final int width = widthperitem-LeftWidthPad;
		final int height= CAutoApp.dip2px(80);
		final int Vpad= CAutoApp.dip2px(88);
		final LayoutInflater layoutInflater= activity.getLayoutInflater();
		for(int u=0;u<ProfTaskList.size();u++) {
			final JSONObject ProfTask = ProfTaskList.getJSONObject(u);
			final int Left=(u%3)*widthperitem+CAutoApp.dip2px(3);
			final int Top=(u/3)*Vpad;

			final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,height);
			lp.leftMargin=Left;
			lp.topMargin=Top;
			lp.gravity=Gravity.TOP|Gravity.LEFT;
			final View ProfTaskView=layoutInflater.inflate(R.layout.proftask_item, null, false);
			LayoutTaskList.addView(ProfTaskView,lp);
			final String url=Util.getString(ProfTask,"Logo");
			final String Name=Util.getString(ProfTask,"Name");
			final ImageView ProfLogo=(ImageView)ProfTaskView.findViewById(R.id.ProfLogo);
			final TextView ProfName=(TextView)ProfTaskView.findViewById(R.id.ProfName);
			GlideApp.with(activity).load(url).into(ProfLogo);
			ProfName.setText(Name);
			ProfTaskView.setTag(u);
			ProfTaskView.setOnClickListener(oncstask);
		}
		// Selecting index 0 after the rebuild keeps the highlight and description in step with the
		// new list; OrigCurrIndex is left unchanged.
		SelectProfTask(0);
	}
	/**
	 * 隐藏键盘
	 */
	protected void hintKeyBoard() {
		Activity activity = that.get();
		if (activity==null)
			return;
		//拿到InputMethodManager
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		//输入法处于活动状态时才隐藏
		if (imm.isActive() ) {

			//没有焦点view时用临时view取token
			View v=activity.getCurrentFocus();
			if (v==null)
				v = new View(activity);
			try {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} catch (Exception e) {

			}
		}
	}
	public void Init(View view,View vStartWorking){
		this.vStartWorking=vStartWorking;
		that =new WeakReference<Activity> (CAutoApp.getActivityFromView(view));
		InitId(view);
		// Position cannot take focus from touch until the delayed task runs, which switches
		// editing and focus back on.
		Position.setFocusableInTouchMode(false);
		Handler handler=new Handler();
		// DoRefresh runs 10 ms after Init returns, on the looper of the thread that called Init.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DoRefresh();
				Position.setEnabled(true);
				Position.setFocusableInTouchMode(true);
			}
		}, 10);
	}
	/**
	 * Only moves CurrIndex to the first task whose Name equals TaskName exactly; the tile
	 * highlight and description are not updated, and an unknown name leaves CurrIndex unchanged.
	 */
	public void SelectTaskName(String TaskName){
		if (ProfTaskList==null)
			return;
		for(int i=0;i<ProfTaskList.size();i++){
			final JSONObject ProfTask = ProfTaskList.getJSONObject(i);
			final boolean check=Util.getString(ProfTask, "Name").contentEquals(TaskName);
			if(check){
				CurrIndex=i;
				return;
			}
		}
	}
}
