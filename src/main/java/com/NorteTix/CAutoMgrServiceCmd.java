/*
 * Starts and binds UQService, talks to it over Android Messenger IPC, and relays its replies to a
 * UI Handler. Open takes a partial wake lock and starts the service through the static instance.
 * Once connected, it sends code 21 with feature flags. Every outgoing command carries repo as
 * replyTo, so replies land on the main looper in RecvMessageFromSvc, which parses the JSON and
 * forwards it through PassbyMsg2UI. Close or StopESoundService sends code 3, unbinds and clears
 * the connection fields.
 */
package com.NorteTix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.ElvoBex.CCalcResults;
import com.ElvoBex.CGPSDataSummery;
import com.NorteTix.UQService.UQService;
import com.RaldaTo.CStorageManager;
import com.alibaba.fastjson.JSONObject;

public class CAutoMgrServiceCmd {
	/**
	 * Set only by CreateNew; Instance returns null before that.
	 */
	public static CAutoMgrServiceCmd self;
	ServiceConnection serviceConnection = null;
	/**
	 * Stays null until onServiceConnected, and PassbyMsg2Svc silently drops messages while it is
	 * null.
	 */
	Messenger	mServiceMessager =null;	
	public boolean IsESound = false;
	public long LastWorkTime = 0;

	public CGPSDataSummery GPSDataSummery = new CGPSDataSummery();
	Handler UIHandler = null;
	
	Context  MyContext ;
	 Messenger repo ;
	 static String MyWakelockTag = "MyWakelockTag";
	private android.os.PowerManager.WakeLock wakeLock;

	public static CAutoMgrServiceCmd Instance(){
		return self;
	}

	public static CAutoMgrServiceCmd CreateNew(Context context){
		self = new CAutoMgrServiceCmd(context);
		return self;
	}

	public CAutoMgrServiceCmd(Context context) {
		MyContext = context;
		 // Replies arrive on the main looper with a Bundle in obj holding the text under "Msg"; a
		 // null obj is ignored.
		 Handler hdl =  new Handler(Looper.getMainLooper()){
			public void handleMessage(Message msg) {
				Bundle b = (Bundle) msg.obj;
				if (b == null)
					return;
				String smsg = b.getString("Msg", "");
				RecvMessageFromSvc(msg.what, msg.arg1, msg.arg2, smsg);
			}
		};
		
		// Attached as replyTo on every outgoing message so the service can answer through the
		// handler above.
		repo =new Messenger(hdl);
	}


	public static void StopService(Context context){
		Intent it = new Intent(context, UQService.class);
		context.stopService(it);
	}
	
	/**
	 * Does nothing unless bound, and sends code 3 before unbinding because sends are dropped once
	 * the messenger is cleared.
	 */
	public void Close(Runnable callback){
		if(serviceConnection == null)return;

		PassbyMsg2Svc(3, 0, 0, null);
		CCalcResultCollector.Instance().Close();
		CStorageManager.Instance().LoadStorageDir();

		MyContext.unbindService(serviceConnection);
		serviceConnection = null;
		mServiceMessager = null;

		if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
		if(callback != null)callback.run();
		
		LastWorkTime = 0;
	}

	/**
	 * True from the moment binding starts, even before onServiceConnected has supplied the
	 * messenger.
	 */
	public boolean IsWorking(){
		return serviceConnection != null;
	}
	
