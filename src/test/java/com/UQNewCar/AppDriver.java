package com.UQNewCar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app from its launcher intent and runs the activities it starts, as the system would.
 */
public class AppDriver {
    public static Application App() {
        return RuntimeEnvironment.getApplication();
    }

    public static Activity Launch() throws Exception {
        return Run(App().getPackageManager().getLaunchIntentForPackage(App().getPackageName()));
    }

    /**
     * Runs the activity the app started last.
     */
    public static Activity Next() throws Exception {
        Intent intent = shadowOf(App()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return Run(intent);
    }

    public static Activity Run(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        a.onWindowFocusChanged(true);
        Idle();
        return a;
    }

    public static void Idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
