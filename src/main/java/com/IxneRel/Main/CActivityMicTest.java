/*
 * Runs a live device check screen that names the phone and its gyroscope, asks for audio and
 * location permissions, starts the measuring engine and shows four scores as progress bars with
 * numbers. Results arrive as messages on UIHandler, which passes each CCalcResults to Disp. A wait
 * dialog opened in StartWorking is closed by Disp on the first result whose sensor G is at least
 * 1. The back key, the logo and onDestroy all stop the engine and drop queued messages through
 * StopWorking.
 */
package com.IxneRel.Main;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ElvoBex.CCalcResults;
import com.NorteTix.CAutoMgr;
import com.NorteTix.CAutoMgrServiceCmd;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CTestInfo;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.OnKeyDownListener;
import com.IxneRel.Common.PermissionReqDialog;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.CStartWorking;
import com.hjq.permissions.OnPermissionCallback;

import java.lang.ref.WeakReference;
import java.util.List;

import net.bravevel.app.ui.dialog.WaitDialog;

public class CActivityMicTest implements ActivityFullScreenCommonFunc {
	WeakReference<ActivityFullScreenCommon> self;
	TextView PhoneMode;	//显示手机识别
	ProgressBar SensorFS, SensorG, SensorPRMPSD, MicTest;
	TextView SensorFST, SensorRPMPSDT, MicTestT, SensorGT;
	WaitDialog waitDialog;
	/**
	 * Vendor/name of the default gyroscope, left empty when the device has none; StartWorking also
	 * checks it for a sensor name.
	 */
	String SensorName="";

	@Override
	public int GetLayoutId() {
		return R.layout.activitymictest;
	}

	static public void CreateNew() {
		CActivityMicTest obj = new CActivityMicTest();
		ActivityFullScreenCommon.CreateNew(obj);
	}

