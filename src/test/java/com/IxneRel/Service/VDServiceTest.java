package com.IxneRel.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.widget.FrameLayout;

import com.IxneRel.Common.CJSONLocalData;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.NorteTix.CAutoMgr;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The background run: VDService as the system starts it in the new process after MainActivity's
 * "后台运行" (see MainActivityExitTest), measuring until the stop button of its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class VDServiceTest {
    static int Events() {
        return Util.getInt(CJSONLocalData.Instance().GetTodayData(), "VDEvent.Index");
    }


    @Test
    public void measuresEventsUntilTheNotificationsStopButton() throws Exception {
        shadowOf(AppDriver.App()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ServiceController<VDService> controller = Robolectric.buildService(VDService.class).create();
        VDService svc = controller.get();
        assertTrue(CAutoMgr.Instance().IsWorking());
        assertEquals("操控路测", CAutoMgr.Instance().ResultCollector.TestInfo.TaskName);
        assertEquals(1, shadowOf(svc).getLastForegroundNotificationId());

        // A hard acceleration seen by GPS: the kernel's event is kept with the day's events.
        int before = Events();
        AppDriver.GpsFix(0);
        AppDriver.GpsFix(72);
        assertTrue("event kept", Looping.Until(() -> Events() > before, 10000));
        assertTrue(Util.getString(CJSONLocalData.Instance().GetTodayData(), "VDEvent." + before + ".EventName").startsWith("急加速"));

        // The stop button of the foreground notification, as the notification shade shows it.
        Notification n = shadowOf(svc).getLastForegroundNotification();
        n.contentView.apply(svc, new FrameLayout(svc)).findViewById(R.id.btn_stop).performClick();
        AppDriver.Idle();
        assertTrue(shadowOf(svc).isStoppedBySelf());
        // The system then destroys the service: the measurement ends with it.
        controller.destroy();
        assertTrue("session closed", Looping.Until(() -> !CAutoMgr.Instance().IsWorking(), 10000));
    }
}