	public void StartEsoundService(Runnable callback) {
		// Already connected, so the callback runs at once without binding again.
		if (mServiceMessager != null) {
			callback.run();
			return;
		}
		
		 serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mServiceMessager = new Messenger(service);
				if (callback != null)
					callback.run();
			}
		};

		Intent it = new Intent(MyContext, UQService.class);
		
		// On API 26 and above the service is also started as a foreground service; on older
		// versions only the bind creates it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			MyContext.startForegroundService(it);
		}
		
		// onServiceConnected fires asynchronously later, so commands sent before it are lost.
		MyContext.bindService(it, serviceConnection, MyContext.BIND_AUTO_CREATE);
	}

	public void ServiceSendStartCmd(JSONObject Music, int AlgId, int EnableFlagMask)
	{
		Bundle b = new Bundle();
		b.putString("Music", Music.toJSONString());
		
		{
			PassbyMsg2Svc(2, AlgId, EnableFlagMask, b);			
		}
	}
	public void ServiceSendPlayWav(String wavfile)
	{
		Bundle b = new Bundle();
		b.putString("WavName", wavfile);
		
		{
			PassbyMsg2Svc(15, 0, 0, b);			
		}
	}
	
	/**
	 * The new position travels in arg1 under code 5.
	 */
	public void ServiceSendSeekCmd(int	NewPos) 
	{
		PassbyMsg2Svc(5,	NewPos, 0, null);
	}

	/**
	 * Needs both the messenger and the connection; unlike Close, it leaves the result collector
	 * and storage directory untouched.
	 */
	public void StopESoundService(){
		 Log.e("IxneRel", "停止友趣声浪service");
		if(mServiceMessager == null)return;
		if(serviceConnection == null)return;
		if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
		
		PassbyMsg2Svc(3, 0, 0, null);
        
		MyContext.unbindService(serviceConnection);
		serviceConnection = null;
		mServiceMessager = null;
		
		LastWorkTime = 0;
	}
	
	public void Open(final Context context, Handler hdl, boolean bUQ, boolean bUQOrig, boolean bUQVD, boolean bOldAlg, 
			final Runnable PostRunning){
		// A repeated Open while bound is ignored, keeping the first UI handler and wake lock.
		if(IsWorking())return;
		
		UIHandler = hdl;
		
		PowerManager pm = (PowerManager) context.getSystemService(context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MyWakelockTag);
		
		// keep the CPU running while working
		wakeLock.acquire();
		
		// Flags are sent as code 21 only after the connection exists, then PostRunning runs.
		Bundle data = new Bundle();
		data.putBoolean("EnableVD", bUQVD);
		data.putBoolean("EnableESound", bOldAlg);
		data.putInt("EngineType", 0);
		data.putBoolean("EnableWav", bUQ);
		data.putBoolean("StorageOrigData", bUQOrig);
		
		Instance().StartEsoundService(new Runnable() {
			@Override
			public void run() {
				PassbyMsg2Svc(21, 0, 0, data);

				if(PostRunning != null){
					PostRunning.run();
				}
			}
		});
	}

	void PassbyMsg2Svc(int MsgCode, int arg1, int arg2, Bundle data) {
		// Replaced with an empty Bundle so the service always receives a non-null obj.
		if (data == null)
			data = new Bundle();
		Message msgto = Message.obtain();
		msgto.what = MsgCode;
		msgto.obj = data;
		msgto.arg1 = arg1;
		msgto.arg2 = arg2;
		msgto.replyTo = repo;	// Messenger..实现了父类的Parcelable接口
		PassbyMsg2Svc(msgto);
	}

	void PassbyMsg2Svc(Message msgto) {
		if (mServiceMessager == null)
			return;
		try {
			// Set again so messages built elsewhere also carry the reply channel; a
			// RemoteException only prints and the message is lost.
			msgto.replyTo = repo;
			mServiceMessager.send(msgto);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public boolean IsGPSDisabled() {	
		// Reads CAutoMgr's summary, where a negative current speed marks GPS as off.
		return CAutoMgr.Instance().GPSDataSummery.CurrGPSSpeed < 0;
	}

	void RecvMessageFromSvc(int msgcode, int msgarg1, int msgarg2, String smsg) {
		switch (msgcode) {
		// The parsed summary replaces both this object's and CAutoMgr's copy before reaching the
		// UI; parse errors are swallowed.
		case 24:{			
			try {
				CGPSDataSummery ds = JSONObject.parseObject(smsg, CGPSDataSummery.class);
				
				if (ds != null) {
					GPSDataSummery = ds;
					CAutoMgr.Instance().GPSDataSummery = ds;
					
					PassbyMsg2UI(24, 0, 0,
							ds);

					Log.v("IxneRel",
							String.format("Msg_GPSSummery[%d]s[%d]m",
									GPSDataSummery.DrivingTime, GPSDataSummery.DrivingMetre));
				}
			} catch (Exception e) {
			}				
		}
		
		break;

		case 19:
			// While IsESound is true, code 19 results are dropped.
			if(IsESound)return;

			try {

				JSONObject cr = JSONObject
						.parseObject(smsg);

				PassbyMsg2UI(19, 0, 0,
						cr);
			} catch (Exception e) {
			}
			break;
		case 23: {
			try {

				CCalcResults cr = JSONObject.parseObject(smsg, CCalcResults.class);
				PassbyMsg2UI(23, 0, 0, cr);
			} catch (Exception e) {
			}
		}
		break;

		// Unknown codes go to the UI with the raw string, which defaults to "" and so is never
		// dropped as null.
		default:
			Log.e("IxneRel", String.format(
					"RecvMessageFromSvc Error Type[%s]", msgcode));
			PassbyMsg2UI(msgcode, msgarg1, msgarg2, smsg);

		}
	}
	
	void PassbyMsg2UI(int what, int arg1, int arg2, Object obj){
		if(UIHandler == null)return;
		// A null payload is never posted, so UI handlers can assume obj is set.
		if(obj == null)return;
				
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		UIHandler.sendMessage(msg);
	}
}
