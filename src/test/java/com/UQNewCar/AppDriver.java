package com.UQNewCar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /**
     * A GPS fix at this speed, as the phone's location service would hand it to the app.
     */
    public static void GpsFix(float kmh) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.2304);
        l.setLongitude(121.4737);
        l.setSpeed(kmh / 3.6f);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) App().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
        Idle();
    }

    /**
     * The server replacement's whole store (its own page, not the app's).
     */
    public static JSONObject ServerStore() throws Exception {
        try (InputStream in = new URL("http://127.0.0.1/uqserver/store").openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
