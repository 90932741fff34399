/*
 * Application subclass that, at startup, hands its application context to CAutoApp and Preferences
 * and gives WebView a per-process data directory on Android P and later. It also installs MultiDex
 * before onCreate and loads a native library when the class is first initialised.
 */
package com.IxneRel.Common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.RaldaTo.CAutoApp;

public class MyApplication extends Application {
    SharedPreferences pref= null;
    public MyApplication() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        CAutoApp.SetContext(this.getApplicationContext());
        CAutoApp.Application=this;
        Preferences.init(this.getApplicationContext());

        // From Android P, processes of one app cannot share a WebView data directory, so any
        // process other than the one named in the literal gets its own process name as suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            if (!"com.UQDriving51".equals(processName)) {
                // Set the data directory suffix for WebView
                WebView.setDataDirectorySuffix(processName);
            }
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can load.
        MultiDex.install(this);
    }

    static final String prefIsRun="IsRun2";

    public PowerManager.WakeLock wl;

    static{
        // Runs once, when the class is initialised, so the native library is loaded before
        // onCreate.
        System.loadLibrary("PrisaTro");
    }



}
