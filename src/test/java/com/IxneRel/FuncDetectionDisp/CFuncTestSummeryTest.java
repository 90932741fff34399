package com.IxneRel.FuncDetectionDisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.IxneRel.Common.MyScrollLayout;
import com.IxneRel.Main.CTestDataUploadTest;
import com.IxneRel.Main.CTodayString;
import com.IxneRel.Main.LoginActivityTest;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.CPageReports;
import com.MelteNia.MelteNia;
import com.RaldaTo.CStorageManager;
import com.UQNewCar.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import net.bravevel.app.widget.PagerSlidingTabStrip;

/**
 * The 日期 tab of the reports page (CFuncTestSummery) lists a summary of each stored day,
 * computed from the day's reports; tapping a day shows its pages on 发动机心电图.
 */
@RunWith(RobolectricTestRunner.class)
public class CFuncTestSummeryTest {
    static final long DAY = 24 * 3600 * 1000L;

    /** A stored idle test at this RPM with this idle shake (sensor RPMPSD in every sample). */
    public static MelteNia.TRPMTestReport Report(long time, int rpm, int rpmpsd) {
        MelteNia.TRPMTestReport.Builder r = CTestDataUploadTest.Report(time, "朗逸", rpm).toBuilder();
        for (int i = 0; i < r.getRPMTestCount(); i++)
            r.getRPMTestBuilder(i).getResultSensorBuilder().setRPMPSD(rpmpsd);
        return r.build();
    }

    /** MainActivity of a new process of the app (stored days read again), on its reports tab. */
    public static Activity Reports() throws Exception {
        CStorageManager.Initilized = false;
        CTodayString.Reset();
        Activity main = LoginActivityTest.Main();
        ((LinearLayout) main.findViewById(R.id.lllayout)).getChildAt(1).performClick();
        AppDriver.Idle();
        return main;
    }

    /** The day rows of the date list, each "date shake". */
    public static ArrayList<String> Rows(Activity main) {
        ListView list = main.findViewById(R.id.func_Summery).findViewById(R.id.listview_refresh);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // the day's car may head the list
            if (row.findViewById(R.id.date) == null) continue;
            rows.add(((TextView) row.findViewById(R.id.date)).getText() + " " + ((TextView) row.findViewById(R.id.rpmpsd)).getText().toString().trim());
        }
        return rows;
    }

    static int Shake(String row) {
        return Integer.parseInt(row.split(" ")[1]);
    }

    @Test
    public void daysAreSummedUpNewestFirstAndTappingOneShowsItsReports() throws Exception {
        long now = System.currentTimeMillis();
        long today = CTestDataUploadTest.StoreDay(Report(now - 1000, 800, 150), Report(now, 820, 150));
        long d2 = CTestDataUploadTest.StoreDay(Report(now - 2 * DAY, 760, 400));
        long d3 = CTestDataUploadTest.StoreDay(Report(now - 3 * DAY, 770, 900), Report(now - 3 * DAY + 1000, 790, 1200));
        long d5 = CTestDataUploadTest.StoreDay(Report(now - 5 * DAY, 780, 1500));

        // Days never summed up: the app warns first and sums them up on 确定.
        Activity main = Reports();
        ArrayList<View> ok = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        AppDriver.Idle();
        ArrayList<String> rows = Rows(main);
        assertEquals(4, rows.size());
        long[] dates = {today, d2, d3, d5};
        // a day's figure is its best (steadiest) report
        int[] shakes = {150, 400, 900, 1500};
        for (int i = 0; i < 4; i++) {
            assertTrue(rows.get(i), rows.get(i).startsWith(dates[i] + " "));
            // every sample of the report holds its shake, so the day shows exactly that
            assertEquals(rows.get(i), shakes[i], Shake(rows.get(i)));
        }
        // the newest day's pages are shown
        assertEquals(today, CTodayString.Instance().GetDateNum());

        ((PagerSlidingTabStrip) main.findViewById(R.id.pager_tabstrip)).GetView(2).performClick();
        AppDriver.Idle();
        assertEquals(2, ((MyScrollLayout) main.findViewById(R.id.ScrollMain)).GetCurrScreen());
        ListView list = main.findViewById(R.id.func_Summery).findViewById(R.id.listview_refresh);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        AppDriver.Idle();
        assertEquals(3, ((MyScrollLayout) main.findViewById(R.id.ScrollMain)).GetCurrScreen());
        ViewPager pager = main.findViewById(R.id.GuidePage);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("791±0", ((TextView) CPageReports.Instance().FuncDetectionList.GetCurrDispMgr().MainView.findViewById(R.id.WavRPM)).getText().toString());

        // Next start: past days are not summed up again; today's summary follows a new, steadier report.
        CTestDataUploadTest.StoreDay(Report(now - 1000, 800, 150), Report(now, 820, 150), Report(now + 1, 840, 60));
        ShadowDialog.reset();
        main = Reports();
        ok.clear();
        if (ShadowDialog.getLatestDialog() != null)
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "重新统计", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(ok.isEmpty());
        rows = Rows(main);
        assertEquals(4, rows.size());
        assertEquals(rows.get(0), 60, Shake(rows.get(0)));
        assertTrue(rows.get(2), rows.get(2).startsWith(d3 + " "));
        assertEquals(rows.get(2), 900, Shake(rows.get(2)));
    }
}
