/*
 * Drives UQService the way the app does. A CAutoMgrServiceCmd client binds to the service, sends
 * commands over a Messenger and gets the session's results back on a main-looper handler, which
 * keeps copies in a shared list. The second test sends a command straight to the service's binder
 * to pause music started through AudioPlayer, then checks that the audio focus is given up.
 */
package com.NorteTix.UQService;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.NorteTix.CAutoMgr;
import com.NorteTix.CAutoMgrServiceCmd;
import com.UQNewCar.AppDriver;
import com.UQNewCar.EngineSoundSource;
import com.UQNewCar.Looping;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * UQService driven over its Messenger by CAutoMgrServiceCmd, its client: 21 opens a session whose
 * results come back to the client's handler, 3 stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class UQServiceTest {
    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }


    /**
     * Reads the list under the same lock the handler takes when adding to it. A message matches on
     * its what and on text found in the string form of its obj.
     */
    static boolean Has(List<Message> got, int what, String text) {
        synchronized (got) {
            for (Message m : got)
                if (m.what == what && String.valueOf(m.obj).contains(text)) return true;
        }
        return false;
    }

    @Test
    public void openOverTheMessengerReportsBackAndStopEnds() throws Exception {
        Application app = AppDriver.App();
        // These permissions let the session record audio and take location fixes.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowAudioRecord.setSource(new EngineSoundSource(25));
        // The service the system binds for the client's bindService(UQService).
        ServiceController<UQService> controller = Robolectric.buildService(UQService.class).create();
        UQService svc = controller.get();
        // Robolectric hands this binder to any bindService for the component, so the client talks
        // to this very service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UQService.class),
                svc.onBind(new Intent(app, UQService.class)));

        List<Message> got = new ArrayList<>();
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synchronized (got) {
                    // The looper recycles a message once handleMessage returns, so a copy is
                    // stored.
                    got.add(Message.obtain(msg));
                }
            }
        };
        CAutoMgrServiceCmd cmd = CAutoMgrServiceCmd.CreateNew(app);
        boolean[] sent = {false};
        // mic on, no raw dump, vehicle dynamics on: command 21 with its Bundle
        cmd.Open(app, ui, true, false, true, false, () -> sent[0] = true);
        assertTrue("21 opens the session", Looping.Until(() -> sent[0] && CAutoMgr.Instance().IsWorking(), 10000));
        // An id above zero shows that the service went foreground for the session.
        assertTrue(shadowOf(svc).getLastForegroundNotificationId() > 0);

        // The kernel's messages come back over the Messenger: the 1 s averages (20), and the event
        // of a hard acceleration seen by GPS (19, as JSON).
        assertTrue("accel info back", Looping.Until(() -> Has(got, 20, "YAvg1s"), 10000));
        // Two fixes, from 0 to 72, make the speed jump that the kernel reports as event 19.
        AppDriver.GpsFix(0);
        AppDriver.GpsFix(72);
        assertTrue("event back", Looping.Until(() -> Has(got, 19, "HiAccBrake"), 10000));
        synchronized (got) {
            // Every event 19 must be the hard acceleration; any other reason fails the test.
            for (Message m : got)
                if (m.what == 19) assertTrue(((JSONObject) m.obj).getString("Reason").contains("急加速"));
        }

        // Close sends 3: the session ends and the service stops itself.
        cmd.Close(null);
        // The client clears its own state at once, while the service side is polled for.
        assertFalse(cmd.IsWorking());
        assertTrue("3 stops it", Looping.Until(() -> !CAutoMgr.Instance().IsWorking() && shadowOf(svc).isStoppedBySelf(), 10000));
    }

    @Test
    public void pausingTheLocalMusicGivesTheAudioFocusBack() throws Exception {
        Application app = AppDriver.App();
        String path = app.getFilesDir() + "/music.mp3";
        // Registering media info for the path lets the shadow player prepare it: 60000 ms long,
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        UQService svc = Robolectric.buildService(UQService.class).create().get();
        // as HdlPlayWav starts a local music file
        AudioPlayer.get().play(path, 0);
        AudioPlayer.get().startPlayer();
        assertTrue(AudioPlayer.get().isPlaying());
        AudioManager am = app.getSystemService(AudioManager.class);
        // No focus listener has been abandoned before the pause, so the later non-null result
        // comes from message 6.
        assertNull(shadowOf(am).getLastAbandonedAudioFocusListener());

        // 6 pauses it
        new Messenger(svc.onBind(new Intent(app, UQService.class))).send(Message.obtain(null, 6));
        // Idle runs the main looper so that the service's handler processes message 6.
        AppDriver.Idle();
        assertFalse(AudioPlayer.get().isPlaying());
        assertNotNull(shadowOf(am).getLastAbandonedAudioFocusListener());
    }
}
