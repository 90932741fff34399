package com.IxneRel.Main;

import static com.UQNewCar.Looping.Until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.IxneRel.R;
import com.MelteNia.MelteNia;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageManager;
import com.RaldaTo.TimeUtils;
import com.UQNewCar.AppDriver;
import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The stored days are uploaded after a measurement (CStartWorking) and their upload is
 * deleted with the day (CFuncDetectionList). Also the helpers the test-data list tests use to have
 * uploaded data.
 */
@RunWith(RobolectricTestRunner.class)
public class CTestDataUploadTest {
    static final long DAY = 24 * 3600 * 1000L;

    /** One stored test of 30 samples at the given RPM, standing (speed 0). */
    public static MelteNia.TRPMTestReport Report(long time, String carType, int rpm) {
        MelteNia.TRPMTestReport.Builder r = MelteNia.TRPMTestReport.newBuilder()
                .setTimeStamp(time).setDesc("静测").setPosition("档把边").setCarType(carType);
        for (int i = 0; i < 30; i++)
            r.addRPMTest(MelteNia.TRPMTest.newBuilder().setGPSSpeed(0)
                    .setResultWav(MelteNia.TResultWav.newBuilder().setRPM(rpm + i % 3).setRPMJitter(5))
                    .setResultSensor(MelteNia.TResultSensor.newBuilder().setRPM(rpm).setRPMPSD(150).setSumPSD(400))
                    .setResultMotion(MelteNia.TResultMotion.newBuilder().setG(9.8).setZ(9.8)));
        return r.build();
    }

    /** Stores a day of reports as the app keeps it (<base>/ReportData/YYYY/YYYYMMDD); returns its DateNum. */
    public static long StoreDay(MelteNia.TRPMTestReport... reports) {
        long date = TimeUtils.toDateNum(reports[0].getTimeStamp());
        MelteNia.TTestDaily.Builder day = MelteNia.TTestDaily.newBuilder();
        for (MelteNia.TRPMTestReport r : reports) day.addRaldaTo(r);
        new CStorageDetail(date, CStorageManager.ToFileName(date)).ReadFromByte(day.build().toByteArray()).WriteOrigName();
        return date;
    }

    /**
     * Starts the app as a new process would see it: the singletons earlier tests of this JVM left
     * (user, stored days, the day shown, a running upload) are dropped first. Returns MainActivity.
     */
    public static Activity StartApp() throws Exception {
        Field user = User.class.getDeclaredField("sInstance");
        user.setAccessible(true);
        user.set(null, null);
        CStorageManager.Initilized = false;
        CTodayString.Reset();
        CTestDataUpload.Instance().IsRunning = false;
        AppDriver.Launch();
        Activity agreement = AppDriver.Next();
        agreement.findViewById(R.id.BtnOK).performClick();
        AppDriver.Idle();
        return AppDriver.Next();
    }

    /** Runs the upload as CStartWorking does after a measurement; returns the server's list of uploaded days. */
    public static JSONArray Upload() throws Exception {
        boolean[] done = {false};
        CTestDataUpload.Instance().Upload(() -> done[0] = true);
        assertTrue("upload did not finish", Until(() -> done[0], 20000));
        return CTestDataUpload.Instance().FileList;
    }

    static long SizeOn(JSONArray list, long date) {
        for (int i = 0; i < list.size(); i++)
            if (list.getJSONObject(i).containsKey(String.valueOf(date))) return list.getJSONObject(i).getLongValue(String.valueOf(date));
        return -1;
    }

    /** Deletes on the report pages (vd_page1, 发动机心电图) as the user does: DelReport, then the sheet's item. */
    static void DeleteOnReportPage(Activity main, String item) {
        main.findViewById(R.id.DelReport).performClick();
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AppDriver.Idle();
    }

    static boolean Listed(long date, long size) {
        try {
            return SizeOn(Upload(), date) == size;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void storedDaysAreUploadedAndFollowTheReportPagesDeletes() throws Exception {
        long now = System.currentTimeMillis();
        long today = StoreDay(Report(now - 1000, "朗逸", 800), Report(now, "朗逸", 820));
        long yesterday = StoreDay(Report(now - DAY, "朗逸", 780));
        File todayFile = CStorageManager.ToFileName(today), yesterdayFile = CStorageManager.ToFileName(yesterday);
        Activity main = StartApp();

        // After a measurement: the server holds nothing of this new device, so both days go up.
        assertEquals(0, Upload().size());
        JSONArray uploaded = Upload();
        assertEquals(todayFile.length(), SizeOn(uploaded, today));
        assertEquals(yesterdayFile.length(), SizeOn(uploaded, yesterday));

        ((LinearLayout) main.findViewById(R.id.lllayout)).getChildAt(1).performClick();
        AppDriver.Idle();
        assertEquals(today, CTodayString.Instance().GetStorageDetail().DateNum);
        // One report of the day deleted: the smaller day replaces the uploaded one.
        long before = todayFile.length();
        DeleteOnReportPage(main, "当前记录");
        assertTrue(todayFile.length() < before);
        assertTrue(Until(() -> Listed(today, todayFile.length()), 20000));
        // The whole day deleted: its upload goes too, the other day stays.
        DeleteOnReportPage(main, "全天数据");
        assertFalse(todayFile.exists());
        assertTrue(Until(() -> Listed(today, -1), 20000));
        assertEquals(yesterdayFile.length(), SizeOn(CTestDataUpload.Instance().FileList, yesterday));
    }
}
