package com.IxneRel.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.IxneRel.Service.VDService;
import com.IxneRel.VehicleDynamicResult.CStartWorking;
import com.NorteTix.CAutoMgr;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Back while measuring offers to quit or to run on in VDService; screen off / unlock move the
 * task back / front while measuring.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityExitTest.TaskSwitcher.class)
public class MainActivityExitTest {
    /** The system's task switcher: records the tasks brought to the front. */
    @Implements(ActivityManager.class)
    public static class TaskSwitcher extends ShadowActivityManager {
        static final List<Integer> Front = new ArrayList<>();

        @Implementation
        protected void moveTaskToFront(int taskId, int flags, Bundle options) {
            Front.add(taskId);
        }
    }

    static void StartMeasuring() {
        shadowOf(AppDriver.App()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CStartWorking.Instanc().StartWorking("档把边静测", "档把边", 92);
        AppDriver.Idle();
        assertTrue(CAutoMgr.Instance().IsWorking());
    }

    /** Presses Back as the user does until the exit dialog shows (the pages first go back to their start). */
    static Dialog BackToExitDialog(Activity main) {
        for (int i = 0; i < 3 && ShadowDialog.getLatestDialog() == null; i++) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        ArrayList<View> title = new ArrayList<>();
        exit.getWindow().getDecorView().findViewsWithText(title, "需要留在后台运行吗？", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        assertFalse(main.isFinishing());
        return exit;
    }

    static void Click(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (text.contentEquals(((TextView) v).getText())) v.performClick();
    }

    /** What the system does with a screen event: every receiver the app registered gets it. */
    static void Screen(String action) {
        AppDriver.App().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenEventsMoveTheTaskAndBackgroundRunHandsOverToVDService() throws Exception {
        Activity main = StartupActivityTest.StartAndAgree();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = main.getTaskId();
        task.baseActivity = new ComponentName(main, StartupActivity.class);
        shadowOf((ActivityManager) main.getSystemService(Activity.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // Not measuring: the screen going off leaves the task where it is.
        Screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(shadowOf(main).isTaskMovedToBack());

        StartMeasuring();
        Screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        Screen(Intent.ACTION_USER_PRESENT);
        assertEquals(Collections.singletonList(task.id), TaskSwitcher.Front);

        Dialog exit = BackToExitDialog(main);
        shadowOf(AppDriver.App()).clearStartedServices();
        Click("后台运行");
        // The app's own session stops and the measuring goes on in VDService (VDServiceTest).
        Intent service = shadowOf(AppDriver.App()).getNextStartedService();
        assertEquals(VDService.class.getName(), service.getComponent().getClassName());
        assertTrue(CAutoMgr.Instance().IsReqStopWorking());
        // The app then ends its process 100 ms later (System.exit), which a test JVM must not do:
        // from here the main looper runs only what is due without its clock moving on, so that
        // post never runs. The closed session's callback (the upload's wait dialog) still does.
        long end = System.currentTimeMillis() + 10000;
        while ((CAutoMgr.Instance().IsWorking() || ShadowDialog.getLatestDialog() == exit) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(CAutoMgr.Instance().IsWorking());
        assertNotSame(exit, ShadowDialog.getLatestDialog());
    }

    @Test
    public void quitStopsTheSessionAndCloses() throws Exception {
        Activity main = StartupActivityTest.StartAndAgree();
        StartMeasuring();
        BackToExitDialog(main);
        shadowOf(AppDriver.App()).clearStartedServices();
        Click("完全退出");
        assertTrue(Looping.Until(() -> !CAutoMgr.Instance().IsWorking(), 10000));
        assertTrue(main.isFinishing());
        assertNull(shadowOf(AppDriver.App()).getNextStartedService());
    }
}
