/*
 * Runs one new-car detection session, from the start button to the upload of its results. A tap
 * passes a grant check, a VIP check, a car-name dialog and a task dialog, which set TestTime and
 * Position. StartWorkingImpl then takes a wake lock and opens CAutoMgr with UIHandler as the sink
 * for its messages. Each result goes through handleUIMessage, which counts samples in TestNum and
 * ends a timed session by itself. StopWorking closes CAutoMgr, uploads the data and sends EndTask,
 * and the server's reply runs OnStopWorking; both reports reuse TestInfo and the car fields filled
 * at start.
 */
package com.IxneRel.VehicleDynamicResult;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ElvoBex.CCalcResults;
import com.NorteTix.CAutoMgr;
import com.NorteTix.CCalcResultCollector;
import com.NorteTix.CFuncBeepPlayer;
import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CPrisaTroJni;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CTestInfo;
import com.IxneRel.CarType.CNewCarConfig;
import com.IxneRel.Common.CStorageDetailJsonNet;
import com.IxneRel.Common.ICallBackResult;
import com.IxneRel.Common.PermissionReqDialog;
import com.IxneRel.Common.Util;
import com.IxneRel.FuncDetectionDisp.CFuncDetectionList;
import com.IxneRel.Main.CPayManager;
import com.IxneRel.Main.CTestDataUpload;
import com.IxneRel.Main.CTodayString;
import com.IxneRel.Main.User;
import com.IxneRel.R;
import com.IxneRel.StartupPop.GrantToUseNewCarDialog;
import com.IxneRel.VDCommon.CVehicleDynamicEvent;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import net.bravevel.app.ui.dialog.WaitDialog;

