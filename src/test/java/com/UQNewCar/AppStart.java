/*
 * Walks the app through its startup screens under Robolectric and saves a PNG of each. start feeds
 * a 25 Hz engine tone to AudioRecord, then follows the chain of started activities. Run builds
 * each one, gives it window focus, idles the main looper and takes a shot. start then presses
 * BtnOK where there is one, clicks each child of lllayout with a shot after each click, and takes
 * the next started intent. Shot numbers the files in the order taken, so they sort as the screens
 * appeared.
 */
package com.UQNewCar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.IxneRel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (README): launches it from its launcher intent, runs every activity it starts
 * (agreeing to the first-run agreement), taps MainActivity's tabs and writes a PNG of each screen
 * to -Dstart.out (target/start). Not a test: run it with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Output folder from the start.out system property, target/start when it is unset.
     */
    File Out = new File(System.getProperty("start.out", "target/start"));
    int Shot = 0;

    @Test
    public void start() throws Exception {
        // Set before any activity starts, so an AudioRecord the app opens reads from this source
        // from its first read.
        ShadowAudioRecord.setSource(new EngineSoundSource(25));
        Out.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Ends once an activity starts nothing further, when getNextStartedActivity gives null.
        while (intent != null) {
            Activity a = Run(intent);
            if (a.findViewById(R.id.BtnOK) != null) {
                a.findViewById(R.id.BtnOK).performClick();
            }
            LinearLayout tabs = a.findViewById(R.id.lllayout);
            // A null tabs ends the loop at once for activities without that layout.
            for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
                tabs.getChildAt(i).performClick();
                Idle();
                Screenshot(a, "tab" + i);
            }
            Idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    Activity Run(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        a.onWindowFocusChanged(true);
        Idle();
        Screenshot(a, "");
        return a;
    }

    void Idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void Screenshot(Activity a, String what) throws Exception {
        View root = a.getWindow().getDecorView();
        // At least 1 by 1, since createBitmap rejects a zero width or height, as a view not yet
        // laid out would give.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Gives names such as 03-MainActivity-tab1.png. The counter is raised before use, so
        // numbering starts at 01, and an empty what drops the suffix.
        File f = new File(Out, String.format("%02d-%s%s.png", ++Shot, a.getClass().getSimpleName(), what.isEmpty() ? "" : "-" + what));
        try (FileOutputStream os = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen " + f);
    }
}
