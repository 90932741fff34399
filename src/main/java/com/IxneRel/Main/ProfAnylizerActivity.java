/*
 * A screen for a shared full-screen activity host. Init stores the host, creates the portrait save
 * folder, wires the close button and back key to finish the screen, binds a checkbox to a stored
 * setting, and makes the upload button ask for confirmation before starting a sensor data upload.
 * The lifecycle hooks do nothing.
 */
package com.IxneRel.Main;

import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.OnKeyDownListener;
import com.IxneRel.Common.Preferences;
import com.IxneRel.R;
import com.zf.iosdialog.widget.iosAlertDialog;

import java.io.File;

public class ProfAnylizerActivity implements ActivityFullScreenCommonFunc
{
	/**
	 * Built once, when the class loads, from the external storage root; Init creates it if it is
	 * missing.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/UQChe/Portrait/";

	/**
	 * Set in Init; nothing else in this class reads it.
	 */
	ActivityFullScreenCommon Me;

	public static void CreateNew()
	{
		// Opens the screen by handing a fresh instance to the shared host.
		ActivityFullScreenCommon.CreateNew(new ProfAnylizerActivity());
	}

	void InitStorageWavSensor(ActivityFullScreenCommon activity)
	{
		CheckBox cb2 = activity.findViewById(R.id.IsStorageWavSensor);
		// The value is set before the listener is attached, so restoring it does not trigger a
		// save. It defaults to false when the key was never stored.
		cb2.setChecked(Preferences.getBoolean("Config.IsStorageWavSensor",false));
		cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				Preferences.saveBoolean("Config.IsStorageWavSensor",b);
			}
		});

		activity.findViewById(R.id.UploadWavSensor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iosAlertDialog dlg = new iosAlertDialog(activity).builder();
				TextView tv = dlg.getTextView();
				tv.setGravity(Gravity.START);
				// The dialog is not cancelable, so only its two buttons close it, and only the
				// positive button starts the upload.
				dlg.setTitle("上传运动传感器原始数据")
						.setMsg("请先联系客服是否有时间提供原始数据分析服务。\n上传数据请保持良好网络，不要熄屏，时间稍长").setCancelable(false)
						.setPositiveButton("好", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CWavSensorUpload.Instance().Upload(activity,false);
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
		});
	}

	void InitActionBar(ActivityFullScreenCommon activity)
	{
		CFuncCommon.InitTransStatusBar(activity,"#e8e8e8",true);

		activity.findViewById(R.id.closeParent).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) { activity.finish(); }
		});

		activity.setOnKeyDownListener(new OnKeyDownListener()
		{
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					activity.finish();
					// Returning true consumes the back key. Other keys return false and pass
					// through.
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void Init(ActivityFullScreenCommon activity)
	{
		Me				= activity;

		File dstdir = new File(FILE_SAVEPATH);
		if (!dstdir.exists())
		{
			// Creates any missing parent folders too; the result is not checked.
			dstdir.mkdirs();
		}

		InitActionBar(activity);
		InitStorageWavSensor(activity);
	}

	@Override
	public int GetLayoutId() { return R.layout.profanylize; }

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onDestroy()
	{
	}
}