public class CStartWorking {
	public int TestTime=-1;
	CTestInfo TestInfo=new CTestInfo();
	WeakReference<Activity> that;
	public Runnable OnStopWorking;
	Runnable CallBack;
	/**
	 * Set by VDBuyCar.CVehicleDynamic: its own detection list, and a hook run once the session
	 * is open, in place of this page's own screen switch.
	 */
	public CFuncDetectionList FuncDetectionList;
	public Runnable OnStartWorking;
	int speeddarboardIndex=0;
	public String CarName="", CylinderNum="", CarVendor="";
	/**
	 * Besides the basic setup, keeps a callback that runs just before a session opens, and
	 * replaces FuncDetectionList with whatever list CPageReports holds at the moment of the call.
	 */
	public void Init(Activity Act,View MainActView,Runnable callback){
		Init(Act,MainActView);
		CallBack=callback;
		FuncDetectionList=CPageReports.Instance().FuncDetectionList;
	}
	/**
	 * The activity is held weakly, so later steps that need it return early once it is gone;
	 * OrigTestTxt keeps the button's starting label so it can be restored when a session ends.
	 */
	public void Init(Activity Act,View MainActView){
		this.that = new WeakReference<Activity>(Act);
		menu_play=MainActView.findViewById(com.IxneRel.R.id.StartWorkBtn);
		menu_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BtnPlay();
			}
		});
		speeddarboard=(ImageView)MainActView.findViewById(R.id.speeddarboard);

		TextView txt_play=(TextView)menu_play.findViewById(com.IxneRel.R.id.txt_play);
		OrigTestTxt=(String) txt_play.getText();
	}
	static CStartWorking s_StartWorking;
	public static CStartWorking Instanc(){
		if(s_StartWorking==null)s_StartWorking=new CStartWorking();
		return s_StartWorking;
	}
	View menu_play;
	String OrigTestTxt;
	public void BtnPlay(){
		if(IsWorking()){
			StopWorking(true);
		}else{
			CheckGrantAndStart();
		}
	}
	/**
	 * Continues only if the grant dialog's callback finds some VIP right; the callback's Result
	 * value is not read.
	 */
	void CheckGrantAndStart(){
		GrantToUseNewCarDialog.CheckCreateNew(new ICallBackResult() {
			@Override
			public void onCallback(int Result) {
				if(!CPayManager.Instance().IsAnyVIP("GrantToUseNewCar"))return;
				StartAtInputCarTypeDialog();
			}
		});
	}
	void StartAtInputCarTypeDialog(){
		CInputNewCarNameDialog.CreateNew(new Runnable() {
			@Override
			public void run() {
				DoOpenSelectTaskDialog();
			}
		});
	}

	/**
	 * Position comes from markers in the chosen task name; the third test is a plain if, so a name
	 * that also carries the passenger-seat marker ends as the passenger seat. A running detection
	 * gets TestTime -1 (no limit) and any other task gets 60; the fuel type passed on is always
	 * 92.
	 */
	void DoOpenSelectTaskDialog(){
		CSelectTaskDialog.CreateNew(new Runnable() {
			@Override
			public void run() {
				String Position="";
				if(CSelectTaskDialog.TaskName.contains("档把") )Position="档把边";
				else if(CSelectTaskDialog.TaskName.contains("方向盘"))Position="方向盘";
				if(CSelectTaskDialog.TaskName.contains("副驾"))Position="副驾";
				if(CallBack!=null)CallBack.run();
				if(CSelectTaskDialog.IsRunningDetection){
					TestTime=-1;
				}else{
					TestTime=60;
				}
				StartWorking(CSelectTaskDialog.TaskName,Position,92);
			}
		});
	}
	ImageView speeddarboard;
	void FlipDispStartWork(boolean IsWork){
		ImageView Img=(ImageView)menu_play.findViewById(com.IxneRel.R.id.img_play);
		TextView txt_play=(TextView)menu_play.findViewById(com.IxneRel.R.id.txt_play);
		if(IsWork){
			Img.setImageResource(com.IxneRel.R.drawable.pause);
			txt_play.setText("暂停");
			speeddarboard.setVisibility(View.VISIBLE);
			Dispspeeddarboard();
		}else{
			Img.setImageResource(com.IxneRel.R.drawable.play);
			txt_play.setText(OrigTestTxt);
			speeddarboard.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Cycles three icons once a second for as long as CAutoMgr reports working; for example, index
	 * 4 shows icon 4%3=1. The loop ends by itself at the first tick after the session stops.
	 */
	void Dispspeeddarboard(){
		if(!IsWorking())return;
		speeddarboardIndex++;
		int[] Icons={
				R.drawable.speeddarboard0,
				R.drawable.speeddarboard1,
				R.drawable.speeddarboard2
		};
		speeddarboard.setImageResource( Icons[speeddarboardIndex%Icons.length] );
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				Dispspeeddarboard();
			}
		},1000);
	}
	/**
	 * Permissions are requested first, and the session opens only from the dialog's callback.
	 */
	public void StartWorking(final String TaskName, final String Position, final int OilType ){
		PermissionReqDialog.DoReqPermissions(that.get(), new Runnable() {
			@Override
			public void run() {
				StartWorkingImpl(TaskName,Position,OilType);
			}
		});
	}

	public boolean IsWorking(){return CAutoMgr.Instance().IsWorking();}

	/**
	 * Returns at once if a session is already running, so a repeated start cannot open a second
	 * one.
	 */
	public void StartWorkingImpl(final String TaskName, final String Position, final int OilType){
		if( this.IsWorking() )return;
		CFuncBeepPlayer.Instance().EnableBeep=false;
		// TestNum is reset because handleUIMessage measures the warm-up and the timeout from it.
		TestNum=0;
		CAutoApp.OilType=OilType;
		TestInfo.Position = Position;
		JSONObject CarInfoJson= CNewCarConfig.Instance().GetCurrCarData();


		TestInfo.CarType=Util.getString(CarInfoJson,"CarType");
		TestInfo.CarModel=Util.getString(CarInfoJson,"CarModel");
		CarName=Util.getString(CarInfoJson,"CarName");
		CylinderNum=Util.getString(CarInfoJson,"CylinderNum");
		CarVendor=Util.getString(CarInfoJson,"CarVendor");

		TestInfo.ProfTaskId="新车检测";
		TestInfo.TaskName = TaskName;
		TestInfo.CarDesc=CarName;
		TestInfo.EnableLBS=false;
		// If the activity is gone, the session info has been filled in but nothing is opened.
		Activity that=this.that.get();
		if(that==null)return;

		PowerManager pManager = (PowerManager)that.getSystemService(Context.POWER_SERVICE);
		wakeLock=pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MyWakelockTag);
		// The partial wake lock times out after 36000*1000 ms, which is ten hours, so it frees
		// itself even if StopWorking never runs.
		wakeLock.acquire(36000*1000);
		/* 保持屏幕常亮 */
		that.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		CAutoMgr.Instance().SetEnableWav(true);
		// The last argument is true exactly when the session has no time limit.
		CAutoMgr.Instance().Open(that,UIHandler, TestInfo,0,TestTime==-1);
		OnStartWorking();
	}
	/**
	 * Sends BeginTask (which stamps BeginWorkTime), refreshes the list and switches the button to
	 * pause. A supplied OnStartWorking hook replaces the page switch, and a running detection
	 * stays on the current screens.
	 */
	void OnStartWorking(){
		this.NotifyStartWork(true);
		FuncDetectionList.NotifDataChanged();
		FlipDispStartWork(true);
		if(this.OnStartWorking!=null){
			this.OnStartWorking.run();
			return;
		}
		if(!CSelectTaskDialog.IsRunningDetection){
			new Handler().postDelayed(new Runnable() {
				@Override public void run() {
					CVehicleDynamic.Instance().SnapToScreen(1);
					CPageReports.Instance().SnapToScreen(3);
				}
			},1000);

		}


	}
	/**
	 * Bound to the main looper so that all result handling runs on the UI thread; vehicle dynamic
	 * results go to CVehicleDynamicEvent, accel info is dropped, and every other message reaches
	 * handleUIMessage.
	 */
	public Handler UIHandler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			if(msg.what== CPrisaTroJni.Msg_VehicleDynamicResult){
				CVehicleDynamicEvent.Instance().PassbyMsg(msg);
				return;
			}else if(msg.what== CPrisaTroJni.Msg_AccelInfo){
				return;
			}
			handleUIMessage(msg);
		}
	};
	long	BeginWorkTime=0;

	private int	TestNum;
	/**
	 * Processes one result per message; TestNum is the number of results already handled.
	 */
	public void handleUIMessage(Message msg){
		if(CAutoMgr.Instance().IsReqStopWorking())return ;
		CCalcResultCollector resultCollector= CAutoMgr.Instance().ResultCollector;
		if(resultCollector==null)return;

		// arg1 of 2 only triggers a cache memory check and does not count as a result.
		if(msg.arg1==2){
			CStorageDetailJsonNet.Instance().CheckCacheMem();
			return;
		}

		if(! (msg.obj instanceof CCalcResults))return;
		CCalcResults Result=(CCalcResults)msg.obj;
		// The first eight results are warm-up: when the result with TestNum 8 arrives, the RPM
		// tests gathered so far are cleared.
		if(TestNum==8){//去掉前几个无效数据
			resultCollector.ClearRPMTest();
		}

		// For the first 60 results the motion result is replaced by a fresh one with g set to 9.8.
		if(TestNum<60){
			Result.ResultMotion=new CCalcResultMotion();
			Result.ResultMotion.g=9.8;
		}
		// With TestTime 60 the session stops on the result with TestNum 69, the first one above
		// 68. That result is not stored, and the last eight RPM tests are removed.
		if(TestTime>0 && TestNum>(TestTime+8) ){//定时结束
			resultCollector.RemoveLastRPMTest(8);
			StopWorking(false);
			CAutoApp.ShortTips("检测时间到，自动结束");
			return;
		}


		resultCollector.RecvData(Result);

		if(TestNum==0){
			FuncDetectionList.BeginWorkingDisp();
		}
		// Countdown shown in the list, computed as TestTime+8-TestNum: 68 on the first result and
		// 0 on the result with TestNum 68; -1 means untimed.
		int TotalSecond=-1;
		if(TestTime>0){
			TotalSecond= TestTime+8-TestNum;
		}
		FuncDetectionList.WorkingDisp(Result,resultCollector,TotalSecond);
		TestNum++;
	}
	public void onDestroy() {
	}
	/**
	 * Runs OnStopWorking only when a server reply carries CMD EndTask, so the stop-side UI follows
	 * the EndTask report rather than the local close.
	 */
	void QueryResult(JSONObject ret){
		String cmd= Util.getString(ret,"CMD");
		if(!cmd.contentEquals("EndTask"))return;
		if(OnStopWorking!=null)OnStopWorking.run();
	}
	static String MyWakelockTag="MyWakelockTag";
	PowerManager.WakeLock wakeLock;

	WaitDialog waitDialog;

	/**
	 * The wake lock and the keep-screen-on flag are cleared before the working check, so they are
	 * released even if the session had already ended. A manual stop (RemoveLast true) drops the
	 * last four RPM tests, while a timed stop drops eight.
	 */
	public void StopWorking(boolean RemoveLast){//通过参数去掉最后一个测试的结果
		if(wakeLock!=null && wakeLock.isHeld())wakeLock.release();
		Activity that=this.that.get();
		if(that==null)return;
		/* 撤销屏幕常亮 */
		that.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if( !CAutoMgr.Instance().IsWorking() )return ;
		if(RemoveLast){
			CCalcResultCollector resultCollector= CAutoMgr.Instance().ResultCollector;
			if(resultCollector!=null)
				resultCollector.RemoveLastRPMTest(4);
		}
		// Once CAutoMgr has closed, this resets the day string, restores the button and shows a
		// wait dialog during the upload. Only after the upload reports back does it send EndTask
		// and reload the report for CarName.
		CAutoMgr.Instance().Close(new Runnable() {
			@Override
			public void run() {
				CTodayString.Reset();
				CTodayString.Instance().SetToday();
				FlipDispStartWork(false);
				waitDialog= new WaitDialog(menu_play.getContext());
				waitDialog.setMessage("分析数据中。。。");
				waitDialog.show();
				CTestDataUpload.Instance().Upload(new CTestDataUpload.OnResultListener() {
					@Override
					public void OnResult() {
						waitDialog.dismiss();
						NotifyStartWork(false);
						CDataTabResultDetailReport.Instance().Query(CarName);
					}
				});
			}
		});

	}

	/**
	 * Reports a session start or end to the server with device, car and task details.
	 * BeginWorkTime is kept in seconds; the CAutoMgr times are divided by 1000 before sending,
	 * while DrivingMetre is sent unchanged.
	 */
	void NotifyStartWork(boolean Start){
		RequestParams params=new RequestParams();
		params.setUseJsonStreamer(true);
		params.put("uid", User.Instance().getId());
		params.put("phone", "AndNewCar");
		params.put("MANUFACTURER", android.os.Build.MANUFACTURER);
		params.put("BRAND", android.os.Build.BRAND);
		params.put("Version", 2 );

		params.put("CarType",	TestInfo.CarType);
		params.put("CarModel",	TestInfo.CarModel);
		params.put("TaskName",	TestInfo.TaskName);
		params.put("Position",	TestInfo.Position);
		params.put("CarName",	CarName);
		params.put("CarVendor",	CarVendor);
		params.put("CylinderNum", CylinderNum);
		if(Start){
			params.put("CMD","BeginTask");
			BeginWorkTime=System.currentTimeMillis()/1000;
		}else{
			params.put("CMD","EndTask");
			params.put("BeginWorkTime",BeginWorkTime);

			params.put("RunningTime",	CAutoMgr.Instance().RunningTime/1000 );
			params.put("DrivingTime",	CAutoMgr.Instance().DrivingTime/1000);
			params.put("DrivingTime50",	CAutoMgr.Instance().DrivingTime50/1000);
			params.put("DrivingTime50P",CAutoMgr.Instance().DrivingTime50P/1000);
			params.put("DrivingTime80", CAutoMgr.Instance().DrivingTime80/1000);
			params.put("DrivingMetre",  CAutoMgr.Instance().DrivingMetre);
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-type","application/x-www-form-urlencoded; charset=UTF-8");

		String url= "https://p.carcheck.example/tsvr" + "/NewCarDetection";
		// A reply that is not valid JSON is ignored, and a failed request is only logged.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject ret= JSON.parseObject(new String(bytes));
					QueryResult(ret);
				} catch (JSONException e) {
				}
			}
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				if(bytes!=null){
					String Msg="onFailure Recv:"+new String(bytes);
					Log.v("IxneRel",Msg);
				}
			}
		});
	}

}
