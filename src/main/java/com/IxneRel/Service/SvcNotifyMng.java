/*
 * Keeps a service in the foreground with a quiet notification whose custom view has a stop button,
 * and turns a tap on that button into a callback. Init must come first, because the methods after
 * it use the stored service. SetOnStopBtnClick registers a receiver for the pause action that the
 * button's PendingIntent broadcasts. On receipt the receiver replaces notification 1 with a
 * stopping notice and then runs the caller's Runnable. get returns one shared instance, held in a
 * nested class that the JVM initializes on first use.
 */
package com.IxneRel.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.IxneRel.R;

public class SvcNotifyMng {

    /**
     * 单例：SingletonHolder是一种设计模式，这样写的好处是效率比较高，安全，不需要弄一个volatile变量
     */
    public static SvcNotifyMng get() {
        return Hold.instance;
    }

    private static class Hold {
        private static final SvcNotifyMng instance = new SvcNotifyMng();
    }

    /**
     * Service used as the context for receivers, system services and startForeground; Init must
     * set it before the other calls.
     */
    Service self;

    public SvcNotifyMng Init(Service self) {
        // Runs before self is replaced, so a receiver left by an earlier service is unregistered
        // from that service.
        releaseReceiver();
        this.self = self;
        return this;
    }

    /**
     * An IllegalArgumentException from a receiver that is no longer registered is ignored, and the
     * field is cleared either way.
     */
    private void releaseReceiver() {
        if (mBroadcastReceiver != null) {
            try {
                self.unregisterReceiver(mBroadcastReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            mBroadcastReceiver = null;
        }
    }

    //创建渠道ID
    void CreateChannel(String UserChannelId) {
        // Channels exist only from API 26; below that, NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //渠道名称
            CharSequence name = "Channel0";
            // Minimum importance, together with no sound, lights or badge, keeps the notification
            // quiet.
            int importance = NotificationManager.IMPORTANCE_MIN;
            //创建渠道对象
            NotificationChannel UserChannel = new NotificationChannel(UserChannelId, name, importance);
            ////设置闪光
            UserChannel.enableLights(false);
            ////LED闪烁
            UserChannel.setLightColor(Color.RED);
            ////设置徽章
            UserChannel.setShowBadge(false);
            ////设置锁屏可见 VISIBILITY_PUBLIC=可见
            UserChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            //设置无声
            UserChannel.setSound(null, null);

            NotificationManager notificationManager = (NotificationManager)
                    self.getSystemService(Context.NOTIFICATION_SERVICE);

            //创建渠道
            notificationManager.createNotificationChannel(UserChannel);
        }
    }

    //自定义当停止按钮被单击时。
    public SvcNotifyMng SetOnStopBtnClick(Runnable OnPause) {
        // Each call replaces the receiver registered by an earlier call.
        releaseReceiver();
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //在这里把原有的通知去掉，再加一个新的通知。
                ShowStopNotification();
                // The stopping notice goes up before the Runnable runs, for example before
                // VDService's stopSelf.
                OnPause.run();
            }
        };
        // Matches the action that CreateRemoteView's PendingIntent broadcasts from the stop
        // button.
        IntentFilter filter = new IntentFilter(PauseName);
        self.registerReceiver(mBroadcastReceiver, filter);
        return this;
    }

    public SvcNotifyMng RunOnForeground() {
        // For example "com.IxneRel.Service.SvcNotifyMng.notify", so repeated calls reuse one
        // channel.
        final String NotificationChannelId = getClass().getName() + ".notify";
        CreateChannel(NotificationChannelId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(self, NotificationChannelId)
                .setSmallIcon(R.drawable.logo180)
                .setContentTitle("新车神器")
                .setVibrate(new long[]{})
                .setSound(null)
                .setContentText("新车神器");
        RemoteViews view = CreateRemoteView();
        if (view != null) {
            builder.setContent(view);
        }
        Notification notification = builder.build();
        // Id 1 is also used by ShowStopNotification, whose notify replaces this notification in
        // place.
        self.startForeground(1, notification);
        return this;
    }


    /**
     * For example "com.IxneRel.Service.SvcNotifyMng.pause".
     */
    String PauseName = getClass().getName() + ".pause";
    /**
     * Holds at most one receiver, because SetOnStopBtnClick and Init release the previous one
     * first.
     */
    BroadcastReceiver mBroadcastReceiver;

    private RemoteViews CreateRemoteView() {
        Intent toIntent = new Intent();
        toIntent.setAction(PauseName);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this action across
        // calls.
        PendingIntent pi = PendingIntent.getBroadcast(self, 0, toIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews view = new RemoteViews(self.getPackageName(), R.layout.notify_layout);//填写自定义的notification的xml
        view.setOnClickPendingIntent(R.id.btn_stop, pi);
        return view;
    }

    private void ShowStopNotification() {
        // Posts to the same channel and id as RunOnForeground, so the foreground notification is
        // replaced rather than joined by a second one.
        final String NotificationChannelId = getClass().getName() + ".notify";
        CreateChannel(NotificationChannelId);
        Notification notification = new NotificationCompat.Builder(self, NotificationChannelId)
                .setSmallIcon(R.drawable.logo180)
                .setWhen(System.currentTimeMillis())
                .setContentTitle("新车神器")
                .setContentText("新车神器任务停止中...")
                .build();

        NotificationManager manager = (NotificationManager) self.getSystemService(
                Context.NOTIFICATION_SERVICE
        );
        manager.notify(1, notification);
    }

}
