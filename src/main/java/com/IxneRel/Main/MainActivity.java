/*
 * MainActivity is the main screen, and it shows only after the app has initialized; otherwise it
 * finishes at once. onCreate stores the activity for Instance(), opens the "Config" preferences,
 * sets the title and the settings menu, and hands the screen to CVehicleDynamic. It then installs
 * the image-share callback on ImagePreviewActivity and registers a screen-event receiver. While
 * CAutoMgr reports it is working, screen-off and close-system-dialogs events send the task to the
 * back, and unlocking brings it forward again. While working, the back key asks whether to keep
 * running in the background. Menu rows and dialog buttons lead on to LoginActivity,
 * AboutUsPopDialog, CWebDialog, CStartWorking and VDService.
 */
package com.IxneRel.Main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.NorteTix.CAutoMgr;
import com.NorteTix.CFuncBeepPlayer;
import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.CShareBase;
import com.IxneRel.Common.CWebDialog;
import com.IxneRel.Common.MainPopupMenu;
import com.IxneRel.Common.OnViewChangeListener;
import com.IxneRel.R;
import com.IxneRel.Service.VDService;
import com.IxneRel.StartupPop.CStartupPopup;
import com.IxneRel.VehicleDynamicResult.CStartWorking;
import com.IxneRel.VehicleDynamicResult.CVehicleDynamic;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.MapView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zf.iosdialog.widget.iosAlertDialog;

import java.util.List;

import net.bravevel.app.GlideApp;
import net.bravevel.app.ui.IWechatShareListener;
import net.bravevel.app.ui.ImagePreviewActivity;

/**
 * OnViewChangeListener is implemented with an empty OnViewChange, so view-change notifications
 * have no effect on this screen.
 */
public class MainActivity extends FragmentActivity implements OnViewChangeListener
{
    public TextView MainTitle;
    /**
     * Set in onCreate only after the initialization check passes, so Instance() returns null until
     * then; onDestroy does not clear it, so it keeps the last created activity.
     */
    static MainActivity _this;

    /**
     * Records whether CAutoMgr was working at the most recent onPause.
     */
    boolean OrigIsWorking = false;
    /**
     * True from window focus gain until onPause or ToBackRunning; ToBackRunning acts only while it
     * is true, so a second screen-off event does not move the task again.
     */
    boolean IsFrontRunning = false;


    /**
     * Starts true and is cleared the first time the window gains focus.
     */
    boolean IsExitKeydown = true;
    public static MainActivity Instance() {return _this;}
    public Activity getActivity() {return this;}

    // The activity showing the main screen's title bar: this one, or the one given to Init
    Activity Host = this;
    /**
     * InitPopupMenu and openPopupMenu look up btr_main_setup in Host, so a host set here only
     * affects menus wired or opened after this call.
     */
    public void Init(Activity act) {Host = act;}

