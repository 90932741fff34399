/*
 * Runs as a foreground service. On creation it sets the application context on CAutoApp,
 * initializes CFuncBeepPlayer with beeps enabled, opens CAutoMgr with a CTestInfo filled from the
 * current User, and shows the notification. Bound clients reach it through a Messenger whose
 * handler acts on codes 19 (passed to CVehicleDynamicEvent), 3 (clear notifications and stop) and
 * 5 (seek the shared AudioPlayer). Messages from CAutoMgr arrive on UIHandler, which acts only on
 * code 19. onDestroy closes CAutoMgr.
 */
package com.IxneRel.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.NorteTix.CAutoMgr;
import com.NorteTix.CFuncBeepPlayer;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CTestInfo;
import com.IxneRel.Main.User;
import com.IxneRel.VDCommon.CVehicleDynamicEvent;

public class VDService extends Service {

    static {
        // Runs once when the class loads; a missing library throws UnsatisfiedLinkError and the
        // service cannot be created.
        System.loadLibrary("PrisaTro");
    }

    /**
     * Replaced by every message ProcessHandler receives, so it holds the latest sender's replyTo,
     * which may be null.
     */
    Messenger MsgReplyTo;

    public VDService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CAutoApp.SetContext(this.getApplicationContext());
        CFuncBeepPlayer.Initialize(this);
        CFuncBeepPlayer.Instance().EnableBeep = true;
        StartWork();
        RunOnForeground();
        // The notification's stop button is taken by SvcNotifyMng's own receiver (set up in
        // RunOnForeground); this one stops the service on "com.IxneRel.Service.VDService.pause".
        SetStopReceiver(); //在notify中收到后停止任务
        // Builds and posts the foreground notification a second time under id 1, replacing the one
        // just shown.
        SvcNotifyMng.get().RunOnForeground();
    }

    void StartWork() {
        CTestInfo testInfo = new CTestInfo();
        testInfo.ProfTaskId = "操控路测";
        testInfo.TaskName = "操控路测";
        CAutoApp.OilType = 92;
        testInfo.Position = "档把边";




        User user = User.Instance();
        testInfo.CarType = user.getCartype(); //车系
        testInfo.CarModel = user.carmodel; //车型
        // For example, a carage of 3 and a mileage of 20000 give "3年20000公里".
        testInfo.CarAge = user.carage + "年" + user.mileage + "公里";
        testInfo.CarDesc = user.cardesc; //车况描述
        testInfo.CarDesc = user.cardesc;

        testInfo.EnableLBS = false;
        CAutoMgr.Instance().SetEnableWav(true);
        // Passing UIHandler means that messages CAutoMgr sends through it are handled on the main
        // looper.
        CAutoMgr.Instance().Open(this, UIHandler, testInfo, 0, true);
    }

    void RunOnForeground(){
        // A tap on the notification's stop button shows the stopping notice and then stops this
        // service.
        SvcNotifyMng.get().Init(this).SetOnStopBtnClick(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }).RunOnForeground();
    }

    @Override
    public void onDestroy() {
        CAutoMgr.Instance().Close(null);
    }

    public Handler UIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 19: //动态事件
                    CVehicleDynamicEvent.Instance().PassbyMsg(msg);
                    break;

                case 20:
                    break;

                default:
                    break;
            }
        }
    };

    class ProcessHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            MsgReplyTo = msg.replyTo;
            switch (msg.what) {
                case 19:
                    CVehicleDynamicEvent.Instance().PassbyMsg(msg);
                    break;

                case 20:
                    break;

                case 15:
                    break;

                case 3:
                    // cancel(1) removes the foreground notification, and cancelAll removes any
                    // others, before the service stops.
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    //调用cancelAll即可，这样就会把之前发送的所有通知删除。
                    // 如果要删除指定的通知，调用cancel(int id)方法，传入一个id参数就可以了。
                    manager.cancel(1);
                    manager.cancelAll();
                    stopSelf();
                    Log.e("ESoundService", "ESoundService stopSelf");
                    break;
                case 2:
                    break;

                case 5:
                    // arg1 is the seek target in milliseconds; AudioPlayer ignores it unless it is
                    // playing or paused.
                    AudioPlayer.get().seekTo(msg.arg1);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * ProcessHandler gets no looper argument, so it binds to the thread that constructs the
     * service; every bind returns this same binder.
     */
    final Messenger mMessager = new Messenger(new ProcessHandler());

    @Override
    public IBinder onBind(Intent intent) {
        return mMessager.getBinder();
    }

    public void SetStopReceiver () {
        BroadcastReceiver stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopSelf();
            }
        };
        String stopAction = this.getClass().getName() + ".pause";
        IntentFilter StopFilter = new IntentFilter(stopAction);
        registerReceiver(stopReceiver, StopFilter);
    }
}