	@Override
	public void Init(ActivityFullScreenCommon Me) {
		CFuncCommon.InitTransStatusBar(Me, "#ECECEC", true);

		self = new WeakReference<>(Me);
		SensorFS = (ProgressBar) Me.findViewById(R.id.SensorFS);
		SensorFST = (TextView) Me.findViewById(R.id.SensorFST);
		SensorG = (ProgressBar) Me.findViewById(R.id.SensorG);
		SensorGT = (TextView) Me.findViewById(R.id.SensorGT);
		SensorPRMPSD = (ProgressBar) Me.findViewById(R.id.SensorRPMPSD);
		SensorRPMPSDT = (TextView) Me.findViewById(R.id.SensorRPMPSDT);
		MicTest = (ProgressBar) Me.findViewById(R.id.MicTest);
		MicTestT = (TextView) Me.findViewById(R.id.MicTestT);
		PhoneMode = (TextView) Me.findViewById(R.id.PhoneMode);

		// 检查是否有传感器
		SensorManager Mgr = (SensorManager) CAutoApp.MyContext.getSystemService(Context.SENSOR_SERVICE);// 获得传感器的实例
		Sensor sensor = Mgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		if (sensor != null) {
			SensorName = String.format("%s/%s",sensor.getVendor(),sensor.getName());
		}

		String str = String.format("%s\n%s\n%s",android.os.Build.MANUFACTURER,android.os.Build.MODEL,SensorName);
		PhoneMode.setText(str);
		StartWorkingPermission();

		Me.setOnKeyDownListener(new OnKeyDownListener() {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (CStartWorking.Instanc().IsWorking()) StopWorking();
					Me.finish();
				}
				return false;
			}
		});

		Me.findViewById(R.id.main_logo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CStartWorking.Instanc().IsWorking()) StopWorking();
				Me.finish();
			}
		});
	}

	@Override
	public void onResume() {
	}
	@Override public void onPause() {
	}

	@Override public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void StartWorkingPermission()
	{
		PermissionReqDialog.with(self.get())
				.SetPermissionMsg("应用将申请【位置】权限用于车速检测\n应用将申请【录音】权限，用于记录汽车发动机及行驶系统声音，分析车况")
				.permission(Manifest.permission.RECORD_AUDIO).permission(Manifest.permission.ACCESS_FINE_LOCATION)
				.permission(Manifest.permission.ACCESS_COARSE_LOCATION)
				.request(new OnPermissionCallback() {

					@Override
					public void onGranted(List<String> permissions, boolean all) {
						if (all) {
							StartWorking();
						}
					}

					@Override
					public void onDenied(List<String> permissions, boolean never) {
						// Only a permanent denial is passed on to DoPermissionDenied; an ordinary
						// denial is ignored.
						if (never) {
							PermissionReqDialog.DoPermissionDenied(permissions, self.get());
						}
					}
				});
	}

	public void StartWorking() {
		// 如果已经开启，则返回
		if(CAutoMgr.Instance().IsWorking()) return;
		// On the listed device model, or with a gyroscope whose name contains t1000, the engine is
		// never opened: the wait dialog shows for 1000 ms and then closes, and no results follow.
		if (!(android.os.Build.MODEL.contentEquals("NAM-AL00")||SensorName.contains("t1000"))) {
			// Engine type 2 with wave capture enabled; results are sent to UIHandler.
			CAutoMgr.Instance().SetEngineType(2);
			CAutoMgr.Instance().SetEnableWav(true);
			CAutoMgr.Instance().Open(self.get(), UIHandler, new CTestInfo(), 0, false);
			(new Handler()).postDelayed(new Runnable() {
				@Override
				public void run() {
					waitDialog = new WaitDialog(self.get());
					waitDialog.setMessage("数据准备中，请稍候");
					waitDialog.setCanceledOnTouchOutside(true);
					waitDialog.show();
				}
			}, 10);
		} else {
			waitDialog = new WaitDialog(self.get());
			waitDialog.setMessage("数据准备中，请稍候");
			waitDialog.setCanceledOnTouchOutside(true);
			waitDialog.show();
			(new Handler()).postDelayed(new Runnable() {
				@Override
				public void run() {
					waitDialog.dismiss();
				}
			}, 1000);
		}
	}

	/**
	 * Draws one result set; a result with sensor G below 1 is skipped and leaves the wait dialog
	 * open. The FS bar is capped at 100 while its label shows the raw value, e.g. FS 130 gives a
	 * full bar and the text 130. The label turns red when the capped value is below 60.
	 */
	void Disp(CCalcResults Res) {
		// 计算有效时才刷新显示
		if (Res.ResultSensor.G<1) return;

		waitDialog.dismiss();

		if(Res==null) return;

		int FS = Res.ResultSensor.FS;
		if(FS>100) FS=100;
		SensorFS.setProgress(FS);
		SensorFST.setText(String.valueOf(Res.ResultSensor.FS));
		if(FS<60)
		{
			SensorFST.setTextColor(Color.RED);
		} else {
			SensorFST.setTextColor(Color.WHITE);
		}

		// 重心偏移
		int g = MathFunc.P100(9.8-Math.abs(Res.ResultMotion.g-9.8), 9.8);
		// The g score is MathFunc.P100 of 9.8 minus the distance of measured g from 9.8, taken
		// against 9.8. A reading of 9.3 and one of 10.3 both pass 9.3, so readings too high and
		// too low score alike.
		SensorG.setProgress(g);
		SensorGT.setText(String.valueOf(g));
		if(g<60)
		{
			SensorGT.setTextColor(Color.RED);
		} else {
			SensorGT.setTextColor(Color.WHITE);
		}

		// 行驶TMSimpleDiff
		int RPMDiff = Res.ResultSensor.RPMPSD + Res.ResultSensor.RPM2PSD;
		// The drive score adds the two PSD values; e.g. 12 + 10 = 22 is shown as is and in red
		// because it is above 20. The bar uses MathFunc.P100 of that sum against 100.
		int P100 = MathFunc.P100(RPMDiff, 100);
		SensorPRMPSD.setProgress(P100);
		SensorRPMPSDT.setText(String.valueOf(RPMDiff));
		if(RPMDiff >20)
		{
			SensorRPMPSDT.setTextColor(Color.RED);
		} else {
			SensorRPMPSDT.setTextColor(Color.WHITE);
		}

		// 麦克风质量
		P100 = (int)(Res.ResultWav.MicTest * 100);
		// Mic quality is the fraction times 100, truncated and then capped, e.g. 0.876 gives 87
		// and 1.3 gives 100.
		if(P100 >100) P100 =100;
		MicTest.setProgress(P100);
		MicTestT.setText(String.valueOf(P100));
	}

	Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages with arg1 equal to 2 are dropped, as is any message whose obj is not a
			// CCalcResults.
			if(msg.arg1 == 2) return;

			if(!(msg.obj instanceof CCalcResults)) return;
			CCalcResults Res = (CCalcResults)msg.obj;
			Disp(Res);
		}
	};

	@Override
	public void onDestroy() {
		StopWorking();
	}

	/**
	 * Closes the engine and clears all pending messages and callbacks on UIHandler, so no queued
	 * result reaches Disp after the screen is left.
	 */
	public void StopWorking() {
		CAutoMgr.Instance().Close(null);
		UIHandler.removeCallbacksAndMessages(null);
	}
}
