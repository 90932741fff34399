package com.IxneRel.FuncDetectionDisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.IxneRel.Main.CSeekBase;
import com.IxneRel.Main.CTestDataUploadTest;
import com.IxneRel.Main.CTodayString;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.CPageReports;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageManager;
import com.UQNewCar.AppDriver;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import net.bravevel.app.widget.PagerSlidingTabStrip;

/**
 * The 发动机心电图 tab of the reports page (CFuncDetectionList): a page per stored report of
 * the day with its chart and values, the cylinder count, deleting a report or the day.
 */
@RunWith(RobolectricTestRunner.class)
public class CFuncDetectionListTest {
    static final long DAY = 24 * 3600 * 1000L;

    public static View Page() {
        return CPageReports.Instance().FuncDetectionList.GetCurrDispMgr().MainView;
    }

    static String Text(int id) {
        return ((TextView) Page().findViewById(id)).getText().toString();
    }

    /** The y values of the chart's line with this label. */
    static ArrayList<Integer> Line(String label) {
        CombinedData data = ((CombinedChart) Page().findViewById(R.id.lineChart)).getData();
        ArrayList<Integer> ys = new ArrayList<>();
        for (ILineDataSet set : data.getLineData().getDataSets())
            if (set.getLabel().equals(label))
                for (Entry e : set.getEntries()) ys.add((int) e.getY());
        return ys;
    }

    /** Taps the item with this text (a part of it) in the action sheet shown last. */
    public static void Sheet(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AppDriver.Idle();
    }

    /** Opens the 发动机心电图 tab as the user does, on its tab strip. */
    public static ViewPager Open(Activity main) {
        ((PagerSlidingTabStrip) main.findViewById(R.id.pager_tabstrip)).GetView(3).performClick();
        AppDriver.Idle();
        return main.findViewById(R.id.GuidePage);
    }

    /** The wav RPMs of the reports stored in this day's file, in order. */
    static ArrayList<Integer> Stored(long date) {
        CStorageDetail day = new CStorageDetail(date).ReadFrom(CStorageManager.ToFileName(date));
        ArrayList<Integer> rpms = new ArrayList<>();
        for (int i = 0; i < day.getRaldaToCount(); i++) rpms.add(day.getRaldaTo(i).getRPMTest(0).getResultWav().getRPM());
        return rpms;
    }

    @Test
    public void eachReportHasAPageWithChartAndValuesAndTheCylinderCountCorrectsTheRPM() throws Exception {
        long now = System.currentTimeMillis();
        CTestDataUploadTest.StoreDay(CFuncTestSummeryTest.Report(now - 2000, 780, 150),
                CFuncTestSummeryTest.Report(now - 1000, 800, 150), CFuncTestSummeryTest.Report(now, 840, 150));
        ViewPager pager = Open(CFuncTestSummeryTest.Reports());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(CSeekBase.FormatTimeStamp(now), Text(R.id.detection_title));
        assertEquals("841±0", Text(R.id.WavRPM));
        assertEquals("840", Text(R.id.SensorRPM));
        assertEquals("150", Text(R.id.RPMPSD).trim());
        assertEquals(Collections.nCopies(30, 840), Line("振测转速 "));
        assertEquals(Collections.nCopies(30, 150), Line("抖动 "));

        // A 3-cylinder engine fires 3 times in 2 turns: the RPM read as for 4 cylinders is x4/3.
        Page().findViewById(R.id.CylinderNum).performClick();
        Sheet("3缸");
        assertEquals("3缸", Text(R.id.CylinderNum));
        assertEquals("1121±0", Text(R.id.WavRPM));
        assertEquals(Collections.nCopies(30, 1120), Line("振测转速 "));
        // and the count holds for the day's other reports
        pager.setCurrentItem(0);
        AppDriver.Idle();
        assertEquals("3缸", Text(R.id.CylinderNum));
        assertEquals("1040", Text(R.id.SensorRPM));
    }

    @Test
    public void deleteRemovesTheShownReportAndTheLastReportTakesItsDay() throws Exception {
        long now = System.currentTimeMillis();
        long yesterday = CTestDataUploadTest.StoreDay(CFuncTestSummeryTest.Report(now - DAY, 760, 150));
        long today = CTestDataUploadTest.StoreDay(CFuncTestSummeryTest.Report(now - 2000, 780, 150),
                CFuncTestSummeryTest.Report(now - 1000, 800, 150), CFuncTestSummeryTest.Report(now, 840, 150));
        Activity main = CFuncTestSummeryTest.Reports();
        ViewPager pager = Open(main);
        pager.setCurrentItem(1);
        AppDriver.Idle();
        Page().findViewById(R.id.DelReport).performClick();
        Sheet("当前记录");
        assertEquals(Arrays.asList(780, 840), Stored(today));
        assertEquals(2, pager.getAdapter().getCount());

        // the whole day: the pages go on with the day before
        Page().findViewById(R.id.DelReport).performClick();
        Sheet("全天数据");
        assertFalse(CStorageManager.ToFileName(today).exists());
        assertEquals(yesterday, CTodayString.Instance().GetDateNum());
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("761±0", Text(R.id.WavRPM));
        // and the date list with them
        ArrayList<String> days = CFuncTestSummeryTest.Rows(main);
        assertEquals(days.toString(), 1, days.size());
        assertTrue(days.get(0).startsWith(yesterday + " "));

        // a day's only report: deleting it deletes the day
        Page().findViewById(R.id.DelReport).performClick();
        Sheet("当前记录");
        assertFalse(CStorageManager.ToFileName(yesterday).exists());
        assertEquals(-1, CStorageManager.Instance().GetStorageSeq(yesterday));
    }
}
