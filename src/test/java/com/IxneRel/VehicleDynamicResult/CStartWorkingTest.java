/*
 * Runs the whole timed test against a synthetic engine sound and granted location and audio
 * permissions. Started launches each screen the app asks for by hand, and EndedTask looks up the
 * finished task in the server store. The unpaid prompt is checked first, then the car dialog and
 * its three pickers, the task dialog, the live RPM and the automatic stop. The test then checks
 * the stored, uploaded and ended task and finally deletes the day.
 */
package com.IxneRel.VehicleDynamicResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.IxneRel.Main.User;
import com.IxneRel.FuncDetectionDisp.CFuncDetectionListTest;
import com.IxneRel.FuncDetectionDisp.CFuncTestSummeryTest;
import com.IxneRel.R;
import com.MelteNia.MelteNia;
import com.NorteTix.CAutoMgr;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageManager;
import com.UQNewCar.AppDriver;
import com.UQNewCar.EngineSoundSource;
import com.UQNewCar.Looping;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;


/**
 * The new-car test from the main screen's start button: grant gate, car dialog, task dialog
 * (server QueryTask), a timed CAutoMgr session with live values, its reports stored and uploaded
 * and the task ended on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CStartWorkingTest {
    @After
    public void tearDown() {
        // Clearing the source keeps the engine sound from carrying into the next test.
        ShadowAudioRecord.clearSource();
    }


    /**
     * Returns the first of this user's tasks with this car name and state ended, or null; a
     * missing tasks array counts as empty.
     */
    static JSONObject EndedTask(String car) throws Exception {
        String uid = String.valueOf(User.Instance().getId());
        JSONArray tasks = AppDriver.ServerStore().getJSONArray("tasks");
        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            JSONObject t = tasks.getJSONObject(i);
            if (uid.equals(t.getString("uid")) && car.equals(t.getString("CarName")) && "ended".equals(t.getString("State")))
                return t;
        }
        return null;
    }

    static ActivityController<Activity> Started() throws Exception {
        // The app may start the activity from a callback, so the test polls for the intent.
        assertTrue("activity started", Looping.Until(() -> shadowOf(AppDriver.App()).peekNextStartedActivity() != null, 10000));
        Class<? extends Activity> cls = Class.forName(shadowOf(AppDriver.App()).peekNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class);
        // getNextStartedActivity consumes the intent, so the next call sees the following launch;
        // setup runs the activity's lifecycle up to resumed.
        ActivityController<Activity> c = (ActivityController<Activity>) Robolectric.buildActivity(cls, shadowOf(AppDriver.App()).getNextStartedActivity()).setup();
        // Window focus is given by hand; the pay prompt below rechecks the grant when it regains
        // focus.
        c.get().onWindowFocusChanged(true);
        AppDriver.Idle();
        return c;
    }

    @Test
    public void paidTimedTaskFromTheStartButtonIsStoredUploadedAndEnded() throws Exception {
        ShadowAudioRecord.setSource(new EngineSoundSource(25));
        shadowOf(AppDriver.App()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        Activity main = ResultsDriver.StartMain();
        String car = "车" + System.nanoTime();

        // unpaid: the start button stops at the server's pay prompt
        main.findViewById(R.id.StartWorkBtn).performClick();
        ActivityController<Activity> prompt = Started();
        assertEquals("本服务器不提供付费", ((TextView) prompt.get().findViewById(R.id.PriceInfo)).getText().toString());

        // back from paying elsewhere: the prompt asks the server again, still unpaid, so it stays
        ResultsDriver.Config().edit().remove("Grant.GrantToUseNewCar").commit();
        // Losing and then regaining focus stands for coming back from paying elsewhere.
        prompt.get().onWindowFocusChanged(false);
        prompt.get().onWindowFocusChanged(true);
        assertTrue("grant asked again", Looping.Until(() -> ResultsDriver.Config().contains("Grant.GrantToUseNewCar"), 10000));
        AppDriver.Idle();
        // Still unpaid, so the prompt stays open and starts nothing.
        assertFalse(prompt.get().isFinishing());
        assertNull(shadowOf(AppDriver.App()).peekNextStartedActivity());
        prompt.get().findViewById(R.id.closeParent).performClick();

        // paid (test code): the car dialog
        ResultsDriver.SetPaid();
        main.findViewById(R.id.StartWorkBtn).performClick();
        Activity carDialog = Started().get();
        ((EditText) carDialog.findViewById(R.id.CarName)).setText(car);
        // brand -> model -> series picker, first row of each
        carDialog.findViewById(R.id.Register_BtnCarType).performClick();
        // Brand, model and series each open a new picker activity, and the first row is chosen in
        // each.
        for (int i = 0; i < 3; i++) {
            ListView rows = Started().get().findViewById(R.id.listview_refresh);
            // Picker rows arrive from the server, so each list is polled until it is non-empty.
            assertTrue("picker rows", Looping.Until(() -> rows.getAdapter().getCount() > 0, 10000));
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        }
        String carType = ((EditText) carDialog.findViewById(R.id.Register_CarType)).getText().toString();
        String carModel = ((EditText) carDialog.findViewById(R.id.CarModel)).getText().toString();
        // The pickers must have filled both fields, which are later compared with the server task
        // and the stored report.
        assertFalse(carType.isEmpty() || carModel.isEmpty());
        carDialog.findViewById(R.id.Cylinder6).performClick();
        carDialog.findViewById(R.id.BtnOK).performClick();
        assertTrue(carDialog.isFinishing());

        // the task dialog lists the server's tasks; the first (timed, standing) is checked
        Activity taskDialog = Started().get();
        ListView tasks = taskDialog.findViewById(R.id.listview_refresh);
        assertTrue("tasks", Looping.Until(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 0, 10000));
        taskDialog.findViewById(R.id.BtnOK).performClick();
        assertTrue(CAutoMgr.Instance().IsWorking());
        assertEquals(60, CStartWorking.Instanc().TestTime);
        // The timed task starts at 60, and this lower value is read by the running session so it
        // stops itself within the wait below.
        CStartWorking.Instanc().TestTime = 19;

        // live values on the detection page
        TextView rpm = main.findViewById(R.id.data_detection).findViewById(R.id.WavRPM);
        // The prefix 0 makes an empty label parse as 0; a reading of 770 passes, since it is
        // within 40 of 750.
        assertTrue("live RPM", Looping.Until(() -> Math.abs(Integer.parseInt("0" + rpm.getText()) - 750) < 40, 15000));

        // the timed task stops itself, the day is stored, uploaded and the task ended
        assertTrue("stopped", Looping.Until(() -> !CAutoMgr.Instance().IsWorking(), 30000));
        assertTrue(ShadowToast.showedToast("检测时间到，自动结束"));
        // EndedTask throws a checked exception, which the lambda must wrap.
        assertTrue("ended", Looping.Until(() -> {
            try {
                return EndedTask(car) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 20000));
        JSONObject task = EndedTask(car);
        assertEquals("怠速抖动检测", task.getString("TaskName"));
        // BeginTime shows the task was begun on the server before it was ended.
        assertTrue("begun on the server", task.containsKey("BeginTime"));
        assertEquals(carType, task.getString("CarType"));
        assertEquals(carModel, task.getString("CarModel"));
        assertEquals("6", task.getString("CylinderNum"));
        CStorageManager sm = CStorageManager.Instance();
        // A sequence of 0 or more means today's storage exists.
        int seq = sm.GetStorageSeq(sm.GetToDay());
        assertTrue(seq >= 0);
        CStorageDetail day = sm.GetStorage(seq);
        // The last report of the day is the one from this session.
        MelteNia.TRPMTestReport report = day.getRaldaTo(day.getRaldaToCount() - 1);
        assertEquals(car, report.getCarDesc());
        assertEquals(carType, report.getCarType());
        assertEquals("怠速抖动检测", report.getDesc());
        // results 8..27 recorded, the last 8 dropped: the 12 a report needs to be kept
        assertEquals(12, report.getRPMTestCount());
        JSONObject uploaded = AppDriver.ServerStore().getJSONObject("uploads").getJSONObject(String.valueOf(User.Instance().getId()));
        // The uploaded size must equal the length of today's local file.
        assertEquals(CStorageManager.ToFileName(sm.GetToDay()).length(), uploaded.getJSONObject(String.valueOf(sm.GetToDay())).getLongValue("size"));

        // on the next start the date list and the day's pages show it; deleting the day removes it
        Activity reports = CFuncTestSummeryTest.Reports();
        assertTrue(CFuncTestSummeryTest.Rows(reports).get(0).startsWith(sm.GetToDay() + " "));
        ViewPager pages = CFuncDetectionListTest.Open(reports);
        // The day's pages hold one page per stored report.
        assertEquals(day.getRaldaToCount(), pages.getAdapter().getCount());
        CFuncDetectionListTest.Page().findViewById(R.id.DelReport).performClick();
        // The 全天数据 choice deletes the whole day, so its file is gone and the date list loses its
        // row.
        CFuncDetectionListTest.Sheet("全天数据");
        assertFalse(CStorageManager.ToFileName(sm.GetToDay()).exists());
        assertFalse(CFuncTestSummeryTest.Rows(reports).stream().anyMatch(r -> r.startsWith(sm.GetToDay() + " ")));
    }
}
