/*
 * StartupActivity is the launch screen that runs before MainActivity. It stops VDService in
 * onCreate, and it finishes right away when the launch intent carries
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT. On its first window focus it shows UserProtocolDialog, unless
 * the "Config" preference IsUserProtocol is already true. Once the agreement is accepted, it waits
 * 500 ms, sets up crash handling, the app context, the user id and storage, and then opens
 * MainActivity. Accepting stores the flag, so later launches skip the dialog.
 */
package com.IxneRel.Main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.CrashHandler;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.IxneRel.Service.VDService;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import net.bravevel.app.AppContext;

public class StartupActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_usage);
        CFuncCommon.InitTransStatusBar(this, "#ffffff", false);

        Log.v("IxneRel", String.format("ContentShare StartupActivity onCreate"));
        StopService();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Focus changes arrive many times; IsStart limits the startup sequence to the first one.
        if(IsStart) return;
        IsStart = true;

        CheckUserProtocol();
    }


    void PreReqPermission()
    {
        if(XXPermissions.isGrantedPermission(this, Permission.MANAGE_EXTERNAL_STORAGE))
        {
            RealStartup();
        }else
        {
            RealStartup();
        }
    }

    void RealStartup()
    {
        // The handler is bound to the main thread, so the posted Runnable runs there after 500 ms.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                DoInitAtBackround();
            }
        }, 500);
    }

    void DoInitAtBackround()
    {
        if(IsInitialized) return;

        // Initialize calls GenUin before anything touches User, so a User singleton first created
        // afterwards takes its uid from the generated PhoneId.
        Initialize();
        OpenMainActivity();
    }

    void CheckUserProtocol()
    {
        final SharedPreferences pref = CAutoApp.MyContext.getSharedPreferences("Config", 0);
        // When the flag is already stored, the agreement dialog is skipped.
        if(Util.CheckNull(pref.getBoolean("IsUserProtocol", false)))
        {
            PreReqPermission();
            return;
        }

        // This Runnable runs only when OK is tapped in UserProtocolDialog; Cancel ends the process
        // instead.
        UserProtocolDialog.CreateNew(this, new Runnable()
        {
            @Override
            public void run()
            {
                SharedPreferences.Editor prefEditor = pref.edit();
                prefEditor.putBoolean("IsUserProtocol", true);
                // apply writes to disk in the background, but the new value is visible to later
                // reads in this process at once.
                prefEditor.apply();

                PreReqPermission();
            }
        });
    }

    public void OpenMainActivity()
    {
        CPayManager.Initialize(this);

        //配置全局存储路径
        CStorageManager.Initializ(false);
        CAutoApp.CarModel = User.Instance().getCartype();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the launch screen from the back stack, so back from MainActivity does
        // not return here.
        finish();
    }


    boolean IsInitialized = false;
    boolean IsStart = false;

    ///获得当前的进程名称
    public String getProcessName(Context context)
    {
        // Matches this process's pid among the running processes; returns null for a null context
        // or when no entry matches.
        if (context == null)
            return null;

        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses())
        {
            if(processInfo.pid == android.os.Process.myPid()) return processInfo.processName;
        }
        return null;
    }


    void Initialize()
    {
        CrashHandler.getInstance().init(this.getApplicationContext());
        AppContext.Initialize(CAutoApp.Application);

        //头一次打开APP
        if(AppContext.isFristStart())
        {
            AppContext.setFristStart(false);
        }

        if (AppContext.isFristStart())
        {
            AppContext.setFristStart(false);
        }

        //生成用户标识
        CAutoApp.GenUin();
        // CFuncCommon.Uid copies PhoneId right after GenUin has set it.
        CFuncCommon.Uid = CAutoApp.PhoneId;
        //配置全局存储路径
        CStorageManager.Initializ(false);
        CAutoApp.CarModel = User.Instance().getCartype();
    }


    @Override
    protected void onPause() {super.onPause();}
    @Override
    protected void onResume() {super.onResume();}
    @Override
    protected void onDestroy() {super.onDestroy();}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so startup cannot be left partway; HOME is normally not delivered to
        // apps.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) return true;
        return super.onKeyDown(keyCode, event);
    }

    void StopService()
    {
        //停用后台服务
        Intent service = new Intent(CAutoApp.MyContext, VDService.class);
        // Stops the VDService that MainActivity's background option starts, so the app does not
        // run both at once.
        stopService(service);

        Intent intent = getIntent();
        // When the launcher brings an existing task forward, this new instance closes, and the
        // task already running shows as it was.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            finish();
            return;
        }
    }
}