    // 用于把图片分享到微信
    CShareBase ShareBaseImageView = new CShareBase(this)
    {
        @Override
        public String GetScreenShotName() {return "新车神器";}

        // No map view is handed to the share helper, and the screenshot takes the fixed name
        // above.
        @Override
        protected MapView GetVisibleMapView() {return null;}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //支付初始化
        CPayManager.Initialize(this);

        //只有成功初始化App后才初始化界面Acitivty
        if(!CAutoApp.Initialized)
        {
            // Returning here leaves _this, pref and the receiver unset, so onDestroy's null check
            // skips unregistering.
            finish();
            return;
        }

        _this = this;
        // Mode 0 is MODE_PRIVATE; StartupActivity keeps its IsUserProtocol flag in this same
        // "Config" file.
        pref = getApplicationContext().getSharedPreferences("Config", 0);
        prefEditor = pref.edit();

        setContentView(R.layout.main_activity);
        CFuncCommon.InitTransStatusBar(this, "#ECECEC", true);

        // The layout must already be set, because init looks up main_title and btr_main_setup by
        // id.
        Initialize();

        // The beep player is given the application context rather than this activity.
        CFuncBeepPlayer.Initialize(CAutoApp.MyContext);

        // 添加分享到微信回调
        ImagePreviewActivity.WechatShareListener = new IWechatShareListener()
        {
            // Called from the image preview with an image path; the share happens only once Glide
            // delivers the bitmap asynchronously, and nothing is shared if loading fails.
            @Override
            public void ShareImg(String ImgPath, boolean IsTimeLine)
            {
                // The application's Glide: this screen is stopped under the preview, and requests
                // bound to it would wait until it shows again.
                GlideApp.with(getApplicationContext())
                        .asBitmap()
                        .load(ImgPath)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // Height is the only limit: a 1080x2400 image stops here with a
                                // tip, while a 720x1280 one goes on to be shared.
                                if(resource.getHeight()>1280){
                                    CAutoApp.Tips("图片太大，请保存再打开微信分享");
                                    return;
                                }
                                // A copy of the loaded bitmap is stored on the share helper, as
                                // ShareWechat recycles it and Glide keeps the loaded one cached.
                                ShareBaseImageView.bmp = resource.copy(resource.getConfig(), false);

                                // IsTimeLine is passed through unchanged and picks the share
                                // target inside ShareWechat.
                                ShareBaseImageView.ShareWechat(IsTimeLine);
                            }
                        });
            }
        };


        // Runs once per onCreate, after the early-return check, so a receiver exists only when the
        // screen was fully set up.
        ReceiveScreen();
        CStartupPopup.Instance().OnlyQueryGrant(null);
    }

    /**
     * Sets up the title and menu button first, then lets CVehicleDynamic build its part of the
     * screen on this activity.
     */
    public void Initialize()
    {
        init();
        //界面初始化
        CVehicleDynamic.Instance().InitView(this);
    }

    private void init()
    {
        //-- : 标题
        MainTitle = findViewById(R.id.main_title);
        // The title always shows app_name, whatever text the layout gives it.
        MainTitle.setText(R.string.app_name);
        InitPopupMenu();
    }

    public void InitPopupMenu()
    {
        // Host must contain btr_main_setup; if the lookup returns null, setting the listener
        // throws a NullPointerException.
        Host.findViewById(R.id.btr_main_setup).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openPopupMenu();
            }
        });
    }

    MainPopupMenu menuWindow;
    /**
     * Each tap builds a new MainPopupMenu and replaces menuWindow; the four ids are the rows that
     * get popupMenuOnClick.
     */
    public void openPopupMenu()
    {
        // 显示窗口
        menuWindow = new MainPopupMenu(Host, R.layout.popmenu_drv,
            new int[]{
                R.id.MenuRegister,
                R.id.MenuAbout,
                R.id.MenuAgreement,
                R.id.MenuPrivate,
            },
            popupMenuOnClick
        );

        // Anchored with TOP|RIGHT gravity, 20 px from the right edge and 240 px from the top.
        menuWindow.showAtLocation((View) Host.findViewById(R.id.btr_main_setup), Gravity.TOP | Gravity.RIGHT, 20, 240);
    }

    //在MainActivity中处理需要在窗口之间跳转的功能
    private final OnClickListener popupMenuOnClick = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Only the four menu ids are handled; any other view id falls through and does
            // nothing.
            switch (v.getId())
            {
                case R.id.MenuRegister:
                    //打开注册Activity
                    LoginActivity.CreateNew();
                    break;

                case R.id.MenuAbout: DispAbout(); break;
                // The asset pages open on this activity as context, not on Host.
                case R.id.MenuAgreement: CWebDialog.Show(MainActivity.this, "file:///android_asset/agreement.html", "用户协议"); break;
                case R.id.MenuPrivate: CWebDialog.Show(MainActivity.this, "file:///android_asset/privage.html", "隐私政策"); break;
            }
        }
    };

    // Shares a screenshot of the main screen (system function 113, once storage is granted)
    public void Share() {ShareBaseImageView.Share();}

    // Same as tapping the start button (system function ToVehicleDynamic)
    public void OnMenuPlayOnClickListener() {CStartWorking.Instanc().BtnPlay();}

    void DispAbout()
    {
        // The dialog text is the fixed name with CAutoApp.VersionName appended directly, with no
        // separator.
        AboutUsPopDialog.CreateNew(this, "新车神器" + CAutoApp.VersionName);
    }




    /**
     * View changes are ignored here.
     */
    @Override
    public void OnViewChange(int view) {}

    /**
     * Public so other code can use the "Config" preferences through the activity; both stay null
     * until onCreate passes the initialization check.
     */
    public SharedPreferences pref = null;
    public SharedPreferences.Editor prefEditor = null;



    /// 退出业务
    public void doExit(boolean Full)
    {
        // Asks CAutoMgr to close and to finish this activity from its callback, but finish is also
        // called right away without waiting for the close.
        CAutoMgr.Instance().Close(new Runnable()
        {
            @Override
            public void run()
            {
                finish();
            }
        });

        finish();
        return;
    }

    @Override
    protected void onResume() {super.onResume();}
    @Override
    protected void onDestroy()
    {
        // Unregisters from the Application context, the same one ReceiveScreen registered on.
        if(mScreenEventReceiver != null)
        {
            getApplication().unregisterReceiver(mScreenEventReceiver);
            mScreenEventReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Only focus gain is handled; losing focus, e.g. to a dialog, leaves IsFrontRunning set
        // until onPause clears it.
        if(hasFocus)
        {
            boolean IsNeedInit = IsExitKeydown;
            IsFrontRunning = true;
            IsExitKeydown = false;
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();

        // Once this is cleared, a later screen-off event finds the screen already in the back and
        // moves nothing.
        IsFrontRunning = false;

        OrigIsWorking = CAutoMgr.Instance().IsWorking();
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
/**
     * 把返回结果转发给所有Fragment
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // Every fragment gets the result in list order, whether or not it started the request; an
        // empty list forwards nothing.
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).onActivityResult(requestCode,resultCode,data);
        }
    }

    // 解锁后将应用回到前台
    protected void moveToFront() {
        // Scans up to 1000 running tasks and brings forward each one whose base activity name
        // contains this package name, with the home screen kept behind it.
        ActivityManager mActivityManager = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> mRunningTask = mActivityManager
                .getRunningTasks(1000);
        for (int i = 0; i < mRunningTask.size(); i++) {
            ActivityManager.RunningTaskInfo info = mRunningTask.get(i);
            // Null entries are skipped before the name check.
            if(info!=null && info.baseActivity.toShortString().contains(this.getPackageName())){
                mActivityManager.moveTaskToFront(
                        info.id, ActivityManager.MOVE_TASK_WITH_HOME);
            }
        }
    }

    /**
     * Returns true only when a process named exactly as the package has foreground importance; a
     * process with a ":suffix" name does not match.
     */
    private boolean isForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if ( appProcess.processName.equals(getPackageName() )) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    ///回到后台
    void ToBackRunning()
    {
        // Both checks must pass: the screen must be in front, and CAutoMgr must be working.
        if(!IsFrontRunning) return;
        if(!CAutoMgr.Instance().IsWorking()) return;

        // true lets the task move back even when this activity is not its root.
        moveTaskToBack(true);
        IsFrontRunning = false;
    }

    BroadcastReceiver mScreenEventReceiver;

    /**
     * 注册监听锁屏事件的广播接收者
     */
    public void ReceiveScreen() {
        mScreenEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When CAutoMgr is idle, every screen event is ignored, so locking the phone
                // leaves the app where it is.
                if(!CAutoMgr.Instance().IsWorking()) return;

                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏

                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                    ToBackRunning();

                } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                    moveToFront();
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) { // 关闭系统
                    // Closing system dialogs is treated the same as screen-off.
                    ToBackRunning();
                }
            }
        };
        // Screen-off is delivered only to receivers registered in code, as this one is.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);//关闭
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_USER_PRESENT);//解锁
        // The receiver is registered on the Application context and unregistered in
        // onDestroy. Each call registers one more receiver.
        getApplication().registerReceiver(mScreenEventReceiver, filter);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true;
        }

        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // CVehicleDynamic gets the back key first; if it returns true, the key is consumed and
            // nothing else happens.
            if (CVehicleDynamic.Instance().onExitKeyDown())
                return true;

            // While working, back opens the exit choice instead of closing; when idle it falls
            // through to the default back handling.
            if (CAutoMgr.Instance().IsWorking())
            {
                dialogExitMode();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    void dialogExitMode()
    {
        // Both buttons stop the work first; cancelling the dialog skips that and leaves the work
        // running.
        final iosAlertDialog Diag = new iosAlertDialog(this);
        Diag.builder();
        Diag.setTitle("需要留在后台运行吗？");
        Diag.getTextView().setGravity(Gravity.START);
        Diag.setNegativeButton("完全退出", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Diag.dismiss();
                CStartWorking.Instanc().StopWorking(true);
                doExit(true);
            }
        });
        Diag.setMsg("注：后台运行，软件会极少暂停工作，以优先保障导航软件的运行");
        Diag.setPositiveButton("后台运行", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Work is stopped before VDService is started, so the service takes over from a
                // stopped state.
                CStartWorking.Instanc().StopWorking(true);

                final Intent napIntent = new Intent(MainActivity.this, VDService.class);
                startService(napIntent);

                // System.exit runs 100 ms later on the main thread and ends the whole process,
                // this activity included.
                new Handler().postDelayed(new Runnable()
                {
                    public void run() {System.exit(0);}
                }, 100);
            }
        });
        // Back or an outside tap dismisses the dialog without either choice, and the app stays in
        // front.
        Diag.setCancelable(true);
        Diag.show();
    }
}
