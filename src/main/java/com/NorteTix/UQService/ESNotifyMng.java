/*
 * Runs the owning service in the foreground with a silent, minimum-importance notification and
 * turns taps on it into a pause callback. Init stores the service and must come first.
 * RunOnForeground builds the notification, whose content intent and stop button both broadcast the
 * class's ".pause" action, and SetOnClick registers the receiver for that action. When the
 * broadcast arrives, the receiver replaces the notification with a stopping message and runs the
 * caller's Runnable.
 */
package com.NorteTix.UQService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.IxneRel.R;
import com.RaldaTo.CAutoApp;

public class ESNotifyMng {
    Service self;
    private BroadcastReceiver pauseReceiver;

    /**
     * Returns the shared instance from the holder; it has no service until Init is called.
     */
    public static  ESNotifyMng  get() { return SingletonHolder.instance; }
    public ESNotifyMng Init(Service self)
    {
        this.self =  self;
        return this;
    }

    void  CreateChannel(String Id)
    {
       if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            // IMPORTANCE_MIN and a null sound keep the notification quiet, and creating an
            // existing channel id again only updates it, so this can run on every show.
            NotificationChannel   channel = new NotificationChannel(Id,"Channel0",NotificationManager.IMPORTANCE_MIN);
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setSound(null,null);
            NotificationManager nm=(NotificationManager) self.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
        }
    }
    public ESNotifyMng SetOnClick(final Runnable OnPause)
    {
        BroadcastReceiver CheclkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The stopping notification is shown before OnPause runs, and it reuses id 1, so
                // it replaces the foreground notification instead of adding a second one.
                ShowNotification();
                OnPause.run();
                BroadcastReceiver checkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        ShowNotification();
                        OnPause.run();
                    }
                };
            }
        };
        // The action, e.g. "com.NorteTix.UQService.ESNotifyMng.pause", must match the one set
        // in RunOnForeground and getRemoteView.
        IntentFilter filter = new IntentFilter(getClass().getName() + ".pause");
        // Only one receiver is kept: a previous one is unregistered first, so calling SetOnClick
        // again replaces the callback rather than firing both.
        if (pauseReceiver != null) {
            self.getApplication().unregisterReceiver(pauseReceiver);
        }
        pauseReceiver = CheclkReceiver;
        self.getApplication().registerReceiver(CheclkReceiver, filter);
        return this;
    }
    public ESNotifyMng  RunOnForeground(String Title,String Content)
    {
        String  NOTIFY_ID=getClass().getName()+".notify";
        CreateChannel(NOTIFY_ID);
        Intent  Intent = new Intent();
        Intent.setAction(getClass().getName()+".pause");
        Intent.putExtra(Extras.EXTRA_NOTIFICATION, true);
        Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and the same action as in getRemoteView make both PendingIntents resolve
        // to one, and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent   pendingIntent = PendingIntent.getBroadcast(self, 0, Intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(self,NOTIFY_ID);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(CAutoApp.AppNotifyLogo);
        builder.setContentTitle(Title);
        builder.setOnlyAlertOnce(true);
        builder.setContentText(Content);

        // The custom view replaces the standard title and text layout, so the title and content
        // are also written into it.
        RemoteViews xx=getRemoteView();
        if (xx!=null) {
            builder.setContent(xx);
            DispRemoteView(xx,Title,Content);
        }
        Notification notification = builder.build();
        // Notification id 1 is shared with ShowNotification.
        self.startForeground(1, notification);
        return this;
    }
    /**
     * Sets the icon, title and subtitle views; the layout's app title, logo and stop button are
     * filled by getRemoteView.
     */
    private void DispRemoteView(RemoteViews remoteViews,String Title,String Content){
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.notify_logo_ixnerel);
        remoteViews.setTextViewText(R.id.tv_title, Title);
        remoteViews.setTextViewText(R.id.tv_subtitle, Content);
    }
    private RemoteViews  getRemoteView()
    {
        Intent  Intent = new Intent();
        Intent.setAction(getClass().getName() + ".pause");
        Intent.putExtra(Extras.EXTRA_NOTIFICATION, true);
        Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(self, 0, Intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews    views = new RemoteViews(self.getPackageName(), R.layout.notification);
        views.setTextViewText(R.id.tv_content_title, CAutoApp.AppName);
        views.setImageViewResource(R.id.notify_logo, CAutoApp.AppNotifyLogo);
        // The stop button sends the same pause broadcast as tapping the notification.
        views.setOnClickPendingIntent(R.id.btn_stop, pendingIntent);
        return  views;
    }
    private void ShowNotification()
    {
        ApplicationInfo applicationInfo = self.getApplication().getApplicationInfo();
        // The title comes from the installed app label rather than from the CAutoApp.AppName used
        // in the custom view.
        CharSequence     applicationName =self.getPackageManager().getApplicationLabel(applicationInfo);
        String  NOTIFY_ID=getClass().getName()+".notify";
        CreateChannel(NOTIFY_ID);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.self, NOTIFY_ID);
        builder.setSmallIcon(R.drawable.shuangche40)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(applicationName)
                .setContentText("行驶综合检测任务停止中...");
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) this.self.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notification);
    }
    private static class SingletonHolder {
        private static  final ESNotifyMng   instance = new ESNotifyMng();
    }
}
